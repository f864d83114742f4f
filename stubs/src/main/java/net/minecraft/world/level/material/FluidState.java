// Stand-in for Minecraft's FluidState (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.material;

public class FluidState {
}
