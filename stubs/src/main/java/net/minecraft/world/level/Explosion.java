// Stand-in for Minecraft's Explosion (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

public class Explosion {
}
