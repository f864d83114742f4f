/*
 * Makes a mob throw a ThrownTNTEntity either at a block f_50142_ in its line of view within 16
 * blocks or at its attack target. The cooldown is an absolute game time in the mob's persistent
 * data, read by isOnCooldown and written by startCooldown, both public so other code can test it.
 * Starting needs no cooldown, no equipment switch or gun action, canEngageTarget false, no active
 * arbiter driver, and either such a block or a target at a suitable distance with a 40% roll; item
 * f_41996_ must then be in or moved into a hand. Ticking aims and throws after the interval, and
 * each throw uses one item and restarts the cooldown, which ends the behavior.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.entity.item.entity.ThrownTNTEntity;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class PlaceUseTntBehavior extends Behavior<Mob> {

    /**
     * Base key; the deadline is stored under this key plus "_until", and an int left under the
     * base key is converted by isOnCooldown.
     */
    private static final String KEY_THROW_COOLDOWN = ModUtils.KeyWraps("tnt_throw_cooldown");
    /**
     * Cooldown is 240 plus a random 0 to 159 ticks, so 240 to 399 ticks.
     */
    private static final int MIN_COOLDOWN_TICKS = 240;
    private static final int COOLDOWN_RANDOM_BOUND = 160;

    /**
     * Stored squared to compare directly with m_20280_.
     */
    private final float maxDistanceSqr;
    private final int interval;

    /**
     * Held on the behavior instance, not per mob, unlike the cooldown.
     */
    private long throwAt;
    private BlockPos portalPos;

    public PlaceUseTntBehavior(float distance, int interval) {
        // Duration is interval + 10 but at least 20; interval 30 gives 40.
        super(Map.of(), Math.max(20, interval + 10));
        this.maxDistanceSqr = distance * distance;
        this.interval = interval;
    }

    /** 供外部检查 TNT 冷却状态 */
    public static boolean isOnCooldown(Mob mob) {
        long now = mob.m_9236_().m_46467_();
        String untilKey = KEY_THROW_COOLDOWN + "_until";
        int old = mob.getPersistentData().m_128451_(KEY_THROW_COOLDOWN);
        // An old int value is turned into a deadline capped at 400 ticks ahead and then removed.
        if (old > 0) {
            mob.getPersistentData().m_128356_(untilKey, now + Math.min(400, old));
            mob.getPersistentData().m_128473_(KEY_THROW_COOLDOWN);
        }
        long remaining = mob.getPersistentData().m_128454_(untilKey) - now;
        // Only a deadline 1 to 400 ticks ahead counts; one further ahead, such as after the game
        // time moved backwards, is treated as expired.
        return remaining > 0 && remaining <= 400;
    }

    public static void startCooldown(Mob mob) {
        mob.getPersistentData().m_128356_(
            KEY_THROW_COOLDOWN + "_until",
            mob.m_9236_().m_46467_() + MIN_COOLDOWN_TICKS
                + mob.m_217043_().m_188503_(COOLDOWN_RANDOM_BOUND)
        );
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if (isOnCooldown(mob)) return false;
        if (EquipmentActionLock.isSwitching(mob)) return false;
        if (RangedCombatHelper.isGunActionBusy(mob)) return false;
        if (RangedCombatHelper.canEngageTarget(mob)) return false;
        if (ActionArbiter.hasActiveDriver(mob)) return false;

        // A seen block lets the throw start without any target or random roll.
        portalPos = findPortal(level, mob);
        if (portalPos == null) {
            if (!RangedCombatHelper.hasValidTarget(mob)) return false;
            double distSqr = mob.m_20280_(mob.m_5448_());
            // Target must be at least 2 blocks away (squared 4) and within the configured
            // distance.
            if (distSqr < 4 || distSqr > maxDistanceSqr) return false;
            if (mob.m_217043_().m_188501_() >= 0.4f) return false;
        }

        // Start succeeds only if the item is in a hand or could be swapped into the main hand.
        return ensureTntPrepared(mob);
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        return !isOnCooldown(mob)
            && !EquipmentActionLock.isSwitching(mob)
            && hasTNT(mob)
            && (portalPos != null || RangedCombatHelper.hasValidTarget(mob));
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // The first throw waits the interval, at least 1 tick.
        throwAt = gameTime + Math.max(1, interval);
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        if (isOnCooldown(mob) || EquipmentActionLock.isSwitching(mob) || !hasTNT(mob)) return;

        BlockPos foundPortal = findPortal(level, mob);
        // Rescans each tick but keeps the last found block if the mob looks away.
        if (foundPortal != null) portalPos = foundPortal;

        if (portalPos != null) {
            Vec3 targetVec = Vec3.m_82512_(portalPos);
            mob.m_21563_().m_24950_(targetVec.f_82479_, targetVec.f_82480_, targetVec.f_82481_, 30f, 30f);
            if (gameTime >= throwAt) {
                performTntThrow(level, mob, targetVec);
                throwAt = gameTime + Math.max(1, interval);
            }
        } else if (mob.m_5448_() != null) {
            LivingEntity targetEntity = mob.m_5448_();
            mob.m_21563_().m_24960_(targetEntity, 30f, 30f);
            if (gameTime >= throwAt) {
                performTntThrow(level, mob, targetEntity.m_20182_());
                throwAt = gameTime + Math.max(1, interval);
            }
        }
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        portalPos = null;
    }

    private void performTntThrow(ServerLevel level, Mob mob, Vec3 target) {
        ThrownTNTEntity tnt = new ThrownTNTEntity(level, mob);

        // 从生物手部发射
        float yaw = mob.m_146908_() * 0.017453292F;
        // Spawn point is 0.4 to the side of the mob's position along its yaw and at 0.9 of its eye
        // height.
        Vec3 arm = new Vec3(
            mob.m_20185_() - Math.sin(yaw) * 0.4,
            mob.m_20186_() + mob.m_20192_() * 0.9,
            mob.m_20189_() + Math.cos(yaw) * 0.4
        );
        tnt.m_6034_(arm.f_82479_, arm.f_82480_, arm.f_82481_);

        // 带轻抛物线的瞄准（shoot(x, y, z, velocity, inaccuracy)）
        double dx = target.f_82479_ - tnt.m_20185_();
        double dy = target.f_82480_ - tnt.m_20186_();
        double dz = target.f_82481_ - tnt.m_20189_();
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        // Adds 20% of the horizontal distance to dy for an arc; a target 10 blocks away on level
        // ground gets +2 upward, thrown at speed 0.75 with inaccuracy 8.
        tnt.shoot(dx, dy + horizontalDistance * 0.20, dz, 0.75f, 8.0f);

        level.m_7967_(tnt);
        // The tag is set after the entity is added to the level.
        tnt.getPersistentData().m_128379_(ModUtils.KeyWraps("zombie_tnt"), true);

        // 在手部播放挥动动画
        mob.m_6674_(mob.m_21205_().m_150930_(Items.f_41996_) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);

        // Consuming and the cooldown follow the spawn, so the next continue check fails.
        consumeTNT(mob);
        startCooldown(mob);
    }

    private BlockPos findPortal(ServerLevel level, Mob mob) {
        Vec3 eye = mob.m_146892_();
        Vec3 view = mob.m_20252_(1.0f);
        // The ray reaches 16 along the view, stops at outline shapes and ignores fluids.
        Vec3 reach = eye.m_82520_(view.f_82479_ * 16, view.f_82480_ * 16, view.f_82481_ * 16);
        BlockHitResult hit = level.m_45547_(new ClipContext(
            eye, reach, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mob
        ));
        // Returns the hit position only when the clip hit a block of type f_50142_.
        if (hit.m_6662_() == HitResult.Type.BLOCK
            && level.m_8055_(hit.m_82425_()).m_60713_(Blocks.f_50142_)) {
            return hit.m_82425_();
        }
        return null;
    }

    private boolean hasTNT(Mob mob) {
        return mob.m_21205_().m_150930_(Items.f_41996_) || mob.m_21206_().m_150930_(Items.f_41996_);
    }

    private boolean ensureTntPrepared(Mob mob) {
        if (hasTNT(mob)) return true;
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv != null && inv.hasItem(Items.f_41996_, 1)) {
            // Returns the swap result, so a failed swap rejects the start.
            return inv.swapToHand(InteractionHand.MAIN_HAND, Items.f_41996_);
        }
        return false;
    }

    private void consumeTNT(Mob mob) {
        // The main hand is used first; the off hand only if the main hand lacks the item.
        if (mob.m_21205_().m_150930_(Items.f_41996_)) mob.m_21205_().m_41774_(1);
        else if (mob.m_21206_().m_150930_(Items.f_41996_)) mob.m_21206_().m_41774_(1);
    }
}
