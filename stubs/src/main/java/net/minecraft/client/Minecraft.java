// Stand-in for Minecraft's Minecraft (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client;

public class Minecraft {
}
