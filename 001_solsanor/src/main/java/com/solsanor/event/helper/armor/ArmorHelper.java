/*
 * Gives mobs rolled equipment per slot according to the armor config and the current effective
 * day, and puts their earlier gear back when no entry applies or the feature is off. armor() only
 * flags a mob for a first roll. tickUpdateArmor() then runs evaluateAndApplyArmor() on that first
 * tick and after that every 101 calls. Per-day, per-slot weighted pools are cached in static state
 * shared by all mobs and are dropped whenever ConfigData.arrmorData is replaced. Each mob's
 * persistent data holds its day lock, config fingerprint, a backup of its own gear and optional
 * bags of stored gear.
 */
package com.solsanor.event.helper.armor;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.utils.ModUtils;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

public class ArmorHelper {

    /**
     * Maps an effective day to one pool per slot; a slot with no eligible entry has no key, and
     * callers must handle the null that lookup returns.
     */
    private static final Map<Long, Map<EquipmentSlot, SimpleWeightedRandomList<ArrmorBuild.Arrmor>>> DAY_CACHE = new HashMap<>();

    /**
     * Holds every EquipmentSlot value, hand slots included, so config entries for hands are rolled
     * the same way as armor.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = EquipmentSlot.values();

    /**
     * cachedConfig is compared by reference against the live config; configFingerprint is a
     * name-based UUID of the config's Gson JSON that mobs store to notice a changed config.
     */
    private static ArrmorBuild cachedConfig = null;
    private static String configFingerprint = "";

    /**
     * Setting cachedConfig to null makes the next refresh rebuild the fingerprint, as long as
     * ConfigData.arrmorData is not null itself.
     */
    public static void clearCache() {
        DAY_CACHE.clear();
        cachedConfig = null;
    }

    private static Map<EquipmentSlot, SimpleWeightedRandomList<ArrmorBuild.Arrmor>> getOrBuildCache(long day) {
        // Refreshing first ensures the cached day pools were built from the current config object.
        refreshConfigCache();

        return DAY_CACHE.computeIfAbsent(day, d -> {
            // 构建阶段：使用 SimpleWeightedRandomList.Builder
            Map<EquipmentSlot, SimpleWeightedRandomList.Builder<ArrmorBuild.Arrmor>> builders = new HashMap<>();

            for (ArrmorBuild.Arrmor config : ConfigData.arrmorData.Arrmor.values()) {
                // Entries with no slot, a non-finite chance or an id missing from the item
                // registry never enter a pool.
                if (config == null || config.slot == null || !Double.isFinite(config.chance)) continue;

                ResourceLocation itemId = ResourceLocation.m_135820_(config.id == null ? "" : config.id);
                if (itemId == null || !ForgeRegistries.ITEMS.containsKey(itemId)) continue;

                // Both day bounds are inclusive: an entry with day 3 and end_day 5 is rolled on
                // days 3, 4 and 5.
                if (d >= config.day && d <= config.end_day) {
                    // 转换为整数权重
                    int weight = (int) Math.min(1_000_000, Math.max(0, config.chance * 1000.0));
                    if (weight > 0) {
                        builders.computeIfAbsent(config.slot, k -> SimpleWeightedRandomList.m_146263_())
                                .m_146271_(config, weight);
                    }
                }
            }

            // 构建结果阶段：将 Builder 转为不可变的 SimpleWeightedRandomList
            Map<EquipmentSlot, SimpleWeightedRandomList<ArrmorBuild.Arrmor>> finalPools = new HashMap<>();
            builders.forEach((slot, builder) -> finalPools.put(slot, builder.m_146270_()));

            return finalPools;
        });
    }

    private static void refreshConfigCache() {
        // Only replacing the config object triggers a rebuild; the fingerprint hashes the JSON so
        // mobs can compare it with the value they stored.
        if (cachedConfig != ConfigData.arrmorData) {
            DAY_CACHE.clear();
            cachedConfig = ConfigData.arrmorData;
            configFingerprint = UUID.nameUUIDFromBytes(new Gson().toJson(cachedConfig).getBytes(StandardCharsets.UTF_8)).toString();
        }
    }

    public static void armor(LivingEntity livingEntity) {
        if (!(livingEntity instanceof Mob mob) || mob.m_9236_().m_5776_()) return;

        // Mobs that already carry a day lock keep their gear; others get the first-apply flag so
        // their next tick rolls at once.
        if (!mob.getPersistentData().m_128441_(ModUtils.KeyWraps("active_armor_day_lock"))) {
            mob.getPersistentData().m_128379_(ModUtils.KeyWraps("needs_first_armor_apply"), true);
        }
    }

    public static void tickUpdateArmor(LivingEntity livingEntity) {
        if (!(livingEntity instanceof Mob mob) || !mob.m_6084_() || mob.m_9236_().m_5776_()) return;

        boolean isFirstTick = mob.getPersistentData().m_128471_(ModUtils.KeyWraps("needs_first_armor_apply"));
        String timerKey = ModUtils.KeyWraps("armor_tick_timer");
        // The timer lives in the mob's persistent data, so each mob counts on its own.
        int currentTimer = mob.getPersistentData().m_128451_(timerKey);

        // Starting at 0, calls 1 to 100 raise the timer to 100 and call 101 evaluates and resets
        // it, while a pending first flag evaluates at once.
        if (isFirstTick || currentTimer >= 100) {
            mob.getPersistentData().m_128405_(timerKey, 0);
            evaluateAndApplyArmor(mob, isFirstTick);
        } else {
            mob.getPersistentData().m_128405_(timerKey, currentTimer + 1);
        }
    }

    private static void evaluateAndApplyArmor(Mob mob, boolean isFirstTick) {
        refreshConfigCache();
        // Armor is on only with a loaded config and with both the equip_enable mode and the equip
        // day switch enabled.
        boolean armorEnabled = ConfigData.arrmorData != null && ConfigData.isModeEnable("equip_enable") && ConfigData.isDayEnable("equip");
        long currentDay = ConfigData.effectiveDay();
        String activeDayKey = ModUtils.KeyWraps("active_armor_day_lock");

        // -1 marks a mob with no lock yet; the disabled branch also writes -1 after restoring
        // gear.
        long activeDay = mob.getPersistentData().m_128441_(activeDayKey) ? mob.getPersistentData().m_128454_(activeDayKey) : -1L;

        if (armorEnabled) {
            // A new roll happens on the first tick, when the effective day has moved, or when the
            // mob's stored fingerprint differs from the current one; otherwise the call changes
            // nothing.
            if (isFirstTick || activeDay != currentDay || !configFingerprint.equals(mob.getPersistentData().m_128461_(ModUtils.KeyWraps("active_armor_config")))) {
                Map<EquipmentSlot, SimpleWeightedRandomList<ArrmorBuild.Arrmor>> dayPools = getOrBuildCache(currentDay);
                RandomSource random = mob.m_217043_();

                for (EquipmentSlot slot : ARMOR_SLOTS) {
                    String invasionFlagKey = ModUtils.KeyWraps("invasion_equipment_" + slot.m_20751_());
                    // Slots flagged as invasion equipment are left alone, and the head slot is
                    // skipped for mobs carrying the dispenser key.
                    if (mob.getPersistentData().m_128471_(invasionFlagKey)) continue;
                    if (slot == EquipmentSlot.HEAD && mob.getPersistentData().m_128441_(ModUtils.KeyWraps("dispenser"))) continue;

                    // Gear stored in the bag is put back instead of rolling, and the bag key is
                    // then removed.
                    if (unpackArmorFromBag(mob, slot)) continue;

                    SimpleWeightedRandomList<ArrmorBuild.Arrmor> pool = dayPools.get(slot);
                    // With no entries for this slot today, the slot returns to the mob's backed-up
                    // gear, if a backup exists.
                    if (pool == null || pool.m_146337_()) {
                        clearCatastropheBagSingleSlot(mob, slot);
                        restoreToOriginalArmorSingleSlot(mob, slot);
                        continue;
                    }

                    Optional<ArrmorBuild.Arrmor> configOptional = pool.m_216820_(random);

                    if (configOptional.isPresent()) {
                        ArrmorBuild.Arrmor config = configOptional.get();

                        // When createArmor returns an empty stack, the slot keeps whatever it
                        // holds now.
                        ItemStack stack = ArmorFactory.createArmor(config, random);
                        if (!stack.m_41619_()) {
                            // The backup is written only when none exists, so repeated rerolls
                            // keep the gear the mob had before its first rolled piece.
                            backupOriginalArmor(mob, slot, true);
                            clearCatastropheBagSingleSlot(mob, slot);

                            if (stack.m_41763_()) {
                                // With a draw of 0.4 the factor is 0.1 + 0.4 × 0.5 = 0.3, so a
                                // piece with 363 maximum damage starts at 108; the clamp stops
                                // damage one below the maximum.
                                double damagePct = 0.1 + (random.m_188500_() * 0.5);
                                int damageAmount = (int) (stack.m_41776_() * damagePct);
                                stack.m_41721_(Mth.m_14045_(damageAmount, 0, stack.m_41776_() - 1));
                            }

                            mob.m_8061_(slot, stack);
                            mob.m_21409_(slot, 0.085f);
                        }
                    } else {
                        clearCatastropheBagSingleSlot(mob, slot);
                        restoreToOriginalArmorSingleSlot(mob, slot);
                    }
                }

                if (isFirstTick) {
                    mob.getPersistentData().m_128473_(ModUtils.KeyWraps("needs_first_armor_apply"));
                }
                // Storing the day and fingerprint stops further rerolls until one of them changes.
                mob.getPersistentData().m_128356_(activeDayKey, currentDay);
                mob.getPersistentData().m_128359_(ModUtils.KeyWraps("active_armor_config"), configFingerprint);
            }
        } else {
            // When armor is off, mobs that were handled before get their backups restored once and
            // their lock set to -1, so later calls skip this loop; unlike the roll loop, the head
            // slot of dispenser mobs is restored here too.
            if (activeDay != -1L) {
                for (EquipmentSlot slot : ARMOR_SLOTS) {
                    String invasionFlagKey = ModUtils.KeyWraps("invasion_equipment_" + slot.m_20751_());
                    if (mob.getPersistentData().m_128471_(invasionFlagKey)) continue;

                    clearCatastropheBagSingleSlot(mob, slot);
                    restoreToOriginalArmorSingleSlot(mob, slot);
                }
                if (isFirstTick) {
                    mob.getPersistentData().m_128473_(ModUtils.KeyWraps("needs_first_armor_apply"));
                }
                mob.getPersistentData().m_128356_(activeDayKey, -1L);
            }
            // The first flag is cleared even for mobs never handled, so they stop forcing an
            // immediate evaluation.
            if (isFirstTick) {
                mob.getPersistentData().m_128473_(ModUtils.KeyWraps("needs_first_armor_apply"));
            }
        }
    }

    /**
     * Serializes the slot's item into its bag key and empties the slot; unpackArmorFromBag later
     * puts it back before any roll.
     */
    private static void stripAndPackSingleSlot(Mob mob, EquipmentSlot slot) {
        String bagKey = ModUtils.KeyWraps("catastrophe_armor_bag_" + slot.m_20751_());
        ItemStack currentArmor = mob.m_6844_(slot);

        if (!currentArmor.m_41619_()) {
            CompoundTag armorTag = new CompoundTag();
            currentArmor.m_41739_(armorTag);
            mob.getPersistentData().m_128365_(bagKey, armorTag);
            mob.m_8061_(slot, ItemStack.f_41583_);
        }
    }

    private static void clearCatastropheBagSingleSlot(Mob mob, EquipmentSlot slot) {
        String bagKey = ModUtils.KeyWraps("catastrophe_armor_bag_" + slot.m_20751_());
        mob.getPersistentData().m_128473_(bagKey);
    }

    /**
     * Returns true only when a non-empty stack came out of the bag; an empty or unreadable bag
     * entry stays in place and the slot is rolled normally.
     */
    private static boolean unpackArmorFromBag(Mob mob, EquipmentSlot slot) {
        String bagKey = ModUtils.KeyWraps("catastrophe_armor_bag_" + slot.m_20751_());
        if (mob.getPersistentData().m_128441_(bagKey)) {
            CompoundTag armorTag = mob.getPersistentData().m_128469_(bagKey);
            ItemStack savedArmor = ItemStack.m_41712_(armorTag);

            if (!savedArmor.m_41619_()) {
                mob.m_8061_(slot, savedArmor);
                mob.getPersistentData().m_128473_(bagKey);
                return true;
            }
        }
        return false;
    }

    /**
     * An empty tag is stored for an empty slot, and restoreToOriginalArmorSingleSlot turns that
     * tag back into ItemStack.f_41583_.
     */
    private static void backupOriginalArmor(Mob mob, EquipmentSlot slot, boolean isFirstTick) {
        String origKey = ModUtils.KeyWraps("original_native_armor_" + slot.m_20751_());
        if (mob.getPersistentData().m_128441_(origKey)) return;

        if (isFirstTick) {
            ItemStack nativeArmor = mob.m_6844_(slot);
            CompoundTag tag = new CompoundTag();
            if (!nativeArmor.m_41619_()) {
                nativeArmor.m_41739_(tag);
            }
            mob.getPersistentData().m_128365_(origKey, tag);
        }
    }

    private static void restoreToOriginalArmorSingleSlot(Mob mob, EquipmentSlot slot) {
        String origKey = ModUtils.KeyWraps("original_native_armor_" + slot.m_20751_());
        // The backup key is removed after restoring, so the next rolled piece backs up whatever
        // the slot holds at that time.
        if (mob.getPersistentData().m_128441_(origKey)) {
            CompoundTag tag = mob.getPersistentData().m_128469_(origKey);
            ItemStack originalStack = tag.m_128456_() ? ItemStack.f_41583_ : ItemStack.m_41712_(tag);
            mob.m_8061_(slot, originalStack);
            mob.getPersistentData().m_128473_(origKey);
        }
    }

    private static void applyRandomEnchantments(ItemStack stack, ArrmorBuild.Enchante[] enchantes, RandomSource random) {
        if (enchantes == null || enchantes.length == 0) return;

        // The copy is shuffled with a java.util.Random seeded from a value drawn from random, so
        // each call can try the entries in a different order.
        List<ArrmorBuild.Enchante> pool = new ArrayList<>(Arrays.asList(enchantes));
        Collections.shuffle(pool, new Random(random.m_188505_()));

        for (ArrmorBuild.Enchante enchConfig : pool) {
            // Unlike ArmorFactory, a draw equal to chance still passes.
            if (random.m_188500_() > enchConfig.chance) continue;

            Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(enchConfig.id));
            if (enchantment == null) continue;

            int minLvl = enchConfig.level.level;
            int maxLvl = enchConfig.level.maxLevel;

            minLvl = Mth.m_14045_(minLvl, enchantment.m_44702_(), enchantment.m_6586_());
            maxLvl = Mth.m_14045_(maxLvl, minLvl, enchantment.m_6586_());

            // For min 2 and max 4 the draw covers three values offset by 2, giving 2, 3 or 4.
            int finalLevel = (minLvl >= maxLvl) ? minLvl : (random.m_188503_(maxLvl - minLvl + 1) + minLvl);

            // The check runs against enchantments already on the stack, including ones added
            // earlier in this loop, so the shuffled order can change which entries land.
            if (EnchantmentHelper.m_44859_(EnchantmentHelper.m_44831_(stack).keySet(), enchantment)) {
                stack.m_41663_(enchantment, finalLevel);
            }
        }
    }

}
