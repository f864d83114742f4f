// Stand-in for Minecraft's Projectile (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

public class Projectile {
}
