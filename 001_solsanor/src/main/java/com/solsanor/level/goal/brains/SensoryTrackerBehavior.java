/*
 * Moves a mob toward a remembered block position learned from wounded players nearby, light
 * sources in the dark, or sounds pushed in from outside. The start check registers the instance
 * under the mob's UUID, then runs a throttled scan and claims the SENSORY slot from ActionArbiter.
 * Once running, each tick walks toward the target, counts down the memory, watches for the mob
 * being stuck, and re-paths every 20 ticks. Stop clears the target and releases the slot. A sound
 * handled while the behavior is idle only sets the target, so the next start check picks it up.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SensoryTrackerBehavior extends Behavior<Mob> {
    
    // 全局注册表，供声音广播查找对应实体的行为实例 [UUID -> 行为实例]
    public static final Map<UUID, SensoryTrackerBehavior> REGISTRY = new ConcurrentHashMap<>();
    
    /**
     * Null means nothing to follow. It is set by a scan or a sound and cleared only in stop.
     */
    private BlockPos targetPos;
    private int scanCooldown;     // 扫描节流计时器
    private int memoryTicks;      // 剩余追踪时间
    private Vec3 lastPosition = Vec3.f_82478_;
    private int stuckTicks;

    public SensoryTrackerBehavior() {
        // 声明最高 200 Tick (10s) 超时保护
        super(Map.of(), 200);
    }

    @Override
    protected boolean m_6114_(ServerLevel worldIn, Mob entityIn) {
        // 将当前实体实例注册到静态表中，这使其有能力接收外部广播
        REGISTRY.put(entityIn.m_20148_(), this);
        
        // 互斥锁检查
        if (ActionArbiter.isBlockedByOther(entityIn, ActionArbiter.Driver.SENSORY)) return false;
        
        // 如果已经锁定了存活的攻击目标，感知系统休眠
        if (entityIn.m_5448_() != null && entityIn.m_5448_().m_6084_()) return false;

        // Tick 节流
        if (--scanCooldown > 0) {
            return targetPos != null && ActionArbiter.tryClaim(entityIn, ActionArbiter.Driver.SENSORY);
        }
        
        // 设置下一次全量扫描的冷却时间 (15-24 Tick)
        scanCooldown = 15 + entityIn.m_217043_().m_188503_(10);

        // 1. 生命特征嗅探 (附近受伤的玩家)
        if (tryDetectBloodScent(worldIn, entityIn)) {
            memoryTicks = 200;
            return ActionArbiter.tryClaim(entityIn, ActionArbiter.Driver.SENSORY);
        }

        // 2. 探测光源 (手持光源的玩家或发光方块)
        if (tryDetectLightSources(worldIn, entityIn)) {
            memoryTicks = 160;
            return ActionArbiter.tryClaim(entityIn, ActionArbiter.Driver.SENSORY);
        }

        // 如果本次没有新扫到，但仍有目标点，保持追踪
        return targetPos != null && ActionArbiter.tryClaim(entityIn, ActionArbiter.Driver.SENSORY);
    }

    @Override
    protected boolean m_6737_(ServerLevel worldIn, Mob entityIn, long gameTimeIn) {
        // 已有存活的攻击目标时，停止追踪
        if (entityIn.m_5448_() != null && entityIn.m_5448_().m_6084_()) return false;
        // Tracking ends when another driver holds the arbiter, the memory runs out, navigation
        // reports done, or stuckTicks reaches 40, which is four consecutive 10-tick checks without
        // movement.
        return ActionArbiter.owns(entityIn, ActionArbiter.Driver.SENSORY) && targetPos != null && memoryTicks > 0 && !entityIn.m_21573_().m_26571_() && stuckTicks < 40;
    }

    @Override
    protected void m_6735_(ServerLevel worldIn, Mob entityIn, long gameTimeIn) {
        // The stuck baseline is reset, so a mob that was stuck in an earlier run is not stopped at
        // once.
        this.stuckTicks = 0;
        this.lastPosition = entityIn.m_20182_();
        REGISTRY.put(entityIn.m_20148_(), this);
        this.triggerNavigation(entityIn);
    }

    @Override
    protected void m_6725_(ServerLevel worldIn, Mob entityIn, long gameTimeIn) {
        if (targetPos == null) return;

        if (memoryTicks > 0) memoryTicks--;

        // 探测是否卡死
        if (entityIn.f_19797_ % 10 == 0) {
            if (entityIn.m_20182_().m_82557_(lastPosition) < 0.01) {
                stuckTicks += 10;
            } else {
                stuckTicks = 0;
            }
            lastPosition = entityIn.m_20182_();
        }

        // 周期性更新导航 (防止寻路路线过时)
        if (entityIn.f_19797_ % 20 == 0) {
            triggerNavigation(entityIn);
        }
        
        // 转头看向目标点
        entityIn.m_21563_().m_24950_(targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 0.5, targetPos.m_123343_() + 0.5, 30.0F, 30.0F);

        // 到达目标后的自动清理与停止逻辑
        if (entityIn.m_20183_().m_123314_(targetPos, 2.0D)) {
            this.m_22562_(worldIn, entityIn, gameTimeIn);
        }
    }

    @Override
    protected void m_6732_(ServerLevel worldIn, Mob entityIn, long gameTimeIn) {
        this.targetPos = null;
        this.memoryTicks = 0;
        this.stuckTicks = 0;
        // Navigation is stopped only while this behavior still owns the arbiter, so a path set by
        // another driver is not cancelled.
        if (ActionArbiter.owns(entityIn, ActionArbiter.Driver.SENSORY)) {
            entityIn.m_21573_().m_26573_();
        }
        ActionArbiter.release(entityIn, ActionArbiter.Driver.SENSORY);
    }

    private void triggerNavigation(Mob entityIn) {
        if (targetPos != null && ActionArbiter.owns(entityIn, ActionArbiter.Driver.SENSORY)) {
            // Aims at the block's horizontal centre. The call is skipped unless SENSORY owns the
            // arbiter, so a sound received while idle records the target without moving the mob.
            entityIn.m_21573_().m_26519_(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5, 1.0D);
        }
    }

    /**
     * 声音感知的静态入口点
     */
    public static void onReceiveSound(Zombie entity, BlockPos soundPos, double baseRange) {
        // Any non-null target blocks sounds, even a dead one. The start check, by contrast, tests
        // whether the target is alive.
        if (entity.m_5448_() != null) return; // 已有攻击目标时忽略声音

        SensoryTrackerBehavior behavior = REGISTRY.get(entity.m_20148_());
        if (behavior != null) {
            behavior.handleSound(entity, soundPos, baseRange);
        }
    }

    private void handleSound(Mob mob, BlockPos soundPos, double baseRange) {
        // Squared distance is compared with the squared range, so sounds out of range are rejected
        // without a square root.
        double distanceSqr = mob.m_20183_().m_123331_(soundPos);
        double maxRange = baseRange;
        
        // 消音方块使感知范围衰减
        if (isMuffledBlock(mob.m_9236_(), soundPos) || isMuffledBlock(mob.m_9236_(), soundPos.m_7495_())) {
            // A muffling block at the sound or just beneath it shrinks the range. For example, a
            // base range of 16 drops to 2.4 blocks.
            maxRange *= 0.15;
        }
        
        if (distanceSqr <= maxRange * maxRange) {
            double distance = Math.sqrt(distanceSqr);
            // 线性衰减感知概率：1 - (distance / range)
            double chance = 1.0 - (distance / maxRange);
            if (mob.m_217043_().m_188500_() < chance) {
                this.targetPos = soundPos;
                this.memoryTicks = 120; // 被声音唤醒，持续追踪 6s
                this.stuckTicks = 0;
                this.lastPosition = mob.m_20182_();
                this.triggerNavigation(mob);
            }
        }
    }

    private boolean isMuffledBlock(Level world, BlockPos pos) {
        BlockState state = world.m_8055_(pos);
        return state.m_204336_(BlockTags.f_13089_) || state.m_204336_(BlockTags.f_215838_) ||
               state.m_60713_(Blocks.f_50260_) || state.m_204336_(BlockTags.f_13038_);
    }

    // --- 感知实现 ---

    private boolean tryDetectBloodScent(ServerLevel world, Mob mob) {
        // Only players inside the mob's bounding box grown by 16 are checked. Creative and
        // spectator players are skipped.
        List<Player> players = world.m_45976_(Player.class, mob.m_20191_().m_82400_(16.0));
        for (Player player : players) {
            if (player.m_7500_() || player.m_5833_()) continue;
            float healthPercent = player.m_21223_() / player.m_21233_();
            if (healthPercent < 0.95f) {
                double dist = mob.m_20270_(player);
                // The radius grows as health drops. At 10 of 20 health it is 10 blocks, and a
                // player 4 blocks away is smelled with chance 0.6. Below 30% health the chance
                // gains 0.2 on top.
                double scentRadius = (1.0f - healthPercent) * 20.0;
                if (dist <= scentRadius) {
                    double chance = 1.0 - (dist / scentRadius);
                    if (healthPercent < 0.3f) chance += 0.20;
                    if (mob.m_217043_().m_188500_() < chance) {
                        this.targetPos = player.m_20183_();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean tryDetectLightSources(ServerLevel world, Mob mob) {
        BlockPos myPos = mob.m_20183_();
        // Light is only noticed when the brightness at the mob's block is 7 or lower.
        if (world.m_46803_(myPos) > 7) return false;

        List<Player> players = world.m_45976_(Player.class, mob.m_20191_().m_82400_(12.0));
        for (Player player : players) {
            if (player.m_7500_() || player.m_5833_()) continue;
            if (isHoldingLightSource(player)) {
                double dist = mob.m_20270_(player);
                // Chance falls off linearly over 12 blocks, so a player 6 blocks away is noticed
                // half the time. A line of sight from the mob is also required.
                double chance = 1.0 - (dist / 12.0);
                if (mob.m_217043_().m_188500_() < chance && mob.m_21574_().m_148306_(player)) {
                    this.targetPos = player.m_20183_();
                    return true;
                }
            }
        }

        int searchRadius = 8;
        for (int i = 0; i < 5; i++) {
            // Five random probes cover x and z offsets of -8 to +7 and y offsets of -2 to +1. A
            // probe counts if its block emits more than 10 light and a visual ray from the eyes
            // reaches its centre unobstructed.
            int rx = myPos.m_123341_() + mob.m_217043_().m_188503_(searchRadius * 2) - searchRadius;
            int ry = myPos.m_123342_() + mob.m_217043_().m_188503_(4) - 2;
            int rz = myPos.m_123343_() + mob.m_217043_().m_188503_(searchRadius * 2) - searchRadius;
            BlockPos testPos = new BlockPos(rx, ry, rz);
            BlockState state = world.m_8055_(testPos);
            if (state.m_60791_() > 10) {
                Vec3 start = mob.m_20299_(1.0f);
                Vec3 end = Vec3.m_82512_(testPos);
                if (world.m_45547_(new ClipContext(start, end, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, mob)).m_6662_() == HitResult.Type.MISS) {
                    this.targetPos = testPos;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isHoldingLightSource(Player player) {
        ItemStack main = player.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack off = player.m_21120_(InteractionHand.OFF_HAND);
        return isLightItem(main) || isLightItem(off);
    }

    private boolean isLightItem(ItemStack stack) {
        // Empty stacks are rejected first. Otherwise one of four fixed item types must match, in
        // either hand.
        if (stack.m_41619_()) return false;
        return stack.m_150930_(Items.f_42000_) || 
               stack.m_150930_(Items.f_42778_) || 
               stack.m_150930_(Items.f_42053_) ||
               stack.m_150930_(Items.f_42054_);
    }
}
