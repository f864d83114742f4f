// Stand-in for the Solsanor Bosses mod's DragonFaction (optional mod, plain stand-in): only the members this project calls.
package com.eodbosses.dragon;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.Entity;

/** The dragon's faction: its members do not hurt each other. */
public class DragonFaction {
    private static final Set<UUID> MEMBERS = ConcurrentHashMap.newKeySet();

    /** The boss mod enlists an entity (the dragon, its summons) in the faction. */
    public static void join(Entity entity) { MEMBERS.add(entity.m_20148_()); }

    /** A hit between two members of the faction. */
    public static boolean isFriendlyHit(Entity target, Entity attacker) {
        return target != null && attacker != null && MEMBERS.contains(target.m_20148_()) && MEMBERS.contains(attacker.m_20148_());
    }
}
