// Stand-in for Minecraft's NodeEvaluator (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.pathfinder;

public class NodeEvaluator {
}
