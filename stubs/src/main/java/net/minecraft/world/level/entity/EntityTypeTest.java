// Stand-in for Minecraft's EntityTypeTest (host engine, not rebuilt): a test that narrows an entity to a type.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    /** The entity as T when it passes the test, otherwise null. */
    T tryCast(B entity);
}
