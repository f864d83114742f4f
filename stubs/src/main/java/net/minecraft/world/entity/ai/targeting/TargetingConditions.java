// Stand-in for Minecraft's TargetingConditions (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
