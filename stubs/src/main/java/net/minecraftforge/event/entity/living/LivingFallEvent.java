// Stand-in for Forge's LivingFallEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

public class LivingFallEvent {
}
