// Stand-in for Minecraft's Potions (host engine, not rebuilt): the vanilla potions the project names.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** Each potion holds the effect the project's potion choices check for; f_43599_ has none. */
public class Potions {
    /**
     * Only the potions named below are registered, so any other vanilla id read from a tag gives
     * the empty potion here, where Minecraft would find it.
     */
    private static final Map<ResourceLocation, Potion> BY_ID = new LinkedHashMap<>();
    private static final Map<Potion, ResourceLocation> IDS = new LinkedHashMap<>();

    static final Potion EMPTY = add("empty", new Potion());
    public static final Potion f_43599_ = add("water", new Potion());
    public static final Potion f_43582_ = add("harming", new Potion(new MobEffectInstance(MobEffects.f_19602_, 1)));
    public static final Potion f_43583_ = add("strong_harming", new Potion(new MobEffectInstance(MobEffects.f_19602_, 1, 1)));
    public static final Potion f_43584_ = add("poison", new Potion(new MobEffectInstance(MobEffects.f_19614_, 900)));
    public static final Potion f_43592_ = add("strong_strength", new Potion(new MobEffectInstance(MobEffects.f_19600_, 1800, 1)));
    public static final Potion f_43593_ = add("weakness", new Potion(new MobEffectInstance(MobEffects.f_19613_, 1800)));
    public static final Potion f_43610_ = add("fire_resistance", new Potion(new MobEffectInstance(MobEffects.f_19607_, 3600)));
    public static final Potion f_43612_ = add("swiftness", new Potion(new MobEffectInstance(MobEffects.f_19596_, 3600)));
    public static final Potion f_43615_ = add("slowness", new Potion(new MobEffectInstance(MobEffects.f_19597_, 1800)));

    private static Potion add(String name, Potion potion) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        BY_ID.put(id, potion);
        IDS.put(potion, id);
        return potion;
    }

    static ResourceLocation idOf(Potion potion) { return IDS.get(potion); }

    static Potion byId(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        Potion potion = key == null ? null : BY_ID.get(key);
        return potion == null ? EMPTY : potion;
    }
}
