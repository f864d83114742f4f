// Stand-in for Minecraft's Arrow (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

public class Arrow {
}
