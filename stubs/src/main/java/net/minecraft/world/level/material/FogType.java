// Stand-in for Minecraft's FogType (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
