// Stand-in for Minecraft's BiomeSpecialEffects (host engine, not rebuilt): a biome's colours; nothing here draws them.
package net.minecraft.world.level.biome;

public class BiomeSpecialEffects {
    private BiomeSpecialEffects() {}

    public static class Builder {
        private Integer fogColor;
        private Integer waterColor;
        private Integer waterFogColor;
        private Integer skyColor;

        public Builder m_48019_(int color) {
            this.fogColor = color;
            return this;
        }

        public Builder m_48034_(int color) {
            this.waterColor = color;
            return this;
        }

        public Builder m_48037_(int color) {
            this.waterFogColor = color;
            return this;
        }

        public Builder m_48040_(int color) {
            this.skyColor = color;
            return this;
        }

        /** Refuses effects without their fog, water, water fog and sky colours, as the game does. */
        public BiomeSpecialEffects m_48018_() {
            if (fogColor == null || waterColor == null || waterFogColor == null || skyColor == null)
                throw new IllegalStateException("Missing a colour of the biome's effects");
            return new BiomeSpecialEffects();
        }
    }
}
