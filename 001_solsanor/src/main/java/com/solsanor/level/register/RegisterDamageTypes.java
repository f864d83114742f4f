package com.solsanor.level.register;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

/**
 * Registry keys and damage sources for custom damage types.
 */
public final class RegisterDamageTypes {
    private RegisterDamageTypes() {
    }

    /**
     * The matching damage type entry must exist under solsanor:acid_rain for acidRain to resolve.
     */
    public static final ResourceKey<DamageType> ACID_RAIN = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("solsanor", "acid_rain")
    );

    /**
     * The holder is looked up from the given level's registry access on every call, so each source
     * belongs to that level.
     */
    public static DamageSource acidRain(Level level) {
        Holder.Reference<DamageType> holder = level.m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(ACID_RAIN);
        return new DamageSource(holder);
    }
}
