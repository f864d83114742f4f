// Stand-in for Minecraft's Registries (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core.registries;

public class Registries {
}
