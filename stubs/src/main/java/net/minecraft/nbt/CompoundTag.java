// Stand-in for Minecraft's CompoundTag (host engine, not rebuilt): only the members this project calls.
package net.minecraft.nbt;

public class CompoundTag {
}
