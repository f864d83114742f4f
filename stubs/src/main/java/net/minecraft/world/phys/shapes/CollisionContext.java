// Stand-in for Minecraft's CollisionContext (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class CollisionContext {
    private final Entity entity;

    protected CollisionContext(Entity entity) {
        this.entity = entity;
    }

    public static CollisionContext m_82750_(Entity entity) { return new CollisionContext(entity); }
}
