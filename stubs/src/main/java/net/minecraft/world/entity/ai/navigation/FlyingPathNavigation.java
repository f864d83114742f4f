// Stand-in for Minecraft's FlyingPathNavigation (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation {
}
