// Stand-in for Minecraft's ResourceManager (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
