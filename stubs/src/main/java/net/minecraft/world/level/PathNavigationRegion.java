// Stand-in for Minecraft's PathNavigationRegion (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

public class PathNavigationRegion {
}
