/*
 * Registers two biomes in the solsanor namespace, each built lazily by its supplier when the
 * deferred register fires.
 */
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

    /**
     * The builder receives false, 2.0 and 0.0 here, against true, -0.7 and 0.4 for the frozen
     * biome.
     */
    public static final RegistryObject<Biome> END_OF_DAYS_WASTELAND = BIOMES.register("end_of_days_wasteland",
            () -> new Biome.BiomeBuilder().m_264558_(false).m_47609_(2.0F).m_47611_(0.0F).m_47592_());
    public static final RegistryObject<Biome> FROZEN_DEADLAND = BIOMES.register("frozen_deadland",
            () -> new Biome.BiomeBuilder().m_264558_(true).m_47609_(-0.7F).m_47611_(0.4F).m_47592_());
}
