// Stand-in for Minecraft's ServerLevel (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.level;

public class ServerLevel {
}
