// Stand-in for Minecraft's FlyNodeEvaluator (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.pathfinder;

/**
 * Adds nothing to the walking evaluator, unlike Minecraft's flying evaluator, which expands nodes
 * through the air.
 */
public class FlyNodeEvaluator extends WalkNodeEvaluator {
}
