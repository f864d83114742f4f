// Stand-in for Minecraft's ServerLevelData (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.storage;

public class ServerLevelData {
}
