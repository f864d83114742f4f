// Stand-in for Minecraft's LevelReader (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

public interface LevelReader {
}
