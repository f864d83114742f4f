// Stand-in for Minecraft's ArmorMaterials (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public enum ArmorMaterials {
}
