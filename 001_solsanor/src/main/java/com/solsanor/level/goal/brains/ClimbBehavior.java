/*
 * Pushes a mob upward toward a target that sits higher than it, using one of two modes. In wall
 * mode the mob presses into an adjacent wall and gets a fixed upward velocity, sliding sideways
 * when something blocks the space overhead. In anchor mode the mob centres on a zombie standing
 * beneath it and is pushed up. The start check picks the mode and claims CLIMB through
 * ActionArbiter, and the continue check re-picks the mode every tick. The tick method sets
 * velocity and blacklists spots where the mob stays stuck for 30 seconds. All of this state is
 * held in fields of the behavior instance, not on the mob, and the stop method releases the claim
 * and resets those fields.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.register.ModMemoryModuleTypes;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 攀爬跳跃行为 (Brain 版)
 * - 贴墙时沿墙向上攀爬，头顶有障碍时尝试侧移绕开
 * - 无墙可爬时，借助下方的僵尸向上攀爬
 */
public class ClimbBehavior extends Behavior<Mob> {

    // ==================== 常量定义 ====================
    private static final double CLIMB_SPEED = 0.24D;
    /**
     * DETECTION_RANGE is how far the bounding box is shifted when probing for a wall by hand.
     * MAX_CLIMB_DISTANCE_SQR is 24 blocks, squared.
     */
    private static final double DETECTION_RANGE = 0.3D; // 墙体检测距离
    private static final double MAX_CLIMB_DISTANCE_SQR = 24.0D * 24.0D;

    // 当前攀爬方向
    private Direction climbDirection;
    /**
     * anchorZombie is used only when no wall direction was found.
     */
    private Zombie anchorZombie;

    // 侧移向量(头顶有障碍时绕开用)
    private Vec3 strafeMovement = Vec3.f_82478_;
    /**
     * strafeTicks counts down while the wall climb continues, and the strafe vector is cleared
     * once it reaches zero.
     */
    private int strafeTicks;

    // 爬过的点位黑名单
    private final Map<BlockPos, Long> climbedBlacklist = new ConcurrentHashMap<>();
    // 30 秒过期
    private static final long BLACKLIST_DURATION_MS = 30000;

    // 卡住检测变量
    private Vec3 lastPosition = Vec3.f_82478_;
    /**
     * stuckTicks rises by one on every still tick and falls by one on every moving tick.
     * Occasional movement therefore slows the count down but does not reset it.
     */
    private int stuckTicks;

    // 卡住的最大容忍时间：连续 40 tick 位移几乎为0，判定为卡住
    private static final int STUCK_THRESHOLD = 40;

    public ClimbBehavior() {
        super(Map.of(), 200);
    }


    /**
     * The target must be higher than the mob by m_20186_ and no more than 24 blocks away. Beyond
     * 12 blocks (squared distance above 144) the mob's sensing must also report it through
     * m_148306_. For example, a target 15 blocks away that is not sensed is rejected.
     */
    private boolean isTargetValid(Mob mob, LivingEntity target) {
        if (target == null || !target.m_6084_()) return false;
        if (target.m_20186_() <= mob.m_20186_()) return false;
        double distSqr = mob.m_20280_(target);
        if (distSqr > MAX_CLIMB_DISTANCE_SQR) return false;
        if (distSqr > 12 * 12 && !mob.m_21574_().m_148306_(target)) return false;
        return true;
    }

    // ==================== 黑名单 ====================

    // 检查该点是否在黑名单中
    private boolean isCurrentlyBlacklisted(BlockPos pos) {
        // An expired entry is removed when it is looked up, so the map also shrinks between the
        // periodic cleanups.
        Long expireTime = climbedBlacklist.get(pos);
        if (expireTime != null) {
            if (System.currentTimeMillis() < expireTime) {
                return true; // 还在时间内，拉黑
            }
            climbedBlacklist.remove(pos); // 过期了，移除
        }
        return false;
    }

    // 清理过期数据防止内存泄漏
    private void cleanupExpiredBlacklist() {
        // The start check calls this when the mob's f_19797_ counter is a multiple of 100.
        if (climbedBlacklist.isEmpty()) return;
        long now = System.currentTimeMillis();
        climbedBlacklist.values().removeIf(expiresAt -> now >= expiresAt);
    }

    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        LivingEntity target = mob.m_5448_();
        if (mob.m_20159_() || mob.m_20160_() || !isTargetValid(mob, target)) return false;
        if (RangedCombatHelper.isActive(mob)) return false;
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.CLIMB)) return false;
        // The behavior refuses to start while any of these three block-position memories is set.
        if (mob.m_6274_().m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) ||
                mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }

        // 定期清理过期黑名单
        if (mob.f_19797_ % 100 == 0) cleanupExpiredBlacklist();

        // 1. 如果当前脚下就是已经爬过的块，直接放弃
        if (isCurrentlyBlacklisted(mob.m_20183_())) return false;

        // Wall mode is tried first. If the wall block is blacklisted, or the space overhead is
        // blocked and neither side works, the check falls through to anchor mode.
        climbDirection = updateClimbDirection(mob);
        if (climbDirection != null) {
            BlockPos wallPos = mob.m_20183_().m_121945_(climbDirection);
            if (isCurrentlyBlacklisted(wallPos)) {
                climbDirection = null;
            } else if (!isClimbPathBlockedByCeiling(mob, climbDirection)) {
                strafeMovement = Vec3.f_82478_;
                return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.CLIMB);
            } else {
                Direction alternativeDir = findAlternativeClimbDirection(mob, climbDirection);
                if (alternativeDir != null) {
                    // The strafe adds 0.12 per tick toward the chosen side for 40 ticks.
                    strafeMovement = new Vec3(alternativeDir.m_122429_() * 0.12, 0.0D, alternativeDir.m_122431_() * 0.12);
                    strafeTicks = 40;
                    return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.CLIMB);
                }
                climbDirection = null;
            }
        }

        // Anchor mode is considered only when the mob is grounded or close to a block.
        if (isGroundedOrNearBlock(mob)) {
            anchorZombie = findAnchorZombie(level, mob);
            if (anchorZombie != null) {
                return ActionArbiter.tryClaim(mob, ActionArbiter.Driver.CLIMB);
            }
        }
        return false;
    }

    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        // The mode is re-derived every tick. A wall that loses every climbable option hands over
        // to the anchor check below.
        if (!isTargetValid(mob, mob.m_5448_())) return false;
        if (mob.m_20159_()) return false;
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.CLIMB)) return false;

        // 实时检测当前位置是否被拉黑
        if (isCurrentlyBlacklisted(mob.m_20183_())) return false;

        climbDirection = updateClimbDirection(mob);
        if (climbDirection != null) {
            BlockPos wallPos = mob.m_20183_().m_121945_(climbDirection);
            if (isCurrentlyBlacklisted(wallPos)) return false;

            if (!isClimbPathBlockedByCeiling(mob, climbDirection)) {
                if (strafeTicks > 0) strafeTicks--;
                else strafeMovement = Vec3.f_82478_;
                return true;
            }

            Direction alternativeDir = findAlternativeClimbDirection(mob, climbDirection);
            if (alternativeDir != null) {
                strafeMovement = new Vec3(alternativeDir.m_122429_() * 0.12, 0.0D, alternativeDir.m_122431_() * 0.12);
                strafeTicks = 40;
                return true;
            }
            climbDirection = null;
        }

        anchorZombie = findAnchorZombie(level, mob);
        if (anchorZombie == null || !anchorZombie.m_6084_()) return false;

        // Anchor mode continues while either the mob or its anchor is grounded or close to a
        // block.
        return isGroundedOrNearBlock(mob) || isGroundedOrNearBlock(anchorZombie);
    }

    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        // If the claim fails, nothing is reset here; the tick method then returns early because it
        // does not own the claim.
        if (!ActionArbiter.tryClaim(mob, ActionArbiter.Driver.CLIMB)) return;
        mob.m_21573_().m_26573_();
        lastPosition = mob.m_20182_();
        stuckTicks = 0;
    }

    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        // The stop method also zeroes f_19789_, just as each tick does.
        ActionArbiter.release(mob, ActionArbiter.Driver.CLIMB);
        climbDirection = null;
        anchorZombie = null;
        strafeMovement = Vec3.f_82478_;
        strafeTicks = 0;
        mob.f_19789_ = 0;
        stuckTicks = 0;
    }

    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.CLIMB)) return;
        LivingEntity target = mob.m_5448_();
        if (target == null) return;

        // =========================================================
        // 卡住检测逻辑 (加入黑名单)
        // =========================================================
        if (climbDirection != null) {
            // 计算与上一 tick 位置的距离平方
            Vec3 currentPos = mob.m_20182_();
            // 0.0004 is a squared distance, so any move under 0.02 blocks in a tick counts as
            // still. After 40 still ticks, three positions are blacklisted for 30 seconds: the
            // mob's block, the wall beside it and the block above.
            double distanceMoved = currentPos.m_82557_(lastPosition);

            if (distanceMoved < 0.0004) {
                stuckTicks++;
                if (stuckTicks >= STUCK_THRESHOLD) {
                    // 将当前位置、墙体及上方位置拉黑
                    BlockPos currentBlock = mob.m_20183_();
                    long expireTime = System.currentTimeMillis() + BLACKLIST_DURATION_MS;
                    climbedBlacklist.put(currentBlock, expireTime);
                    climbedBlacklist.put(currentBlock.m_121945_(climbDirection), expireTime);
                    climbedBlacklist.put(currentBlock.m_7494_(), expireTime);

                    // 放弃攀爬
                    m_6732_(level, mob, gameTime);
                    return;
                }
            } else {
                stuckTicks = Math.max(0, stuckTicks - 1);
            }
            // lastPosition is updated only in wall mode, so stuck detection ignores anchor mode.
            lastPosition = currentPos;
        }

        Vec3 motion = mob.m_20184_();

        if (climbDirection != null) {
            double stickX = 0.0D;
            double stickZ = 0.0D;
            // The mob is turned to face the wall and pushed 0.07 into it to keep contact.
            // Horizontal momentum is damped to 40% and vertical speed is set to 0.24. Facing
            // NORTH, for example, adds -0.07 to Z.
            float yaw = climbDirection.m_122435_();
            mob.m_146922_(yaw);
            mob.m_5616_(yaw);

            stickX = climbDirection.m_122429_() * 0.07D;
            stickZ = climbDirection.m_122431_() * 0.07D;

            if (strafeTicks > 0) {
                stickX += strafeMovement.f_82479_;
                stickZ += strafeMovement.f_82481_;
            }
            mob.m_20334_(motion.f_82479_ * 0.4D + stickX, CLIMB_SPEED, motion.f_82481_ * 0.4D + stickZ);

        } else if (anchorZombie != null && anchorZombie.m_6084_()) {
            // The pull toward the anchor's centre is 0.12 times the offset, so a 0.5-block offset
            // gives 0.06, plus 0.03 toward the target. Momentum is damped to 10% and vertical
            // speed is set to 0.3.
            double anchorX = anchorZombie.m_20185_();
            double anchorZ = anchorZombie.m_20189_();
            double dx = anchorX - mob.m_20185_();
            double dz = anchorZ - mob.m_20189_();
            double centeringSpeed = 0.12D;
            double stickX = dx * centeringSpeed;
            double stickZ = dz * centeringSpeed;

            Vec3 toTarget = new Vec3(target.m_20185_() - mob.m_20185_(), 0, target.m_20189_() - mob.m_20189_()).m_82541_();
            double forwardSpeed = 0.03D;
            stickX += toTarget.f_82479_ * forwardSpeed;
            stickZ += toTarget.f_82481_ * forwardSpeed;

            mob.m_21563_().m_24960_(target, 30, 30);
            mob.m_20334_(motion.f_82479_ * 0.1D + stickX, 0.3D, motion.f_82481_ * 0.1D + stickZ);
        }

        // f_19789_ is zeroed every climbing tick.
        mob.f_19789_ = 0;

        // 头顶畅通时向前上方跃出
        BlockPos headPos = mob.m_20183_().m_6630_(2);
        // When the two blocks above the mob's block have empty collision shapes, the velocity just
        // set is replaced by a leap of 0.28 forward and 0.22 up. In anchor mode, forward is the
        // mob's m_20154_ vector.
        BlockPos bodyPos = mob.m_20183_().m_6630_(1);
        if (isPassable(mob.m_9236_(), headPos) && isPassable(mob.m_9236_(), bodyPos)) {
            Vec3 forwardVec = climbDirection != null ?
                    new Vec3(climbDirection.m_122429_(), 0.0D, climbDirection.m_122431_()) : mob.m_20154_();
            mob.m_20334_(
                    forwardVec.f_82479_ * 0.28D,
                    0.22D,
                    forwardVec.f_82481_ * 0.28D
            );
        }
    }

    // ==================== 辅助方法 ====================

    private boolean isClimbPathBlockedByCeiling(Mob mob, Direction climbDir) {
        // 检查头顶 1~4 格有没有障碍
        for (int yOffset = 1; yOffset <= 4; yOffset++) {
            // The path counts as blocked if any of the four blocks directly above the mob has a
            // non-empty collision shape.
            BlockPos checkPos = mob.m_20183_().m_6630_(yOffset);
            BlockState roofState = mob.m_9236_().m_8055_(checkPos);
            if (!roofState.m_60812_(mob.m_9236_(), checkPos).m_83281_()) {
                return true; // 前路有障，建议切换或停止
            }
        }
        return false;
    }

    private Direction findAlternativeClimbDirection(Mob mob, Direction originalClimbDir) {
        // The m_122428_ rotation is tried before the m_122427_ rotation.
        Direction left = originalClimbDir.m_122428_();
        Direction right = originalClimbDir.m_122427_();

        if (isPathClearAtAlternative(mob, originalClimbDir, left)) return left;
        if (isPathClearAtAlternative(mob, originalClimbDir, right)) return right;
        return null;
    }

    private boolean isPathClearAtAlternative(Mob mob, Direction originalClimbDir, Direction strafeDir) {
        // A side is usable only if there is a wall in the climb direction from the side block and
        // the three blocks above the side block are empty.
        BlockPos basePos = mob.m_20183_().m_121945_(strafeDir);
        BlockPos testWall = basePos.m_121945_(originalClimbDir);
        BlockState wallState = mob.m_9236_().m_8055_(testWall);
        if (wallState.m_60812_(mob.m_9236_(), testWall).m_83281_()) return false; // 旁边也没墙

        for (int yOffset = 1; yOffset <= 3; yOffset++) {
            BlockPos abovePos = basePos.m_6630_(yOffset);
            BlockState aboveState = mob.m_9236_().m_8055_(abovePos);
            if (!aboveState.m_60812_(mob.m_9236_(), abovePos).m_83281_()) return false;
        }
        return true;
    }

    private boolean isPassable(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private Zombie findAnchorZombie(ServerLevel level, Mob mob) {
        // The box is the mob's own, widened by 0.08 horizontally and extended 1.5 blocks down. A
        // candidate must be at least 0.65 lower than the mob, and the nearest one wins.
        AABB scanBox = mob.m_20191_()
                .m_82377_(0.08D, 0.0D, 0.08D)
                .m_82363_(0.0D, -1.5D, 0.0D);
        List<Zombie> candidates = level.m_6443_(Zombie.class, scanBox,
                other -> other != mob && other.m_6084_());

        Zombie bestAnchor = null;
        double closestDistSqr = Double.MAX_VALUE;

        for (Zombie z : candidates) {
            double yDifference = mob.m_20186_() - z.m_20186_();
            if (yDifference >= 0.65D) {
                double dist = mob.m_20280_(z);
                if (dist < closestDistSqr) {
                    closestDistSqr = dist;
                    bestAnchor = z;
                }
            }
        }
        return bestAnchor;
    }

    private boolean isGroundedOrNearBlock(Mob entity) {
        // The mob counts as grounded on m_20096_ or the f_19862_ flag, or when either of the two
        // blocks below it has collision. Failing that, any collision inside the box widened by 0.8
        // horizontally also counts.
        if (entity.m_20096_() || entity.f_19862_) return true;
        BlockPos pos = entity.m_20183_();
        for (int i = 1; i <= 2; i++) {
            BlockPos checkPos = pos.m_6625_(i);
            if (!entity.m_9236_().m_8055_(checkPos).m_60812_(entity.m_9236_(), checkPos).m_83281_()) {
                return true;
            }
        }
        AABB checkWallBox = entity.m_20191_().m_82377_(0.8D, 0.0D, 0.8D);
        return !entity.m_9236_().m_45756_(entity, checkWallBox);
    }

    /**
     * 优先使用原版的 f_19862_ (horizontalCollision) 标志判断贴墙方向，
     * 否则手动检测四周的碰撞。
     */
    private Direction updateClimbDirection(Mob mob) {
        // 1. 尝试使用原版碰撞标志
        if (mob.f_19862_) {
            // The first horizontal direction, in Direction.Plane.HORIZONTAL order, whose neighbour
            // has collision wins. If the flag is set but no such neighbour exists, the box test
            // below runs.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos neighborPos = mob.m_20183_().m_121945_(dir);
                // 确认该方向确有带碰撞的方块
                if (!mob.m_9236_().m_8055_(neighborPos)
                        .m_60812_(mob.m_9236_(), neighborPos).m_83281_()) {
                    return dir;
                }
            }
        }

        // 2. 如果原版标志没触发，再手动检测
        AABB myBox = mob.m_20191_();
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // 沿着方向推 0.3 格
            AABB testBox = myBox.m_82363_(dir.m_122429_() * DETECTION_RANGE, 0.0D, dir.m_122431_() * DETECTION_RANGE);
            if (!mob.m_9236_().m_45756_(mob, testBox)) {
                return dir;
            }
        }
        return null;
    }

}
