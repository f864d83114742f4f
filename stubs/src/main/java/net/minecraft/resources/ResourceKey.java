// Stand-in for Minecraft's ResourceKey (host engine, not rebuilt): only the members this project calls.
package net.minecraft.resources;

public class ResourceKey<T> {
}
