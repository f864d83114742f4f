// Stand-in for Minecraft's MobEffect (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraftforge.registries.ForgeRegistries;

/** A status effect kind: its category and colour; subclasses act on each tick and on start and end. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private boolean instantaneous;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    MobEffect instant() { this.instantaneous = true; return this; }

    public MobEffectCategory m_19483_() { return category; }

    /** The colour potions of this effect are tinted with. */
    public int color() { return color; }

    public boolean m_8093_() { return instantaneous; }

    /** "effect.namespace.path" from the id the effect is registered under. */
    public Component m_19482_() { return Component.m_237115_(descriptionId()); }

    private String descriptionId() {
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Whether m_6742_ runs on this tick; plain effects never tick. */
    public boolean m_6584_(int duration, int amplifier) { return instantaneous && duration >= 1; }

    /** One tick of the effect on the entity; harmful instant effects hurt, beneficial ones heal. */
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Only instant effects act here; the game's tick also heals for regeneration and hurts for
        // poison and wither.
        if (instantaneous) m_19461_(null, null, entity, amplifier, 1.0D);
    }

    /** An instant effect landing with a strength scaled by proximity (1 = full). */
    public void m_19461_(Entity source, Entity indirectSource, LivingEntity entity, int amplifier, double proximity) {
        // Healing and harm both use 4 << amplifier, unrounded and chosen by category; the game
        // harms with 6 << amplifier, truncates, and swaps the two for undead.
        float amount = (float) (proximity * (double) (4 << amplifier) + 0.5D);
        if (category == MobEffectCategory.HARMFUL) {
            ResourceKey<net.minecraft.world.damagesource.DamageType> magic =
                    ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(indirectSource == null ? "magic" : "indirect_magic"));
            entity.m_6469_(new DamageSource(entity.m_269291_().holder(magic), source, indirectSource), amount);
        } else if (category == MobEffectCategory.BENEFICIAL) {
            entity.m_5634_(amount);
        }
    }

    /** Called when the effect starts on an entity. */
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) { }

    /** Called when the effect ends on an entity. */
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) { }

    @Override public String toString() { return descriptionId(); }
}
