/*
 * Records, per mob, the tick at which it was marked airborne and answers whether that mark still
 * holds, checking and pruning it lazily on each query. Entries live in a static WeakHashMap, so a
 * mob no longer referenced elsewhere drops out without a clear call.
 */
package com.solsanor.level.goal.brains;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Mob;

public final class AirborneTracker {
    private static final Map<Mob, Long> AIRBORNE = new WeakHashMap<>();
    private static final int AIRBORNE_GRACE_TICKS = 2;
    private static final int AIRBORNE_MAX_TICKS = 200;

    private AirborneTracker() {
    }

    public static boolean tryMark(Mob mob) {
        // Only the first caller wins while a mark is live; an expired mark is removed inside
        // isAirborne, so this call can then mark the mob again.
        if (isAirborne(mob)) {
            return false;
        }
        AIRBORNE.put(mob, mob.m_9236_().m_46467_());
        return true;
    }

    public static void clear(Mob mob) {
        AIRBORNE.remove(mob);
    }

    // A mark expires once the mob dies, is removed, lands after the grace ticks or exceeds the max duration
    public static boolean isAirborne(Mob mob) {
        Long began = AIRBORNE.get(mob);
        if (began == null) {
            return false;
        }
        // Example: marked at 1000, at 1002 the age is 2 and the mark holds even on the ground, at
        // 1003 a grounded mob loses it, and at 1201 any mob does.
        long age = mob.m_9236_().m_46467_() - began;
        if (!mob.m_6084_() || mob.m_213877_() || age < 0L || age > AIRBORNE_MAX_TICKS
                || age > AIRBORNE_GRACE_TICKS && mob.m_20096_() && !mob.m_20159_()) {
            AIRBORNE.remove(mob);
            return false;
        }
        return true;
    }
}
