// Stand-in for Minecraft's DifficultyInstance (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world;

public class DifficultyInstance {
}
