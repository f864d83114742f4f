// Stand-in for Minecraft's ServerPlayer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
