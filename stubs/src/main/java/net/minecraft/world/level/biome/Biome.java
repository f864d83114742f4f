// Stand-in for Minecraft's Biome (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

/**
 * Holds a biome's precipitation flag, temperature, downfall and mob spawns, which only the nested
 * builder can create.
 */
public class Biome {
    private final boolean hasPrecipitation;
    private final float temperature;
    private final float downfall;
    private final MobSpawnSettings mobSettings;

    private Biome(boolean hasPrecipitation, float temperature, float downfall, MobSpawnSettings mobSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.mobSettings = mobSettings;
    }



    /** No precipitation where the biome has none; snow where it is cold (below 0.15), rain elsewhere. */
    public Precipitation m_264600_(BlockPos pos) {
        if (!hasPrecipitation) return Precipitation.NONE;
        // The position is ignored and the fixed temperature is used, unlike the game, which lowers
        // the temperature with height, so high ground can snow there but rains here.
        return temperature < 0.15F ? Precipitation.SNOW : Precipitation.RAIN;
    }

    public MobSpawnSettings m_47518_() { return mobSettings; }

    public enum Precipitation {
        NONE, RAIN, SNOW
    }

    public static class BiomeBuilder {
        private boolean hasPrecipitation = true;
        private Float temperature;
        private Float downfall;
        private BiomeSpecialEffects effects;
        private MobSpawnSettings mobSettings;
        private BiomeGenerationSettings generationSettings;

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

        public BiomeBuilder m_47603_(BiomeSpecialEffects value) {
            this.effects = value;
            return this;
        }

        public BiomeBuilder m_47605_(MobSpawnSettings value) {
            this.mobSettings = value;
            return this;
        }

        public BiomeBuilder m_47601_(BiomeGenerationSettings value) {
            this.generationSettings = value;
            return this;
        }

        /** Refuses a biome missing its temperature, downfall, effects, mob spawns or generation, as the game does. */
        public Biome m_47592_() {
            if (temperature == null || downfall == null || effects == null || mobSettings == null || generationSettings == null)
                throw new IllegalStateException("A biome needs its temperature, downfall, effects, mob spawns and generation settings");
            // Effects and generation settings are checked but dropped, unlike the game's biome,
            // which keeps them.
            return new Biome(hasPrecipitation, temperature, downfall, mobSettings);
        }
    }
}
