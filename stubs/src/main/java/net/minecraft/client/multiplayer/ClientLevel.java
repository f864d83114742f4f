// Stand-in for Minecraft's ClientLevel (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.ServerLevelData;

/** The client's copy of a level. The host advances its clock with tick. */
public class ClientLevel extends Level {
    private final ChunkSource chunkSource = new ChunkSource(this);

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, ServerLevelData levelData, long seed) {
        super(dimension, dimensionType, true, levelData, seed, -64, 320);
    }

    public ChunkSource m_7726_() { return chunkSource; }

    /** A chunk arrived or was reloaded: nothing to rebuild without rendering. */
    public void m_171649_(ChunkPos pos) {
    }

    /** Star brightness from the time of day: none by day, up to 0.5 at midnight. */
    public float m_104811_(float partialTick) {
        float f = m_46942_(partialTick);
        float g = 1.0F - ((float) Math.cos(f * (Math.PI * 2.0D)) * 2.0F + 0.25F);
        g = Math.max(0.0F, Math.min(1.0F, g));
        return g * g * 0.5F;
    }

    public void tick() {
        tickWeather();
        levelData.setGameTime(levelData.getGameTime() + 1L);
        // Day time always advances here; Minecraft's client tick leaves it still when the daylight
        // cycle rule is off.
        levelData.setDayTime(levelData.getDayTime() + 1L);
        purgeRemovedEntities();
    }
}
