// Stand-in for Forge's EntityLeaveLevelEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent {
}
