// Stand-in for Minecraft's SpawnPlacements (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public class SpawnPlacements {
}
