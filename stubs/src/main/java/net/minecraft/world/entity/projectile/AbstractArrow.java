// Stand-in for Minecraft's AbstractArrow (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

public class AbstractArrow {
    public static class Pickup {
    }
}
