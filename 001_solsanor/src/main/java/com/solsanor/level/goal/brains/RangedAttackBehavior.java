/*
 * Drives a mob's ranged attack with a bow, crossbow, trident or thrown item held in the hand
 * RangedCombatHelper reports as active. The start check, the continue check and every tick re-run
 * determineWeapon, which refreshes the weapon hand and type fields that the firing code reads. The
 * behavior claims RangedCombatHelper for the mob when starting and again each tick. It releases
 * the claim when the target or weapon is lost, when the claim fails or when the run stops. Each
 * tick steers navigation and gaze, then charges, loads or fires by weapon type.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.MobProjectileCleaner;
import com.solsanor.level.goal.MountedMovement;
import com.solsanor.level.goal.RangedCombatHelper;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TridentItem;

public class RangedAttackBehavior extends Behavior<Mob> {

    /**
     * Only the first three types get their own handling; any other item held in the ranged hand is
     * treated as THROWABLE.
     */
    enum RangedWeaponType { 
        BOW,
        CROSSBOW,
        TRIDENT,
        THROWABLE 
    }

    private final double speedModifier;
    private final int attackInterval;
    /**
     * Stored squared so it compares directly with squared distances; a radius of 15 gives 225.
     */
    private final float attackRadiusSqr;

    /**
     * Ticks until the next bow or trident charge or throwable shot; -1 lets the first one happen
     * at once.
     */
    private int attackTime = -1;
    /**
     * Consecutive ticks the target was sensed; any tick without sight resets it to zero.
     */
    private int seeTime;
    private InteractionHand weaponHand;
    private RangedWeaponType weaponType;
    /**
     * Stack and hand this behavior began using; compared by reference so it only interrupts a use
     * it started itself.
     */
    private ItemStack chargingStack = ItemStack.f_41583_;
    private InteractionHand chargingHand;

    public RangedAttackBehavior(double speedModifier, int attackInterval, float attackRadius){
        // Requires the listed memory to hold a value; a run lasts at most 1200 ticks before stop
        // is called.
        super(Map.of(MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT), 1200);
        this.speedModifier = speedModifier;
        this.attackInterval = attackInterval;
        this.attackRadiusSqr = attackRadius * attackRadius;
    }

    // ── 开始结束 ──────────────────────────────────────────────────────────────
    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if (EquipmentActionLock.isSwitching(mob) || RangedCombatHelper.hasUsableGun(mob)
                || RangedCombatHelper.movementBlocksCombat(mob)) {
            return false;
        }
        LivingEntity target = mob.m_5448_();
        if (!RangedCombatHelper.hasValidTarget(mob)) return false;
        // Claim is tested last, so it is only attempted once a weapon exists and the target is
        // sensed.
        return determineWeapon(mob) != null
                && mob.m_21574_().m_148306_(target)
                && RangedCombatHelper.claim(mob, this);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.m_5448_();
        // Unlike the start check this does not require sight, so a hidden target keeps the run
        // going while the tick logic waits or aborts charges.
        return RangedCombatHelper.hasValidTarget(mob)
                && !RangedCombatHelper.hasUsableGun(mob)
                && determineWeapon(mob) != null;
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        this.seeTime = 0;
        // Reset so each run begins with no sight history and no cooldown.
        this.attackTime = -1;
        RangedCombatHelper.claim(mob, this);
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.m_5448_();
        if (target == null || determineWeapon(mob) == null) {
            // Losing the target or weapon ends any charge this behavior started and frees the
            // claim for other ranged logic.
            stopOwnCharge(mob);
            RangedCombatHelper.release(mob, this);
            return;
        }
        // The claim is renewed every tick; if renewing fails, this behavior drops its charge and
        // backs off.
        if (EquipmentActionLock.isSwitching(mob) || !RangedCombatHelper.claim(mob, this)) {
            stopOwnCharge(mob);
            RangedCombatHelper.release(mob, this);
            return;
        }

        boolean canSee = mob.m_21574_().m_148306_(target);
        if (canSee) this.seeTime++; else this.seeTime = 0;

        double distSqr = mob.m_20280_(target);
        if (MountedMovement.active(mob)) {
            // 骑乘移动时不接管导航
        } else if (distSqr <= this.attackRadiusSqr && this.seeTime >= 5) {
            mob.m_21573_().m_26573_();
        } else {
            mob.m_21573_().m_5624_(target, this.speedModifier);
        }

        mob.m_21563_().m_24960_(target, 30f, 30f);
        handleWeaponLogic(mob, target, canSee, distSqr);
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        this.seeTime = 0;
        this.attackTime = -1;
        stopOwnCharge(mob);
        RangedCombatHelper.release(mob, this);
    }

    private void startOwnCharge(Mob mob) {
        this.chargingStack = mob.m_21120_(weaponHand);
        this.chargingHand = weaponHand;
        // Starts using the weapon in that hand; the recorded stack identifies this use for
        // ownsCharge and stopOwnCharge.
        mob.m_6672_(weaponHand);
    }

    private boolean ownsCharge(Mob mob) {
        // True only while the claim is held and the mob is still using the exact stack and hand
        // recorded at charge start.
        return RangedCombatHelper.owns(mob, this)
                && mob.m_6117_()
                && mob.m_7655_() == chargingHand
                && mob.m_21211_() == chargingStack;
    }

    private void stopOwnCharge(Mob mob) {
        // Stops the use only if it is the recorded one and either this behavior owns the claim or
        // RangedCombatHelper reports no active combat; the record is cleared in every case.
        if (mob.m_6117_()
                && mob.m_7655_() == chargingHand
                && mob.m_21211_() == chargingStack
                && (RangedCombatHelper.owns(mob, this) || !RangedCombatHelper.isActive(mob))) {
            mob.m_5810_();
        }
        chargingStack = ItemStack.f_41583_;
        chargingHand = null;
    }

    // ── 核心武器逻辑 ──────────────────────────────────────────────────────────
    private void handleWeaponLogic(Mob mob, LivingEntity target, boolean canSee, double distSqr) {
        ItemStack weaponStack = mob.m_21120_(weaponHand);
        if (weaponStack.m_41619_()) return;

        switch (weaponType) {
            case BOW, TRIDENT -> {
                // Bow and trident share one path: wait out attackTime, charge only when the target
                // is seen and in range, and release after 20 use ticks.
                if (this.attackTime > 0) { this.attackTime--; return; }
                boolean isUsing = mob.m_6117_();
                if (!isUsing) {
                    if (canSee && distSqr <= this.attackRadiusSqr) startOwnCharge(mob);
                } else {
                    if (!ownsCharge(mob)) return;
                    int useTicks = mob.m_21252_();
                    if (useTicks >= 20) {
                        // 蓄力满 20 tick：可见则射击，否则放弃蓄力并短暂冷却
                        if (canSee) {
                            executeShoot(mob, target, weaponStack);
                            stopOwnCharge(mob);
                            this.attackTime = this.attackInterval;
                        } else {
                            stopOwnCharge(mob);
                            // Losing sight at full charge cancels it and retries after 10 ticks
                            // instead of the full interval.
                            this.attackTime = 10;
                        }
                    }
                }
            }
            case CROSSBOW -> {
                boolean isCharged = CrossbowItem.m_40932_(weaponStack);
                if (!isCharged) {
                    // The crossbow loads regardless of sight or range, so it is ready when the
                    // target returns.
                    if (!mob.m_6117_()) {
                        startOwnCharge(mob);
                    } else {
                        if (!ownsCharge(mob)) return;
                        int useDuration = mob.m_21252_();
                        if (useDuration >= CrossbowItem.m_40939_(weaponStack)) {
                            // Releasing a fully drawn crossbow loads it; the record is cleared
                            // directly because the use has already ended.
                            mob.m_21253_();
                            chargingStack = ItemStack.f_41583_;
                            chargingHand = null;
                        }
                    }
                } else {
                    if (canSee && distSqr <= this.attackRadiusSqr) {
                        executeShoot(mob, target, weaponStack);
                        // Clearing the charged flag and the stored projectiles list makes the next
                        // tick start a new load; crossbows wait on no attackTime delay.
                        CrossbowItem.m_40884_(weaponStack, false);
                        CompoundTag crossbowTag = weaponStack.m_41783_();
                        if (crossbowTag != null) crossbowTag.m_128473_("ChargedProjectiles");
                        mob.m_6674_(weaponHand);
                    }
                }
            }
            case THROWABLE -> {
                // Pre-decrement: from -1 the first check gives -2, so the first throw is
                // immediate; afterwards attackTime keeps falling while the target is unseen or out
                // of range.
                if (--this.attackTime <= 0 && canSee && distSqr <= this.attackRadiusSqr) {
                    executeShoot(mob, target, weaponStack);
                    this.attackTime = this.attackInterval;
                }
            }
        }
    }

    // ── 执行射击 ──────────────────────────────────────────────────────────────
    private void executeShoot(Mob mob, LivingEntity target, ItemStack weaponStack) {
        switch (weaponType) {
            case BOW -> {
                // Ammo comes from the mob's projectile lookup for the weapon, falling back to a
                // new stack of the fixed item when empty; nothing is consumed.
                ItemStack ammo = mob.m_6298_(weaponStack);
                if (ammo.m_41619_()) ammo = new ItemStack(Items.f_42412_);
                AbstractArrow arrow = createCustomArrow(mob, ammo, 1.0f);
                shootArrowAtTarget(mob, target, arrow, 0, 1.6f, 1.0f);
                mob.m_9236_().m_7967_(arrow); 
                MobProjectileCleaner.track(arrow);
                mob.m_6674_(weaponHand);
            }
            case TRIDENT -> {
                // Throws a copy, so the held trident stays in hand; createMobProjectileCopy strips
                // loyalty from the copy.
                ItemStack throwStack = createMobProjectileCopy(weaponStack, mob);
                ThrownTrident trident = new ThrownTrident(mob.m_9236_(), mob, throwStack);
                double dx = target.m_20185_() - mob.m_20185_();
                double dz = target.m_20189_() - mob.m_20189_();
                double dy = target.m_20227_(0.333) - trident.m_20186_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Aims at one third of the target's height, with a lift of 0.2 per horizontal
                // block: a target 20 blocks away is aimed 4 blocks higher.
                trident.m_6686_(dx, dy + dist * 0.2, dz, 1.6f, 1.0f);
                mob.m_9236_().m_7967_(trident);
                MobProjectileCleaner.track(trident);
                mob.m_6674_(weaponHand);
            }
            case CROSSBOW -> {
                ItemStack ammo = mob.m_6298_(weaponStack);
                if (ammo.m_41619_()) ammo = new ItemStack(Items.f_42412_);
                // Three arrows fanned 10 degrees left and right of the line to the target, with
                // spread 2.0 instead of the bow's 1.0.
                double[] yawOffsets = {-10.0, 0, 10.0};
                for (double offset : yawOffsets) {
                    AbstractArrow arrow = createCustomArrow(mob, ammo, 1.0f);
                    shootArrowAtTarget(mob, target, arrow, offset, 1.6f, 2.0f);
                    mob.m_9236_().m_7967_(arrow); 
                    MobProjectileCleaner.track(arrow);
                }
                mob.m_6674_(weaponHand);
            }
            case THROWABLE -> {
                Entity entity;
                if (weaponStack.m_150930_(Items.f_42521_)) {
                    entity = new ThrownEgg(mob.m_9236_(), mob);
                } else if (weaponStack.m_150930_(Items.f_42612_)) {
                    entity = new ThrownExperienceBottle(mob.m_9236_(), mob);
                } else {
                    entity = new Snowball(mob.m_9236_(), mob);
                }
                ((ThrowableItemProjectile) entity).m_37446_(weaponStack.m_255036_(1));
                double dx = target.m_20185_() - mob.m_20185_();
                double dz = target.m_20189_() - mob.m_20189_();
                double dy = target.m_20227_(0.333) - ((ThrowableItemProjectile) entity).m_20186_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                ((ThrowableItemProjectile) entity).m_6686_(dx, dy + dist * 0.2, dz, 1.2f, 1.0f);
                
                // The held stack shrinks only when the world accepted the entity; when it reaches
                // empty, the matching equipment slot is cleared.
                if (mob.m_9236_().m_7967_(entity)) {
                    mob.m_6674_(weaponHand);
                    EquipmentSlot slot = weaponHand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
                    weaponStack.m_41774_(1);
                    if (weaponStack.m_41619_()) mob.m_8061_(slot, ItemStack.f_41583_);
                }
            }
        }
    }

    private static ItemStack createMobProjectileCopy(ItemStack handStack, Mob mob) {
        // Works on a copy so the held stack's enchantments stay untouched; an empty copy is
        // returned unchanged.
        ItemStack copy = handStack.m_41777_();
        if (copy.m_41619_()) {
            return copy;
        }
        CompoundTag tag = copy.m_41783_();
        // NBT type 9 is a list and 10 a compound: each enchantment entry whose id is loyalty is
        // dropped, and an emptied list is removed.
        if (tag != null && tag.m_128425_("Enchantments", 9)) {
            ListTag list = tag.m_128437_("Enchantments", 10);
            list.removeIf(entry -> entry instanceof CompoundTag compound
                    && "minecraft:loyalty".equals(compound.m_128461_("id")));
            if (list.isEmpty()) {
                tag.m_128473_("Enchantments");
            }
        }
        return copy;
    }

    // ── 弹药处理与辅助 ────────────────────────────────────────────────────────
    private AbstractArrow createCustomArrow(Mob mob, ItemStack ammoStack, float velocity) {
        AbstractArrow arrow = ProjectileUtil.m_37300_(mob, ammoStack, velocity);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        // 35% chance, only for plain Arrow instances, to add one random effect from
        // getRandomNegativeEffect.
        if (mob.m_217043_().m_188501_() < 0.35f && arrow instanceof Arrow tippedArrow) {
            MobEffectInstance negativeEffect = getRandomNegativeEffect(mob);
            tippedArrow.m_36870_(negativeEffect);
        }
        return arrow;
    }

    private void shootArrowAtTarget(Mob mob, LivingEntity target, AbstractArrow arrow, double yawOffsetDegrees, float velocity, float inaccuracy) {
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        double dy = target.m_20227_(0.333) - arrow.m_20186_();
        double dist = Math.sqrt(dx * dx + dz * dz);

        // Rotates the horizontal aim vector by the offset: dx 10, dz 0 at 10 degrees becomes about
        // 9.85, 1.74. Lift uses the unrotated distance, which the rotation does not change.
        if (yawOffsetDegrees != 0) {
            double radians = Math.toRadians(yawOffsetDegrees);
            double cos = Math.cos(radians);
            double sin = Math.sin(radians);
            double newDx = dx * cos - dz * sin;
            double newDz = dx * sin + dz * cos;
            dx = newDx; 
            dz = newDz;
        }

        arrow.m_6686_(dx, dy + dist * 0.2, dz, velocity, inaccuracy);
    }

    private MobEffectInstance getRandomNegativeEffect(Mob mob) {
        // Uniform pick among seven cases; durations are in ticks, e.g. 100 is 5 seconds.
        int choice = mob.m_217043_().m_188503_(7); // 生成0-6的随机数
        return switch (choice) {
                case 0 -> new MobEffectInstance(MobEffects.f_19597_, 100, 1);
                case 1 -> new MobEffectInstance(MobEffects.f_19613_, 120, 0);
                case 2 -> new MobEffectInstance(MobEffects.f_19614_, 100, 0);
                case 3 -> new MobEffectInstance(MobEffects.f_19615_, 80, 0);
                case 4 -> new MobEffectInstance(MobEffects.f_19610_, 100, 0);
                case 5 -> new MobEffectInstance(MobEffects.f_19604_, 160, 0);
                default -> new MobEffectInstance(MobEffects.f_19602_, 1, 0);
        };
    }

    private InteractionHand determineWeapon(Mob mob) {
        weaponHand = RangedCombatHelper.activeRangedHand(mob);
        weaponType = null;
        // A missing hand, or a stack RangedCombatHelper does not enable, leaves both fields null;
        // otherwise the refreshed fields are what handleWeaponLogic and executeShoot read.
        if (weaponHand == null || !RangedCombatHelper.isVanillaRangedEnabled(mob.m_21120_(weaponHand))) {
            weaponHand = null;
            return null;
        }
        weaponType = getType(mob.m_21120_(weaponHand));
        return weaponHand;
    }

    private boolean isRanged(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item instanceof BowItem || item instanceof CrossbowItem || item instanceof TridentItem
                || item == Items.f_42452_ || item == Items.f_42521_ || item == Items.f_42612_;
    }

    private RangedWeaponType getType(ItemStack stack) {
        Item item = stack.m_41720_();
        if (item instanceof BowItem) return RangedWeaponType.BOW;
        if (item instanceof CrossbowItem) return RangedWeaponType.CROSSBOW;
        if (item instanceof TridentItem) return RangedWeaponType.TRIDENT;
        return RangedWeaponType.THROWABLE;
    }
}
