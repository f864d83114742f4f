/*
 * Registers two biomes in a deferred register under the solsanor namespace. Both come from one
 * shared helper and differ only in the precipitation flag, the two floats and the sky and water
 * colours passed to it.
 */
package com.solsanor.level.register;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The two biomes the weather spreads: a hot, dry wasteland and a frozen deadland.
 */
public class RegisterBiomes {
    /**
     * ExampleHost posts no RegisterEvent for this same registry key; it registers its biomes from
     * the mods' data pack files instead.
     */
    public static final DeferredRegister<Biome> BIOMES = DeferredRegister.create(Registries.f_256952_, "solsanor");

    public static final RegistryObject<Biome> END_OF_DAYS_WASTELAND = BIOMES.register("end_of_days_wasteland",
            () -> biome(false, 2.0F, 0.0F, 7254527, 4159204));
    public static final RegistryObject<Biome> FROZEN_DEADLAND = BIOMES.register("frozen_deadland",
            () -> biome(true, -0.7F, 0.4F, 8625919, 3750089));

    /** A biome with the colours of its data pack file, no mob spawns and no generation. */
    private static Biome biome(boolean hasPrecipitation, float temperature, float downfall, int skyColor, int waterColor) {
        // Only the sky and water colours vary between the two biomes; the other two numbers in the
        // effects builder are the same fixed values for both.
        return new Biome.BiomeBuilder().m_264558_(hasPrecipitation).m_47609_(temperature).m_47611_(downfall)
                .m_47603_(new BiomeSpecialEffects.Builder().m_48019_(12638463).m_48040_(skyColor)
                        .m_48034_(waterColor).m_48037_(329011).m_48018_())
                .m_47605_(new MobSpawnSettings.Builder().m_48381_())
                .m_47601_(new BiomeGenerationSettings.PlainBuilder().m_255380_()).m_47592_();
    }
}
