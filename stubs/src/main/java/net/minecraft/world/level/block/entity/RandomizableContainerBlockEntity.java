// Stand-in for Minecraft's RandomizableContainerBlockEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block.entity;

public class RandomizableContainerBlockEntity {
}
