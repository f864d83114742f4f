// Stand-in for Forge's LivingAttackEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}
