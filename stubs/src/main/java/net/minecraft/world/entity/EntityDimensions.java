// Stand-in for Minecraft's EntityDimensions (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity;

public class EntityDimensions {
}
