// Stand-in for Forge's EntityAttributeCreationEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity;

public class EntityAttributeCreationEvent {
}
