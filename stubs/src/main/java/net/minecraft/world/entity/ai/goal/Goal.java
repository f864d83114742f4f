// Stand-in for Minecraft's Goal (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.goal;

public class Goal {
}
