/*
 * Starts invasions and equips the mobs they spawn. tryExecuteInvasion is called per player by
 * InvasionManager. It checks the per-player cooldown and filters the weighted invasion list by
 * effective day, time of day and dimension. It then makes one weighted pick, rolls that invasion's
 * probability and passes the chosen settings with a wave count to InvasionManager.
 * applyDetailedSettings layers NBT, effects, equipment and attribute formulas onto a mob. Every
 * optional part is guarded by null checks and its own roll, so a bad entry is skipped and the rest
 * still applies.
 */
package com.solsanor.event.helper.invasion;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.event.helper.AttributeHelper;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.utils.ModUtils;
import com.solsanor.utils.tools.ExpressionEvaluatorTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Decides whether an invasion starts for a player and dresses the mobs it spawns.
 */
public class InvasionHelper {
    /**
     * Game time of each player's last invasion; max_time must pass before the next. A time ahead of
     * the level's (another world opened since) does not block.
     */
    private static final Map<UUID, Long> LAST_INVASION = new HashMap<>();

    /**
     * Picks, by weight, one invasion whose day window, time of cycle and dimension fit the player,
     * rolls its probability and starts it with a random number of waves. Invasions are spaced by
     * the configured cooldown.
     */
    public static void tryExecuteInvasion(ServerPlayer player) {
        InvasionBuild config = ConfigData.InvasionData;
        if (config == null || player == null) return;
        // Game time, not day time, so the cooldown keeps counting when the time of day is changed.
        long now = player.m_284548_().m_46467_();
        Long last = LAST_INVASION.get(player.m_20148_());
        // Example: with max_time 6000 and the last invasion at 10000, nothing starts before 16000.
        if (last != null && now >= last && now - last < config.max_time) return;

        long day = ConfigData.effectiveDay();
        // Day time is folded into one 24000-tick cycle, so time_range is checked against 0..23999
        // on any day.
        int time = (int) Math.floorMod(player.m_284548_().m_46468_(), 24000L);
        String dimension = ModUtils.getDimensionKeyName(player.m_284548_());
        List<WeightedEntry.Wrapper<InvasionBuild.InvasionSettings>> candidates = new ArrayList<>();
        int total = 0;
        for (WeightedEntry.Wrapper<InvasionBuild.InvasionSettings> entry : SimpleWeightListHelper.getInvasionSettings().m_146338_()) {
            InvasionBuild.InvasionSettings settings = entry.m_146310_();
            // day_ and end_day are both inclusive.
            if (day < settings.day_ || day > settings.end_day) continue;
            if (settings.time_range != null && (time < settings.time_range.min || time > settings.time_range.max)) continue;
            // dim lists dimension names; a null array allows every dimension.
            if (settings.dim != null && !List.of(settings.dim).contains(dimension)) continue;
            candidates.add(entry);
            // Weights are summed only over entries that passed the filters, so excluded entries
            // never take part in the draw.
            total += settings.weight;
        }
        // All-zero weights leave nothing to draw from, and nextInt needs a positive bound.
        if (candidates.isEmpty() || total <= 0) return;
        RandomSource random = player.m_217043_();
        int roll = random.m_188503_(total);
        InvasionBuild.InvasionSettings chosen = null;
        for (WeightedEntry.Wrapper<InvasionBuild.InvasionSettings> entry : candidates) {
            // Walks the cumulative weights: weights 3 and 1 give a roll of 0..3, where 0 to 2 pick
            // the first entry and 3 picks the second.
            roll -= entry.m_146310_().weight;
            if (roll < 0) {
                chosen = entry.m_146310_();
                break;
            }
        }
        // A probability of 1 or more always passes, and one of 0 or less never does.
        if (chosen == null || random.m_188501_() >= chosen.probability) return;
        // The cooldown is stamped only after the roll passes, so a failed roll lets the next
        // once-a-second attempt try again.
        LAST_INVASION.put(player.m_20148_(), now);
        // At least one wave runs, even when the range is missing (0) or reaches zero.
        InvasionManager.startInvasionTask(player, chosen, Math.max(1, getRandomValue(chosen.InvasionCount, random)));
    }

    /** A value from min to max, both included; a missing range gives 0. */
    public static int getRandomValue(InvasionBuild.range range, RandomSource random) {
        if (range == null) return 0;
        int low = Math.min(range.min, range.max);
        int high = Math.max(range.min, range.max);
        // Example: range 5..2 is reordered to 2..5, and nextInt(4) adds 0..3 to 2.
        return low + random.m_188503_(high - low + 1);
    }

    /**
     * Applies one entity row: its NBT to the mob's persistent data, then each effect, piece of
     * equipment and attribute formula that passes its own probability roll.
     */
    public static void applyDetailedSettings(Mob mob, InvasionBuild.EntitySetting settings) {
        if (settings == null) return;
        RandomSource random = mob.m_217043_();
        // The tag goes into the mob's persistent data; a malformed tag is logged and the remaining
        // settings still apply.
        if (settings.tag != null && !settings.tag.isBlank()) {
            try {
                mob.getPersistentData().m_128391_(TagParser.m_129359_(settings.tag));
            } catch (CommandSyntaxException e) {
                ModUtils.error("Invalid NBT in invasion config: {}", settings.tag);
            }
        }
        if (settings.effectSetting != null) {
            for (InvasionBuild.EffectSetting effect : settings.effectSetting) {
                // Each effect rolls on its own, so one mob may get any subset of the list.
                if (effect == null || random.m_188501_() >= effect.probability) continue;
                // An id that cannot be parsed yields null here, and that effect is skipped instead
                // of throwing.
                ResourceLocation id = ResourceLocation.m_135820_(effect.ef_id);
                MobEffect mobEffect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
                if (mobEffect == null) continue;
                // Levels count from 1, amplifiers from 0.
                int amplifier = Math.max(0, getRandomValue(effect.level, random) - 1);
                // The duration in ticks comes from leftTime; the effect is not ambient, shows
                // particles according to show_ef, and shows its icon.
                mob.m_7292_(new MobEffectInstance(mobEffect, getRandomValue(effect.leftTime, random), amplifier, false, effect.show_ef, true));
            }
        }
        if (settings.arrmorSetting != null) {
            for (InvasionBuild.ArrmorSetting armor : settings.arrmorSetting) {
                if (armor == null || random.m_188501_() >= armor.probability) continue;
                Item item = ModUtils.getItem(armor.arrmor_id);
                if (item == null || item == Items.f_41852_) continue;
                EquipmentSlot slot;
                try {
                    // A null or unknown slot name skips this piece; the name is upper-cased first,
                    // so "head" matches HEAD.
                    slot = EquipmentSlot.valueOf(armor.slot.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException | NullPointerException e) {
                    continue;
                }
                ItemStack stack = new ItemStack(item);
                // durability is the number of points left: damage becomes max minus durability,
                // clamped at 0. A maximum of 165 with durability 40 gives damage 125, and a
                // durability at or above the maximum leaves the item undamaged.
                if (stack.m_41763_()) stack.m_41721_(Math.max(0, stack.m_41776_() - armor.durability));
                if (armor.tag != null && !armor.tag.isBlank()) {
                    try {
                        stack.m_41784_().m_128391_(TagParser.m_129359_(armor.tag));
                    } catch (CommandSyntaxException e) {
                        ModUtils.error("Invalid NBT in invasion armour config: {}", armor.tag);
                    }
                }
                // A later entry for the same slot replaces an earlier one.
                mob.m_8061_(slot, stack);
                // on_drop chooses a drop chance of 2 or 0, and 0 means the piece never drops on
                // death.
                mob.m_21409_(slot, armor.on_drop ? 2.0F : 0.0F);
            }
        }
        if (settings.attributeSetting != null) {
            // One evaluator is prepared from the mob by AttributeHelper before any formula runs,
            // and all formulas share it.
            ExpressionEvaluatorTool evaluator = new ExpressionEvaluatorTool();
            AttributeHelper.injectEntityAttributes(mob, evaluator);
            for (InvasionBuild.AttributeSetting attributeSetting : settings.attributeSetting) {
                if (attributeSetting == null) continue;
                Attribute attribute = ModUtils.getAttribute(attributeSetting.id);
                AttributeInstance instance = attribute == null ? null : mob.m_21051_(attribute);
                if (instance == null) continue;
                try {
                    // Each formula gets the attribute's current base value, and its result becomes
                    // the new base. A formula that throws leaves that attribute unchanged, and the
                    // loop goes on.
                    instance.m_22100_(attributeSetting.calculate(evaluator, attributeSetting.evl, instance.m_22115_()));
                } catch (RuntimeException e) {
                    ModUtils.error("Invasion attribute formula failed for {}: {}", attributeSetting.id, e.getMessage());
                }
            }
            // A raised health cap starts full.
            if (mob.m_21051_(Attributes.f_22276_) != null) mob.m_21153_(mob.m_21233_());
        }
    }
}
