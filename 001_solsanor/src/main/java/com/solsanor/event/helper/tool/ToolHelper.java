/*
 * Rolls config-listed tools into a zombie's virtual inventory and keeps them in step with the
 * effective day and the config content. poolForDay filters ConfigData.toolConfigData down to the
 * entries valid for one day and caches that list in static fields, keyed by the day and by the
 * config instance. refreshConfigCache also hashes that instance into lastEquipHash.
 * grantConfigTools rolls each pooled entry once, builds stacks through createTool, applyNbt and
 * applyEnchantments, and marks them with GRANTED_KEY. tickUpdateTool is throttled by a counter in
 * the zombie's persistent data; it compares the day and hash stored on the zombie with the current
 * ones, and on a mismatch it recycles the marked stacks before granting again. The cache is
 * static, so every caller shares it.
 */
package com.solsanor.event.helper.tool;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.client.config.data.ToolBuild;
import com.solsanor.config.ConfigData;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.solsanor.utils.ModUtils;
import com.google.gson.Gson;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Config-driven tool production for zombies. Every tool in the pool has its
 * own drop probability and day range and can carry a chance-based
 * enchantment list.
 */
public class ToolHelper {
    /** Per-item marker (wrapped via {@link ModUtils#KeyWraps}) for stacks granted by the tool config. */
    public static final String GRANTED_KEY = "tool_config_granted";

    /**
     * Config instance the cache was built from. refreshConfigCache compares it by reference, so
     * edits made in place to the same object reset neither the cache nor the hash; only a new
     * instance does.
     */
    private static ToolBuild lastConfig = null;
    // content hash of the current tool config; stored on each zombie so a
    // changed config triggers a re-roll
    private static String lastEquipHash = "";

    /**
     * Day the cached pool was built for. It is boxed so that null can mean no pool yet, and
     * poolForDay checks that before comparing.
     */
    private static Long cachedDay;
    private static List<ToolBuild.Tool> cachedPool;

    /**
     * Number of counter increments before tickUpdateTool does its work. The counter starts at 0,
     * so the full check runs on every 101st call, and the counter then returns to 0.
     */
    private static final int EQUIP_REFRESH_TICKS = 100;

    /** Reset the per-day cache on config reload. */
    public static void clearCache() {
        // Clearing lastConfig makes the next refreshConfigCache see a mismatch once a config is
        // loaded, and that call also recomputes lastEquipHash; the hash itself is left as is here.
        lastConfig = null;
        cachedDay = null;
        cachedPool = null;
    }

    /**
     * poolForDay and tickUpdateTool call this first, so the cache and lastEquipHash match the
     * current ConfigData.toolConfigData instance before either reads them.
     */
    private static void refreshConfigCache() {
        if (lastConfig == ConfigData.toolConfigData) return;
        lastConfig = ConfigData.toolConfigData;
        // force re-sample on next access when the config instance changes
        cachedDay = null;
        cachedPool = null;
        // The hash is a name-based UUID of the Gson JSON of the whole config. Any field change in
        // a newly loaded config gives a different string, so the hash stored on each zombie stops
        // matching and a re-roll follows.
        lastEquipHash = UUID.nameUUIDFromBytes(
                new Gson().toJson(lastConfig).getBytes(StandardCharsets.UTF_8))
            .toString();
    }

    private static List<ToolBuild.Tool> poolForDay(long day) {
        refreshConfigCache();
        // This is a cache hit only for the same day. The null checks come first because cachedDay
        // is a Long, and comparing it with the long day unboxes it.
        if (cachedPool != null && cachedDay != null && cachedDay == day) return cachedPool;
        List<ToolBuild.Tool> out = new ArrayList<>();
        if (ConfigData.toolConfigData != null) {
            for (ToolBuild.Tool t : ConfigData.toolConfigData.Tool.values()) {
                // Entries whose chance is null-entry, NaN, infinite, zero or negative could never
                // be granted, so they are dropped here instead of being rolled later.
                if (t == null || !Double.isFinite(t.chance) || t.chance <= 0) continue;
                ResourceLocation id = ResourceLocation.m_135820_(t.id == null ? "" : t.id);
                if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) continue;
                // Both bounds are inclusive: with day 3 and end_day 5, days 3, 4 and 5 keep the
                // tool and day 6 drops it.
                if (day < t.day || day > t.end_day) continue;
                out.add(t);
            }
        }
        // An empty result is cached as well, so a day with no eligible tools is not scanned again
        // until the day or the config instance changes.
        cachedDay = day;
        cachedPool = out;
        return out;
    }

    /**
     * Calling this may rebuild the pool cache for the current effective day as a side effect.
     */
    public static boolean configActive() {
        return ConfigData.toolConfigData != null
                && ConfigData.isModeEnable("tool_enable")
                && !poolForDay(ConfigData.effectiveDay()).isEmpty();
    }

    public static boolean grantConfigTools(Zombie zombie,
                                           ZombieVirtualInventory inv, RandomSource rng) {
        // Returns false without rolling whenever the level's m_5776_ check is true; tickUpdateTool
        // applies the same guard.
        if (zombie.m_9236_().m_5776_()) return false;
        if (!ConfigData.isModeEnable("tool_enable")) return false;
        List<ToolBuild.Tool> pool = poolForDay(ConfigData.effectiveDay());
        if (pool.isEmpty()) return false;
        boolean granted = false;
        // Each pooled tool is rolled on its own, so one call can add none, one or several tools.
        // The result is true if at least one stack was added.
        for (ToolBuild.Tool t : pool) {
            if (rng.m_188501_() >= t.chance) continue;
            ItemStack stack = createTool(t, rng);
            if (stack.m_41619_()) continue;
            // The marker has to be set before the stack goes into the inventory, because
            // recycleGrantedTools finds config stacks only by this boolean and leaves every other
            // item alone.
            stack.m_41784_().m_128379_(ModUtils.KeyWraps(GRANTED_KEY), true);
            inv.addItem(stack);
            granted = true;
        }
        return granted;
    }

    /** Periodic staleness watchdog: every 100 ticks, re-rolls config-granted
     * tools when the effective day or the config content changed, and
     * recycles them when the tool feature is switched off. */
    public static void tickUpdateTool(LivingEntity entity) {
        if (!(entity instanceof Zombie zombie)) return;
        if (!zombie.m_6084_() || zombie.m_9236_().m_5776_()) return;
        // throttle counter kept in the zombie's persistent data
        var tag = zombie.getPersistentData();
        String timerKey = ModUtils.KeyWraps("tool_tick_timer");
        int timer = tag.m_128451_(timerKey);
        // The counter is stored per zombie, so each zombie runs its check on its own schedule
        // rather than all at once.
        if (timer < EQUIP_REFRESH_TICKS) {
            tag.m_128405_(timerKey, timer + 1);
            return;
        }
        tag.m_128405_(timerKey, 0);
        refreshConfigCache();
        long currentDay = ConfigData.effectiveDay();
        String keyDay = ModUtils.KeyWraps("active_tool_day_lock");
        // A value of -1 marks a zombie with no recorded grant day: either it was never checked, or
        // its tools were recycled after the feature was turned off.
        long lastDay = zombie.getPersistentData().m_128441_(keyDay)
                ? zombie.getPersistentData().m_128454_(keyDay) : -1L;
        String keyHash = ModUtils.KeyWraps("active_tool_config");
        // When the feature is off, the marked tools are removed once and the day is reset to -1,
        // so later checks do nothing until the feature is turned back on; the stored hash is kept.
        if (!ConfigData.isModeEnable("tool_enable")) {
            if (lastDay != -1L) {
                recycleGrantedTools(zombie);
                zombie.getPersistentData().m_128356_(keyDay, -1L);
            }
            return;
        }
        String lastHash = zombie.getPersistentData().m_128461_(keyHash);
        boolean configHashChanged = !lastEquipHash.equals(lastHash);
        // Either a new effective day or a config hash that differs from the one stored on this
        // zombie leads to removing the old marked tools and rolling again.
        if (lastDay != currentDay || configHashChanged) {
            recycleGrantedTools(zombie);
            // A re-roll happens only when the zombie already has a virtual inventory. The day and
            // hash below are stored either way, so a zombie without an inventory is not retried
            // until the next change.
            if (ZombieVirtualInventory.hasInventory(zombie)) {
                grantConfigTools(zombie,
                        ZombieVirtualInventory.getOrCreate(zombie), zombie.m_217043_());
            }
            zombie.getPersistentData().m_128356_(keyDay, currentDay);
            zombie.getPersistentData().m_128359_(keyHash, lastEquipHash);
        }
    }

    /**
     * Removes every GRANTED_KEY-marked stack from the virtual inventory by its full count, then
     * clears either hand that holds a marked stack. Other equipment slots and unmarked items are
     * not touched.
     */
    private static void recycleGrantedTools(Zombie zombie) {
        ZombieVirtualInventory inv = ZombieVirtualInventory.hasInventory(zombie)
                ? ZombieVirtualInventory.getOrCreate(zombie) : null;
        if (inv != null) {
            for (ItemStack existing : inv.getAllItems()) {
                if (!existing.m_41619_() && existing.m_41783_() != null
                        && existing.m_41783_().m_128471_(ModUtils.KeyWraps(GRANTED_KEY))) {
                    inv.removeItemExact(existing, existing.m_41613_());
                }
            }
        }
        for (var slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            ItemStack eq = zombie.m_6844_(slot);
            if (!eq.m_41619_() && eq.m_41783_() != null
                    && eq.m_41783_().m_128471_(ModUtils.KeyWraps(GRANTED_KEY))) {
                zombie.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Returns the empty-stack constant for a null or unregistered id, which grantConfigTools
     * treats as a skipped roll.
     */
    public static ItemStack createTool(ToolBuild.Tool t, RandomSource rng) {
        ResourceLocation id = ResourceLocation.m_135820_(t.id == null ? "" : t.id);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        ItemStack stack = new ItemStack(item);
        // The NBT from the config is merged first, and the enchantments are then added on top of
        // the resulting stack.
        applyNbt(stack, t.tag);
        if (t.enchanted && t.enchantes != null) {
            applyEnchantments(stack, Arrays.asList(t.enchantes), rng);
        }
        return stack;
    }

    private static void applyEnchantments(ItemStack stack,
                                          List<ArrmorBuild.Enchante> enchantements,
                                          RandomSource rng) {
        if (enchantements == null) return;

        for (ArrmorBuild.Enchante ench : enchantements) {
            if (ench == null || ench.level == null) continue;
            if (!Double.isFinite(ench.chance)) continue;
            // Each enchantment entry gets its own draw against its own chance, so several
            // enchantments, or none, may be applied.
            if (rng.m_188500_() >= ench.chance) continue;
            Enchantment e = ModUtils.getEnchantment(ench.id);
            if (e == null) continue;
            // The configured level and maxLevel go through Mth.m_14045_ with the enchantment's own
            // level bounds, and max also takes min as its lower argument. When both end up equal,
            // no random draw is used; otherwise m_216339_ gets max + 1 as its upper argument.
            int min = Mth.m_14045_(ench.level.level, e.m_44702_(), e.m_6586_());
            int max = Mth.m_14045_(ench.level.maxLevel, min, e.m_6586_());
            int level = (min == max) ? min : rng.m_216339_(min, max + 1);
            stack.m_41663_(e, level);
        }
    }

    private static void applyNbt(ItemStack stack, String nbtStr) {
        if (nbtStr == null || nbtStr.isEmpty()) return;
        try {
            // On a parse failure the raw string is logged and the stack is still returned, just
            // without the extra tag.
            CompoundTag tag = TagParser.m_129359_(nbtStr);
            stack.m_41784_().m_128391_(tag);
        } catch (CommandSyntaxException e) {
            ModUtils.error("Invalid NBT in Tool Config: " + nbtStr);
        }
    }
}
