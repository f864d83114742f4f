// Stand-in for Minecraft's Difficulty (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
