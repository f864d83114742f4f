// Stand-in for Minecraft's TagKey (host engine, not rebuilt): only the members this project calls.
package net.minecraft.tags;

public class TagKey {
}
