/*
 * Removes projectiles after 100 calls to tick. track registers a projectile at age 0. Each tick
 * call ages every live entry by one and calls m_146870_ on those reaching 100. Entries whose
 * entity fails m_6084_ or passes m_213877_ are dropped without any call. The weak synchronized map
 * lets entities that are no longer referenced be collected.
 */
package com.solsanor.level.goal;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class MobProjectileCleaner {
    public static final int LIFETIME_TICKS = 100;
    private static final Map<Entity, Integer> TRACKED = Collections.synchronizedMap(new WeakHashMap<>());

    private MobProjectileCleaner() {}

    public static void track(Entity projectile) {
        // Ignores null, and entities whose level answers true to m_5776_.
        if (projectile == null || projectile.m_9236_().m_5776_()) return;
        synchronized (TRACKED) {
            // Tracking the same entity again resets its age to 0.
            TRACKED.put(projectile, 0);
        }
    }

    public static void tick() {
        // The lock must be held around the whole iteration; the synchronized wrapper only guards
        // single calls.
        synchronized (TRACKED) {
            if (TRACKED.isEmpty()) return;
            var iterator = TRACKED.entrySet().iterator();
            while (iterator.hasNext()) {
                var entry = iterator.next();
                Entity entity = entry.getKey();
                if (entity == null || !entity.m_6084_() || entity.m_213877_()) {
                    iterator.remove();
                    continue;
                }
                int age = entry.getValue() + 1;
                // An entity tracked once is removed on the 100th tick call after tracking, when
                // its age goes from 99 to 100.
                if (age >= LIFETIME_TICKS) {
                    entity.m_146870_();
                    iterator.remove();
                } else {
                    entry.setValue(age);
                }
            }
        }
    }
}
