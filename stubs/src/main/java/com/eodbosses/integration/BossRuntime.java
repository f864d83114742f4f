// Stand-in for the Solsanor Bosses mod's BossRuntime (optional mod, plain stand-in): only the members this project calls.
package com.eodbosses.integration;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

/** The boss mod's runtime state: the levels a boss currently holds under a temporary moon. */
public class BossRuntime {
    private static final Set<ServerLevel> MOONS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** Whether a boss holds a temporary moon over the level. */
    public static boolean temporaryMoon(ServerLevel level) { return MOONS.contains(level); }

    /** The boss mod raises or lifts a temporary moon over the level. */
    public static void setTemporaryMoon(ServerLevel level, boolean active) {
        if (active) MOONS.add(level);
        else MOONS.remove(level);
    }
}
