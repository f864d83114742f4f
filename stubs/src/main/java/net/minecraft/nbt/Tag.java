// Stand-in for Minecraft's Tag (host engine, not rebuilt): only the members this project calls.
package net.minecraft.nbt;

public class Tag {
}
