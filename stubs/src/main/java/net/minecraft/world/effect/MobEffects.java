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

    public static final MobEffect f_19591_ = add("f_19591_", MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    public static final MobEffect f_19596_ = add("f_19596_", MobEffectCategory.BENEFICIAL, 0x7CAFC6);
    public static final MobEffect f_19597_ = add("f_19597_", MobEffectCategory.HARMFUL, 0x5A6C81);
    public static final MobEffect f_19599_ = add("f_19599_", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final MobEffect f_19600_ = add("f_19600_", MobEffectCategory.BENEFICIAL, 0x932423);
    public static final MobEffect f_19602_ = add("f_19602_", MobEffectCategory.HARMFUL, 0x430A09).instant();
    public static final MobEffect f_19604_ = add("f_19604_", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect f_19605_ = add("f_19605_", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19606_ = add("f_19606_", MobEffectCategory.BENEFICIAL, 0x99453A);
    public static final MobEffect f_19607_ = add("f_19607_", MobEffectCategory.BENEFICIAL, 0xE49A3A);
    public static final MobEffect f_19610_ = add("f_19610_", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19613_ = add("f_19613_", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect f_19614_ = add("f_19614_", MobEffectCategory.HARMFUL, 0x4E9331);
    public static final MobEffect f_19615_ = add("f_19615_", MobEffectCategory.HARMFUL, 0x352A27);
    public static final MobEffect f_19617_ = add("f_19617_", MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final MobEffect f_216964_ = add("f_216964_", MobEffectCategory.HARMFUL, 0x292721);

    /** The effect that speeds up digging (read by MobEffectUtil). */
    static final MobEffect DIG_SPEED = add("dig_speed", MobEffectCategory.BENEFICIAL, 0xD9C043);

    private static MobEffect add(String name, MobEffectCategory category, int color) {
        MobEffect effect = new MobEffect(category, color);
        ALL.put(name, effect);
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", name), effect);
        return effect;
    }

    /** The vanilla effects by name (for the host filling the effect registry). */
    public static Map<String, MobEffect> all() { return Collections.unmodifiableMap(ALL); }
}
