// Stand-in for Minecraft's TagParser (host engine, not rebuilt): only the members this project calls.
package net.minecraft.nbt;

public class TagParser {
}
