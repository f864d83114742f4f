// Stand-in for Minecraft's MinecraftServer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server;

public class MinecraftServer {
}
