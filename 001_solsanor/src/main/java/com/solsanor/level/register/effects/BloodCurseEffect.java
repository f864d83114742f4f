/*
 * Applies a harmful effect whose armor and max-health penalties (flat) and damage penalty (scaled
 * by base) all grow with the amplifier. Each m_6742_ call also strips non-harmful effects, clamps
 * health, toggles extra multiplicative armor and damage debuffs while the entity is in rain, and
 * drains a player's food. m_6385_ installs the three base modifiers under constant UUIDs,
 * replacing earlier copies, and m_6742_ calls it again through ensureBaseModifiersApplied whenever
 * the health modifier is gone. m_6386_ strips all five UUIDs from every registered attribute the
 * entity holds, with BloodMoonHealthHelper calls bracketing both adding and removing.
 */
package com.solsanor.level.register.effects;

import com.solsanor.event.helper.BloodMoonHealthHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

public class BloodCurseEffect extends MobEffect {

    /**
     * Constant IDs let every method find, replace and remove its own modifiers, so later calls
     * recognise modifiers added by earlier ones.
     */
    private static final UUID CURSE_ARMOR_UUID = UUID.fromString("f1a2b3c4-d5e6-7f8a-9b0c-1d2e3f4a5b6c");
    private static final UUID CURSE_DAMAGE_UUID = UUID.fromString("a2b3c4d5-e6f7-8a9b-0c1d-2e3f4a5b6c7d");
    public static final UUID CURSE_HEALTH_UUID = UUID.fromString("b3c4d5e6-f7a8-9b0c-1d2e-3f4a5b6c7d8e");
    private static final UUID RAIN_ARMOR_DEBUFF_UUID = UUID.fromString("c3d4e5f6-7a8b-9c0d-1e2f-3a4b5c6d7e8f");
    private static final UUID RAIN_DAMAGE_DEBUFF_UUID = UUID.fromString("d4e5f6a7-8b9c-0d1e-2f3a-4b5c6d7e8f9a");

    public BloodCurseEffect() {
        super(MobEffectCategory.HARMFUL, 0x4A0066);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Ignores both arguments and answers true, so no duration or amplifier value is excluded.
        return true;
    }

    /**
     * Накладывает (или переустанавливает) штрафы к броне, урону и максимальному здоровью.
     */
    @Override
    public void m_6385_(@NotNull LivingEntity entity, @NotNull AttributeMap attributeMap, int amplifier) {
        // The before and after helper calls bracket all three modifier changes rather than each
        // one.
        BloodMoonHealthHelper.beforeCurseAdded(entity);

        super.m_6385_(entity, attributeMap, amplifier);

        // Each penalty scales with amplifier + 1: at amplifier 0, armor and max health drop by 4
        // and damage by 15% of base; at amplifier 2, by 12 and 45%.
        double armorReduction = -4.0 * (amplifier + 1);
        double healthReduction = -4.0 * (amplifier + 1);
        double damageReductionRatio = -0.15 * (amplifier + 1);

        AttributeInstance armorAttr = entity.m_21051_(Attributes.f_22284_);
        if (armorAttr != null) {
            // The old modifier is removed first because an attribute instance rejects a second
            // modifier with an ID it already holds; this also resizes it for a new amplifier.
            if (armorAttr.m_22111_(CURSE_ARMOR_UUID) != null) {
                armorAttr.m_22120_(CURSE_ARMOR_UUID);
            }
            armorAttr.m_22118_(new AttributeModifier(CURSE_ARMOR_UUID, "Curse Armor Reduction", armorReduction, AttributeModifier.Operation.ADDITION));
        }
        AttributeInstance damageAttr = entity.m_21051_(Attributes.f_22281_);
        if (damageAttr != null) {
            if (damageAttr.m_22111_(CURSE_DAMAGE_UUID) != null) {
                damageAttr.m_22120_(CURSE_DAMAGE_UUID);
            }
            // MULTIPLY_BASE scales with the base value: base damage 2 at amplifier 0 loses 2 ×
            // 0.15 = 0.3.
            damageAttr.m_22118_(new AttributeModifier(CURSE_DAMAGE_UUID, "Curse Damage Reduction", damageReductionRatio, AttributeModifier.Operation.MULTIPLY_BASE));
        }
        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        if (healthAttr != null) {
            if (healthAttr.m_22111_(CURSE_HEALTH_UUID) != null) {
                healthAttr.m_22120_(CURSE_HEALTH_UUID);
            }
            healthAttr.m_22118_(new AttributeModifier(CURSE_HEALTH_UUID, "Curse Max Health Reduction", healthReduction, AttributeModifier.Operation.ADDITION));
        }
        BloodMoonHealthHelper.afterCurseAdded(entity);
    }

    @Override
    public void m_6742_(@NotNull LivingEntity entity, int amplifier) {
        if (entity.m_9236_().f_46443_) return;

        // Restores the base modifiers whenever the health one is missing, using it as the marker
        // for all three.
        ensureBaseModifiersApplied(entity, amplifier);

        if (!entity.m_21220_().isEmpty()) {
            // Effects are collected first and removed in a second loop so the active-effect
            // collection is not changed while it is being iterated.
            List<MobEffect> beneficialEffectsToRemove = new ArrayList<>();
            for (MobEffectInstance instance : entity.m_21220_()) {
                MobEffect effect = instance.m_19544_();
                // Only this effect and HARMFUL ones are kept, so neutral effects are stripped as
                // well as beneficial ones.
                if (effect != this && effect.m_19483_() != MobEffectCategory.HARMFUL) {
                    beneficialEffectsToRemove.add(effect);
                }
            }
            for (MobEffect effect : beneficialEffectsToRemove) {
                entity.m_21195_(effect);
            }
        }

        // Clamps health after max health may have fallen: 20 health with max cut to 16 becomes 16.
        if (entity.m_21223_() > entity.m_21233_()) {
            entity.m_21153_(entity.m_21233_());
        }

        // --- Логика дебаффов от дождя ---
        boolean isRainingAtEntity = isEntityInRain(entity);
        AttributeInstance armorAttr = entity.m_21051_(Attributes.f_22284_);
        AttributeInstance damageAttr = entity.m_21051_(Attributes.f_22281_);

        if (isRainingAtEntity) {
            // MULTIPLY_TOTAL scales the final value by 1 + ratio, so at amplifier 0, 10 armor
            // becomes 8.5.
            double rainDebuffRatio = -0.15 * (amplifier + 1);
            if (armorAttr != null) {
                AttributeModifier currentModifier = armorAttr.m_22111_(RAIN_ARMOR_DEBUFF_UUID);
                // The modifier is rebuilt only when it is absent or its amount differs, so steady
                // rain leaves it untouched while an amplifier change is still picked up.
                if (currentModifier == null || currentModifier.m_22218_() != rainDebuffRatio) {
                    if (currentModifier != null) armorAttr.m_22120_(RAIN_ARMOR_DEBUFF_UUID);
                    armorAttr.m_22118_(new AttributeModifier(RAIN_ARMOR_DEBUFF_UUID, "Curse Rain Armor Debuff", rainDebuffRatio, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
            if (damageAttr != null) {
                AttributeModifier currentModifier = damageAttr.m_22111_(RAIN_DAMAGE_DEBUFF_UUID);
                if (currentModifier == null || currentModifier.m_22218_() != rainDebuffRatio) {
                    if (currentModifier != null) damageAttr.m_22120_(RAIN_DAMAGE_DEBUFF_UUID);
                    damageAttr.m_22118_(new AttributeModifier(RAIN_DAMAGE_DEBUFF_UUID, "Curse Rain Damage Debuff", rainDebuffRatio, AttributeModifier.Operation.MULTIPLY_TOTAL));
                }
            }
        } else {
            // Out of rain, any leftover rain modifiers are dropped.
            if (armorAttr != null && armorAttr.m_22111_(RAIN_ARMOR_DEBUFF_UUID) != null) {
                armorAttr.m_22120_(RAIN_ARMOR_DEBUFF_UUID);
            }
            if (damageAttr != null && damageAttr.m_22111_(RAIN_DAMAGE_DEBUFF_UUID) != null) {
                damageAttr.m_22120_(RAIN_DAMAGE_DEBUFF_UUID);
            }
        }
        // --- Логика истощения сытости ---
        if (entity instanceof ServerPlayer serverPlayer) {
            // Peaceful difficulty, or a true m_7500_ or m_5833_, skips the drain; returning here
            // is acceptable only because this is the method's last step.
            if (serverPlayer.m_9236_().m_46791_() == net.minecraft.world.Difficulty.PEACEFUL || serverPlayer.m_7500_() || serverPlayer.m_5833_()) {
                return;
            }
            FoodData foodData = serverPlayer.m_36324_();
            int oldFoodLevel = foodData.m_38702_();
            float oldSaturation = foodData.m_38722_();
            // Exhaustion per call is 0.015 at amplifier 0, 0.023 at 1 and 0.031 at 2.
            float baseExhaustion = 0.015F + (amplifier * 0.008F);
            foodData.m_38703_(baseExhaustion);
            // A packet goes out only if food level or saturation actually changed, carrying
            // current health with the new food values.
            if (foodData.m_38702_() != oldFoodLevel || foodData.m_38722_() != oldSaturation) {
                serverPlayer.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetHealthPacket(serverPlayer.m_21223_(), foodData.m_38702_(), foodData.m_38722_()));
            }
        }
    }

    /**
     * Вспомогательный метод для проверки базовых модификаторов.
     */
    private void ensureBaseModifiersApplied(LivingEntity entity, int amplifier) {
        AttributeInstance healthAttr = entity.m_21051_(Attributes.f_22276_);
        // Because m_6385_ replaces existing copies, re-running it also just swaps in fresh armor
        // and damage modifiers.
        if (healthAttr != null && healthAttr.m_22111_(CURSE_HEALTH_UUID) == null) {
            m_6385_(entity, entity.m_21204_(), amplifier);
        }
    }

    private boolean isEntityInRain(LivingEntity entity) {
        // Rain requires the level-wide check first, then both position checks on the entity's
        // block.
        if (!entity.m_9236_().m_46471_()) return false;
        BlockPos pos = entity.m_20183_();
        return entity.m_9236_().m_46758_(pos) && entity.m_9236_().m_45527_(pos);
    }

    @Override
    public void m_6386_(@NotNull LivingEntity entity, @NotNull AttributeMap attributeMap, int amplifier) {
        BloodMoonHealthHelper.beforeCurseRemoved(entity);
        // The rain IDs are included so removal also clears a rain debuff still in place.
        UUID[] uuidsToClear = {CURSE_ARMOR_UUID, CURSE_DAMAGE_UUID, CURSE_HEALTH_UUID, RAIN_ARMOR_DEBUFF_UUID, RAIN_DAMAGE_DEBUFF_UUID};
        // Every registered attribute is walked, with m_22171_ checked first, so only attributes in
        // the entity's map are looked up.
        for (Attribute attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            if (entity.m_21204_().m_22171_(attribute)) {
                AttributeInstance instance = entity.m_21051_(attribute);
                if (instance != null) {
                    for (UUID uuid : uuidsToClear) {
                        if (instance.m_22111_(uuid) != null) {
                            instance.m_22120_(uuid);
                        }
                    }
                }
            }
        }
        super.m_6386_(entity, attributeMap, amplifier);
        BloodMoonHealthHelper.afterCurseRemoved(entity);
    }
}
