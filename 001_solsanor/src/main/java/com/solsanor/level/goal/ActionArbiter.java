/*
 * Keeps at most one movement claim per mob UUID in a static concurrent map, recording the claiming
 * Driver, the dimension key and two tick values from m_46467_: one taken at acquisition and one at
 * the last heartbeat. A caller asks tryClaim, which consults isBlockedByOther, and then keeps the
 * claim alive by calling owns or tryClaim again within STALE_LIMIT ticks. current drops a claim
 * when its heartbeat is stale, its dimension key changed, the mob fails its m_6084_ or m_213877_
 * checks, or a BUILD, BREAK or BREAK_FOLLOW claim meets isEngineeringInterrupted.
 */
package com.solsanor.level.goal;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class ActionArbiter {
    /**
     * A claim blocks another driver of equal tier until this many ticks after it was acquired.
     */
    private static final long STICKY_TICKS = 30L;
    /**
     * Heartbeat at 100: the claim survives at tick 120 (age 20) and is dropped at 121 (age 21).
     */
    private static final long STALE_LIMIT = 20L;

    /**
     * A higher tier outranks a lower one; JUMP/JUMP_ATTACK and BREAK/BREAK_FOLLOW share tiers, and
     * NONE can never be claimed.
     */
    public enum Driver {
        NONE(0),
        FOLLOW(400),
        SENSORY(450),
        PICKUP(600),
        JUMP(650),
        JUMP_ATTACK(650),
        BUILD_FOLLOW(700),
        LOOT(720),
        RANGED(740),
        BREAK(760),
        BREAK_FOLLOW(760),
        YIELD(780),
        CLIMB(800),
        BUILD(900),
        FLY(950);

        public final int tier;

        Driver(int tier) {
            this.tier = tier;
        }
    }

    private static final Map<UUID, Entry> CLAIMS = new ConcurrentHashMap<>();

    private static final class Entry {
        final Driver driver;
        final ResourceKey<Level> dimension;
        final long acquiredGameTime;
        /**
         * Not final because owns rewrites it on every successful check.
         */
        long lastHeartbeat;

        Entry(Mob mob, Driver driver) {
            this.driver = driver;
            this.dimension = mob.m_9236_().m_46472_();
            this.acquiredGameTime = this.lastHeartbeat = mob.m_9236_().m_46467_();
        }
    }

    private ActionArbiter() {}

    private static Entry current(Mob mob) {
        if (mob == null) {
            return null;
        }
        Entry entry = CLAIMS.get(mob.m_20148_());
        if (entry == null) {
            return null;
        }
        // A negative age, where the current tick is below the last heartbeat, is treated as stale
        // too.
        long age = mob.m_9236_().m_46467_() - entry.lastHeartbeat;
        if (!mob.m_6084_() || mob.m_213877_() || !entry.dimension.equals(mob.m_9236_().m_46472_())
                || age < 0L || age > STALE_LIMIT
                || (isEngineering(entry.driver) && isEngineeringInterrupted(mob))) {
            // The two-argument remove only deletes this exact entry, so a claim another thread has
            // just replaced survives.
            CLAIMS.remove(mob.m_20148_(), entry);
            return null;
        }
        return entry;
    }

    private static boolean isEngineering(Driver driver) {
        return driver == Driver.BUILD || driver == Driver.BREAK || driver == Driver.BREAK_FOLLOW;
    }

    public static boolean isEngineeringInterrupted(Mob mob) {
        // The last test compares against 0.1225, which is 0.35 squared, so it compares a squared
        // magnitude from m_165925_.
        return mob.m_20159_() || mob.f_19789_ > 2.0F
                || (mob.f_20916_ > 0 && mob.m_20184_().m_165925_() > 0.1225D);
    }

    /**
     * Runs the same validity checks as current but neither removes stale entries nor refreshes the
     * heartbeat.
     */
    public static Driver peekDriver(Mob mob) {
        if (mob == null || !mob.m_6084_() || mob.m_213877_()) {
            return Driver.NONE;
        }
        Entry entry = CLAIMS.get(mob.m_20148_());
        if (entry == null) {
            return Driver.NONE;
        }
        long age = mob.m_9236_().m_46467_() - entry.lastHeartbeat;
        if (age < 0L || age > STALE_LIMIT || !entry.dimension.equals(mob.m_9236_().m_46472_())
                || (isEngineering(entry.driver) && isEngineeringInterrupted(mob))) {
            return Driver.NONE;
        }
        return entry.driver;
    }

    public static boolean hasEngineeringClaim(Mob mob) {
        Entry e = current(mob);
        return e != null && isEngineering(e.driver);
    }

    public static boolean hasActiveDriver(Mob mob) {
        return current(mob) != null;
    }

    public static boolean blocksVanillaMovement(Mob mob) {
        boolean ranged = com.solsanor.level.goal.RangedCombatHelper.isActive(mob);
        return MountedMovement.active(mob) || EquipmentActionLock.isSwitching(mob) || ranged || hasActiveDriver(mob);
    }

    /**
     * Order matters: engineering claims block every other driver regardless of tier. Example: LOOT
     * (720) held, PICKUP (600) asks, blocked; JUMP acquired at tick 1000, JUMP_ATTACK asks at
     * 1020, blocked (20 < 30), at 1030 allowed.
     */
    public static boolean isBlockedByOther(Mob mob, Driver driver) {
        if (driver == null) {
            return false;
        }
        // While mounted movement is active, only FLY may claim the mob.
        if (MountedMovement.active(mob) && driver != Driver.FLY) {
            return true;
        }
        Entry e = current(mob);
        if (e == null || e.driver == driver) {
            return false;
        }
        if (isEngineering(e.driver)) {
            return true;
        }
        return e.driver.tier > driver.tier
                || (e.driver.tier == driver.tier
                        && mob.m_9236_().m_46467_() - e.acquiredGameTime < STICKY_TICKS);
    }

    public static boolean tryClaim(Mob mob, Driver driver) {
        if (mob == null || !mob.m_6084_() || mob.m_213877_() || driver == null
                || driver == Driver.NONE
                || (isEngineering(driver) && isEngineeringInterrupted(mob))) {
            return false;
        }
        if (isBlockedByOther(mob, driver)) {
            return false;
        }
        // Re-claiming the same driver only refreshes the heartbeat and keeps the original
        // acquisition tick; a different driver replaces the entry and restarts the sticky window.
        if (!owns(mob, driver)) {
            CLAIMS.put(mob.m_20148_(), new Entry(mob, driver));
        }
        return true;
    }

    public static void ensureClaim(Mob mob, Driver driver) {
        tryClaim(mob, driver);
    }

    public static boolean owns(Mob mob, Driver driver) {
        Entry e = current(mob);
        if (e != null && e.driver == driver) {
            e.lastHeartbeat = mob.m_9236_().m_46467_();
            return true;
        }
        return false;
    }

    public static void release(Mob mob, Driver driver) {
        Entry e = current(mob);
        if (e != null && e.driver == driver) {
            CLAIMS.remove(mob.m_20148_(), e);
        }
    }

    public static void remove(Mob mob) {
        if (mob != null) {
            CLAIMS.remove(mob.m_20148_());
        }
    }

    /**
     * Checks heartbeat age only, skipping the liveness and dimension checks; entries with negative
     * age are kept.
     */
    public static void cleanup(long gameTime) {
        CLAIMS.entrySet().removeIf(
                e -> gameTime - e.getValue().lastHeartbeat > STALE_LIMIT);
    }
}
