// Stand-in for Minecraft's BehaviorUtils (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.behavior;

public class BehaviorUtils {
}
