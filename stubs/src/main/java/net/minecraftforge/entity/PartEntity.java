// Stand-in for Forge's PartEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Entity;

/** One part of a multi-part entity; the parent is the entity it belongs to. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    public PartEntity(T parent) {
        super(parent.m_6095_(), parent.m_9236_());
        this.parent = parent;
    }

    public T getParent() { return parent; }
}
