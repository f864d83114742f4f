// Stand-in for Minecraft's BehaviorControl (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.behavior;

public interface BehaviorControl<T> {
}
