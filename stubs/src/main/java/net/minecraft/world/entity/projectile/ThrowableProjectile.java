// Stand-in for Minecraft's ThrowableProjectile (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

public class ThrowableProjectile {
}
