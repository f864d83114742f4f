// Stand-in for Minecraft's BlockEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
