package com.solsanor.level.register;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The two biomes the weather spreads: a hot, dry wasteland and a frozen deadland.
 */
public class RegisterBiomes {
    public static final DeferredRegister<Biome> BIOMES = DeferredRegister.create(Registries.f_256952_, "solsanor");

    public static final RegistryObject<Biome> END_OF_DAYS_WASTELAND = BIOMES.register("end_of_days_wasteland",
            () -> new Biome.BiomeBuilder().hasPrecipitation(false).temperature(2.0F).downfall(0.0F).build());
    public static final RegistryObject<Biome> FROZEN_DEADLAND = BIOMES.register("frozen_deadland",
            () -> new Biome.BiomeBuilder().hasPrecipitation(true).temperature(-0.7F).downfall(0.4F).build());
}
