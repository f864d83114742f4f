// Stand-in for Minecraft's WorldData (host engine, not rebuilt): the save's own data.
package net.minecraft.world.level.storage;

public class WorldData {
    private final String levelName;

    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String m_5462_() { return levelName; }
}
