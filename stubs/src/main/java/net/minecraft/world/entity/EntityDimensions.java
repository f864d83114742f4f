// Stand-in for Minecraft's EntityDimensions (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    public final boolean fixed;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.fixed = fixed;
    }

    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, false); }
    public static EntityDimensions fixedSize(float width, float height) { return new EntityDimensions(width, height, true); }

    public EntityDimensions m_20388_(float factor) { return scale(factor, factor); }
    public EntityDimensions scale(float widthFactor, float heightFactor) {
        if (fixed || (widthFactor == 1.0F && heightFactor == 1.0F)) return this;
        return m_20398_(f_20377_ * widthFactor, f_20378_ * heightFactor);
    }

    /** The box of this size standing at (x, y, z). */
    public AABB m_20384_(double x, double y, double z) {
        float half = f_20377_ / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + f_20378_, z + half);
    }

    @Override
    public String toString() { return "EntityDimensions w=" + f_20377_ + ", h=" + f_20378_ + ", fixed=" + fixed; }
}
