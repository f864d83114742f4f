// Stand-in for Forge's EntityMobGriefingEvent (host engine, not rebuilt): asks whether a mob may change the world; DEFAULT follows the mobGriefing rule.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityMobGriefingEvent extends EntityEvent {
    public EntityMobGriefingEvent(Entity entity) { super(entity); }
}
