// Stand-in for Minecraft's SavedData (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
