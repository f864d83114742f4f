// Stand-in for Minecraft's Vec3 (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.phys;

public class Vec3 {
}
