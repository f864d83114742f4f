// Stand-in for Minecraft's Mob (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl f_21342_;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final Sensing sensing = new Sensing(this);
    private LivingEntity target;
    private boolean noAi, persistenceRequired, aggressive, leftHanded, jumping, canPickUpLoot;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<BlockPathTypes, Float> pathfindingMalus = new HashMap<>();

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.navigation = this.m_6037_(level);
        this.registerGoals();
    }

    protected void registerGoals() { }
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Only persistence, handedness and the AI flag are written in this stub; Minecraft's Mob
        // also saves loot pickup, equipment and drop chances, which this stub keeps in fields but
        // never stores.
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", leftHanded);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        leftHanded = tag.m_128471_("LeftHanded");
        noAi = tag.m_128471_("NoAI");
    }

    // controls and navigation
    public PathNavigation m_21573_() { return navigation; }
    public MoveControl m_21566_() { return f_21342_; }
    public LookControl m_21563_() { return lookControl; }
    public JumpControl m_21569_() { return jumpControl; }
    public Sensing m_21574_() { return sensing; }
    public float m_21439_(BlockPathTypes type) { return pathfindingMalus.getOrDefault(type, type.getMalus()); }
    public boolean m_21444_(BlockPos pos) {
        return restrictRadius < 0 || restrictCenter.m_123331_(pos) < restrictRadius * restrictRadius;
    }
    public void restrictTo(BlockPos center, int radius) { this.restrictCenter = center; this.restrictRadius = radius; }

    // target and combat
    public LivingEntity m_5448_() { return target; }
    /** Sets the target unless a LivingChangeTargetEvent listener cancels the change. */
    public void m_6710_(LivingEntity target) {
        if (target == this.target) return;
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }
    public boolean m_7327_(Entity target) {
        // Only the attack-damage attribute is dealt in this stub; Minecraft's doHurtTarget also
        // adds enchantment damage, knockback and fire aspect.
        float damage = m_21204_().m_22171_(Attributes.f_22281_) ? (float) m_21133_(Attributes.f_22281_) : 0.0F;
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }
    public boolean m_217066_(LivingEntity target) {
        double reach = m_20205_() * 2.0F * m_20205_() * 2.0F + target.m_20205_();
        return m_20280_(target) <= reach;
    }
    public boolean m_5912_() { return aggressive; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public ItemStack m_6298_(ItemStack weapon) { return ItemStack.f_41583_; }

    // flags
    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void m_21530_() { this.persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void m_21553_(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public boolean m_21526_() { return leftHanded; }
    @Override
    public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    public void m_6862_(boolean jumping) { this.jumping = jumping; }
    /** The move control's speed for this tick; zero halts the horizontal motion. */
    public void m_7910_(float speed) {
        // A non-zero speed is ignored in this stub and zero only clears horizontal velocity,
        // whereas Minecraft stores the value as the mob's speed and forward input.
        if (speed == 0.0F) m_20334_(0.0, m_20184_().f_82480_, 0.0);
    }
    protected SoundEvent m_5592_() { return null; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    // spawning
    private boolean spawnCancelled;
    public boolean isSpawnCancelled() { return spawnCancelled; }
    public void setSpawnCancelled(boolean cancel) { this.spawnCancelled = cancel; }

    /** The slot a mob wears the stack in: the item's own slot when it is equipable, else the main hand. */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        return stack.m_41720_() instanceof Equipable equipable ? equipable.m_40402_() : EquipmentSlot.MAINHAND;
    }
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData data, CompoundTag tag) {
        // The data passes through unchanged in this stub; Minecraft's finalizeSpawn also adds a
        // random follow-range bonus and rolls left-handedness.
        return data;
    }
    /** The stand-in has no block collision: only being inside a liquid obstructs the spawn. */
    public boolean m_6914_(LevelReader level) { return !m_20072_(); }

    /** Replaces this mob by a new one of the given type at the same place, carrying over equipment. */
    public <T extends Mob> T m_21406_(EntityType<T> type, boolean keepEquipment) {
        if (m_213877_()) return null;
        // The stub carries over only position, rotation, the AI flag, persistence and, optionally,
        // equipment; Minecraft's convertTo also copies the custom name, baby state,
        // invulnerability and drop chances.
        T converted = type.m_20615_(m_9236_());
        if (converted == null) return null;
        converted.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        converted.m_21557_(m_21525_());
        if (isPersistenceRequired()) converted.m_21530_();
        if (keepEquipment) {
            for (EquipmentSlot slot : EquipmentSlot.values()) converted.m_8061_(slot, m_6844_(slot).m_41777_());
        }
        m_9236_().m_7967_(converted);
        m_146870_();
        return converted;
    }

    // ticking: goals, navigation and controls (the game's Mob ticks no brain)
    @Override
    public void aiStep() {
        if (!noAi && !m_9236_().f_46443_) serverAiStep();
        super.aiStep();
    }
    protected void serverAiStep() {
        // Unlike Minecraft, no customServerAiStep hook runs between navigation and the move
        // control in this stub.
        sensing.tick();
        targetSelector.tick();
        f_21345_.tick();
        navigation.tick();
        f_21342_.m_8126_();
        lookControl.tick();
        jumpControl.tick();
    }
}
