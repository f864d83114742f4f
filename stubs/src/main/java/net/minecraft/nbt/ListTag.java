// Stand-in for Minecraft's ListTag (host engine, not rebuilt): only the members this project calls.
package net.minecraft.nbt;

public class ListTag {
}
