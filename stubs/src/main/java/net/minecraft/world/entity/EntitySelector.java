// Stand-in for Minecraft's EntitySelector (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    private EntitySelector() { }

    /** Entities that the given entity may push: alive, pushable, not itself and not riding with it. */
    public static Predicate<Entity> m_20421_(Entity entity) {
        // Scoreboard team collision rules are ignored here, unlike Minecraft's version.
        return other -> other != entity && other.m_6084_() && other.m_6094_() && !entity.hasSameRootVehicle(other);
    }
}
