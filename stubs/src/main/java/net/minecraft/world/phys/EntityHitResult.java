// Stand-in for Minecraft's EntityHitResult (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.phys;

public class EntityHitResult {
}
