// Stand-in for Minecraft's TrapDoorBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

public class TrapDoorBlock {
}
