// Stand-in for Forge's AdvancementEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.player;

public class AdvancementEvent {
}
