/*
 * Serialises equipment changes on mobs. A caller takes a lease with begin, applies the change
 * through execute and releases the lease with end. canMutate answers whether any code may change
 * equipment right now. Leases live in a weak in-memory map and are dropped lazily after 60 ticks
 * of level time or once the entity fails m_6084_. recordChange writes a stable-until time into
 * persistent data, and while it is 1 to 20 ticks ahead both canBegin and canMutate refuse.
 */
package com.solsanor.level.goal;

import com.solsanor.utils.ModUtils;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class EquipmentActionLock {
    private static final String STABLE_UNTIL = ModUtils.KeyWraps("equipment_stable_until");
    private static final int STABLE_TICKS = 20;
    private static final Map<LivingEntity, Lease> LEASES = new WeakHashMap<>();

    /**
     * The owner is compared by identity. executing is true only while the owner's change runs
     * inside execute.
     */
    private static final class Lease {
        final Object owner;
        final long beganAt;
        boolean executing;

        Lease(Object owner, long beganAt) {
            this.owner = owner;
            this.beganAt = beganAt;
        }
    }

    private EquipmentActionLock() {}

    private static Lease current(LivingEntity entity) {
        Lease lease = LEASES.get(entity);
        if (lease == null) return null;
        long age = entity.m_9236_().m_46467_() - lease.beganAt;
        // A negative age or an age of 60 or more drops the lease on lookup, so an abandoned lease
        // blocks for at most 60 ticks.
        if (age < 0 || age >= 60L || !entity.m_6084_()) {
            LEASES.remove(entity);
            return null;
        }
        return lease;
    }

    public static boolean isSwitching(Mob mob) { return current(mob) != null; }

    public static boolean isCoolingDown(LivingEntity entity) {
        long stableUntil = entity.getPersistentData().m_128454_(STABLE_UNTIL);
        long delta = stableUntil - entity.m_9236_().m_46467_();
        // Only a stored time 1 to 20 ticks ahead counts as cooling down; a value at or behind now,
        // or more than 20 ahead, does not.
        return delta > 0 && delta <= STABLE_TICKS;
    }

    public static boolean canBegin(Mob mob) {
        // Besides the lease and cooldown, refuses while m_6117_ holds, a gun action is busy or the
        // mob has an engineering claim.
        return mob != null && mob.m_6084_() && !mob.m_213877_() && current(mob) == null
                && !isCoolingDown(mob) && !mob.m_6117_()
                && !RangedCombatHelper.isGunActionBusy(mob)
                && !ActionArbiter.hasEngineeringClaim(mob);
    }

    public static boolean begin(Mob mob, Object owner) {
        if (!canBegin(mob)) return false;
        LEASES.put(mob, new Lease(owner, mob.m_9236_().m_46467_()));
        return true;
    }

    public static boolean owns(Mob mob, Object owner) {
        Lease lease = current(mob);
        return lease != null && lease.owner == owner;
    }

    public static boolean canMutate(LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity.m_213877_()) return false;
        Lease lease = current(entity);
        // While a lease exists, only code inside its execute may mutate; everyone else, including
        // the owner outside execute, is refused.
        if (lease != null) return lease.executing;
        return !isCoolingDown(entity) && !entity.m_6117_() && !(entity instanceof Mob mob
                && (RangedCombatHelper.isGunActionBusy(mob) || ActionArbiter.hasEngineeringClaim(mob)));
    }

    /**
     * execute does not call this, so callers must record the change themselves to start the
     * cooldown.
     */
    public static void recordChange(LivingEntity entity) {
        entity.getPersistentData().m_128356_(STABLE_UNTIL, entity.m_9236_().m_46467_() + STABLE_TICKS);
    }

    public static boolean execute(Mob mob, Object owner, Runnable change) {
        Lease lease = current(mob);
        // The executing check also refuses an execute nested inside the running change.
        if (lease == null || lease.owner != owner || lease.executing) return false;
        lease.executing = true;
        try {
            change.run();
        } finally {
            // Resets the flag even if the change throws; the exception still propagates.
            lease.executing = false;
        }
        return true;
    }

    public static void end(Mob mob, Object owner) {
        Lease lease = current(mob);
        // Only the owner can end its lease; an expired lease has already been removed by current.
        if (lease != null && lease.owner == owner) LEASES.remove(mob);
    }

    /**
     * Removes both the lease and the cooldown key, whoever owns the lease.
     */
    public static void clear(LivingEntity entity) {
        LEASES.remove(entity);
        entity.getPersistentData().m_128473_(STABLE_UNTIL);
    }
}
