/*
 * Swaps a mob's held and worn equipment between its hands, head slot and a virtual inventory,
 * based on its combat target, health, mining and bridging state and many config toggles. The start
 * check gates on config, a swap cooldown and EquipmentActionLock, claims a decision from
 * CombatStyleProfile, runs emergency mining, then asks hasTacticalNeed whether doSwap would have
 * work. Once started, the tick method steps RETRACTING, SWAPPING and DRAWING, running doSwap
 * exactly once under the lock, and the stop method releases the lock. All per-mob state lives in
 * the mob's persistent data under wrapped keys, not in fields, and cleanup removes it.
 */
package com.solsanor.level.goal.brains;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.ActionArbiter;
import com.solsanor.level.goal.BlockBreakHelper;
import com.solsanor.level.goal.CombatStyleProfile;
import com.solsanor.level.goal.EquipmentActionLock;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.MiningToolHelper;
import com.solsanor.level.goal.MountedMovement;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.RangedCombatHelper;
import com.solsanor.level.goal.RevivalTotemHandler;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.level.register.ModMemoryModuleTypes;
import com.solsanor.level.register.RegisterItem;
import com.solsanor.utils.ModUtils;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class TacticalSwapBehavior extends Behavior<Mob> {

    /**
     * Phases are stored by ordinal in persistent data, so reordering or inserting constants
     * changes how already saved values are read back.
     */
    public enum SwapPhase { IDLE, RETRACTING, SWAPPING, DRAWING, COOLDOWN }

    /**
     * All five keys hold per-mob state in getPersistentData(); phase, timer and stuck count are
     * ints, while the two cooldown keys hold absolute game times as longs.
     */
    private static final String KEY_PHASE = ModUtils.KeyWraps("swap_phase_int");
    private static final String KEY_PHASE_TIMER = ModUtils.KeyWraps("swap_phase_timer");
    private static final String KEY_NEXT_SWAP_TIME = ModUtils.KeyWraps("swap_next_time");
    private static final String KEY_OFFHAND_NEXT_SWAP = ModUtils.KeyWraps("swap_offhand_next_time");
    private static final String KEY_STUCK_TICKS = ModUtils.KeyWraps("stuck_timer_ticks");

    /**
     * Distance in blocks beyond which the f_41855_ head item may be equipped.
     */
    private static final double MEDIUM_DIST = 15.0;
    /**
     * Height of the target above the mob, in blocks, that enables the f_41996_ head item and
     * decides when it is taken off again.
     */
    private static final double HIGH_DIFF = 4.0;
    /**
     * Threshold compared against the target's tSpeed value for pearl and f_42523_ offhand choices.
     */
    private static final double FAST_SPEED = 0.22;

    /**
     * Phase lengths, counted in tick calls of m_6725_.
     */
    private static final int RETRACT_TICKS = 4;
    private static final int DRAW_TICKS = 4;
    private static final int COOLDOWN_TICKS = 5;
    /**
     * Number of consecutive stuck readings before emergency mining and the stuck-with-wall rule
     * take effect.
     */
    private static final int STUCK_TRIGGER_TICKS = 8;

    /**
     * No memory requirements are declared; 50 is passed as the behavior's run duration to the
     * Behavior constructor.
     */
    public TacticalSwapBehavior() { super(Map.of(), 50); }

    /**
     * Prefers mob.m_5448_() and falls back to the brain memory f_26372_; each candidate must pass
     * validCombatTarget, otherwise null is returned.
     */
    private LivingEntity getValidTarget(Mob mob) {
        LivingEntity target = mob.m_5448_();
        if (validCombatTarget(mob, target)) return target;
        target = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
        return validCombatTarget(mob, target) ? target : null;
    }

    /**
     * Rejects null, targets in another level, targets failing m_6084_ or passing m_5833_, targets
     * for which mob.m_7307_ holds, and players for which m_7500_ is true.
     */
    private boolean validCombatTarget(Mob mob, LivingEntity target) {
        return target != null
                && target.m_9236_() == mob.m_9236_()
                && target.m_6084_()
                && !target.m_5833_()
                && !mob.m_7307_(target)
                && (!(target instanceof Player player) || !player.m_7500_());
    }


    private boolean hasCombatTarget(Mob mob) { return getValidTarget(mob) != null; }

    /**
     * Ordinal 0 is IDLE, so a tag without the key reads as IDLE; any out-of-range value also falls
     * back to IDLE instead of throwing.
     */
    private SwapPhase getPhase(Mob mob) {
        int ord = mob.getPersistentData().m_128451_(KEY_PHASE);
        if (ord < 0 || ord >= SwapPhase.values().length) return SwapPhase.IDLE;
        return SwapPhase.values()[ord];
    }

    private void setPhase(Mob mob, SwapPhase phase) {
        mob.getPersistentData().m_128405_(KEY_PHASE, phase.ordinal());
    }

    private int getPhaseTimer(Mob mob) {
        return mob.getPersistentData().m_128451_(KEY_PHASE_TIMER);
    }

    private void setPhaseTimer(Mob mob, int value) {
        mob.getPersistentData().m_128405_(KEY_PHASE_TIMER, value);
    }

    /**
     * Compares the current game time with the stored deadline; with no stored deadline the read
     * gives 0, so the mob is never on cooldown.
     */
    private boolean isSwapOnCooldown(Mob mob) {
        return mob.m_9236_().m_46467_() < mob.getPersistentData().m_128454_(KEY_NEXT_SWAP_TIME);
    }

    /**
     * Math.max keeps the later deadline, so a short cooldown never cuts a longer pending one:
     * stored 1040, time 1000, ticks 10 gives 1010, and 1040 is kept.
     */
    private void setSwapCooldown(Mob mob, int ticks) {
        mob.getPersistentData().m_128356_(KEY_NEXT_SWAP_TIME, Math.max(mob.getPersistentData().m_128454_(KEY_NEXT_SWAP_TIME), mob.m_9236_().m_46467_() + ticks));
    }

    /**
     * Same scheme as the main swap cooldown, but tracked separately so offhand equips can be
     * throttled longer than the swap check itself.
     */
    private boolean isOffhandOnCooldown(Mob mob) {
        return mob.m_9236_().m_46467_() < mob.getPersistentData().m_128454_(KEY_OFFHAND_NEXT_SWAP);
    }

    private void setOffhandCooldown(Mob mob, int ticks) {
        mob.getPersistentData().m_128356_(KEY_OFFHAND_NEXT_SWAP, Math.max(mob.getPersistentData().m_128454_(KEY_OFFHAND_NEXT_SWAP), mob.m_9236_().m_46467_() + ticks));
    }

    /**
     * Counts consecutive stuck readings and resets to 0 on the first non-stuck one; eight stuck
     * calls in a row return 8 and reach STUCK_TRIGGER_TICKS.
     */
    private int updateStuckTicks(Mob mob, boolean isCurrentlyStuck) {
        int ticks = mob.getPersistentData().m_128451_(KEY_STUCK_TICKS);
        if (isCurrentlyStuck) {
            ticks++;
        } else {
            ticks = 0;
        }
        mob.getPersistentData().m_128405_(KEY_STUCK_TICKS, ticks);
        return ticks;
    }

    /**
     * Start check, in order: config, construction ownership, swap cooldown and lock availability,
     * then busy states, inventory and revival, then a decision claim, so a claim is only requested
     * when the cheap checks pass.
     */
    @Override
    protected boolean m_6114_(ServerLevel level, Mob mob) {
        if (!isAiEnabled()) return false;
        if (!constructionOwnsMob(mob) && !isSwapOnCooldown(mob) && EquipmentActionLock.canBegin(mob)) {
            if (mob.m_6117_() || RangedCombatHelper.isGunActionBusy(mob)) return false;
            if (!ZombieVirtualInventory.hasInventory(mob)) return false;
            if (mob instanceof Zombie z && RevivalTotemHandler.isReviving(z)) return false;
            LivingEntity target = getValidTarget(mob);
            ItemStack held = mob.m_21205_();
            // Urgent when there is a target and either the main hand holds neither a melee weapon
            // nor a ranged weapon with ammo, or it holds a ranged weapon while the target is
            // within EMERGENCY_DISTANCE_SQR.
            boolean urgent = target != null
                    && ((!isMeleeWeapon(held)
                    && (!isRanged(held) || !hasRangedAmmo(mob, held)))
                    || (isRanged(held) && mob.m_20280_(target) <= CombatStyleProfile.EMERGENCY_DISTANCE_SQR));
            // A refused claim ends the check; the claim is made before handleEmergencyMining, so
            // mining is only attempted for mobs that won the decision.
            if (!CombatStyleProfile.of(mob).claimDecision(mob, level.m_46467_(), urgent)) return false;
            handleEmergencyMining(mob);
            // Re-checked after handleEmergencyMining, so construction ownership that exists by
            // this point still blocks the start.
            if (constructionOwnsMob(mob)) return false;
            return hasTacticalNeed(mob);
        }
        return false;
    }

    /**
     * Keeps running only while this behavior owns the lock and the phase is not IDLE; DRAWING sets
     * IDLE at its end, which ends the run on the next check.
     */
    @Override
    protected boolean m_6737_(ServerLevel level, Mob mob, long gameTime) {
        return isAiEnabled()
                && EquipmentActionLock.owns(mob, this)
                && !constructionOwnsMob(mob)
                && !mob.m_6117_()
                && !RangedCombatHelper.isGunActionBusy(mob)
                && getPhase(mob) != SwapPhase.IDLE;
    }

    /**
     * If the lock cannot be taken the phase stays IDLE, so the continue check fails at once and
     * nothing is swapped. Navigation is halted only when no mount or other driver controls
     * movement.
     */
    @Override
    protected void m_6735_(ServerLevel level, Mob mob, long gameTime) {
        if (!EquipmentActionLock.begin(mob, this)) return;
        if (!MountedMovement.active(mob) && !ActionArbiter.hasActiveDriver(mob)) {
            mob.m_21573_().m_26573_();
        }
        setPhase(mob, SwapPhase.RETRACTING); setPhaseTimer(mob, 0);
    }

    /**
     * With RETRACT_TICKS and DRAW_TICKS of 4 a full swap takes 9 tick calls: timers 1 to 4 in
     * RETRACTING, one SWAPPING call, then timers 1 to 4 in DRAWING, which releases the lock.
     */
    @Override
    protected void m_6725_(ServerLevel level, Mob mob, long gameTime) {
        // Runs every tick so the stuck counter and obstacle memory stay current for the whole
        // swap.
        handleEmergencyMining(mob);
        SwapPhase phase = getPhase(mob);
        if (phase == SwapPhase.IDLE) return;
        int timer = getPhaseTimer(mob);

        switch (phase) {
            case RETRACTING:
                timer++;
                // On ticks 1 and 3, and only when a valid target exists, m_6674_ is called for the
                // main hand.
                if (timer == 1 || timer == 3) { if (hasCombatTarget(mob)) mob.m_6674_(InteractionHand.MAIN_HAND); }
                if (timer >= RETRACT_TICKS) { setPhase(mob, SwapPhase.SWAPPING); setPhaseTimer(mob, 0); }
                else setPhaseTimer(mob, timer);
                break;
            case SWAPPING:
                // doSwap runs through the lock's execute helper, and the phase advances whether or
                // not it changed anything.
                EquipmentActionLock.execute(mob, this, () -> doSwap(mob));
                setPhase(mob, SwapPhase.DRAWING);
                setPhaseTimer(mob, 0);
                break;
            case DRAWING:
                timer++;
                if (timer == 1 || timer == 3) { if (hasCombatTarget(mob)) mob.m_6674_(InteractionHand.MAIN_HAND); }
                if (timer >= DRAW_TICKS) { EquipmentActionLock.end(mob, this); setPhase(mob, SwapPhase.IDLE); setPhaseTimer(mob, 0); }
                else setPhaseTimer(mob, timer);
                break;
            case COOLDOWN:
                timer++;
                if (timer >= COOLDOWN_TICKS) { setPhase(mob, SwapPhase.IDLE); setPhaseTimer(mob, 0); }
                else setPhaseTimer(mob, timer);
                break;
            default:
                break;
        }
    }

    /**
     * Stop always releases the lock and resets the phase and timer, so an interrupted swap cannot
     * leave the mob in a non-IDLE phase.
     */
    @Override
    protected void m_6732_(ServerLevel level, Mob mob, long gameTime) {
        EquipmentActionLock.end(mob, this);
        setPhase(mob, SwapPhase.IDLE);
        setPhaseTimer(mob, 0);
    }

    /**
     * Works through an ordered list of rules; the first one that acts returns, usually after
     * setting a swap cooldown, so at most one change is made per call, apart from the gun case
     * that also clears the offhand.
     */
    private void doSwap(Mob mob) {
        if (!isAiEnabled() || constructionOwnsMob(mob)) return;
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        // Without an inventory the mob waits 20 ticks before the next attempt.
        if (inv == null) { setSwapCooldown(mob, 20); return; }

        ItemStack curMain = mob.m_21205_(), curOff = mob.m_21206_(), headItem = mob.m_6844_(EquipmentSlot.HEAD);
        // While m_6117_ holds, no equipment changes and the next check is pushed back 10 ticks.
        if (mob.m_6117_()) { setSwapCooldown(mob, 10); return; }

        LivingEntity target = getValidTarget(mob);

        // A firearm in the main hand does not keep a shield in the offhand.
        if (ModUtils.isGunItem(curMain) && curOff.m_150930_(Items.f_42740_)) {
            inv.withdrawFromHand(InteractionHand.OFF_HAND);
            setSwapCooldown(mob, 10);
            return;
        }

        // Health fraction, for example 6 of 20 gives 0.3, below 0.35; f_42437_ is then preferred
        // over f_42436_ when both are in the inventory.
        float hp = mob.m_21223_() / mob.m_21233_();
        if (hp < 0.35F && isGoldenApple() && !isGoldenAppleItem(curMain)) {
            Item apple = inv.hasItem(Items.f_42437_, 1) ? Items.f_42437_ : (inv.hasItem(Items.f_42436_, 1) ? Items.f_42436_ : null);
            if (apple != null) { inv.swapToHand(InteractionHand.MAIN_HAND, apple); setSwapCooldown(mob, 10); return; }
        }

        boolean isPathBuilding = constructionOwnsMob(mob);
        boolean isStuck = mob.getPersistentData().m_128451_(KEY_STUCK_TICKS) >= STUCK_TRIGGER_TICKS;
        boolean isBlockBreaking = isBraker() && isBlockBreakingActive(mob);

        // While breaking blocks, an active TARGET_BLOCK_POS memory returns without a cooldown,
        // leaving the tool in hand. Otherwise a higher-ranked tool replaces the held item, for
        // example held rank 60 against inventory rank 80.
        if (isBlockBreaking) {
            if (mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())) return;
            Item bestTool = findBestMiningTool(inv);
            int curRank = getDiggerTierRank(curMain.m_41720_());
            int bestRank = bestTool != null ? getDiggerTierRank(bestTool) : -1;
            if (bestTool != null && curRank < bestRank) {
                inv.swapToHand(InteractionHand.MAIN_HAND, bestTool);
                setSwapCooldown(mob, 20);
                return;
            }
            // Already holding any digger: stop here with a short cooldown so the weapon rules
            // below do not replace the tool.
            if (curMain.m_41720_() instanceof DiggerItem) {
                setSwapCooldown(mob, 10);
                return;
            }
        }

        // No target: 999.0 is the distance sentinel that shouldRemoveHead treats as no target.
        // Each hand and the head are cleared independently in one call, with a 40-tick cooldown if
        // anything changed and 80 otherwise.
        if (target == null) {
            boolean changed = false;
            if (shouldWithdrawMain(curMain, 999.0, mob, inv) && inv.canWithdrawFromHand(InteractionHand.MAIN_HAND)) {
                inv.withdrawFromHand(InteractionHand.MAIN_HAND);
                changed = true;
            }
            if (shouldWithdrawOff(curOff, 999.0, 0.0, 0.0, mob)) {
                inv.withdrawFromHand(InteractionHand.OFF_HAND);
                changed = true;
            }
            if (shouldRemoveHead(headItem, 999.0, 0.0)) {
                equipHeadSafely(mob, inv, ItemStack.f_41583_);
                // The dispenser flag set when equipping f_41855_ is cleared whenever the head item
                // is removed.
                mob.getPersistentData().m_128473_(ModUtils.KeyWraps("dispenser"));
                changed = true;
            }
            setSwapCooldown(mob, changed ? 40 : 80);
            return;
        }

        // hDiff is positive when the target stands above the mob; tSpeed is read from the target's
        // movement vector.
        double distSqr = mob.m_20280_(target);
        double dist = Math.sqrt(distSqr);
        double hDiff = target.m_20186_() - mob.m_20186_();
        double tSpeed = target.m_20184_().m_165924_();

        // Weapon swaps take priority over all offhand and head rules; trySwapMainWeapon already
        // set the cooldown, so only the gun and offhand conflict is resolved here.
        if (!isBlockBreaking && trySwapMainWeapon(inv, curMain, distSqr, mob, target)) {
            if (ModUtils.isGunItem(mob.m_21205_()) && mob.m_21206_().m_150930_(Items.f_42740_)) {
                inv.withdrawFromHand(InteractionHand.OFF_HAND);
            }
            return;
        }
        if (!isBlockBreaking && isDisabledWeapon(curMain) && inv.canWithdrawFromHand(InteractionHand.MAIN_HAND)) {
            inv.withdrawFromHand(InteractionHand.MAIN_HAND);
            setSwapCooldown(mob, 20);
            return;
        }
        // Offhand clean-up comes before any new offhand equip, so an unwanted item is removed
        // before a replacement is considered.
        if (!isPathBuilding && shouldWithdrawOff(curOff, dist, hDiff, tSpeed, mob)) {
            inv.withdrawFromHand(InteractionHand.OFF_HAND);
            setSwapCooldown(mob, 10);
            return;
        }

        if (shouldRemoveHead(headItem, dist, hDiff)) {
            equipHeadSafely(mob, inv, ItemStack.f_41583_);
            mob.getPersistentData().m_128473_(ModUtils.KeyWraps("dispenser"));
            setSwapCooldown(mob, 10);
            return;
        }

        // Offhand equips need both this separate cooldown and the swap cooldown to have passed;
        // each offhand equip below sets both.
        boolean offhandReady = !isOffhandOnCooldown(mob);

        // Reacts when the target reports m_6117_ while its m_21211_ item is a bow or crossbow, but
        // never while the main hand holds an enabled ranged weapon.
        if (offhandReady && isShield()) {
            boolean isTargetAiming = target.m_6117_() &&
                    (target.m_21211_().m_41720_() instanceof BowItem ||
                            target.m_21211_().m_41720_() instanceof CrossbowItem);
            if (isTargetAiming && !curOff.m_150930_(Items.f_42740_) && !isRanged(curMain) && inv.hasItem(Items.f_42740_, 1)) {
                inv.swapToHand(InteractionHand.OFF_HAND, Items.f_42740_); setOffhandCooldown(mob, 30); setSwapCooldown(mob, 10); return;
            }
        }

        // When the target reports m_21254_, a potion from findPotion goes to the offhand unless
        // one of the two potion items is already there.
        if (offhandReady) {
            boolean isTargetBlocking = target.m_21254_();
            if (isTargetBlocking && !curOff.m_150930_(Items.f_42736_) && !curOff.m_150930_(Items.f_42739_) && isPotion()) {
                Item potion = findPotion(inv);
                if (potion != null) { inv.swapToHand(InteractionHand.OFF_HAND, potion); setOffhandCooldown(mob, 40); setSwapCooldown(mob, 12); return; }
            }
        }

        // Only fills an empty head slot; example: a target 5 blocks higher (hDiff 5.0 > 4.0)
        // triggers it.
        if (isTNT() && hDiff > HIGH_DIFF && inv.hasItem(Items.f_41996_, 1) && headItem.m_41619_()) {
            equipHeadSafely(mob, inv, new ItemStack(Items.f_41996_)); setSwapCooldown(mob, 40); return;
        }

        // Pearls are tried before f_42523_, and f_42523_ is skipped while the main hand holds an
        // enabled ranged weapon.
        boolean isTargetFleeing = dist > 6.0 && dist < 16.0 && tSpeed > FAST_SPEED;
        if (offhandReady && !isPathBuilding && (tSpeed > FAST_SPEED || isTargetFleeing) && dist > 4.0) {
            if (isPearls() && !curOff.m_150930_(Items.f_42584_) && inv.hasItem(Items.f_42584_, 1)) {
                inv.swapToHand(InteractionHand.OFF_HAND, Items.f_42584_); setOffhandCooldown(mob, 60); setSwapCooldown(mob, 40); return;
            }
            if (!isRanged(curMain) && isFishing() && !curOff.m_150930_(Items.f_42523_) && inv.hasItem(Items.f_42523_, 1)) {
                inv.swapToHand(InteractionHand.OFF_HAND, Items.f_42523_); setOffhandCooldown(mob, 50); setSwapCooldown(mob, 40); return;
            }
        }

        // Equipped beyond 15 blocks and removed by shouldRemoveHead within 10, so a target between
        // 10 and 15 blocks away keeps whatever state the head already has.
        if (isDispenser() && dist > MEDIUM_DIST && headItem.m_41619_() && inv.hasItem(Items.f_41855_, 1)) {
            equipHeadSafely(mob, inv, new ItemStack(Items.f_41855_));
            // Persistent flag under the wrapped key "dispenser", set here and removed by the
            // head-clearing branches.
            mob.getPersistentData().m_128379_(ModUtils.KeyWraps("dispenser"), true);
            setSwapCooldown(mob, 50); return;
        }

        // Fallback offhand equip when no situational rule applied.
        if (offhandReady && !isPathBuilding && isShield() && !curOff.m_150930_(Items.f_42740_) && !isRanged(curMain)
                && inv.hasItem(Items.f_42740_, 1)) {
            inv.swapToHand(InteractionHand.OFF_HAND, Items.f_42740_); setOffhandCooldown(mob, 30); setSwapCooldown(mob, 30); return;
        }
        // Nothing changed: the next check waits 15 ticks plus a random offset from m_188503_(15).
        setSwapCooldown(mob, 15 + mob.m_217043_().m_188503_(15));
    }

    /**
     * An empty stack withdraws the head item back into the inventory; any other stack is swapped
     * in by item type, not by the given stack instance.
     */
    private void equipHeadSafely(Mob mob, ZombieVirtualInventory inv, ItemStack newHeadItem) {
        if (newHeadItem.m_41619_()) inv.withdrawEquipment(EquipmentSlot.HEAD);
        else inv.swapEquipment(EquipmentSlot.HEAD, newHeadItem.m_41720_());
    }

    /**
     * The mob counts as busy with construction when its PathBuildingBehavior, looked up by
     * m_20148_() in GoalTracker.MAP, is working, or when ActionArbiter reports an engineering
     * claim.
     */
    private boolean constructionOwnsMob(Mob mob) {
        PathBuildingBehavior builder = GoalTracker.MAP.get(mob.m_20148_());
        return (builder != null && builder.isWorking(mob)) || ActionArbiter.hasEngineeringClaim(mob);
    }

    /**
     * Clears the stuck counter whenever mining does not apply, so a count from an earlier
     * situation cannot trigger mining later. After 8 consecutive stuck readings it looks up to 2
     * blocks ahead, across at least 2 blocks of body height, and stores an obstacle as the mining
     * target.
     */
    private void handleEmergencyMining(Mob mob) {
        if (mob == null || !mob.m_6084_()) return;
        if (MountedMovement.active(mob)) return;
        if (constructionOwnsMob(mob) || RangedCombatHelper.canEngageTarget(mob) || PathShareManager.wasDeferred(mob) || !isBraker()) {
            mob.getPersistentData().m_128473_(KEY_STUCK_TICKS);
            return;
        }

        LivingEntity target = getValidTarget(mob);
        if (target == null) {
            mob.getPersistentData().m_128473_(KEY_STUCK_TICKS);
            return;
        }

        // The counter is not reset after a target is stored, so while the mob stays stuck the
        // lookup repeats on each call.
        int stuckTicks = updateStuckTicks(mob, BlockBreakHelper.isStuckFast(mob));
        if (stuckTicks < STUCK_TRIGGER_TICKS) return;
        // Another active driver keeps control; the counter keeps rising, so the lookup runs as
        // soon as that driver is gone.
        if (ActionArbiter.hasActiveDriver(mob)) return;

        ServerLevel level = (ServerLevel) mob.m_9236_();
        BlockPos obstacle = BlockBreakHelper.findFrontObstacle(level, mob, 2, Math.max(2, Mth.m_14167_(mob.m_20206_())));
        if (obstacle != null
                && !BlockBreakHelper.isProtectedSupport(level, obstacle)
                && !BlockBreakHelper.isSupportingMob(level, obstacle)
                && !BlockBreakHelper.isMiningLockedByOther(level, mob, obstacle)) {
            BlockBreakHelper.rememberTarget(mob, obstacle);
        }
    }

    /**
     * True only when the target is more than 2 blocks away (squared distance above 4) and
     * m_217066_ is false, the navigation reports no usable path, and a solid block stands in front
     * of the mob.
     */
    private boolean isPathUnreachableWithObstacle(Mob mob) {
        if (!isBraker() || RangedCombatHelper.canEngageTarget(mob)) return false;

        LivingEntity target = getValidTarget(mob);
        if (target == null) return false;
        if (mob.m_217066_(target) || distSqrToTarget(mob, target) <= 4.0D) return false;

        PathNavigation nav = mob.m_21573_();
        Path path = nav.m_26570_();
        // Either m_26571_ on the navigation or a current path for which m_77403_ is false counts
        // as unreachable.
        boolean unreachable = nav.m_26571_() || (path != null && !path.m_77403_());
        if (!unreachable) return false;

        int bodyHeight = Math.max(2, Mth.m_14167_(mob.m_20206_()));
        BlockPos obstacle = BlockBreakHelper.findFrontObstacle((ServerLevel) mob.m_9236_(), mob, 2, bodyHeight);
        if (obstacle != null) return true;

        // Falls back to scanning the column directly in front, in the direction chosen from the
        // horizontal offset to the target, one block per unit of body height from the feet upward.
        Direction dir = Direction.m_122366_(target.m_20185_() - mob.m_20185_(), 0.0D, target.m_20189_() - mob.m_20189_());
        BlockPos frontFeet = mob.m_20183_().m_121945_(dir);
        ServerLevel sl = (ServerLevel) mob.m_9236_();
        for (int dy = 0; dy < bodyHeight; dy++) {
            BlockPos checkPos = frontFeet.m_6630_(dy);
            // Only the foot-level block gets the step-height allowance in isSolidBlocking.
            if (isSolidBlocking(sl, mob, checkPos, dy == 0)) return true;
        }
        return false;
    }

    private double distSqrToTarget(Mob mob, LivingEntity target) {
        return mob.m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_());
    }

    /**
     * Detects a one-block gap to bridge: both blocks under the next step are passable while the
     * block under the step after it, or the one above that, is not. Example: feet at y 64, y 63
     * and 62 open one step ahead, y 63 solid two steps ahead.
     */
    private boolean isChasmAhead(Mob mob) {
        if (!isBridge()) return false;
        LivingEntity target = getValidTarget(mob);
        if (target == null || !mob.m_20096_()) return false;
        // A target more than 2.5 blocks below the mob does not count, because following it means
        // going down rather than bridging.
        if (target.m_20186_() < mob.m_20186_() - 2.5) return false;

        Direction dir = Direction.m_122366_(target.m_20185_() - mob.m_20185_(), 0.0D, target.m_20189_() - mob.m_20189_());
        BlockPos currentFeet = mob.m_20183_();

        BlockPos front1Below = currentFeet.m_5484_(dir, 1).m_7495_();
        BlockPos front2Below = currentFeet.m_5484_(dir, 2).m_7495_();

        boolean gapAhead = isPassableOrVoid(mob.m_9236_(), front1Below) && isPassableOrVoid(mob.m_9236_(), front1Below.m_7495_());
        boolean hasOppositeBank = !isPassableOrVoid(mob.m_9236_(), front2Below) || !isPassableOrVoid(mob.m_9236_(), front2Below.m_7494_());

        // The target must also be more than 2 blocks away (squared distance above 4).
        return gapAhead && hasOppositeBank && mob.m_20280_(target) > 4.0;
    }

    /**
     * A block counts as ground only when it fails every test here; passing any one of them makes
     * it passable.
     */
    private boolean isPassableOrVoid(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return true;
        return !state.m_60819_().m_76178_() || !state.m_280555_() || state.m_60812_(level, pos).m_83281_();
    }

    /**
     * Decides whether a block stops walking: the special block f_50033_ always blocks, blocks
     * whose door, fence gate or trapdoor property is true never block, and everything else is
     * judged by its collision shape for this mob.
     */
    private boolean isSolidBlocking(ServerLevel level, Mob mob, BlockPos pos, boolean isFeet) {
        BlockState state = level.m_8055_(pos);
        // Empty blocks, and blocks with a non-empty fluid state and no collision shape, are
        // passable.
        if (state.m_60795_() || (!state.m_60819_().m_76178_() && state.m_60812_(level, pos).m_83281_())) return false;
        if (state.m_60713_(Blocks.f_50033_)) return true;
        if (state.m_61138_(DoorBlock.f_52727_) && state.m_61143_(DoorBlock.f_52727_)) return false;
        if (state.m_61138_(FenceGateBlock.f_53341_) && state.m_61143_(FenceGateBlock.f_53341_)) return false;
        if (state.m_61138_(TrapDoorBlock.f_57514_) && state.m_61143_(TrapDoorBlock.f_57514_)) return false;

        CollisionContext context = CollisionContext.m_82750_(mob);
        VoxelShape collisionShape = state.m_60742_(level, pos, context);
        if (collisionShape.m_83281_()) return false;
        // a low step at foot level can be walked over
        if (isFeet && collisionShape.m_83297_(Direction.Axis.Y) <= mob.m_274421_()) return false;
        return true;
    }

    private boolean isRangedEffective(Mob mob, LivingEntity target) {
        // ranged attacks are always treated as effective
        return true;
    }

    /**
     * Read-only counterpart of doSwap used by the start check; it largely follows doSwap's rules
     * without changing anything, so a swap only starts when one of them would act.
     */
    private boolean hasTacticalNeed(Mob mob) {
        if (!isAiEnabled()) return false;
        ZombieVirtualInventory inv = ZombieVirtualInventory.getOrCreate(mob);
        if (inv == null) return false;

        ItemStack curMain = mob.m_21205_(), curOff = mob.m_21206_(), headItem = mob.m_6844_(EquipmentSlot.HEAD);
        // While m_6117_ holds or health is at most 0.6 with the golden apple toggle on, a held
        // f_42436_ or f_42437_ is kept and no swap starts.
        if (isGoldenAppleItem(curMain) && (mob.m_6117_() || (isGoldenApple() && (mob.m_21223_() / mob.m_21233_()) <= 0.6f))) return false;
        // a firearm in the main hand needs the shield taken out of the offhand
        if (ModUtils.isGunItem(curMain) && curOff.m_150930_(Items.f_42740_)) return true;
        float hp = mob.m_21223_() / mob.m_21233_();
        if (hp < 0.35F && isGoldenApple() && !isGoldenAppleItem(curMain) && (inv.hasItem(Items.f_42436_, 1) || inv.hasItem(Items.f_42437_, 1))) return true;
        // A better mining tool waiting in the inventory counts as a need before any target is
        // considered.
        if (isBuildingOrBreaking(mob, inv)) return true;

        LivingEntity target = getValidTarget(mob);
        // Without a target, the same three clean-up checks as doSwap's no-target branch decide,
        // including the inventory condition for the main hand.
        if (target == null) return shouldWithdrawMain(curMain, 999.0, mob, inv) && inv.canWithdrawFromHand(InteractionHand.MAIN_HAND) || shouldWithdrawOff(curOff, 999.0, 0.0, 0.0, mob) || shouldRemoveHead(headItem, 999.0, 0.0);

        double distSqr = mob.m_20280_(target); double dist = Math.sqrt(distSqr); double hDiff = target.m_20186_() - mob.m_20186_(); double tSpeed = target.m_20184_().m_165924_();
        isRangedEffective(mob, target);

        if (shouldWithdrawOff(curOff, dist, hDiff, tSpeed, mob)) return true;
        if (shouldRemoveHead(headItem, dist, hDiff)) return true;

        // A non-empty result means selectMainWeapon wants a different main-hand stack.
        ItemStack desiredMain = selectMainWeapon(inv, curMain, distSqr, mob, target);
        if (!desiredMain.m_41619_()) return true;

        if (isDisabledWeapon(curMain) && inv.canWithdrawFromHand(InteractionHand.MAIN_HAND)) return true;

        boolean offReady = !isOffhandOnCooldown(mob);

        if (offReady) {
            boolean isTargetAiming = target.m_6117_() && (target.m_21211_().m_41720_() instanceof BowItem || target.m_21211_().m_41720_() instanceof CrossbowItem);
            if (isTargetAiming && isShield() && !curOff.m_150930_(Items.f_42740_) && !isRanged(curMain) && inv.hasItem(Items.f_42740_, 1)) return true;

            boolean isTargetBlocking = target.m_21254_();
            if (isTargetBlocking && isPotion() && !curOff.m_150930_(Items.f_42736_) && !curOff.m_150930_(Items.f_42739_) && findPotion(inv) != null) return true;

            boolean isTargetFleeing = dist > 6.0 && dist < 16.0 && tSpeed > FAST_SPEED;
            if ((tSpeed > FAST_SPEED || isTargetFleeing) && dist > 4.0) {
                if (isPearls() && !curOff.m_150930_(Items.f_42584_) && inv.hasItem(Items.f_42584_, 1)) return true;
                if (!isRanged(curMain) && isFishing() && !curOff.m_150930_(Items.f_42523_) && inv.hasItem(Items.f_42523_, 1)) return true;
            }
        }

        // Head equips check the empty head slot and inventory stock just as doSwap does.
        if (isTNT() && hDiff > HIGH_DIFF && headItem.m_41619_() && inv.hasItem(Items.f_41996_, 1)) return true;
        if (isDispenser() && dist > MEDIUM_DIST && headItem.m_41619_() && inv.hasItem(Items.f_41855_, 1)) return true;

        return false;
    }

    /**
     * On success the next swap check waits 20 ticks; a failed exact swap waits 40 so the same
     * failure is not retried right away.
     */
    private boolean trySwapMainWeapon(ZombieVirtualInventory inv, ItemStack cur, double distSqr, Mob mob, LivingEntity target) {
        ItemStack desired = selectMainWeapon(inv, cur, distSqr, mob, target);
        if (desired.m_41619_()) return false;
        boolean changed = inv.swapToHandExact(InteractionHand.MAIN_HAND, desired);
        setSwapCooldown(mob, changed ? 20 : 40);
        return changed;
    }

    /**
     * Returns the inventory stack to place in the main hand, or the empty stack to keep the
     * current one. Ranged is preferred while mounted or when the profile asks for it from
     * distance, height and what is held; otherwise melee is preferred.
     */
    private ItemStack selectMainWeapon(ZombieVirtualInventory inv, ItemStack cur, double distSqr, Mob mob, LivingEntity target) {
        if (target == null) return ItemStack.f_41583_;
        if (isGoldenAppleItem(cur) && (mob.m_6117_() || (isGoldenApple() && (mob.m_21223_() / mob.m_21233_()) <= 0.6f))) return ItemStack.f_41583_;

        boolean rangedEffective = isRangedEffective(mob, target);
        boolean holdingRanged = isRanged(cur) && hasRangedAmmo(mob, cur);
        boolean holdingMelee = isMeleeWeapon(cur);
        CombatStyleProfile profile = CombatStyleProfile.of(mob);
        boolean preferRanged = rangedEffective && (MountedMovement.active(mob)
                || profile.wantsRanged(distSqr, target.m_20186_() - mob.m_20186_(), holdingMelee, holdingRanged));
        boolean preferMelee = !preferRanged;

        if (preferRanged && holdingRanged) return ItemStack.f_41583_;
        // A held melee weapon is kept while the target is beyond melee distance, so upgrades
        // happen only within range; with a melee distance of 3, a squared distance of 10 keeps it.
        if (preferMelee && holdingMelee && distSqr > profile.meleeDistance() * profile.meleeDistance()) return ItemStack.f_41583_;
        // Axes are sought when the target reports m_21254_, swords otherwise, with the other kind
        // as fallback.
        Item melee = target.m_21254_() ? findBestAxe(inv) : findBestSword(inv);
        if (melee == null) melee = findMeleeWeapon(inv);

        ItemStack ranged = rangedEffective ? findRangedWeapon(inv, mob) : ItemStack.f_41583_;
        if (preferMelee) {
            if (melee != null) {
                // The preferred type is an axe replacing a non-axe when the target reports
                // m_21254_, and otherwise a sword replacing an axe.
                boolean preferredType = target.m_21254_() ? (melee instanceof AxeItem && !(cur.m_41720_() instanceof AxeItem)) : (melee instanceof SwordItem && cur.m_41720_() instanceof AxeItem);
                // Switches when no melee weapon is held, when the type should change, or on a
                // higher tier: a found weapon ranked 80 replaces a held one ranked 60.
                if (!holdingMelee || preferredType || getWeaponTierRank(melee) > getWeaponTierRank(cur.m_41720_())) {
                    Item desired = melee;
                    return inv.findFirstForHand(InteractionHand.MAIN_HAND, stack -> stack.m_150930_(desired));
                }
            }
            // No melee weapon to switch to: a ranged weapon is offered only when the hand holds
            // neither a melee weapon nor a ranged weapon with ammo.
            return (holdingMelee || holdingRanged) ? ItemStack.f_41583_ : ranged;
        }
        // When ranged is preferred but none qualifies, melee is offered only if the hand holds
        // neither kind.
        if (!ranged.m_41619_()) return ranged;
        if (!holdingMelee && !holdingRanged && melee != null) {
            Item desired = melee;
            return inv.findFirstForHand(InteractionHand.MAIN_HAND, stack -> stack.m_150930_(desired));
        }
        return ItemStack.f_41583_;
    }

    /**
     * Any stack whose ranged family is not 0 passes; family 0 passes only if hasUsableGun accepts
     * it.
     */
    private boolean hasRangedAmmo(Mob mob, ItemStack stack) {
        return RangedCombatHelper.rangedFamily(stack) != 0
                || RangedCombatHelper.hasUsableGun(mob, stack);
    }

    /**
     * Every listed or other SwordItem ranks 55 to 100 and every AxeItem 40 to 50, so any sword
     * outranks any axe; non-weapons get -1, below every weapon.
     */
    public static int getWeaponTierRank(Item item) {
        if (item == Items.f_42393_) return 100; if (item == Items.f_42388_) return 90; if (item == Items.f_42383_) return 80;
        if (item == RegisterItem.CHAINMAIL_SWORD.get()) return 74; if (item == Items.f_42425_) return 70; if (item == Items.f_42430_) return 66; if (item == RegisterItem.COPPER_SWORD.get()) return 63; if (item == Items.f_42420_) return 60; if (item instanceof SwordItem) return 55;
        if (item == Items.f_42396_) return 50; if (item == Items.f_42391_) return 48; if (item == Items.f_42386_) return 46; if (item == Items.f_42428_) return 44; if (item == Items.f_42433_) return 43; if (item == RegisterItem.COPPER_AXE.get()) return 42; if (item == Items.f_42423_) return 41; if (item instanceof AxeItem) return 40;
        return -1;
    }

    /**
     * Searches only stacks usable in the main hand, in the same order as the sword ranks from
     * highest down, then takes any other SwordItem; returns null when the sword toggle is off.
     */
    private Item findBestSword(ZombieVirtualInventory inv) {
        if (!isSword()) return null;
        Item[] swords = new Item[] {
                Items.f_42393_,
                Items.f_42388_,
                Items.f_42383_,
                RegisterItem.CHAINMAIL_SWORD.get(),
                Items.f_42425_,
                Items.f_42430_,
                RegisterItem.COPPER_SWORD.get(),
                Items.f_42420_
        };
        for (Item i : swords) {
            if (!inv.findFirstForHand(InteractionHand.MAIN_HAND, stack -> stack.m_150930_(i)).m_41619_()) return i;
        }
        ItemStack moddedSword = inv.findFirstForHand(InteractionHand.MAIN_HAND, stack -> stack.m_41720_() instanceof SwordItem);
        return moddedSword.m_41619_() ? null : moddedSword.m_41720_();
    }

    /**
     * Gated by the same sword toggle as findBestSword; listed axes are tried in rank order before
     * any other AxeItem.
     */
    private Item findBestAxe(ZombieVirtualInventory inv) {
        if (!isSword()) return null;
        Item[] axes = new Item[] {
                Items.f_42396_,
                Items.f_42391_,
                Items.f_42386_,
                Items.f_42428_,
                Items.f_42433_,
                RegisterItem.COPPER_AXE.get(),
                Items.f_42423_
        };
        for (Item i : axes) {
            if (!inv.findFirstForHand(InteractionHand.MAIN_HAND, stack -> stack.m_150930_(i)).m_41619_()) return i;
        }
        ItemStack moddedAxe = inv.findFirstForHand(InteractionHand.MAIN_HAND, stack -> stack.m_41720_() instanceof AxeItem);
        return moddedAxe.m_41619_() ? null : moddedAxe.m_41720_();
    }

    /**
     * Swords win over axes whenever both exist, whatever their tiers.
     */
    private Item findMeleeWeapon(ZombieVirtualInventory inv) {
        Item bestSword = findBestSword(inv);
        if (bestSword != null) return bestSword;
        return findBestAxe(inv);
    }

    private boolean isPathBuildingActive(Mob mob) { if (!isBridge()) return false; PathBuildingBehavior behavior = GoalTracker.MAP.get(mob.m_20148_()); return behavior != null && behavior.isWorking(mob); }

    /**
     * Supplies block items for bridging: never while mounted, and otherwise true when a chasm is
     * ahead, the builder is working, or the "path_building_active" flag is set.
     */
    private boolean isBuildingSupplyActive(Mob mob) {
        if (MountedMovement.active(mob)) return false;
        if (!isBridge()) return false;
        if (isChasmAhead(mob)) return true;
        PathBuildingBehavior behavior = GoalTracker.MAP.get(mob.m_20148_());
        if (behavior != null && behavior.isWorking(mob)) return true;
        return mob.getPersistentData().m_128471_(ModUtils.KeyWraps("path_building_active"));
    }

    /**
     * Any of the three block memories counts, but ATTACK_TARGET_BLOCK_POS counts only while a
     * valid target exists; engaging with ranged weapons turns breaking off.
     */
    private boolean isBlockBreakingActive(Mob mob) {
        if (!isBraker() || RangedCombatHelper.canEngageTarget(mob)) return false;
        Brain<?> brain = mob.m_6274_();
        LivingEntity target = getValidTarget(mob);
        return brain.m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get()) || (target != null && brain.m_21874_(ModMemoryModuleTypes.ATTACK_TARGET_BLOCK_POS.get())) || brain.m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS_ARRMOR.get());
    }

    /**
     * True only when the inventory has a mining tool ranked above the held item while breaking is
     * active: held rank 60 against inventory rank 80 qualifies, and a held non-digger (rank -1)
     * against any tool does too.
     */
    private boolean isBuildingOrBreaking(Mob mob, ZombieVirtualInventory inv) {
        if (MountedMovement.active(mob)) return false;

        LivingEntity target = getValidTarget(mob);
        Item invBestTool = findBestMiningTool(inv);
        int curRank = getDiggerTierRank(mob.m_21205_().m_41720_());
        int invRank = invBestTool != null ? getDiggerTierRank(invBestTool) : -1;
        boolean holdingBetterOrEqualTool = curRank >= 0 && curRank >= invRank;

        boolean isStuck = mob.getPersistentData().m_128451_(KEY_STUCK_TICKS) >= STUCK_TRIGGER_TICKS;
        boolean canMine = isBraker() && (invBestTool != null || curRank >= 0);
        return canMine && !holdingBetterOrEqualTool && isBlockBreakingActive(mob);
    }

    /**
     * Pickaxes rank 50 to 100, axes 40 to 47, shovels 30 and any other DiggerItem 20; this table
     * is separate from the weapon ranks, so the same axe can rank differently in each.
     */
    public static int getDiggerTierRank(Item item) {
        if (item == Items.f_42395_) return 100; if (item == Items.f_42390_) return 90; if (item == Items.f_42385_) return 80; if (item == Items.f_42427_) return 70; if (item == RegisterItem.COPPER_PICKAXE.get()) return 66; if (item == Items.f_42432_) return 63; if (item == Items.f_42422_) return 60; if (item instanceof PickaxeItem) return 50;
        if (item == Items.f_42396_) return 47; if (item == Items.f_42391_) return 46; if (item == Items.f_42386_) return 45; if (item == Items.f_42428_) return 44; if (item == Items.f_42433_) return 43; if (item == RegisterItem.COPPER_AXE.get()) return 42; if (item == Items.f_42423_) return 41; if (item instanceof AxeItem) return 40;
        if (item instanceof ShovelItem) return 30; if (item instanceof DiggerItem) return 20; return -1;
    }

    /**
     * Uses the current effective day from ConfigData.
     */
    public static Item findBestToolFor(ZombieVirtualInventory inv, BlockState state) {
        return findBestToolFor(inv, state, ConfigData.effectiveDay());
    }

    // Picks the best tool for the block from a snapshot of the inventory.
    public static Item findBestToolFor(ZombieVirtualInventory inv, BlockState state, long day) {
        if (inv == null || state == null) return null;
        ItemStack best = MiningToolHelper.select(inv.snapshot(), state, day, true, true);
        return best.m_41619_() ? null : best.m_41720_();
    }

    /**
     * Checks the whole inventory, not only main-hand stacks: listed pickaxes, then axes, then
     * shovels, each from highest tier down, then any PickaxeItem, then any DiggerItem, else null.
     */
    public static Item findBestMiningTool(ZombieVirtualInventory inv) {
        Item[] pickaxes = new Item[] { Items.f_42395_, Items.f_42390_, Items.f_42385_, Items.f_42427_, RegisterItem.COPPER_PICKAXE.get(), Items.f_42432_, Items.f_42422_ };
        for (Item i : pickaxes) { if (inv.hasItem(i, 1)) return i; }
        Item[] axes = new Item[] { Items.f_42396_, Items.f_42391_, Items.f_42386_, Items.f_42428_, Items.f_42433_, RegisterItem.COPPER_AXE.get(), Items.f_42423_ };
        for (Item i : axes) { if (inv.hasItem(i, 1)) return i; }
        Item[] shovels = new Item[] { Items.f_42394_, Items.f_42389_, Items.f_42384_, Items.f_42426_, Items.f_42421_ };
        for (Item i : shovels) { if (inv.hasItem(i, 1)) return i; }
        ItemStack moddedPickaxe = inv.findFirst(stack -> stack.m_41720_() instanceof PickaxeItem);
        if (!moddedPickaxe.m_41619_()) return moddedPickaxe.m_41720_();
        ItemStack moddedDigger = inv.findFirst(stack -> stack.m_41720_() instanceof DiggerItem);
        return moddedDigger.m_41619_() ? null : moddedDigger.m_41720_();
    }

    /**
     * Decides whether the held main-hand item should go back to the inventory. A digger serving an
     * active TARGET_BLOCK_POS is always kept, and a disabled weapon always goes.
     */
    private boolean shouldWithdrawMain(ItemStack main, double distSqr, Mob mob, ZombieVirtualInventory inv) {
        if (main.m_41619_()) return false;
        if (isDisabledWeapon(main)) return true;
        if (main.m_41720_() instanceof DiggerItem && mob.m_6274_().m_21874_(ModMemoryModuleTypes.TARGET_BLOCK_POS.get())) return false;

        LivingEntity target = getValidTarget(mob);
        // With no target, pickaxes, shovels, f_41996_, block items and unneeded golden apples are
        // withdrawn; swords, axes and ranged weapons stay in hand.
        if (target == null) return main.m_41720_() instanceof PickaxeItem || main.m_41720_() instanceof ShovelItem || main.m_150930_(Items.f_41996_) || main.m_41720_() instanceof BlockItem || isGoldenAppleItem(main) && (!isGoldenApple() || mob.m_21223_() / mob.m_21233_() > 0.6f) && !mob.m_6117_();
        if (isGoldenAppleItem(main)) return !isGoldenApple() || (isGoldenApple() && mob.m_21223_() / mob.m_21233_() > 0.6f && !mob.m_6117_());

        int bodyHeight = Math.max(2, Mth.m_14167_(mob.m_20206_()));

        if (main.m_41720_() instanceof DiggerItem) {
            if (!isBraker()) return true;
            if (isBlockBreakingActive(mob) || isPathUnreachableWithObstacle(mob)) return false;
            // With a target, a digger stays only while breaking, while the path is blocked, or
            // while the mob is stuck against a front obstacle.
            boolean isStuckWithWall = mob.getPersistentData().m_128451_(KEY_STUCK_TICKS) >= STUCK_TRIGGER_TICKS && BlockBreakHelper.findFrontObstacle((ServerLevel) mob.m_9236_(), mob, 2, bodyHeight) != null;
            return !isStuckWithWall;
        }

        if (main.m_41720_() instanceof BowItem || main.m_41720_() instanceof CrossbowItem || main.m_41720_() instanceof TridentItem) {
            if (!RangedCombatHelper.isVanillaRangedEnabled(main)) return true;
            // Within melee distance, with a melee weapon available, the ranged weapon is kept
            // here; replacing it is left to selectMainWeapon.
            if (distSqr <= (CombatStyleProfile.of(mob).meleeDistance() * CombatStyleProfile.of(mob).meleeDistance()) && findMeleeWeapon(inv) != null) return false;
        }

        // Gun items are also recognized by an item class name containing "tacz".
        if (ModUtils.isGunItem(main) || main.m_41720_().getClass().getName().contains("tacz")) {
            if (!isTaczGun()) return true;
            if (distSqr <= (CombatStyleProfile.of(mob).meleeDistance() * CombatStyleProfile.of(mob).meleeDistance()) && findMeleeWeapon(inv) != null) return false;
        }

        if (isRawMeleeItem(main) && !isSword()) return true;

        // A held f_41996_ goes back when its toggle is off or the target is within melee distance.
        if (main.m_150930_(Items.f_41996_)) return !isTNT() || distSqr <= CombatStyleProfile.of(mob).meleeDistance() * CombatStyleProfile.of(mob).meleeDistance();
        return !isMeleeWeapon(main) && !isRanged(main) && !(main.m_41720_() instanceof DiggerItem);
    }

    /**
     * Decides whether the offhand item should go back. Items whose toggle is off are always
     * withdrawn, and block items stay only while bridging supply is active.
     */
    private boolean shouldWithdrawOff(ItemStack off, double dist, double hDiff, double tSpeed, Mob mob) {
        if (off.m_41619_()) return false;
        LivingEntity target = getValidTarget(mob);
        // With no target every tactical offhand item is withdrawn, and f_42740_ stays only while
        // its toggle is on.
        if (target == null) return off.m_41720_() instanceof BlockItem || off.m_150930_(Items.f_41996_) || off.m_150930_(Items.f_42584_) || off.m_150930_(Items.f_42523_) || off.m_150930_(Items.f_42736_) || off.m_150930_(Items.f_42739_) || (off.m_150930_(Items.f_42740_) && !isShield());
        if (off.m_41720_() instanceof BlockItem) return !isBridge() || !isBuildingSupplyActive(mob);
        if (off.m_150930_(Items.f_42740_) && !isShield()) return true;
        if (off.m_150930_(Items.f_42584_) && !isPearls()) return true;
        if (off.m_150930_(Items.f_42523_) && !isFishing()) return true;
        if ((off.m_150930_(Items.f_42736_) || off.m_150930_(Items.f_42739_)) && !isPotion()) return true;
        if (off.m_150930_(Items.f_41996_) && !isTNT()) return true;
        // Pearls and f_42523_ are withdrawn once the target is within 3 blocks or moving slower
        // than 0.05, for example at a distance of 2.5.
        if ((off.m_150930_(Items.f_42584_) || off.m_150930_(Items.f_42523_))) return dist <= 3.0 || tSpeed < 0.05;
        if (off.m_150930_(Items.f_41996_) && hDiff <= HIGH_DIFF) return true;
        return false;
    }

    /**
     * Only f_41996_ and f_41855_ are ever removed from the head; the 999.0 sentinel removes either
     * one. Otherwise f_41996_ comes off when the target is within 4 blocks and at most 4 higher,
     * and f_41855_ within 10 blocks.
     */
    private boolean shouldRemoveHead(ItemStack head, double dist, double hDiff) {
        if (head.m_41619_()) return false;
        boolean isTnt = head.m_150930_(Items.f_41996_);
        boolean isDispenser = head.m_150930_(Items.f_41855_);
        if (!isTnt && !isDispenser) return false;

        if (isTnt && !isTNT()) return true;
        if (isDispenser && !isDispenser()) return true;

        if (dist >= 999.0) return true;

        if (isTnt) return hDiff <= HIGH_DIFF && dist <= 4.0;
        if (isDispenser) return dist <= 10.0;

        return false;
    }

    /**
     * Type check only; isMeleeWeapon additionally requires the sword toggle.
     */
    private boolean isRawMeleeItem(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return item instanceof SwordItem || item instanceof AxeItem;
    }

    private boolean isMeleeWeapon(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        return (item instanceof SwordItem || item instanceof AxeItem) && isSword();
    }

    /**
     * Family 0 is enabled by the tacz toggle; any other family asks RangedCombatHelper whether it
     * is enabled.
     */
    private boolean isRanged(ItemStack s) {
        if (s.m_41619_()) return false;
        int family = RangedCombatHelper.rangedFamily(s);
        return family == 0 ? isTaczGun()
                : RangedCombatHelper.vanillaRangedFamilyEnabled(family);
    }

    /**
     * Disabled means a sword or axe while the sword toggle is off, or a stack with a non-negative
     * ranged family that isRanged rejects.
     */
    private boolean isDisabledWeapon(ItemStack stack) {
        return (isRawMeleeItem(stack) && !isSword())
                || (RangedCombatHelper.rangedFamily(stack) >= 0 && !isRanged(stack));
    }

    /**
     * Static so it can run for any mob: releases the equipment lock, clears the profile decision
     * and removes all five stored keys.
     */
    public static void cleanup(Mob mob) { if (mob == null) return; EquipmentActionLock.clear(mob); CombatStyleProfile.clearDecision(mob); CompoundTag data = mob.getPersistentData(); data.m_128473_(KEY_PHASE); data.m_128473_(KEY_PHASE_TIMER); data.m_128473_(KEY_NEXT_SWAP_TIME); data.m_128473_(KEY_OFFHAND_NEXT_SWAP); data.m_128473_(KEY_STUCK_TICKS); }

    private boolean isGoldenAppleItem(ItemStack s) { return s.m_150930_(Items.f_42436_) || s.m_150930_(Items.f_42437_); }

    /**
     * Tries ranked families in two passes: the first accepts only weapons whose effective range
     * reaches the target, the second any with ammo. With a range of 20 and a target 30 blocks away
     * (900 versus 400) a weapon is skipped in the first pass and may be picked in the second.
     */
    private ItemStack findRangedWeapon(ZombieVirtualInventory inv, Mob mob) {
        CombatStyleProfile profile = CombatStyleProfile.of(mob);
        LivingEntity target = getValidTarget(mob);
        double distanceSqr = target == null ? 0.0D : mob.m_20280_(target);
        // first pass only accepts weapons whose range reaches the target
        for (int pass = 0; pass < 2; pass++) {
            boolean requireRange = pass == 0;
            for (int rank = 0; rank < 5; rank++) {
                // Ranks 0 to 3 come from the profile's order, and rank 4 uses family 4 directly.
                int family = rank < 4 ? profile.rangedFamilyAt(rank) : rank;
                if (!(family == 0 ? isTaczGun()
                        : RangedCombatHelper.vanillaRangedFamilyEnabled(family))) continue;
                ItemStack weapon = inv.findFirstForHand(InteractionHand.MAIN_HAND, stack ->
                        RangedCombatHelper.rangedFamily(stack) == family
                                && hasRangedAmmo(mob, stack)
                                && (!requireRange || distanceSqr
                                <= Math.pow(RangedCombatHelper.effectiveRange(stack), 2.0D)));
                if (!weapon.m_41619_()) return weapon;
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * f_42736_ is tried before f_42739_; returns null when the potion toggle is off or neither is
     * held.
     */
    private Item findPotion(ZombieVirtualInventory inv) { if (!isPotion()) return null; if (inv.hasItem(Items.f_42736_, 1)) return Items.f_42736_; if (inv.hasItem(Items.f_42739_, 1)) return Items.f_42739_; return null; }

    /**
     * Each toggle needs both its day setting and its mode setting enabled; isTaczGun also needs
     * the "tacz" mod loaded.
     */
    private boolean isBridge() { return ConfigData.isDayEnable("place_block") && ConfigData.isModeEnable("place_block_enable"); }
    private boolean isAiEnabled() { return ConfigData.isDayEnable("enable") && ConfigData.isModeEnable("goal_enable"); }
    private boolean isTaczGun() { return ModUtils.isloadMod("tacz") && ConfigData.isDayEnable("spawn_tacz") && ConfigData.isModeEnable("spawn_tacz_enable"); }
    private boolean isGoldenApple() { return ConfigData.isDayEnable("golden_apple") && ConfigData.isModeEnable("golden_apple_enable"); }
    private boolean isTNT() { return ConfigData.isDayEnable("place_tnt") && ConfigData.isModeEnable("place_tnt_enable"); }
    private boolean isPearls() { return ConfigData.isDayEnable("pearls") && ConfigData.isModeEnable("pearls_enable"); }
    private boolean isFishing() { return ConfigData.isDayEnable("fishing") && ConfigData.isModeEnable("fishing_enable"); }
    private boolean isPotion() { return ConfigData.isDayEnable("potions") && ConfigData.isModeEnable("use_potions_enable"); }
    private boolean isDispenser() { return ConfigData.isDayEnable("dispenser") && ConfigData.isModeEnable("dispenser_enable"); }
    private boolean isShield() { return ConfigData.isDayEnable("shield") && ConfigData.isModeEnable("shield_enable"); }
    private boolean isBraker() { return ConfigData.isDayEnable("break_block") && ConfigData.isModeEnable("break_block_enable"); }
    private boolean isSword() { return ConfigData.isDayEnable("sword") && ConfigData.isModeEnable("sword_enable"); }
}
