// Stand-in for Forge's LivingUseTotemEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

public class LivingUseTotemEvent {
}
