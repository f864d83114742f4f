// Stand-in for Minecraft's StringTag (host engine, not rebuilt): only the members this project calls.
package net.minecraft.nbt;

public class StringTag {
}
