// Stand-in for Minecraft's LevelLightEngine (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
