// Stand-in for Forge's EntityItemPickupEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.player;

public class EntityItemPickupEvent {
}
