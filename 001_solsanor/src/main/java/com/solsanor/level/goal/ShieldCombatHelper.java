/*
 * Tracks, per mob, which owner object holds an off-hand shield block and until which game time.
 * begin records the owner, the off-hand stack and a 10-tick deadline, then starts off-hand use.
 * isDefending ends expired or invalid blocks itself. Owners are compared by identity, so only the
 * owner that began a block can end it.
 */
package com.solsanor.level.goal;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

/** Mob 的副手盾牌格挡状态门. */
public final class ShieldCombatHelper {

    /**
     * A WeakHashMap, so an entry does not keep its mob reachable.
     */
    private static final Map<Mob, State> STATES = new WeakHashMap<>();
    private static final int BLOCK_TICKS = 10;

    private static final class State {
        Object owner;
        ItemStack shield = ItemStack.f_41583_;
        long defendingUntil;
    }

    private ShieldCombatHelper() {}

    public static boolean canDefend(Mob mob) {
        return mob.m_6084_() && !mob.m_213877_();
    }

    /** 仅在未使用物品、未换装且无活跃行为驱动时开始副手格挡 */
    public static boolean begin(Mob mob, Object owner) {
        if (!canDefend(mob) || mob.m_6117_()
            || EquipmentActionLock.isSwitching(mob) || ActionArbiter.hasActiveDriver(mob))
            return false;
        State state = STATES.computeIfAbsent(mob, ignored -> new State());
        state.owner = owner;
        state.shield = mob.m_21206_();
        state.defendingUntil = mob.m_9236_().m_46467_() + BLOCK_TICKS;
        mob.m_6672_(InteractionHand.OFF_HAND);
        // Returns whether off-hand use actually started with the recorded shield, not just whether
        // state was written.
        return isDefending(mob);
    }

    /** 自有格挡过期后主动结束,避免拥有者遗漏清理时副手盾牌长期占用 */
    public static boolean isDefending(Mob mob) {
        State state = STATES.get(mob);
        if (state == null || state.owner == null)
            return false;
        if (!mob.m_6084_() || mob.m_213877_() || mob.m_9236_().m_46467_() >= state.defendingUntil) {
            end(mob, state.owner);
            return false;
        }
        // The stacks are compared by identity, so swapping the off-hand item ends the block even
        // if the new item is also a shield.
        return mob.m_6117_() && mob.m_7655_() == InteractionHand.OFF_HAND
            && mob.m_21211_() == state.shield && mob.m_21206_() == state.shield;
    }

    public static boolean owns(Mob mob, Object owner) {
        State state = STATES.get(mob);
        return state != null && state.owner == owner && isDefending(mob);
    }

    public static void end(Mob mob, Object owner) {
        State state = STATES.get(mob);
        if (state == null || state.owner != owner)
            return;
        // Item use is stopped only if the active use is still the recorded off-hand shield, so
        // another item's use is left running.
        if (mob.m_6117_() && mob.m_7655_() == InteractionHand.OFF_HAND
            && mob.m_21211_() == state.shield)
            mob.m_5810_();
        state.owner = null;
        state.shield = ItemStack.f_41583_;
    }

    public static void clear(Mob mob) {
        State state = STATES.get(mob);
        if (state != null && state.owner != null)
            end(mob, state.owner);
        // The entry is removed even when no owner was set.
        STATES.remove(mob);
    }
}
