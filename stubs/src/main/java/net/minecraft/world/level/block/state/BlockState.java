// Stand-in for Minecraft's BlockState (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block.state;

public class BlockState {
}
