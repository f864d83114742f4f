// Stand-in for Minecraft's BiomeGenerationSettings (host engine, not rebuilt): this host generates no terrain, so a
// biome's carvers and features are not held.
package net.minecraft.world.level.biome;

public class BiomeGenerationSettings {
    private BiomeGenerationSettings() {}

    public static class PlainBuilder {
        public BiomeGenerationSettings m_255380_() { return new BiomeGenerationSettings(); }
    }
}
