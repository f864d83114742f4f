// Stand-in for Minecraft's NaturalSpawner (host engine, not rebuilt): the stand-in spawns nothing on its own.
package net.minecraft.world.level;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }
}
