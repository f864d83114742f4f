/*
 * Creates a deferred mob effect register in the solsanor namespace and queues two effects on it.
 * Each effect is built through its constructor reference only when the register runs, and its
 * RegistryObject can be read with get only after that.
 */
package com.solsanor.level.register;

import com.solsanor.level.register.effects.BloodCurseEffect;
import com.solsanor.level.register.effects.BloodMoonBoostEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class RegisterEffect {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "solsanor");

    public static final RegistryObject<MobEffect> BLOOD_MOON_BOOST = MOB_EFFECTS.register("blood_moon_boost", BloodMoonBoostEffect::new);
    public static final RegistryObject<MobEffect> BLOOD_MOON_CURSE = MOB_EFFECTS.register("blood_moon_curse", BloodCurseEffect::new);
}
