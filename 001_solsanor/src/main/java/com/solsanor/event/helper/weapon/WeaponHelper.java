/*
 * Rolls config-listed weapons into a zombie's virtual inventory and re-rolls them when the
 * effective day or the config content changes. Static fields cache the filtered pool for one day
 * and a name-based UUID hash of the config instance; refreshConfigCache resets both when
 * ConfigData.weaponConfigData is replaced. grantConfigWeapons rolls each pooled entry, builds
 * stacks through createWeapon, tags them with GRANTED_KEY, and for two item kinds adds an extra
 * stack. tickUpdateWeapon runs on a counter in the zombie's persistent data and compares the
 * stored day and hash with the current ones. On a mismatch it calls recycleGrantedWeapons and then
 * grants again; when the feature is off, it recycles once.
 */
package com.solsanor.event.helper.weapon;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.client.config.data.WeaponBuild;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Config-driven weapon production for zombies. Every weapon in the pool has
 * its own drop probability and day range and can carry a chance-based
 * enchantment list.
 *
 * <p>The pre-filtered (id, day-range, chance &gt; 0, registered) pool is
 * cached by effective day and rebuilt when the config instance changes.</p>
 */
public class WeaponHelper {
    /** Per-item marker (wrapped via {@link ModUtils#KeyWraps}) for stacks
     *  granted by the weapon config. Written into each spawned stack's NBT
     *  by this script. */
    public static final String GRANTED_KEY = "weapon_config_granted";

    /**
     * The instance the cache belongs to, compared by reference, so in-place edits to the same
     * config object do not reset anything.
     */
    private static WeaponBuild lastConfig = null;
    // content hash of the current weapon config; stored on each zombie so a
    // changed config triggers a re-roll
    private static String lastEquipHash = "";

    /** Reset the per-day cache on config reload. */
    public static void clearCache() {
        lastConfig = null;
        // Only lastConfig, cachedDay and cachedPool are reset; lastEquipHash is recomputed once
        // refreshConfigCache next sees a different instance.
        cachedDay = null;
        cachedPool = null;
    }

    /**
     * Boxed day key: null means no pool has been built since the last reset.
     */
    private static Long cachedDay;
    private static List<WeaponBuild.Weapon> cachedPool;

    private static void refreshConfigCache() {
        if (lastConfig == ConfigData.weaponConfigData) return;
        lastConfig = ConfigData.weaponConfigData;
        // force re-sample on next access when the config instance changes
        cachedDay = null;
        cachedPool = null;
        // content hash — any edit to ids, NBT, enchants, day ranges, or
        // chances forces the next check to resample even when the
        // effective day hasn't changed.
        lastEquipHash = (lastConfig == null) ? "" : UUID.nameUUIDFromBytes(
                new Gson().toJson(lastConfig).getBytes(StandardCharsets.UTF_8))
            .toString();
    }

    private static List<WeaponBuild.Weapon> poolForDay(long day) {
        refreshConfigCache();
        // The null checks guard the unboxing of cachedDay when it is compared with the primitive
        // day.
        if (cachedPool != null && cachedDay != null && cachedDay == day) return cachedPool;
        List<WeaponBuild.Weapon> out = new ArrayList<>();
        if (ConfigData.weaponConfigData != null) {
            for (WeaponBuild.Weapon w : ConfigData.weaponConfigData.Weapon.values()) {
                // Entries that could never win a roll are filtered out once, here, instead of on
                // every grant.
                if (w == null || !Double.isFinite(w.chance) || w.chance <= 0) continue;
                ResourceLocation id = ResourceLocation.m_135820_(w.id == null ? "" : w.id);
                if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) continue;
                // Inclusive range: day 10 with day 10 and end_day 12 keeps the weapon, and day 13
                // drops it.
                if (day < w.day || day > w.end_day) continue;
                out.add(w);
            }
        }
        // An empty list is cached too, so days without eligible weapons do not rescan the config.
        cachedDay = day;
        cachedPool = out;
        return out;
    }

    /**
     * Requiring a non-null config means that removing the weapon config counts as disabled, so
     * tickUpdateWeapon recycles the granted weapons.
     */
    private static boolean weaponEnabled() {
        return ConfigData.weaponConfigData != null
                && ConfigData.isModeEnable("weapon_enable");
    }

    public static boolean grantConfigWeapons(Zombie zombie,
                                             ZombieVirtualInventory inv, RandomSource rng) {
        // No roll happens while the level's m_5776_ check is true, the same guard tickUpdateWeapon
        // uses.
        if (zombie.m_9236_().m_5776_()) return false;
        if (!weaponEnabled()) return false;
        List<WeaponBuild.Weapon> pool = poolForDay(ConfigData.effectiveDay());
        if (pool.isEmpty()) return false;
        boolean granted = false;
        // Entries are rolled independently, so one call may grant several weapons; it returns true
        // when at least one was added.
        for (WeaponBuild.Weapon w : pool) {
            if (rng.m_188501_() >= w.chance) continue;
            ItemStack stack = createWeapon(w, rng);
            if (stack.m_41619_()) continue;
            // recycleGrantedWeapons identifies config weapons by this marker alone, so it must be
            // on the stack before it enters the inventory.
            stack.m_41784_().m_128379_(ModUtils.KeyWraps(GRANTED_KEY), true);
            inv.addItem(stack);
            // Items.f_42411_ and Items.f_42717_ also bring an extra stack of Items.f_42412_ sized
            // 32 plus m_188503_(32). That stack carries no GRANTED_KEY, so recycling leaves it in
            // place.
            if (stack.m_41720_() == Items.f_42411_
                    || stack.m_41720_() == Items.f_42717_) {
                inv.addItem(new ItemStack(Items.f_42412_,
                        32 + rng.m_188503_(32)));
            }
            granted = true;
        }
        return granted;
    }

    /** Periodic staleness watchdog: every 100 ticks, re-rolls config-granted
     * weapons when the effective day or the config content changed, and
     * recycles them when the weapon feature is switched off. */
    private static final int EQUIP_REFRESH_TICKS = 100;
    public static void tickUpdateWeapon(LivingEntity entity) {
        if (!(entity instanceof Zombie zombie)) return;
        if (!zombie.m_6084_() || zombie.m_9236_().m_5776_()) return;
        // throttle counter kept in the zombie's persistent data
        var tag = zombie.getPersistentData();
        String timerKey = ModUtils.KeyWraps("weapon_tick_timer");
        int timer = tag.m_128451_(timerKey);
        // With the counter starting at 0, the calls that read 0 through 99 only increment it, so
        // the check itself runs on every 101st call.
        if (timer < EQUIP_REFRESH_TICKS) {
            tag.m_128405_(timerKey, timer + 1);
            return;
        }
        tag.m_128405_(timerKey, 0);
        refreshConfigCache();
        long currentDay = ConfigData.effectiveDay();
        String keyDay = ModUtils.KeyWraps("active_weapon_day_lock");
        // A value of -1 stands for no recorded grant, and it is also what the disabled branch
        // writes after recycling.
        long lastDay = zombie.getPersistentData().m_128441_(keyDay)
                ? zombie.getPersistentData().m_128454_(keyDay) : -1L;
        String keyHash = ModUtils.KeyWraps("active_weapon_config");
        // When disabled, recycling runs only if a day is recorded; writing -1 afterwards keeps
        // later checks from repeating it.
        if (!weaponEnabled()) {
            if (lastDay != -1L) {
                recycleGrantedWeapons(zombie);
                zombie.getPersistentData().m_128356_(keyDay, -1L);
            }
            return;
        }
        String lastHash = zombie.getPersistentData().m_128461_(keyHash);
        boolean configHashChanged = !lastEquipHash.equals(lastHash);
        // A changed effective day or a hash that differs from the one stored on the zombie
        // triggers removal of the marked weapons and a fresh roll.
        if (lastDay != currentDay || configHashChanged) {
            recycleGrantedWeapons(zombie);
            // The roll needs an existing inventory; the day and hash are saved regardless, so a
            // zombie without one waits for the next change.
            if (ZombieVirtualInventory.hasInventory(zombie)) {
                grantConfigWeapons(zombie,
                        ZombieVirtualInventory.getOrCreate(zombie), zombie.m_217043_());
            }
            zombie.getPersistentData().m_128356_(keyDay, currentDay);
            zombie.getPersistentData().m_128359_(keyHash, lastEquipHash);
        }
    }

    /**
     * Clears marked stacks from the virtual inventory at their full count, and clears either hand
     * holding a marked stack; unmarked items and the other slots stay.
     */
    private static void recycleGrantedWeapons(Zombie zombie) {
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
     * An id that is null or not in the item registry yields the empty-stack constant, which the
     * grant loop skips.
     */
    public static ItemStack createWeapon(WeaponBuild.Weapon w, RandomSource rng) {
        ResourceLocation id = ResourceLocation.m_135820_(w.id == null ? "" : w.id);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) return ItemStack.f_41583_;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        ItemStack stack = new ItemStack(item);
        // The parsed NBT is merged before the enchantments, so they are added to a stack that
        // already carries the config tag.
        applyNbt(stack, w.tag);
        if (w.enchanted && w.enchantes != null) {
            applyEnchantments(stack, Arrays.asList(w.enchantes), rng);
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
            // Each entry draws separately against its own chance, so the number of enchantments
            // applied varies from none to all of them.
            if (rng.m_188500_() >= ench.chance) continue;
            Enchantment e = ModUtils.getEnchantment(ench.id);
            if (e == null) continue;
            // The level and maxLevel pass through Mth.m_14045_ with the enchantment's two level
            // bounds, with min as the lower argument for max. Equal results skip the random draw,
            // and otherwise m_216339_ gets max + 1.
            int min = Mth.m_14045_(ench.level.level, e.m_44702_(), e.m_6586_());
            int max = Mth.m_14045_(ench.level.maxLevel, min, e.m_6586_());
            int level = (min == max) ? min : rng.m_216339_(min, max + 1);
            stack.m_41663_(e, level);
        }
    }

    private static void applyNbt(ItemStack stack, String nbtStr) {
        if (nbtStr == null || nbtStr.isEmpty()) return;
        try {
            // Invalid NBT is logged with the raw string, and the weapon is still granted without
            // the extra tag.
            CompoundTag tag = TagParser.m_129359_(nbtStr);
            stack.m_41784_().m_128391_(tag);
        } catch (CommandSyntaxException e) {
            ModUtils.error("Invalid NBT in Weapon Config: " + nbtStr);
        }
    }
}
