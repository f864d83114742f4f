// Stand-in for Minecraft's BlockPathTypes (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
}
