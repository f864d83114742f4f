// Stand-in for Minecraft's HitResult (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public abstract Type m_6662_();

    public Vec3 m_82450_() { return location; }

    /** Distance from the entity's position to the hit location. */
    public double m_82448_(Entity entity) {
        // This is not squared, unlike Minecraft's distanceTo, which returns the squared distance;
        // 3 blocks gives 3 here and 9 there.
        return location.m_82554_(entity.m_20182_());
    }

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
