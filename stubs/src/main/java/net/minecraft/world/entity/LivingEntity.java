// Stand-in for Minecraft's LivingEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public class LivingEntity {
}
