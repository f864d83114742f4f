// Stand-in for Minecraft's GroundPathNavigation (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

public class GroundPathNavigation {
}
