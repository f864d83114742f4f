// Stand-in for Minecraft's ArmorMaterial (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public interface ArmorMaterial {
}
