// Stand-in for Minecraft's BuiltInRegistries (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
