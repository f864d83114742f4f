// Stand-in for Minecraft's GoalSelector (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
