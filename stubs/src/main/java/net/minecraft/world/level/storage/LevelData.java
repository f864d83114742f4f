// Stand-in for Minecraft's LevelData (host engine, not rebuilt): what any side knows of a level's saved data.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean m_5466_();
}
