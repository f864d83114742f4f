// Stand-in for Minecraft's VoxelShape (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
