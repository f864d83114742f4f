// Stand-in for Minecraft's Tier (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public interface Tier {
}
