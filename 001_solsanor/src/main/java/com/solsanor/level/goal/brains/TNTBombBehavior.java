/*
 * Drives a mob's bomb attack on its f_26372_ target using the f_41996_ item and spawned PrimedTnt
 * entities, with two paths chosen by whether m_20202_ is a FlyingEntity. m_6114_ gates the start
 * on locks, cooldowns, block-target memories, target validity, item availability and distance.
 * m_6735_ then puts the item in the main hand and either acts once on the ground or enters the
 * flying state machine. In flight, m_6725_ advances bombState each tick through approach, a short
 * wait, drawing and dropping, and m_6737_ keeps the run going only while that state is not IDLE.
 * Every use of the item goes through consumeTntFromHand, which also starts PlaceUseTntBehavior's
 * cooldown.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.entity.FlyingEntity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.NotNull;

public class TNTBombBehavior extends Behavior<Mob> {

    /**
     * Steps of the flying attack. IDLE also serves as the stop signal for m_6737_, and the ground
     * path never leaves it.
     */
    private enum BombState {
        IDLE,
        FLYING_OVERHEAD,
        WITHDRAW_HANDS,
        DRAW_TNT,
        BOMBING
    }

    private BombState bombState = BombState.IDLE;
    /**
     * Ticks spent in the current bombState. It is incremented at the top of each
     * tickFlyingBombState call and reset to 0 on most transitions.
     */
    private int stateTicks = 0;
    /**
     * Ticks until the next drop may happen. It is decremented in m_6725_ before the state step and
     * set to BOMBING_INTERVAL after each drop.
     */
    private int bombingCooldown = 0;
    private static final int BOMBING_INTERVAL = 40;

    public TNTBombBehavior() {
        // Requires the f_26372_ memory to be present, since every method reads the target from it.
        super(Map.of(
                MemoryModuleType.f_26372_, MemoryStatus.VALUE_PRESENT
        ));
    }

    @Override
    protected boolean m_6114_(@NotNull ServerLevel level, Mob mob) {

        // Riding a FlyingEntity lets the bomb run even while ActionArbiter reports another driver.
        if (ActionArbiter.hasActiveDriver(mob) && !(mob.m_20202_() instanceof FlyingEntity)) return false;
        if (PlaceUseTntBehavior.isOnCooldown(mob)) return false;
        // Yields while an equipment switch or gun action is in progress, and whenever
        // RangedCombatHelper says the target can be engaged, so ranged attacks take priority.
        if (EquipmentActionLock.isSwitching(mob) || RangedCombatHelper.isGunActionBusy(mob)
                || RangedCombatHelper.canEngageTarget(mob)) return false;

        Brain<?> brain = mob.m_6274_();
        // Any pending block target (attack, plain or the ARRMOR one) blocks bombing.
        if (brain.m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get()) ||
                brain.m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) ||
                brain.m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get())) {
            return false;
        }

        LivingEntity target = brain.m_21952_(MemoryModuleType.f_26372_).orElse(null);
        if (!isValidTarget(mob, target)) return false;

        boolean hasTnt = hasTntAnywhere(mob);
        if (!hasTnt) return false;

        // For the flying start, the mob must be more than 2 above the target and within a
        // horizontal squared distance of 100, i.e. 10 away. The tighter 6.25 radius is applied
        // later in tickFlyingBombState.
        if (mob.m_20202_() instanceof FlyingEntity) {
            double yDiff = mob.m_20186_() - target.m_20186_();
            double xDiff = mob.m_20185_() - target.m_20185_();
            double zDiff = mob.m_20189_() - target.m_20189_();
            double horizontalDistSq = xDiff * xDiff + zDiff * zDiff;
            return yDiff > 2.0 && horizontalDistSq <= 100.0;
        }

        double distSq = mob.m_20280_(target);

        // This is the throw window: a squared distance of 16 to 225 means a distance of 4 to 15.
        // Being more than 1 above the target always qualifies. Otherwise only a m_188501_ result
        // below 0.25f does.
        if (distSq >= 16.0 && distSq <= 225.0) {
            double yDiff = mob.m_20186_() - target.m_20186_();
            if (yDiff > 1.0) return true;
            return mob.m_217043_().m_188501_() < 0.25f;
        }

        // Close range means within 3 (squared 9) and at most 2 apart vertically. Between the
        // bands, e.g. at distance 3.5, the only route is being stuck against a hard block within
        // distance 6.
        double yDiff = Math.abs(mob.m_20186_() - target.m_20186_());
        if (yDiff <= 2.0 && distSq <= 9.0) return true;

        return (distSq <= 36.0) &&
                BlockBreakHelper.isStuck(mob) &&
                isBlockedByHardBlockInFront(level, mob);
    }

    /**
     * Rejects a null or not m_6084_ target, players for which m_7500_ or m_5833_ holds, and
     * targets matched by m_7307_ or sharing the mob's m_6095_ value.
     */
    private boolean isValidTarget(Mob mob, LivingEntity target) {
        if (target == null || !target.m_6084_()) return false;
        if (target instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;
        return !mob.m_7307_(target) && mob.m_6095_() != target.m_6095_();
    }

    /**
     * Looks in the HEAD slot, both hand stacks, then the virtual inventory. These are the same
     * sources ensureTntInHand can pull from.
     */
    private boolean hasTntAnywhere(Mob mob) {
        if (!mob.m_6844_(EquipmentSlot.HEAD).m_41619_() && mob.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_41996_))
            return true;
        if (!mob.m_21205_().m_41619_() && mob.m_21205_().m_150930_(Items.f_41996_)) return true;
        if (!mob.m_21206_().m_41619_() && mob.m_21206_().m_150930_(Items.f_41996_)) return true;

        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        return inv != null && inv.hasItem(Items.f_41996_, 1);
    }

    /**
     * Only the flying path continues past start, because on the ground bombState stays IDLE and
     * this returns false. The PlaceUseTntBehavior cooldown started by consumeTntFromHand also ends
     * the run after a drop.
     */
    @Override
    protected boolean m_6737_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        return !PlaceUseTntBehavior.isOnCooldown(mob) &&
                !EquipmentActionLock.isSwitching(mob) &&
                mob.m_20202_() instanceof FlyingEntity &&
                bombState != BombState.IDLE;
    }

    @Override
    protected void m_6735_(@NotNull ServerLevel level, Mob mob, long gameTime) {
        // Resets the per-run state first, so a run that bails out below leaves bombState at IDLE.
        bombState = BombState.IDLE;
        stateTicks = 0;
        LivingEntity target = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
        if (target == null) return;
        // Without the item in the main hand, neither path runs and bombState stays IDLE.
        if (!ensureTntInHand(mob)) return;
        if (!(mob.m_20202_() instanceof FlyingEntity)) {
            executeGroundTactics(level, mob, target);
        } else {
            bombState = BombState.FLYING_OVERHEAD;
        }
    }

    /**
     * Returns true once the main hand holds the f_41996_ item. It first tries the off hand by
     * swapping the two hand stacks. Failing that, it uses the virtual inventory, topped up with
     * one item from the HEAD slot if it has none. The lock taken by begin is released in finally
     * even if the work throws.
     */
    private boolean ensureTntInHand(Mob mob) {
        if (EquipmentActionLock.isSwitching(mob)) return false;
        if (mob.m_21205_().m_150930_(Items.f_41996_)) return true;

        if (!EquipmentActionLock.begin(mob, this)) return false;

        // This is a one-element array because the lambda can only capture effectively final
        // locals, yet it must report its result.
        boolean[] equipped = {false};
        try {
            EquipmentActionLock.execute(mob, this, () -> {
                if (mob.m_21206_().m_150930_(Items.f_41996_)) {
                    ItemStack previous = mob.m_21205_();
                    mob.m_21008_(InteractionHand.MAIN_HAND, mob.m_21206_());
                    mob.m_21008_(InteractionHand.OFF_HAND, previous);
                    EquipmentActionLock.recordChange(mob);
                    equipped[0] = true;
                    return;
                }

                ZombieVirtualInventory inventory = ZombieVirtualInventory.getOrCreate(mob);
                if (inventory == null) return;

                if (!inventory.hasItem(Items.f_41996_, 1)) {
                    ItemStack head = mob.m_6844_(EquipmentSlot.HEAD);
                    if (!head.m_150930_(Items.f_41996_)) return;
                    // One item is copied and added to the inventory before the head stack is
                    // shrunk. A nonzero addItem result therefore leaves the head slot untouched,
                    // and equipped stays false.
                    ItemStack one = head.m_255036_(1);
                    if (inventory.addItem(one) != 0) return;
                    head.m_41774_(1);
                    // An emptied head stack is replaced with f_41583_.
                    if (head.m_41619_()) mob.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
                }

                equipped[0] = inventory.swapToHand(InteractionHand.MAIN_HAND, Items.f_41996_);

            });
        } finally {
            EquipmentActionLock.end(mob, this);
        }
        return equipped[0];
    }


    /**
     * Re-reads the target each tick, and a missing or not m_6084_ target sets IDLE, which makes
     * m_6737_ end the run. The cooldown counts down before the state step, which fixes the BOMBING
     * timing.
     */
    @Override
    protected void m_6725_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        LivingEntity target = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
        if (target == null || !target.m_6084_()) {
            bombState = BombState.IDLE;
            return;
        }

        if (bombingCooldown > 0) bombingCooldown--;

        if (mob.m_20202_() instanceof FlyingEntity) {
            tickFlyingBombState(level, mob, target);
        }
    }

    /**
     * Clears all three fields, so a new run starts with no pending drop cooldown.
     */
    @Override
    protected void m_6732_(@NotNull ServerLevel level, @NotNull Mob mob, long gameTime) {
        bombState = BombState.IDLE;
        stateTicks = 0;
        bombingCooldown = 0;
    }

    /**
     * Advances one step per tick. The drop radius is a squared 6.25, i.e. 2.5 horizontally, which
     * is tighter than the 10 allowed at start.
     */
    private void tickFlyingBombState(ServerLevel level, Mob mob, LivingEntity target) {
        stateTicks++;

        double yDiff = mob.m_20186_() - target.m_20186_();
        double xDiff = mob.m_20185_() - target.m_20185_();
        double zDiff = mob.m_20189_() - target.m_20189_();
        double horizontalDistSq = xDiff * xDiff + zDiff * zDiff;
        double TNT_RADIUS_SQ = 6.25;

        switch (bombState) {
            // IDLE re-enters the sequence only when the mob is more than 2 above the target; at or
            // below that, it stays idle.
            case IDLE -> {
                if (yDiff > 2.0 && horizontalDistSq <= TNT_RADIUS_SQ) {
                    bombState = BombState.WITHDRAW_HANDS;
                    stateTicks = 0;
                } else if (yDiff > 2.0 && horizontalDistSq > TNT_RADIUS_SQ) {
                    bombState = BombState.FLYING_OVERHEAD;
                    stateTicks = 0;
                }
            }

            case FLYING_OVERHEAD -> {
                // Steers via m_21573_ toward a point 5 above the target at speed 1.2. Once the mob
                // is within the drop radius, m_26573_ is called on the navigation.
                Vec3 flyTarget = new Vec3(target.m_20185_(), target.m_20186_() + 5, target.m_20189_());
                mob.m_21573_().m_26519_(flyTarget.f_82479_, flyTarget.f_82480_, flyTarget.f_82481_, 1.2);
                if (horizontalDistSq <= TNT_RADIUS_SQ && yDiff > 2.0) {
                    bombState = BombState.WITHDRAW_HANDS;
                    stateTicks = 0;
                    mob.m_21573_().m_26573_();
                }
                // Gives up after 100 ticks without reaching the drop position. The transition
                // above resets stateTicks first, so an arrival never times out on the same tick.
                if (stateTicks > 100) {
                    bombState = BombState.IDLE;
                    stateTicks = 0;
                }
            }

            case WITHDRAW_HANDS -> {
                // Waits 5 ticks before drawing.
                if (stateTicks >= 5) {
                    bombState = BombState.DRAW_TNT;
                    stateTicks = 0;
                }
            }

            case DRAW_TNT -> {
                // If the lock is busy or no item can be found, the state stays at DRAW_TNT and
                // retries next tick.
                if (!ensureTntInHand(mob)) return;
                if (!mob.m_21205_().m_41619_() && mob.m_21205_().m_150930_(Items.f_41996_)) {
                    bombState = BombState.BOMBING;
                    stateTicks = 0;
                } else {
                    bombState = BombState.IDLE;
                }
            }

            // Drops at most once per entry. After a drop at stateTicks 1 the cooldown is 40, and
            // by stateTicks 21 it has fallen to 20, at or below 30. The state therefore returns to
            // IDLE before another drop could happen.
            case BOMBING -> {
                if (!mob.m_21205_().m_150930_(Items.f_41996_)) {
                    bombState = BombState.IDLE;
                    return;
                }

                if (bombingCooldown <= 0) {
                    mob.m_6674_(InteractionHand.MAIN_HAND);
                    mob.m_5496_(SoundEvents.f_12512_, 1.0f, 1.0f);
                    // The PrimedTnt is spawned 1.5 below the mob with Vec3.f_82478_ as its
                    // m_20256_ value and 60 passed to m_32085_.
                    double spawnY = mob.m_20186_() - 1.5;
                    PrimedTnt tnt = new PrimedTnt(level, mob.m_20185_(), spawnY, mob.m_20189_(), mob);
                    tnt.m_20256_(Vec3.f_82478_);
                    tnt.m_32085_(60);
                    level.m_7967_(tnt);
                    consumeTntFromHand(mob);
                    bombingCooldown = BOMBING_INTERVAL;
                }
                if (stateTicks > 20 && bombingCooldown <= BOMBING_INTERVAL - 10) {
                    bombState = BombState.IDLE;
                    stateTicks = 0;
                }
            }
        }
    }

    /**
     * Runs as a one-shot ground action from m_6735_. A squared distance between 9 and 16 with no
     * hard blockage does nothing and keeps the item.
     */
    private void executeGroundTactics(ServerLevel level, Mob mob, LivingEntity target) {
        if (!mob.m_21205_().m_150930_(Items.f_41996_)) return;

        double distSq = mob.m_20280_(target);

        // At distance 4 or more the item is thrown, though m_6114_ only starts this path up to
        // distance 15.
        if (distSq >= 16.0) {
            performTntThrow(level, mob, target);
            return;
        }

        if (distSq <= 9.0 || (BlockBreakHelper.isStuck(mob) && isBlockedByHardBlockInFront(level, mob))) {
            consumeTntFromHand(mob);

            // After one item is used, a roll below 0.3f creates a 3.0 explosion at the mob and
            // calls m_146870_. Otherwise a PrimedTnt is placed half a look-vector ahead, with 40
            // passed to m_32085_.
            if (mob.m_217043_().m_188501_() < 0.3f) {
                level.m_254849_(mob, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 3.0f, Level.ExplosionInteraction.MOB);
                mob.m_146870_();
            } else {
                mob.m_5496_(SoundEvents.f_12512_, 1.0f, 1.0f);

                Vec3 look = mob.m_20154_();
                PrimedTnt tnt = new PrimedTnt(level, mob.m_20185_() + look.f_82479_ * 0.5, mob.m_20186_(), mob.m_20189_() + look.f_82481_ * 0.5, mob);
                tnt.m_32085_(40);
                level.m_7967_(tnt);
            }
        }
    }

    /**
     * Spawns one look-vector ahead and 0.1 below m_20188_, with velocity set to 0.18 of the offset
     * to the target plus lift. For example, dX 10, dZ 0 and dY -1.5 give hDist 10 and upForce 0.8.
     * That yields vel (1.8, -0.27+0.8+0.15=0.68, 0) before the m_82553_ check against 1.5.
     */
    private void performTntThrow(Level level, Mob mob, LivingEntity target) {
        consumeTntFromHand(mob);
        mob.m_6674_(InteractionHand.MAIN_HAND);
        mob.m_5496_(SoundEvents.f_12512_, 1.0f, 1.2f);

        Vec3 look = mob.m_20154_();
        double spawnX = mob.m_20185_() + look.f_82479_;
        double spawnY = mob.m_20188_() - 0.1;
        double spawnZ = mob.m_20189_() + look.f_82481_;

        PrimedTnt tnt = new PrimedTnt(level, spawnX, spawnY, spawnZ, mob);

        double dX = target.m_20185_() - spawnX;
        double dY = target.m_20186_() - spawnY;
        double dZ = target.m_20189_() - spawnZ;
        double hDist = Math.sqrt(dX * dX + dZ * dZ);

        double speed = 0.18;
        double upForce = hDist * 0.08;

        // A mob above the target keeps only 40 percent of the lift, e.g. 0.8 becomes 0.32.
        if (mob.m_20186_() > target.m_20186_()) {
            upForce *= 0.4;
        }

        Vec3 vel = new Vec3(dX * speed, dY * speed + upForce + 0.15, dZ * speed);

        if (vel.m_82553_() > 1.5) vel = vel.m_82541_().m_82490_(1.5);

        tnt.m_20256_(vel);
        // Passes 55 instead of 40 to m_32085_ when the mob is more than 3 above the target.
        tnt.m_32085_((mob.m_20186_() - target.m_20186_() > 3.0) ? 55 : 40);
        level.m_7967_(tnt);
    }

    /**
     * Uses one item, and starts PlaceUseTntBehavior's cooldown, only if the main hand holds
     * f_41996_. An emptied stack is replaced with f_41583_.
     */
    private void consumeTntFromHand(Mob mob) {
        ItemStack mainHand = mob.m_21120_(InteractionHand.MAIN_HAND);
        if (!mainHand.m_41619_() && mainHand.m_150930_(Items.f_41996_)) {
            mainHand.m_41774_(1);
            PlaceUseTntBehavior.startCooldown(mob);
            if (mainHand.m_41619_()) mob.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    /**
     * Checks one and two cells ahead over every row of the mob's height, which is m_20206_ rounded
     * up by m_14167_ and at least 1. The direction comes from the signs of the look vector's x and
     * z, so a diagonal look checks diagonal cells. If both are zero, m_6350_ offsets are used.
     */
    private boolean isBlockedByHardBlockInFront(ServerLevel level, Mob mob) {
        Vec3 lookDir = mob.m_20154_();
        int dx = (int) Math.signum(lookDir.f_82479_);
        int dz = (int) Math.signum(lookDir.f_82481_);
        if (dx == 0 && dz == 0) {
            dx = mob.m_6350_().m_122429_();
            dz = mob.m_6350_().m_122431_();
        }
        BlockPos origin = mob.m_20183_();
        int mobHeight = Math.max(1, Mth.m_14167_(mob.m_20206_()));

        for (int dist = 1; dist <= 2; dist++) {
            for (int dy = 0; dy < mobHeight; dy++) {
                BlockPos checkPos = origin.m_7918_(dx * dist, dy, dz * dist);
                BlockState state = level.m_8055_(checkPos);
                // Skips m_60795_ states, states whose m_60819_ is not m_76178_, m_247087_ states,
                // f_50125_, snow layers and cells with an empty collision shape.
                if (state.m_60795_() || !state.m_60819_().m_76178_()) continue;
                if (state.m_247087_()) continue;
                if (state.m_60713_(Blocks.f_50125_) || state.m_60734_() instanceof SnowLayerBlock) continue;

                VoxelShape collisionShape = state.m_60812_(level, checkPos);
                if (collisionShape.m_83281_()) continue;

                double maxBlockHeight = collisionShape.m_83297_(Direction.Axis.Y);
                // A foot-level cell whose collision top is at most 0.6 is ignored. For example, a
                // 0.5 top at dy 0 passes, but the same top at dy 1 returns true.
                boolean isLowObstacle = (dy == 0) && (maxBlockHeight <= 0.6);
                if (!isLowObstacle) return true;
            }
        }
        return false;
    }
}
