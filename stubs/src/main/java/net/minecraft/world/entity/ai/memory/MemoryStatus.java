// Stand-in for Minecraft's MemoryStatus (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus {
    VALUE_PRESENT, VALUE_ABSENT, REGISTERED
}
