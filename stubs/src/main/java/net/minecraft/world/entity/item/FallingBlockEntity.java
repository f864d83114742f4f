// Stand-in for Minecraft's FallingBlockEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.item;

public class FallingBlockEntity {
}
