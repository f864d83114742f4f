/*
 * Makes a mob that has a target it cannot reach or engage trail a nearby mob that is building
 * toward the same target, keeping a few blocks behind it. The followed builder's UUID, a check
 * countdown and a repath countdown live in the mob's persistent data, so they carry from tick to
 * tick. The start check claims BUILD_FOLLOW through ActionArbiter, and the start method resets
 * both countdowns. The continue check keeps testing whether the builder is still working and
 * whether the target has become directly reachable, while the tick method moves the mob. The stop
 * method releases the claim and removes all three keys.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.utils.ModUtils;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * 跟随建造者行为（尸群破坏行为）
 * 当僵尸找不到直接攻击路径时，跟随在建造队伍后面
 * <p>
 * 行为逻辑：
 * - 检测目标是否可达（通过 m_6570_ 接近路径判定）
 * - 若目标不可达，寻找附近正在建造的 PathBuilder
 * - 跟随在建造者后方~3格
 * - 当找到直接路径时，停止跟随
 */
public class BuildFollowBehavior extends Behavior<Mob> {

    // ==================== NBT 存储键名 ====================
    private static final String KEY_FOLLOWED_BUILDER_UUID = ModUtils.KeyWraps("followed_builder_uuid");
    /**
     * The start check and the continue check share this countdown. The path-retry key counts down
     * to the next repath in the tick method.
     */
    private static final String KEY_CHECK_CD = ModUtils.KeyWraps("build_follow_cd");
    private static final String KEY_PATH_RETRY = ModUtils.KeyWraps("build_follow_path_retry");

    // ==================== 常量 ====================
    /** 寻找建造者的搜索范围 */
    private static final double SEARCH_SQR = 400.0; // 20格
    /** 跟随距离（保持距离建造者） */
    private static final double FOLLOW_DIST = 3.0;
    /** 过远距离（超过则重新寻路靠近建造者） */
    private static final double TOO_FAR_SQR = 25.0; // 5格

    /**
     * The behavior runs only while the memory given here holds a value. The second argument caps
     * how long one run may last.
     */
    public BuildFollowBehavior() {
        super(Map.of(
                MemoryModuleType.f_26372_,
                MemoryStatus.VALUE_PRESENT
        ), 600); // 最长运行 30 秒
    }

    // ==================== NBT 辅助方法 ====================

    private int getCheckCD(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_CHECK_CD);
    }

    private void setCheckCD(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_CHECK_CD, val);
    }

    private int getPathRetry(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_PATH_RETRY);
    }

    private void setPathRetry(Mob mob, int val) {
        mob.getPersistentData().m_128405_(KEY_PATH_RETRY, val);
    }

    /**
     * Returns null unless a UUID is stored and it resolves in this level to a PathfinderMob that
     * passes m_6084_. Callers therefore treat a vanished builder the same as no builder.
     */
    private PathfinderMob getFollowedBuilder(ServerLevel level, Mob mob) {
        if (!mob.getPersistentData().m_128403_(KEY_FOLLOWED_BUILDER_UUID)) return null;
        UUID uuid = mob.getPersistentData().m_128342_(KEY_FOLLOWED_BUILDER_UUID);
        Entity entity = level.m_8791_(uuid);
        if (entity instanceof PathfinderMob builder && builder.m_6084_() && builder.m_9236_() == level) {
            return builder;
        }
        return null;
    }

    /**
     * Passing null removes the key, so getFollowedBuilder returns null afterwards.
     */
    private void setFollowedBuilder(Mob mob, PathfinderMob builder) {
        if (builder == null) {
            mob.getPersistentData().m_128473_(KEY_FOLLOWED_BUILDER_UUID);
        } else {
            mob.getPersistentData().m_128362_(KEY_FOLLOWED_BUILDER_UUID, builder.m_20148_());
        }
    }

    // ==================== Behavior 核心方法 ====================

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        // While the countdown is above zero the check only decrements it and refuses. After it is
        // reset to 10, ten calls are refused (10 down to 1), so the full check runs on every 11th
        // call.
        int cd = getCheckCD(mob);
        if (cd > 0) {
            setCheckCD(mob, cd - 1);
            return false;
        }
        setCheckCD(mob, 10); // 每 10 tick 检查一次

        LivingEntity target = mob.m_5448_();
        // Following is considered only when the mob has a valid target that RangedCombatHelper
        // says it cannot engage.
        if (!RangedCombatHelper.hasValidTarget(mob) || RangedCombatHelper.canEngageTarget(mob)) return false;

        // 被高优先级占用 → 跳过
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.BUILD_FOLLOW)) return false;
        if (PathShareManager.wasDeferred(mob)) return false;

        // 检测目标是否可直接到达
        Path targetPath = mob.m_21573_().m_6570_(target, 1);
        // The start is refused whenever PathShareManager reports the mob deferred, before and
        // right after the path request. The reachability result is acted on only when there was no
        // deferral.
        if (PathShareManager.wasDeferred(mob)) return false;
        if (targetPath != null && targetPath.m_77403_()) return false; // 可直接到达，无需跟随

        // 寻找附近的建造者
        PathfinderMob builder = findNearbyBuilder(level, mob);
        // The builder is recorded before the claim is attempted, so the tick method can look it up
        // once the behavior runs.
        if (builder != null) {
            setFollowedBuilder(mob, builder);
            return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.BUILD_FOLLOW);
        }

        return false; // 无可跟随的建造者
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD_FOLLOW)) return false;

        PathfinderMob builder = getFollowedBuilder(level, mob);
        if (builder == null || !builder.m_6084_()) return false;

        // 跟随的建造者停止建造（如完成或死亡）
        PathBuildingBehavior builderBehavior = GoalTracker.MAP.get(builder.m_20148_());
        // GoalTracker.MAP is keyed by the builder's UUID. Following ends as soon as that builder
        // has no PathBuildingBehavior or is no longer working.
        if (builderBehavior == null || !builderBehavior.isWorking(builder)) {
            return false;
        }

        LivingEntity target = mob.m_5448_();
        if (!RangedCombatHelper.hasValidTarget(mob) || RangedCombatHelper.canEngageTarget(mob)) return false;
        // The builder must still be chasing the very same target instance; the comparison is by
        // reference.
        if (builder.m_5448_() != target) return false;

        // 周期检测路径可达性
        int check = getCheckCD(mob) - 1;
        setCheckCD(mob, check);
        if (check <= 0) {
            setCheckCD(mob, 20);
            Path targetPath = mob.m_21573_().m_6570_(target, 1);
            if (PathShareManager.wasDeferred(mob)) {
                setCheckCD(mob, 2);
                return true;
            }
            if (targetPath != null && targetPath.m_77403_()) return false; // 找到直接路径，停止跟随
        }

        // 距离检测
        if (mob.m_20280_(builder) > 800.0) return false;

        return true;
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // Setting the retry counter to 0 makes the first tick spent too far away repath at once,
        // because 0 - 1 = -1 is not above zero.
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.BUILD_FOLLOW);
        setPathRetry(mob, 0);
        setCheckCD(mob, 20);
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        // The tick method simply does nothing while the builder cannot be resolved; the continue
        // check is what ends the run.
        PathfinderMob builder = getFollowedBuilder(level, mob);
        if (builder == null) return;

        mob.m_21563_().m_24960_(builder, 30, 30);

        // 跟随移动
        double distSqr = mob.m_20280_(builder);

        // 保持接近距离
        double speed = 1.0;
        // Beyond 5 blocks (25 squared) the mob repaths at most every 10 ticks, and within 3 blocks
        // it stops. Between 3 and 5 blocks it keeps whatever path it already has.
        if (distSqr > TOO_FAR_SQR) {
            int retry = getPathRetry(mob) - 1;
            setPathRetry(mob, retry);
            if (retry <= 0) {
                setPathRetry(mob, 10);
                // 跟随在建造者后方3格
                Vec3 builderPos = builder.m_20182_();
                LivingEntity target = builder.m_5448_();
                Vec3 builderDir;
                if (target != null) {
                    builderDir = target.m_20182_().m_82546_(builderPos);
                } else {
                    builderDir = builder.m_20154_();
                }
                builderDir = new Vec3(builderDir.f_82479_, 0, builderDir.f_82481_).m_82541_();
                Vec3 followTarget = new Vec3(
                        builderPos.f_82479_ - builderDir.f_82479_ * FOLLOW_DIST,
                        builderPos.f_82480_,
                        builderPos.f_82481_ - builderDir.f_82481_ * FOLLOW_DIST
                );
                BlockPos targetBlock = BlockPos.m_274561_(followTarget.f_82479_, followTarget.f_82480_, followTarget.f_82481_);
                Path path = mob.m_21573_().m_7864_(targetBlock, 1);
                // A deferred path request is retried in 2 ticks instead of waiting the full 10.
                if (PathShareManager.wasDeferred(mob)) {
                    setPathRetry(mob, 2);
                    return;
                }
                if (path != null && path.m_77403_()) {
                    mob.m_21573_().m_26536_(path, speed);
                } else {
                    // 简单向建造者移动
                    Path route = mob.m_21573_().m_6570_(builder, 2);
                    if (route != null && route.m_77403_()) {
                        mob.m_21573_().m_26536_(route, speed);
                    }
                }
            }
        } else if (distSqr <= FOLLOW_DIST * FOLLOW_DIST) {
            // 已在理想跟随距离，停下
            mob.m_21573_().m_26573_();
        }
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // Navigation is halted only if this behavior still holds the claim, so another driver's
        // movement is not cancelled. Release and key cleanup happen either way.
        if (ActionArbiter.owns(mob, ActionArbiter.Driver.BUILD_FOLLOW)) {
            mob.m_21573_().m_26573_();
        }
        ActionArbiter.release(mob, ActionArbiter.Driver.BUILD_FOLLOW);
        setFollowedBuilder(mob, null);
        mob.getPersistentData().m_128473_(KEY_CHECK_CD);
        mob.getPersistentData().m_128473_(KEY_PATH_RETRY);
    }

    // ==================== 辅助方法 ====================

    /**
     * 寻找附近可跟随的建造者
     */
    private PathfinderMob findNearbyBuilder(ServerLevel level, Mob mob) {
        // The best distance starts at SEARCH_SQR, so only mobs within 20 blocks qualify, even
        // though the inflated box reaches further at its corners. Only a strictly closer candidate
        // replaces the current pick, so on a tie the first one found is kept.
        PathfinderMob closest = null;
        double minDistanceSqr = SEARCH_SQR;

        for (PathfinderMob e : level.m_6443_(PathfinderMob.class,
                mob.m_20191_().m_82400_(20.0),
                e -> e != mob && e.m_6084_())) {
            PathBuildingBehavior behavior = GoalTracker.MAP.get(e.m_20148_());
            if (behavior != null && behavior.isWorking(e) && e.m_5448_() != null && e.m_5448_() == mob.m_5448_()) {
                // 只选择与自身攻击目标相同的建造者，取最近的
                double distSqr = e.m_20280_(mob);
                if (distSqr < minDistanceSqr) {
                    minDistanceSqr = distSqr;
                    closest = e;
                }
            }
        }
        return closest;
    }
}
