/*
 * Runs a leaping melee strike for a mob that holds a weapon and whose target is 3 to 8 blocks
 * away. The start check applies every gate and then claims the shared action lock. The start step
 * launches the mob along an arc toward the target. Each tick steers the mob in the air and ends
 * the jump with either a critical hit plus shockwave or a plain landing shockwave. The stop step
 * releases the lock and sets the cooldown. The cooldown and jumping flag live in each mob's
 * persistent data tag, so the steps share per-mob state through that tag.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.ModUtils;

import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class JumpAttackBehavior extends Behavior<Mob> {

    //跳斩

    private static final String KEY_COOLDOWN = ModUtils.KeyWraps("jump_attack_cd");
    /**
     * While true, this flag keeps the behavior running; clearing it in the tick makes the continue
     * check fail, which leads to the stop step.
     */
    private static final String KEY_JUMPING = ModUtils.KeyWraps("is_jump_attacking");

    /**
     * Both limits are compared against squared distance in the start check, so the accepted band
     * is 9 to 64.
     */
    private static final double MAX_DISTANCE = 8.0;
    private static final double MIN_DISTANCE = 3.0;
    private static final double ATTACK_RANGE = 2.8;
    /**
     * The base cooldown; the stop step adds 0 to 19 random ticks on top of it.
     */
    private static final int COOLDOWN_TICKS = 100;

    /**
     * The behavior starts only while the listed memory holds a value, and it runs for at most 60
     * ticks.
     */
    public JumpAttackBehavior() {
        super(Map.of(MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT), 60);
    }

    private int getCooldown(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_COOLDOWN);
    }

    private void setCooldown(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_COOLDOWN, val);
    }

    private boolean isJumping(Mob mob) {
        return mob.getPersistentData().m_128471_(KEY_JUMPING);
    }

    private void setJumping(Mob mob, boolean val) {
        mob.getPersistentData().m_128379_(KEY_JUMPING, val);
    }

    /**
     * SwordItem and AxeItem are themselves TieredItem subclasses, so any tiered item counts here,
     * including pickaxes and hoes; an empty stack never counts.
     */
    private boolean isMeleeWeapon(ItemStack s) {
        if (s.m_41619_()) return false;
        return s.m_41720_() instanceof SwordItem || s.m_41720_() instanceof AxeItem || s.m_41720_() instanceof TieredItem;
    }

    /** 只要主手或副手有近战武器即可触发 */
    private boolean hasMeleeWeaponInAnyHand(Mob mob) {
        return isMeleeWeapon(mob.m_21205_()) || isMeleeWeapon(mob.m_21206_());
    }

    /**
     * Checks run from cheapest to costliest, and the random roll plus the lock claim come last, so
     * the lock is taken only when every other gate has passed.
     */
    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if(!isEnabled()) return false;
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.JUMP_ATTACK)) return false;
        if (!hasMeleeWeaponInAnyHand(mob)) return false;

        if (RangedCombatHelper.isActive(mob)) return false;
        if (mob.m_6274_().m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) || mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())) return false;

        // The cooldown only counts down when this check is reached, so each countdown step is one
        // start check that got past the earlier gates, not one game tick.
        int cd = getCooldown(mob);
        if (cd > 0) {
            setCooldown(mob, cd - 1);
            return false;
        }

        // 滞空中不触发
        if (AirborneTracker.isAirborne(mob)) {
            return false;
        }

        // 2. Target existence and validity
        LivingEntity target = mob.m_5448_();
        if (target == null || !target.m_6084_()) return false;

        // A mob in water, riding, or already off the ground cannot launch.
        if (mob.m_20069_() || mob.m_20202_() != null || !mob.m_20096_()) {
            return false;
        }

        // 4. Distance limits
        double distSq = mob.m_20280_(target);
        // 8.0 * 8.0 = 64.0, 3.0 * 3.0 = 9.0
        if (distSq < MIN_DISTANCE * MIN_DISTANCE || distSq > MAX_DISTANCE * MAX_DISTANCE) return false;

        // 5. 35% chance per check, then claim arbiter lock
        return  mob.m_217043_().m_188501_() < 0.35F && ActionArbiter.tryClaim(mob, ActionArbiter.Driver.JUMP_ATTACK);
    }

    /**
     * The jump continues only while the config stays on, a weapon is still held, the lock is still
     * owned, the flag is set and the target is alive; turning a config flag off mid-jump ends it.
     */
    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.m_5448_();
        return isEnabled() && hasMeleeWeaponInAnyHand(mob)
                && ActionArbiter.owns(mob, ActionArbiter.Driver.JUMP_ATTACK)
                && isJumping(mob) && target != null && target.m_6084_();
    }

    /**
     * All six day and mode flags must be on; one false flag disables the attack.
     */
    private static boolean isEnabled(){
        return  ConfigData.isDayEnable("enable")
                && ConfigData.isModeEnable("goal_enable")
                && ConfigData.isDayEnable("sword")
                && ConfigData.isModeEnable("sword_enable")
                && ConfigData.isDayEnable("jump_attack")
                && ConfigData.isModeEnable("jump_attack_enable")
                ;
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;

        // Set state
        setJumping(mob, true);
        AirborneTracker.tryMark(mob);

        // Jump sounds & particles
        level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_12599_, SoundSource.HOSTILE, 0.8F, 0.5F);
        level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11979_, SoundSource.HOSTILE, 1.0F, 0.8F);

        BlockState belowState = level.m_8055_(mob.m_20183_().m_7495_());
        if (!belowState.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, belowState),
                    mob.m_20185_(), mob.m_20186_() + 0.1, mob.m_20189_(),
                    15, 0.3, 0.1, 0.3, 0.15);
        }

        // Calculate vector toward target
        Vec3 dir = target.m_20182_().m_82546_(mob.m_20182_());
        // Uses horizontal distance only, so the vertical gap does not change the launch strength.
        double dist = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);

        // Y axis is vertical jump, combined with outward horizontal leap
        double jumpY = 0.42 + Math.min(0.25, dist * 0.04); // Scale vertical jump
        // Both terms grow with distance and are capped. At 5 blocks: jumpY = 0.42 + 0.20 = 0.62
        // and speedH = 0.38 + 0.25 = 0.63. At 8 blocks the caps apply: jumpY = 0.67 and speedH =
        // 0.68.
        double speedH = 0.38 + Math.min(0.30, dist * 0.05); // Horizontal leap momentum

        // Replaces the velocity instead of adding to it, so earlier motion does not carry into the
        // leap.
        mob.m_20334_(dir.f_82479_ / dist * speedH, jumpY, dir.f_82481_ / dist * speedH);
        // Flags the new velocity so it takes effect on this tick.
        mob.f_19812_ = true;
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        LivingEntity target = mob.m_5448_();
        if (!isJumping(mob) || target == null) return;

        // 1. Rotate look towards target to maintain lock
        mob.m_21563_().m_24960_(target, 60.0F, 60.0F);

        // 2. Steer mid-air motion towards target to compensate for target moving
        Vec3 dir = target.m_20182_().m_82546_(mob.m_20182_());
        // Steering is skipped when the target is within 0.1 blocks horizontally, and once the mob
        // is grounded.
        double dist = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        // Each tick moves horizontal speed 20% of the way toward 0.4 along the target direction.
        // Example: x speed 0.6 aimed straight at the target becomes 0.6 + (0.4 − 0.6) × 0.2 =
        // 0.56. Vertical speed is left as it is, so gravity still shapes the arc.
        if (dist > 0.1 && !mob.m_20096_()) {
            Vec3 currentVel = mob.m_20184_();
            // Steering mix
            mob.m_20334_(
                    MthLerp(currentVel.f_82479_, dir.f_82479_ / dist * 0.4, 0.2),
                    currentVel.f_82480_,
                    MthLerp(currentVel.f_82481_, dir.f_82481_ / dist * 0.4, 0.2)
            );
        }

        // 3. Critical Hit / Impact Detection
        double closeSq = mob.m_20280_(target);
        // The hit is checked before the landing check, so reaching 2.8 blocks in the air or on the
        // ground counts as a direct hit.
        if (closeSq <= ATTACK_RANGE * ATTACK_RANGE) {
            // Landed with a heavy hit
            executeCriticalHit(level, mob, target);
            // Finish jump action
            executeLandingShockwave(level, mob, true);
            setJumping(mob, false);
            return;
        }

        // 4. Missed / overshot or landed naturally near target
        if (mob.m_20096_() && mob.m_20184_().f_82480_ <= 0) {
            // Landing without hitting target
            executeLandingShockwave(level, mob, false);
            // The landing counts only on the ground with no upward speed, so the tick of takeoff,
            // while still grounded and moving upward, does not end the jump.
            setJumping(mob, false);
        }
    }

    private void executeCriticalHit(ServerLevel level, Mob mob, LivingEntity target) {
        // Execute explicit swing & critical damage
        mob.m_6674_(InteractionHand.MAIN_HAND);
        mob.m_7327_(target);
        float extraDamage = 4.0F; // Heavy add-on for jump drop
        ItemStack main = mob.m_21205_(), off = mob.m_21206_();

        // The main hand is used when it holds a melee weapon; otherwise the off hand is used, even
        // if it holds nothing.
        ItemStack weapon = isMeleeWeapon(main) ? main : off;
        if(!weapon.m_41619_() && weapon.m_41720_() instanceof TieredItem){
            // With a tier attack bonus of 3, the bonus is 4 + 1.8 = 5.8. This comes on top of the
            // normal attack made above.
            extraDamage += ((TieredItem) weapon.m_41720_()).m_43314_().m_6631_() * 0.6f;
        }

        // This damage comes on top of the normal attack made above.
        target.m_6469_(level.m_269111_().m_269333_(mob), extraDamage);

        // Knockback
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A target standing exactly above or below gets no knockback, because there is no
        // horizontal direction to push it.
        if (len > 0) {
            target.m_5997_(dx / len * 0.8, 0.2, dz / len * 0.8);
        }

        // Status effect for 2 seconds
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1));

        // Special visual and audio impact effects
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12313_, SoundSource.HOSTILE, 1.2F, 0.8F);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12601_, SoundSource.HOSTILE, 0.5F, 1.2F);
        level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 20, 0.4, 0.4, 0.4, 0.2);
        level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(), 15, 0.3, 0.3, 0.3, 0.15);
    }

    /**
     * Hits every other living, non-allied entity within 2.5 blocks horizontally and 1 block
     * vertically of the mob's box.
     */
    private void executeLandingShockwave(ServerLevel level, Mob mob, boolean directHit) {
        // Ground shake sound and crack particle effects
        level.m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), SoundEvents.f_11913_, SoundSource.HOSTILE, 0.4F, 1.5F);

        BlockState landState = level.m_8055_(mob.m_20183_().m_7495_());
        if (!landState.m_60795_()) {
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, landState),
                    mob.m_20185_(), mob.m_20186_() + 0.1, mob.m_20189_(),
                    25, 0.8, 0.1, 0.8, 0.2);
        }

        // Spawn cloud particles at feet
        level.m_8767_(ParticleTypes.f_123766_, mob.m_20185_(), mob.m_20186_() + 0.2, mob.m_20189_(), 3, 0.5, 0.1, 0.5, 0.0);

        // AoE damage on nearby entities
        AABB aabb = mob.m_20191_().m_82377_(2.5, 1.0, 2.5);
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, aabb, e -> e != mob && !mob.m_7307_(e) && e.m_6084_());
        for (LivingEntity nearbyEntity : nearby) {
            // On a direct hit, the main target was already damaged by the critical hit, so it is
            // not hit twice.
            if (directHit && nearbyEntity == mob.m_5448_()) continue; // Already processed

            nearbyEntity.m_6469_(level.m_269111_().m_269333_(mob), 2.5F);
            // Shift entity with shockwave force
            Vec3 push = nearbyEntity.m_20182_().m_82546_(mob.m_20182_()).m_82541_().m_82490_(0.35).m_82520_(0.0, 0.15, 0.0);
            // The push is added to current velocity. It is 0.35 outward plus 0.15 upward, and the
            // outward part is zero for an entity at the mob's exact position.
            nearbyEntity.m_20256_(nearbyEntity.m_20184_().m_82549_(push));
        }
    }

    /**
     * Runs whenever the jump ends, whether by a hit, a landing, a failed continue check or the
     * time limit, so the lock is always released here.
     */
    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        ActionArbiter.release(mob, ActionArbiter.Driver.JUMP_ATTACK);
        setJumping(mob, false);
        // Cooldown of 100 ticks plus a small random extra
        setCooldown(mob, COOLDOWN_TICKS + mob.m_217043_().m_188503_(20));
        // Clears the airborne mark set at the start, so other behaviors that test it can run
        // again.
        AirborneTracker.clear(mob);
    }

    /**
     * Linear blend: pct 0 gives from and pct 1 gives to.
     */
    private static double MthLerp(double from, double to, double pct) {
        return from + (to - from) * pct;
    }
}
