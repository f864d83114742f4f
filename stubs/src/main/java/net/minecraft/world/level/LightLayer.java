// Stand-in for Minecraft's LightLayer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
