/*
 * Runs as a brain behaviour in four stages. The start check keeps or drops a remembered container,
 * and otherwise scans for one at most once every SCAN_INTERVAL ticks. The start resets the per-run
 * counters. Each tick then either approaches the container, repathing on a countdown, or rummages
 * once it is within reach and in sight until LOOT_TICKS is reached. The stop releases the claim
 * and clears the memory and the counters. Counters live in the mob's persistent data, while visit
 * cooldowns live in a static per-level map keyed by mob id and position. A run ends through the
 * continue check once the memory is cleared, the container stops qualifying, the claim is lost or
 * the mob becomes busy.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.utils.BlockTargetResolver;
import com.solsanor.utils.ModUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Steals from containers ("picked_target_container"): outside combat the mob looks for a container
 * block of the configured kinds (the EquipChestMob block selectors) within range that holds
 * something ZombieVirtualInventory counts as useful, walks up to it under the LOOT claim, rummages
 * for LOOT_TICKS and moves the useful items into its virtual inventory. Armour taken this way is
 * put on when it beats what the slot holds. The container's position is kept in
 * TARGET_BLOCK_POS_ARRMOR, which the other engineering behaviours treat as "busy".
 */
public class EquipFromChestBehavior extends Behavior<Mob> {
    /**
     * The stop removes the three per-run counters but keeps this scan time, so the throttle
     * carries over to the next start.
     */
    private static final String KEY_LAST_SCAN = ModUtils.KeyWraps("chest_last_scan");
    private static final String KEY_PATH_RETRY = ModUtils.KeyWraps("chest_path_retry");
    private static final String KEY_APPROACH_TICKS = ModUtils.KeyWraps("chest_approach_ticks");
    private static final String KEY_LOOT_TICKS = ModUtils.KeyWraps("chest_loot_ticks");
    /**
     * Checked only for presence, to keep the head slot unchanged.
     */
    private static final String KEY_DISPENSER = ModUtils.KeyWraps("dispenser");

    /**
     * At most one scan every 40 ticks per mob.
     */
    private static final int SCAN_INTERVAL = 40;
    /** Ticks spent at the container before the items change hands. */
    private static final int LOOT_TICKS = 20;
    /** An approach that has not reached the container after this many ticks is given up. */
    private static final int MAX_APPROACH_TICKS = 400;
    /** A container this mob looted or gave up on is left alone for this many ticks. */
    private static final long VISIT_COOLDOWN = 600L;

    // 已搜刮或放弃的容器：按生物与方块坐标区分
    private record Visited(UUID mob, BlockPos pos) {
    }
    // 按世界弱引用保存，世界卸载后可被回收
    private static final Map<ServerLevel, Map<Visited, Long>> VISITED = Collections.synchronizedMap(new WeakHashMap<>());

    private final int range;
    private final double speed;
    /**
     * Resolved once in the constructor; a new configuration needs a new behaviour instance.
     */
    private final Set<Block> containers;

    public EquipFromChestBehavior(int range, double speed, List<String> equipChestMobValues) {
        // Requires only that the memory type is registered, so a run can start with or without a
        // remembered container; the 1200 is the longest a single run may last, in ticks.
        super(Map.of(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(), MemoryStatus.REGISTERED), 1200);
        this.range = range;
        this.speed = speed;
        // An empty list matches no block, so nothing is looted until rules are configured.
        this.containers = BlockTargetResolver.resolveBlocks(equipChestMobValues == null ? List.of() : equipChestMobValues);
    }

    private Map<Visited, Long> visited(ServerLevel level) {
        // Created on first use for each level; entries are pruned in the start check once their
        // cooldown is over.
        return VISITED.computeIfAbsent(level, ignored -> new HashMap<>());
    }

    private boolean busy(Mob mob) {
        // This check runs in both the start and continue checks, so any one condition both
        // prevents a start and ends a running visit.
        return mob.m_20159_() || mob.m_20160_() || mob.m_6117_()
                || EquipmentActionLock.isSwitching(mob) || RangedCombatHelper.isGunActionBusy(mob)
                // 战斗时不搜刮
                || BlockBreakHelper.getAttackTarget(mob) != null
                // 有挖掘目标时不搜刮
                || mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())
                || mob.m_6274_().m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get());
    }

    private boolean isCandidate(ServerLevel level, Mob mob, BlockPos pos) {
        // The loaded check comes before the block state is read, so a position that is not loaded
        // is never queried.
        if (!level.m_46805_(pos) || !containers.contains(level.m_8055_(pos).m_60734_())) {
            return false;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        // The block must match a configured kind and also carry a Container block entity; a
        // matching block without one is skipped.
        if (!(blockEntity instanceof Container container)) {
            return false;
        }
        // 未生成战利品的箱子不碰
        if (FollowBreakBlockBehavior.isLootChest(level, pos)) {
            return false;
        }
        Long visitedAt = visited(level).get(new Visited(mob.m_20148_(), pos));
        // The cooldown is per mob: a container this mob looted at 1000 is closed to it until 1600
        // but stays open to other mobs.
        if (visitedAt != null && level.m_46467_() - visitedAt < VISIT_COOLDOWN) {
            return false;
        }
        if (!ForgeEventFactory.getMobGriefingEvent(level, mob)) {
            return false;
        }
        // One useful stack is enough, and the scan stops at the first.
        for (int i = 0; i < container.m_6643_(); i++) {
            if (ZombieVirtualInventory.isUsefulItem(container.m_8020_(i))) {
                return true;
            }
        }
        return false;
    }

    /** The arbiter claim comes first; the memory is only written once the claim is held. */
    private boolean beginTarget(Mob mob, BlockPos pos) {
        if (!ActionArbiter.tryClaim(mob, ActionArbiter.Driver.LOOT)) {
            return false;
        }
        // Stored as an immutable copy with a 200-tick expiry, since the scan callback may pass in
        // a mutable position.
        mob.m_6274_().m_21882_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(), pos.m_7949_(), 200L);
        return true;
    }

    @Override
    protected boolean m_6114_(@NotNull ServerLevel level, Mob mob) {
        // Without a virtual inventory there is nowhere to put loot, so the behaviour never starts.
        if (busy(mob) || !ZombieVirtualInventory.hasInventory(mob)) return false;
        // If another driver holds the mob, looting is blocked before any scan runs or memory
        // changes.
        if (ActionArbiter.isBlockedByOther(mob, ActionArbiter.Driver.LOOT)) return false;

        // Pruning on every start check keeps the per-level map down to entries that are still
        // cooling down.
        visited(level).values().removeIf(time -> level.m_46467_() - time >= VISIT_COOLDOWN);

        Optional<BlockPos> current = mob.m_6274_().m_21952_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        if (current.isPresent()) {
            // A remembered container that still qualifies is reused without a scan; otherwise the
            // memory is cleared and the throttled scan below decides.
            if (isCandidate(level, mob, current.get())) {
                return beginTarget(mob, current.get());
            }
            mob.m_6274_().m_21936_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        }

        long gameTime = level.m_46467_();
        // Example: with the last scan at 500, the next one is allowed from 540.
        if (mob.getPersistentData().m_128441_(KEY_LAST_SCAN) && gameTime - mob.getPersistentData().m_128454_(KEY_LAST_SCAN) < SCAN_INTERVAL) {
            return false;
        }
        // Stored before scanning, so an empty scan still waits a full interval.
        mob.getPersistentData().m_128356_(KEY_LAST_SCAN, gameTime);
        if (containers.isEmpty()) return false;

        // Same vertical reach as the follow-block scan: the mob's height rounded up, at most 4.
        Optional<BlockPos> candidate = BlockPos.m_121930_(mob.m_20183_(), range, Math.min(4, Mth.m_14167_(mob.m_20206_())), pos -> isCandidate(level, mob, pos));
        // The closest match is taken; if the claim fails, no memory is written.
        return candidate.isPresent() && beginTarget(mob, candidate.get());
    }

    @Override
    protected boolean m_6737_(@NotNull ServerLevel level, Mob mob, long gameTime) {
        // This also fails once finishTarget clears the memory, which is how a finished or
        // abandoned visit ends the run.
        return ActionArbiter.owns(mob, ActionArbiter.Driver.LOOT) && !busy(mob)
                && mob.m_6274_().m_21952_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())
                .filter(pos -> isCandidate(level, mob, pos)).isPresent();
    }

    @Override
    protected void m_6735_(@NotNull ServerLevel level, Mob mob, long gameTime) {
        // Asserted again at start; the start check normally took the LOOT claim already through
        // beginTarget.
        ActionArbiter.ensureClaim(mob, ActionArbiter.Driver.LOOT);
        // A retry of 0 plans the approach path on the first tick.
        mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 0);
        mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, 0);
        mob.getPersistentData().m_128405_(KEY_LOOT_TICKS, 0);
        // Any leftover path is stopped, so the approach plans its own.
        mob.m_21573_().m_26573_();
    }

    @Override
    protected void m_6725_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        if (!ActionArbiter.owns(mob, ActionArbiter.Driver.LOOT)) return;
        Optional<BlockPos> opt = mob.m_6274_().m_21952_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        if (opt.isEmpty()) return;
        BlockPos pos = opt.get();
        // Refreshed every tick so the 200-tick expiry never ends an active visit.
        mob.m_6274_().m_21882_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get(), pos, 200L);
        // The mob keeps looking at the block centre while approaching and while rummaging.
        mob.m_21563_().m_24964_(Vec3.m_82512_(pos));

        double reachSq = getReachDistanceSq(mob);
        // Both the eye-to-centre distance and a clear line of sight are needed; failing either
        // sends the tick to approach. A reach of 2.5 gives a limit of 6.25.
        if (mob.m_146892_().m_82557_(Vec3.m_82512_(pos)) > reachSq || !BlockBreakHelper.canSeeBlock(level, mob, pos)) {
            approach(level, mob, pos, reachSq);
            return;
        }
        // Reset on every tick in reach, so the give-up timer only counts ticks since the mob was
        // last beside the container.
        mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, 0);
        mob.m_21573_().m_26573_();

        // Only ticks in reach are counted, and leaving reach pauses this count without resetting
        // it.
        int lootTicks = mob.getPersistentData().m_128451_(KEY_LOOT_TICKS) + 1;
        mob.getPersistentData().m_128405_(KEY_LOOT_TICKS, lootTicks);
        // Rummaging: a swing every 5 ticks until the items are taken.
        if (lootTicks % 5 == 1) {
            mob.m_6674_(InteractionHand.MAIN_HAND);
        }
        // At tick 20 the items move; the swings fell on ticks 1, 6, 11 and 16.
        if (lootTicks >= LOOT_TICKS) {
            // The block entity is looked up again at this moment; finishTarget runs whether or not
            // a container is still there.
            if (level.m_7702_(pos) instanceof Container container) {
                takeItems(mob, container);
            }
            finishTarget(level, mob, pos);
        }
    }

    private void approach(ServerLevel level, Mob mob, BlockPos pos, double reachSq) {
        // A deferred path request returns before the approach timer advances, so deferred ticks do
        // not count toward giving up.
        if (PathShareManager.wasDeferred(mob)) {
            // Retry two ticks later, as the follow-block approach does.
            mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 2);
            return;
        }
        int approachTicks = mob.getPersistentData().m_128451_(KEY_APPROACH_TICKS);
        // Counts down once per approach tick; the 0 written at start becomes -1 and plans a path
        // at once.
        int retry = mob.getPersistentData().m_128451_(KEY_PATH_RETRY) - 1;
        mob.getPersistentData().m_128405_(KEY_PATH_RETRY, retry);
        if (retry <= 0) {
            // 每 10 tick 重新计算一次接近路径
            mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 10);
            Path path = BlockBreakHelper.createMiningApproachPath(level, mob, pos, reachSq);
            if (PathShareManager.wasDeferred(mob)) {
                mob.getPersistentData().m_128405_(KEY_PATH_RETRY, 2);
                return;
            }
            // No path, or navigation refusing it, gives up the container at once and puts it on
            // cooldown.
            if (path == null || !mob.m_21573_().m_26536_(path, speed)) {
                finishTarget(level, mob, pos);
                return;
            }
        }
        // approachTicks was read before this increment, so the check sees the old value and gives
        // up on the 401st counted tick.
        mob.getPersistentData().m_128405_(KEY_APPROACH_TICKS, approachTicks + 1);
        // 20秒仍未走到容器旁，放弃
        if (approachTicks >= MAX_APPROACH_TICKS) {
            finishTarget(level, mob, pos);
        }
    }

    /**
     * Moves every useful stack, or as much of it as fits, from the container into the virtual
     * inventory. Only what was actually stored is removed from the container.
     */
    private void takeItems(Mob mob, Container container) {
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv == null) return;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!ZombieVirtualInventory.isUsefulItem(stack)) continue;
            // taken keeps a copy of the stack from before removal for the armour check.
            ItemStack taken = stack.m_41777_();
            // A copy is offered so the container is unchanged until removal; addItem returns what
            // did not fit. Example: 16 arrows with room for 10 leave 6, so 10 are removed.
            int remaining = inv.addItem(stack.m_41777_());
            int count = stack.m_41613_() - remaining;
            if (count <= 0) continue;
            container.m_7407_(i, count);
            // Equipping is tried only for stacks of which at least one item was stored.
            if (taken.m_41720_() instanceof ArmorItem armor) {
                equipArmor(mob, inv, armor, taken);
            }
        }
        // The container is marked changed once after all slots, and the virtual inventory is
        // written back once.
        container.m_6596_();
        inv.saveToNBT();
    }

    /**
     * Wears the piece when its slot is empty or holds weaker armour. Slots an invasion equipped
     * and a head carrying the dispenser are left alone, as ArmorHelper leaves them.
     */
    private void equipArmor(Mob mob, ZombieVirtualInventory inv, ArmorItem armor, ItemStack stack) {
        EquipmentSlot slot = armor.m_40402_();
        // Invasion equipment is flagged per slot name in persistent data, such as a key built from
        // "head".
        if (mob.getPersistentData().m_128471_(ModUtils.KeyWraps("invasion_equipment_" + slot.m_20751_()))) return;
        if (slot == EquipmentSlot.HEAD && mob.getPersistentData().m_128441_(KEY_DISPENSER)) return;
        ItemStack worn = mob.m_6844_(slot);
        // Only defense is compared: equal defense keeps the worn piece, and an item in the slot
        // that is not armour is never replaced.
        if (worn.m_41619_() || (worn.m_41720_() instanceof ArmorItem old && armor.m_40404_() > old.m_40404_())) {
            inv.swapEquipmentExact(slot, stack);
        }
    }

    /** Marks the container as visited by this mob and drops the target; the run ends next check. */
    private void finishTarget(ServerLevel level, Mob mob, BlockPos pos) {
        // The map is keyed on an immutable copy, so a later change to pos cannot alter the key.
        visited(level).put(new Visited(mob.m_20148_(), pos.m_7949_()), level.m_46467_());
        mob.m_6274_().m_21936_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        mob.getPersistentData().m_128405_(KEY_LOOT_TICKS, 0);
    }

    @Override
    protected void m_6732_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        // Navigation is halted only while LOOT is still owned, so another driver's path is left
        // alone; the claim is released either way.
        if (ActionArbiter.owns(mob, ActionArbiter.Driver.LOOT)) {
            mob.m_21573_().m_26573_();
        }
        ActionArbiter.release(mob, ActionArbiter.Driver.LOOT);
        // The memory is cleared on every stop, so an interrupted visit is not resumed; it is also
        // not put on cooldown, because only finishTarget records visits.
        mob.m_6274_().m_21936_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
        mob.getPersistentData().m_128473_(KEY_PATH_RETRY);
        mob.getPersistentData().m_128473_(KEY_APPROACH_TICKS);
        mob.getPersistentData().m_128473_(KEY_LOOT_TICKS);
    }

    private double getReachDistanceSq(Mob mob) {
        // Falls back to 2.5 blocks when the attribute is missing, and never goes below 1 block.
        double reach = mob.m_21051_(ForgeMod.BLOCK_REACH.get()) != null ? mob.m_21133_(ForgeMod.BLOCK_REACH.get()) : 2.5;
        // Example: a reach of 4.5 gives 20.25, and a reach of 0.5 is raised to 1, giving 1.
        return Math.pow(Math.max(1.0D, reach), 2.0D);
    }
}
