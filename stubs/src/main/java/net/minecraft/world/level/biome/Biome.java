// Stand-in for Minecraft's Biome (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final MobSpawnSettings mobSettings = new MobSpawnSettings();

    private Biome(boolean hasPrecipitation, float temperature, float downfall) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
    }



    /** No precipitation where the biome has none; snow where it is cold (below 0.15), rain elsewhere. */
    public Precipitation m_264600_(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        // Only the biome's base temperature is used; the game also lowers temperature with height,
        // so high ground there can get snow where this gives rain.
        return temperature < 0.15F ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public MobSpawnSettings m_47518_() { return mobSettings; }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }

    public static class BiomeBuilder {
        private boolean hasPrecipitation = true;
        private float temperature = 0.8F;
        private float downfall = 0.4F;

        public BiomeBuilder m_264558_(boolean value) {
            this.hasPrecipitation = value;
            return this;
        }

        public BiomeBuilder m_47609_(float value) {
            this.temperature = value;
            return this;
        }

        public BiomeBuilder m_47611_(float value) {
            this.downfall = value;
            return this;
        }

        public Biome m_47592_() { return new Biome(hasPrecipitation, temperature, downfall); }
    }
}
