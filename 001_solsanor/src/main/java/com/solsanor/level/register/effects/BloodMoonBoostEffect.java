/*
 * Applies a beneficial effect that gives small flat boosts to max health, damage and armor plus a
 * speed multiplier, strips harmful effects, heals periodically and caps movement speed. m_6385_
 * adds each boost once under a constant UUID, skipping any already present. m_6742_ re-adds them
 * when the health boost is missing, and m_6386_ clears them, the speed cap and the heal counter.
 * The counter lives in the entity's persistent data so it carries between calls, and
 * BloodMoonHealthHelper snapshots surround each max-health change.
 */
package com.solsanor.level.register.effects;

import com.solsanor.event.helper.BloodMoonHealthHelper;
import com.solsanor.utils.ModUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

public class BloodMoonBoostEffect extends MobEffect {

    private static final UUID HEALTH_UUID = UUID.fromString("a1b2c3d4-e5f6-7a8b-9c0d-1e2f3a4b5c6d");
    private static final UUID DAMAGE_UUID = UUID.fromString("b2c3d4e5-f6a7-8b9c-0d1e-2f3a4b5c6d7e");
    private static final UUID ARMOR_UUID = UUID.fromString("c3d4e5f6-a7b8-9c0d-1e2f-3a4b5c6d7e8f");
    private static final UUID SPEED_UUID = UUID.fromString("d4e5f6a7-b8c9-0d1e-2f3a-4b5c6d7e8f9a");
    private static final UUID SPEED_BRAKE_UUID = UUID.fromString("e5f6a7b8-c9d0-1e2f-3a4b-5c6d7e8f9a0b");
    /**
     * Key for the heal counter in the entity's persistent data.
     */
    private static final String KEY_HEAL_TICKS = ModUtils.KeyWraps("blood_moon_heal_ticks");
    /**
     * Ceiling handed to StableAttributeCap for the movement-speed attribute.
     */
    private static final double MAX_SPEED_LIMIT = 0.46D;

    public BloodMoonBoostEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x990000);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) { return true; }

    /**
     * Накладывает бонусы к здоровью, урону, броне и скорости, если их ещё нет.
     */
    @Override
    public void m_6385_(@NotNull LivingEntity entity, @NotNull AttributeMap attributeMap, int amplifier) {
        // The snapshot is taken before any modifier is added and handed back once all are in
        // place.
        BloodMoonHealthHelper.Snapshot healthBefore = BloodMoonHealthHelper.beforeMaximumChange(entity);

        double increaseRatio = 0.015D;

        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        if (healthAttr != null && healthAttr.m_22111_(HEALTH_UUID) == null) {
            // The boost is 1.5% of the base, rounded and at least 1: base 20 gives 0.3, rounded to
            // 0 and raised to 1; base 100 gives 1.5, rounded to 2.
            double rawAmount = healthAttr.m_22115_() * increaseRatio;
            double finalAmount = Math.max(1.0D, Math.round(rawAmount));
            healthAttr.m_22118_(new AttributeModifier(HEALTH_UUID, "Blood Moon Health Boost", finalAmount, AttributeModifier.Operation.ADDITION));
        }

        AttributeInstance damageAttr = entity.m_21051_(Attributes.f_22281_);
        if (damageAttr != null && damageAttr.m_22111_(DAMAGE_UUID) == null) {
            double rawAmount = damageAttr.m_22115_() * increaseRatio;
            double finalAmount = Math.max(1.0D, Math.round(rawAmount));
            damageAttr.m_22118_(new AttributeModifier(DAMAGE_UUID, "Blood Moon Damage Boost", finalAmount, AttributeModifier.Operation.ADDITION));
        }

        AttributeInstance armorAttr = entity.m_21051_(Attributes.f_22284_);
        if (armorAttr != null && armorAttr.m_22111_(ARMOR_UUID) == null) {
            double rawAmount = armorAttr.m_22115_() * increaseRatio;
            double finalAmount = Math.max(1.0D, Math.round(rawAmount));
            armorAttr.m_22118_(new AttributeModifier(ARMOR_UUID, "Blood Moon Armor Boost", finalAmount, AttributeModifier.Operation.ADDITION));
        }

        AttributeInstance speedAttr = entity.m_21051_(Attributes.f_22279_);
        if (speedAttr != null && speedAttr.m_22111_(SPEED_UUID) == null) {
            // Speed uses the ratio directly as MULTIPLY_TOTAL, a ×1.015 factor, rather than a
            // rounded flat amount.
            speedAttr.m_22118_(new AttributeModifier(SPEED_UUID, "Blood Moon Speed Boost", increaseRatio, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }

        BloodMoonHealthHelper.afterMaximumChange(entity, healthBefore);
    }

    @Override
    public void m_6742_(@NotNull LivingEntity entity, int amplifier) {
        super.m_6742_(entity, amplifier);
        if (!entity.m_9236_().f_46443_) {
            AttributeInstance maximum = entity.m_21051_(Attributes.f_22276_);
            // A missing health boost triggers m_6385_, which adds only the boosts that are absent.
            if (maximum != null && maximum.m_22111_(HEALTH_UUID) == null) {
                m_6385_(entity, entity.m_21204_(), amplifier);
            }

            if (!entity.m_21220_().isEmpty()) {
                // Collected first, then removed, to avoid changing the active-effect collection
                // while iterating it.
                List<MobEffect> harmfulEffectsToRemove = new ArrayList<>();
                for (MobEffectInstance instance : entity.m_21220_()) {
                    MobEffect effect = instance.m_19544_();
                    if (effect.m_19483_() == MobEffectCategory.HARMFUL) {
                        harmfulEffectsToRemove.add(effect);
                    }
                }
                for (MobEffect effect : harmfulEffectsToRemove) {
                    entity.m_21195_(effect);
                }
            }

            CompoundTag nbt = entity.getPersistentData();
            // A missing key reads as 0, so the counter starts from scratch and a heal comes on
            // every 200th call.
            int healTicks = nbt.m_128451_(KEY_HEAL_TICKS) + 1;
            if (healTicks >= 200) {
                healTicks = 0;
                // The counter resets even at full health, so a later injury can wait up to 200
                // more calls.
                if (entity.m_21223_() < entity.m_21233_()) {
                    // Heals 1 plus the random draw from m_188503_(2).
                    float healAmount = 1.0F + entity.m_217043_().m_188503_(2);
                    entity.m_5634_(healAmount);
                }
            }
            nbt.m_128405_(KEY_HEAL_TICKS, healTicks);
        }

        // Ограничение скорости применяется на обеих сторонах
        AttributeInstance speedAttribute = entity.m_21051_(Attributes.f_22279_);
        // Recomputed every call because other speed modifiers may change between calls.
        if (speedAttribute != null) {
            StableAttributeCap.apply(speedAttribute, SPEED_BRAKE_UUID, MAX_SPEED_LIMIT);
        }
    }

    @Override
    public void m_6386_(@NotNull LivingEntity entity, @NotNull AttributeMap attributeMap, int amplifier) {
        BloodMoonHealthHelper.Snapshot healthBefore = BloodMoonHealthHelper.beforeMaximumChange(entity);
        UUID[] uuidsToClear = {HEALTH_UUID, DAMAGE_UUID, ARMOR_UUID, SPEED_UUID, SPEED_BRAKE_UUID};
        // Here every registered attribute is queried directly, without the m_22171_ check the
        // curse uses.
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            AttributeInstance instance = entity.m_21051_(attribute);
            if (instance != null) {
                for (UUID uuid : uuidsToClear) {
                    if (instance.m_22111_(uuid) != null) {
                        instance.m_22120_(uuid);
                    }
                }
            }
        }
        // Dropping the counter restarts heal timing for the next application.
        entity.getPersistentData().m_128473_(KEY_HEAL_TICKS);
        super.m_6386_(entity, attributeMap, amplifier);
        BloodMoonHealthHelper.afterMaximumChange(entity, healthBefore);
    }
}
