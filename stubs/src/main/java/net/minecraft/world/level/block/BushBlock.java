// Stand-in for Minecraft's BushBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

public class BushBlock {
}
