// Stand-in for Minecraft's MemoryModuleType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType {
}
