// Stand-in for Forge's LivingDamageEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

public class LivingDamageEvent {
}
