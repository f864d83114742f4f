// Stand-in for Minecraft's ServerLevelAccessor (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
