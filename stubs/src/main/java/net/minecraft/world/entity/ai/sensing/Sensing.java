// Stand-in for Minecraft's Sensing (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.sensing;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;
    private final Map<Entity, Boolean> seen = new HashMap<>();

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    /** Forgets the answers of the last tick. */
    public void tick() { seen.clear(); }

    /** Whether the mob can see the entity, asked once per tick and entity. */
    public boolean m_148306_(Entity entity) {
        return seen.computeIfAbsent(entity, mob::hasLineOfSight);
    }
}
