// Stand-in for Minecraft's MobEffects (host engine, not rebuilt): the vanilla effects the project names.
package net.minecraft.world.effect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** Categories follow how the project uses each effect (debuffs it throws at enemies, buffs for allies). */
public class MobEffects {
    private static final Map<String, MobEffect> ALL = new LinkedHashMap<>();

    public static final MobEffect f_19591_ = add("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    public static final MobEffect f_19596_ = add("speed", MobEffectCategory.BENEFICIAL, 0x7CAFC6);
    public static final MobEffect f_19597_ = add("slowness", MobEffectCategory.HARMFUL, 0x5A6C81);
    public static final MobEffect f_19599_ = add("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final MobEffect f_19600_ = add("strength", MobEffectCategory.BENEFICIAL, 0x932423);
    public static final MobEffect f_19602_ = add("instant_damage", MobEffectCategory.HARMFUL, 0x430A09).instant();
    public static final MobEffect f_19604_ = add("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect f_19605_ = add("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19606_ = add("resistance", MobEffectCategory.BENEFICIAL, 0x99453A);
    public static final MobEffect f_19607_ = add("fire_resistance", MobEffectCategory.BENEFICIAL, 0xE49A3A);
    public static final MobEffect f_19610_ = add("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19613_ = add("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect f_19614_ = add("poison", MobEffectCategory.HARMFUL, 0x4E9331);
    public static final MobEffect f_19615_ = add("wither", MobEffectCategory.HARMFUL, 0x352A27);
    public static final MobEffect f_19617_ = add("absorption", MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final MobEffect f_216964_ = add("darkness", MobEffectCategory.HARMFUL, 0x292721);

    /** The effect that speeds up digging (read by MobEffectUtil). */
    static final MobEffect DIG_SPEED = add("haste", MobEffectCategory.BENEFICIAL, 0xD9C043);

    private static MobEffect add(String name, MobEffectCategory category, int color) {
        // Plain effects with no attribute modifiers, where the game gives speed, slowness,
        // strength, weakness and haste attribute modifiers, and no start or end hook changes an
        // attribute.
        MobEffect effect = new MobEffect(category, color);
        ALL.put(name, effect);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", name), effect);
        return effect;
    }

    /** The vanilla effects by name (for the host filling the effect registry). */
    public static Map<String, MobEffect> all() { return Collections.unmodifiableMap(ALL); }
}
