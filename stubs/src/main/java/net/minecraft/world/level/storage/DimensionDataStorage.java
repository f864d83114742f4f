// Stand-in for Minecraft's DimensionDataStorage (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
