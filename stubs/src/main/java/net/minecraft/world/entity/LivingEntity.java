// Stand-in for Minecraft's LivingEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Dynamic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected Brain<?> f_20939_;
    private float health;
    private boolean dead;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Entity lastHurtMob;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useTicks;
    private boolean sleeping, fallFlying;
    private float yHeadRot;

    public float f_20883_, f_20884_, f_20886_;
    public float f_20900_, verticalInput, f_20902_;
    public int f_20916_, f_20919_;
    public boolean f_20911_;
    public final WalkAnimationState f_267362_ = new WalkAnimationState();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = this.m_21233_();
        this.f_20939_ = this.m_8075_(new Dynamic<>(null, null));
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only health, hurt time and death time are saved, while Minecraft also saves effects,
        // attributes, absorption and the brain.
        tag.m_128350_("Health", health);
        tag.putShort("HurtTime", (short) f_20916_);
        tag.putShort("DeathTime", (short) f_20919_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        f_20916_ = tag.getShort("HurtTime");
        f_20919_ = tag.getShort("DeathTime");
    }

    // brain
    @SuppressWarnings("rawtypes")
    protected Brain.Provider m_5490_() { return Brain.m_21923_(ImmutableList.of(), ImmutableList.of()); }
    protected Brain<?> m_8075_(Dynamic<?> dynamic) { return this.m_5490_().m_22073_(dynamic); }
    public Brain<?> m_6274_() { return f_20939_; }

    // attributes
    public AttributeMap m_21204_() { return attributes; }
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.getInstance(attribute); }
    public double m_21133_(Attribute attribute) { return attributes.getValue(attribute); }

    // health and damage
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_5634_(float amount) {
        // No Forge heal event is posted, so listeners cannot change or cancel healing as they can
        // in Minecraft.
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }
    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }
    public boolean m_21224_() { return health <= 0.0F; }
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = this.f_19797_;
    }
    public void m_21335_(Entity target) { this.lastHurtMob = target; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, no invulnerability ticks, armor, absorption, shield blocking or
        // knockback apply, and the amount left after the Forge events comes straight off health.
        if (isInvulnerable() || m_9236_().f_46443_ || dead || health <= 0.0F) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        amount = damage.getAmount();
        if (source.m_7639_() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        f_20916_ = 10;
        f_19864_ = true;
        m_21153_(health - amount);
        if (health <= 0.0F) die(source);
        return true;
    }

    public void die(DamageSource source) {
        if (m_213877_() || dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            // A cancelled death here lifts zero health back to 1, or to the max health if that is
            // lower, whereas Minecraft's die just returns.
            if (health <= 0.0F) health = Math.min(1.0F, m_21233_());
            return;
        }
        dead = true;
        // the death loot: listeners may add to or cancel the drops, which then land in the level
        if (!m_9236_().f_46443_) {
            // Drops start empty, because no loot table, equipment or experience drops as they do
            // in Minecraft, so only listeners add items.
            java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            if (!MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingDropsEvent(this, source, drops)))
                drops.forEach(m_9236_()::m_7967_);
        }
    }

    // effects
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    public boolean m_147207_(MobEffectInstance effect, Entity source) {
        MobEffect type = effect.m_19544_();
        MobEffectInstance old = activeEffects.get(type);
        if (old != null) {
            // A weaker or equally long effect is refused, where Minecraft may hide or extend it,
            // and immunity checks and Forge effect events are skipped.
            if (effect.m_19564_() < old.m_19564_() || (effect.m_19564_() == old.m_19564_() && effect.getDuration() <= old.getDuration())) return false;
            type.m_6386_(this, attributes, old.m_19564_());
        }
        activeEffects.put(type, effect);
        type.m_6385_(this, attributes, effect.m_19564_());
        return true;
    }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effect.m_6386_(this, attributes, removed.m_19564_());
        return true;
    }
    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffect effect : ImmutableList.copyOf(activeEffects.keySet())) m_21195_(effect);
        return any;
    }
    protected void tickEffects() {
        Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = activeEffects.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MobEffect, MobEffectInstance> e = it.next();
            if (!e.getValue().tick(this, () -> { })) {
                it.remove();
                e.getKey().m_6386_(this, attributes, e.getValue().m_19564_());
            }
        }
    }

    // equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public void m_21166_(EquipmentSlot slot) { }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // using items (the use lasts until it is released or stopped)
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public InteractionHand m_7655_() { return usedHand; }
    public ItemStack m_21211_() { return useItem; }
    public int m_21252_() { return m_6117_() ? useTicks : 0; }
    /**
     * Minecraft counts down from the item's use duration and ends the use itself, but here the use
     * only counts up until it is stopped.
     */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
        useTicks = 0;
    }
    public void m_21253_() { m_5810_(); }
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useTicks = 0;
    }
    public boolean m_21254_() { return m_6117_() && useItem.m_150930_(Items.f_42740_); }
    public void m_6674_(InteractionHand hand) {
        f_20911_ = true;
        usedHand = hand;
    }
    public boolean m_21209_() { return false; }
    public boolean m_21255_() { return fallFlying; }
    public boolean m_5803_() { return sleeping; }
    public boolean m_6147_() { return false; }
    @Override
    public boolean m_6094_() { return m_6084_() && !m_5833_() && !m_6147_(); }
    public boolean m_6067_() { return false; }
    public boolean m_6162_() { return false; }
    public MobType m_6336_() { return MobType.UNDEFINED; }
    /** Whether nothing solid lies between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }
    /** Pushes this entity away from the direction (x, z) with the given strength. */
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = true;
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-7) return;
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ / 2.0 - x / len * strength, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - z / len * strength);
    }
    public double m_20968_(Entity looker) { return m_20145_() ? 0.07 : 1.0; }

    // rotation
    @Override
    public float m_6080_() { return yHeadRot; }
    public void m_5616_(float rot) { this.yHeadRot = rot; }
    public void m_5618_(float rot) { this.f_20883_ = rot; }

    // ticking
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        tickEffects();
        if (m_6117_()) useTicks++;
        aiStep();
        m_267651_(false);
        f_20884_ = f_20883_;
        f_20886_ = yHeadRot;
        if (health <= 0.0F && !m_213877_()) {
            if (++f_20919_ >= 20) m_142687_(RemovalReason.KILLED);
        }
    }

    /** One step of the entity's own behaviour: travels by its movement input. */
    public void aiStep() {
        m_7023_(new Vec3(f_20900_, verticalInput, f_20902_));
        f_20911_ = false;
    }

    /** Applies the input, moves by the motion and slows the horizontal motion; there is no gravity. */
    public void m_7023_(Vec3 input) {
        // Minecraft adds gravity, vertical drag and block friction, but here vertical motion is
        // never pulled down or slowed, and horizontal motion always keeps 91% each tick.
        m_19920_(0.02F, input);
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ * 0.91, motion.f_82480_, motion.f_82481_ * 0.91);
    }

    /** Advances the limb swing by the distance moved this tick (vertical movement counts when flying). */
    public void m_267651_(boolean flying) {
        double dx = m_20185_() - f_19854_, dy = flying ? m_20186_() - prevY : 0.0, dz = m_20189_() - f_19856_;
        // Minecraft first multiplies the distance by 4 and caps it at 1, so a move of 0.1 feeds
        // 0.4 there but 0.1 here.
        f_267362_.update((float) Math.sqrt(dx * dx + dy * dy + dz * dz), 0.4F);
    }

    public float m_6100_() {
        return (m_217043_().m_188501_() - m_217043_().m_188501_()) * 0.2F + (m_6162_() ? 1.5F : 1.0F);
    }

    protected SoundEvent m_7975_(DamageSource source) { return null; }
}
