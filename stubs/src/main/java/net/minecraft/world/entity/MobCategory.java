// Stand-in for Minecraft's MobCategory (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, WATER_CREATURE, MISC
}
