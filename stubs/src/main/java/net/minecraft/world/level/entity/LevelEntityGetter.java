// Stand-in for Minecraft's LevelEntityGetter (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.entity;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_();

    /** Hands each entity in the box that passes the test to the action, until it answers ABORT. */
    <U extends T> void m_142137_(EntityTypeTest<T, U> test, AABB box, AbortableIterationConsumer<U> action);
}
