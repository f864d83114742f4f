/*
 * Builds and prepares TACZ guns for zombies. addRandomZombieGun picks a weighted configured gun
 * and resolves its fire mode. It then stores an empty gun plus a stack of matching ammo in the
 * zombie's virtual inventory and puts the gun in its main hand. initializePassengerGun adjusts an
 * existing gun stack once, fixing an unsupported fire mode and seeding reserve ammo, then tags the
 * stack so repeat calls do nothing. Both paths mark gun stacks with the tacz_zombie_item tag, and
 * the getGunItem overloads build standalone gun stacks.
 */
package com.solsanor.compat.tacz;

import com.solsanor.client.config.data.CommonBuild;
import com.solsanor.event.helper.SimpleWeightListHelper;
import com.solsanor.level.inventory.ZombieVirtualInventory;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.builder.AmmoItemBuilder;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.SimpleWeightedRandomList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class TaczEquipmentApi {
    public static boolean isGunItem(ItemStack stack) {
        return stack.m_41720_() instanceof IGun;
    }

    public static void initializePassengerGun(Zombie zombie, ItemStack stack, int reserve) {
        IGun gun = IGun.getIGunOrNull(stack);
        // Each gun stack is seeded with reserve ammo only once
        if (gun == null || stack.m_41784_().m_128471_("solsanor:passenger_ammo_seeded")) return;
        ResourceLocation id = gun.getGunId(stack);
        Optional<CommonGunIndex> index = TimelessAPI.getCommonGunIndex(id);
        // An unknown gun id returns before the seeded flag is written, so a later call can try
        // again.
        if (index.isEmpty()) return;
        List<FireMode> modes = index.get().getGunData().getFireModeSet();
        // If the current mode is not in the gun's supported set, the first non-null mode other
        // than UNKNOWN is chosen; if none qualifies, the mode is left as it is.
        if (modes != null && !modes.contains(gun.getFireMode(stack))) {
            for (FireMode mode : modes) if (mode != null && mode != FireMode.UNKNOWN) {
                gun.setFireMode(stack, mode);
                break;
            }
        }
        ResourceLocation ammoId = index.get().getGunData().getAmmoId();
        if (ammoId != null && reserve > 0) {
            ItemStack ammo = AmmoItemBuilder.create().setId(ammoId).setCount(1).build();
            // The reserve is capped at 65536 before being passed to m_41764_, so a reserve of
            // 100000 gives 65536.
            ammo.m_41764_(Math.min(65536, reserve));
            ZombieVirtualInventory inventory = ZombieVirtualInventory.getOrCreate(zombie);
            inventory.addItem(ammo);
            inventory.saveToNBT();
        }
        // The flag is set even when no ammo was added (a reserve of 0 or no ammo id), so such a
        // gun is never seeded by a later call.
        stack.m_41784_().m_128379_("solsanor:passenger_ammo_seeded", true);
        stack.m_41784_().m_128379_("tacz_zombie_item", true);
    }

    public static void addRandomZombieGun(Zombie zombie, ZombieVirtualInventory inventory, RandomSource random) {
        SimpleWeightedRandomList<CommonBuild.TaczData> pool = SimpleWeightListHelper.getTaczItems();
        // An empty weighted pool yields an empty Optional, and then nothing is added.
        Optional<CommonBuild.TaczData> selected = pool.m_216820_(random);
        if (selected.isEmpty()) return;
        CommonBuild.TaczData config = selected.get();
        // Every configured gun is built on the generic tacz:modern_kinetic_gun item, with the
        // configured id written onto the stack; if either TACZ item is missing from the registry,
        // nothing is added.
        Item ammoItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "modern_kinetic_ammo"));
        Item gunItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("tacz", "modern_kinetic_gun"));
        if (gunItem == null || ammoItem == null) return;
        ResourceLocation gunId = new ResourceLocation(config.id);
        ItemStack stack = new ItemStack(gunItem);
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return;
        gun.setGunId(stack, gunId);
        gun.setFireMode(stack, resolveFireMode(gunId, config.FireMode));
        // The gun starts with an empty magazine and no chambered round, so it must be reloaded
        // from the inventory ammo added below.
        gun.setCurrentAmmoCount(stack, 0);
        gun.setBulletInBarrel(stack, false);
        // If the gun id has no index entry, no ammo is added, but the gun is still given.
        ResourceLocation ammoId = TimelessAPI.getCommonGunIndex(gunId).map(index -> index.getGunData().getAmmoId()).orElse(null);
        if (ammoId != null) {
            ItemStack ammunition = AmmoItemBuilder.create().setCount(1).setId(ammoId).build();
            ammunition.m_41784_().m_128359_("AmmoId", ammoId.toString());
            // 256 is passed to m_41764_ regardless of the config entry.
            ammunition.m_41764_(256);
            inventory.addItem(ammunition);
        }
        stack.m_41784_().m_128379_("tacz_zombie_item", true);
        inventory.addItem(stack);
        // The same stack object is both stored in the virtual inventory and passed to m_21008_ for
        // the main hand.
        zombie.m_21008_(InteractionHand.MAIN_HAND, stack);
    }

    /**
     * The configured name must match a FireMode constant exactly, because valueOf is
     * case-sensitive. A bad name, null or UNKNOWN falls back to the gun's first supported mode
     * other than UNKNOWN. If that set holds nothing else, the result is UNKNOWN, and it is AUTO
     * when the gun has no index or an empty mode set.
     */
    private static FireMode resolveFireMode(ResourceLocation gunId, String configured) {
        if (configured != null) {
            try {
                FireMode parsed = FireMode.valueOf(configured);
                if (parsed != FireMode.UNKNOWN) return parsed;
            } catch (IllegalArgumentException ignored) {
            }
        }
        return TimelessAPI.getCommonGunIndex(gunId).map(index -> index.getGunData().getFireModeSet())
                .filter(modes -> modes != null && !modes.isEmpty())
                .map(modes -> {
                    for (FireMode mode : modes) {
                        if (mode != FireMode.UNKNOWN) return mode;
                    }
                    return FireMode.UNKNOWN;
                })
                .orElse(FireMode.AUTO);
    }
    /**
     * Builds a gun in the tacz namespace, so a key of "rifle" becomes tacz:rifle.
     */
    public static ItemStack getGunItem(String key, FireMode mode, int ammoCount, boolean ammoInBarrel) {
        return GunItemBuilder.create().setId(new ResourceLocation("tacz", key)).setFireMode(mode).setAmmoCount(ammoCount).setAmmoInBarrel(ammoInBarrel).build();
    }
    /**
     * Takes a full id instead and also sets the heat data flag.
     */
    public static ItemStack getGunItem(ResourceLocation key,FireMode mode, int ammoCount,boolean heatData,boolean ammoInBarrel) {
        return GunItemBuilder.create().setId(key).setFireMode(mode).setAmmoCount(ammoCount).setHeatData(heatData).setAmmoInBarrel(ammoInBarrel).build();
    }

    private TaczEquipmentApi() {
    }
}
