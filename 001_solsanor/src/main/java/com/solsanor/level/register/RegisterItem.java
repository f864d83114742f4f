/*
 * Registers copper armor, copper tools and a chainmail sword in the solsanor namespace, then
 * places them in two vanilla creative tabs when the tab-building event arrives. Each item is
 * created by its supplier only when the deferred register runs, so the RegistryObject fields are
 * read with get only after that. addToVanillaTabs positions entries relative to existing vanilla
 * stacks through two helpers. isVanillaTabItem checks membership against the same ten items it
 * places.
 */
package com.solsanor.level.register;

import com.solsanor.level.register.items.ChainmailToolMaterial;
import com.solsanor.level.register.items.CopperArmorMaterial;
import com.solsanor.level.register.items.CopperToolMaterial;

import java.util.List;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Content registry for copper armor and tools and the chainmail sword.
 */
public class RegisterItem {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "solsanor");

    /**
     * The four armor pieces share one material instance and differ only by their ArmorItem.Type
     * slot.
     */
    public static final RegistryObject<Item> COPPER_HELMET = ITEMS.register("copper_helmet",
            () -> new ArmorItem(CopperArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties()));

    public static final RegistryObject<Item> COPPER_CHESTPLATE = ITEMS.register("copper_chestplate",
            () -> new ArmorItem(CopperArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties()));

    public static final RegistryObject<Item> COPPER_LEGGINGS = ITEMS.register("copper_leggings",
            () -> new ArmorItem(CopperArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties()));

    public static final RegistryObject<Item> COPPER_BOOTS = ITEMS.register("copper_boots",
            () -> new ArmorItem(CopperArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties()));

    public static final RegistryObject<Item> COPPER_SWORD = ITEMS.register("copper_sword",
            () -> new SwordItem(CopperToolMaterial.INSTANCE, 3, -2.4F, new Item.Properties()));

    public static final RegistryObject<Item> COPPER_PICKAXE = ITEMS.register("copper_pickaxe",
            () -> new PickaxeItem(CopperToolMaterial.INSTANCE, 1, -2.8F, new Item.Properties()));

    public static final RegistryObject<Item> COPPER_AXE = ITEMS.register("copper_axe",
            () -> new AxeItem(CopperToolMaterial.INSTANCE, 7.0F, -3.2F, new Item.Properties()));

    public static final RegistryObject<Item> COPPER_SHOVEL = ITEMS.register("copper_shovel",
            () -> new ShovelItem(CopperToolMaterial.INSTANCE, 1.5F, -3.0F, new Item.Properties()));

    public static final RegistryObject<Item> COPPER_HOE = ITEMS.register("copper_hoe",
            () -> new HoeItem(CopperToolMaterial.INSTANCE, -1, -2.0F, new Item.Properties()));

    /**
     * Uses the same damage and speed arguments as the copper sword, so the two swords differ only
     * through their tool material.
     */
    public static final RegistryObject<Item> CHAINMAIL_SWORD = ITEMS.register("chainmail_sword",
            () -> new SwordItem(ChainmailToolMaterial.INSTANCE, 3, -2.4F, new Item.Properties()));

    /**
     * The order runs from head to feet, and the reverse loop in addToVanillaTabs relies on it to
     * keep that order in the tab.
     */
    private static final List<RegistryObject<Item>> ARMOR_SET = List.of(
            COPPER_HELMET, COPPER_CHESTPLATE, COPPER_LEGGINGS, COPPER_BOOTS);

    /**
     * Lists every item that addToVanillaTabs places, which is what isVanillaTabItem checks
     * against.
     */
    private static final List<RegistryObject<Item>> VANILLA_TAB_ITEMS = List.of(
            COPPER_HELMET, COPPER_CHESTPLATE, COPPER_LEGGINGS, COPPER_BOOTS,
            COPPER_SWORD, COPPER_PICKAXE, COPPER_AXE, COPPER_SHOVEL, COPPER_HOE,
            CHAINMAIL_SWORD);

    public static void addToVanillaTabs(BuildCreativeModeTabContentsEvent event) {
        // Each call handles at most one tab: the combat branch returns early, and any other tab
        // key leaves the event unchanged.
        if (event.getTabKey() == CreativeModeTabs.f_256797_) {
            // Insert the armor set in reverse so each piece lands before the previously inserted one
            ItemStack after = new ItemStack(Items.f_42464_);
            // With four pieces, the boots go before f_42464_, then the leggings before the boots,
            // the chestplate before the leggings and the helmet before the chestplate. This leaves
            // the set in helmet-to-boots order just ahead of the anchor.
            for (int i = ARMOR_SET.size() - 1; i >= 0; i--) {
                after = insertBefore(event, after, new ItemStack(ARMOR_SET.get(i).get()));
            }

            // The two swords use separate anchors: the copper sword goes right after f_42425_, and
            // the chainmail sword goes right before f_42383_.
            insertAfter(event, new ItemStack(Items.f_42425_), new ItemStack(COPPER_SWORD.get()));
            insertBefore(event, new ItemStack(Items.f_42383_), new ItemStack(CHAINMAIL_SWORD.get()));
            return;
        }

        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            // Each tool goes right after its own vanilla anchor, so these four insertions can run
            // in any order.
            insertAfter(event, new ItemStack(Items.f_42427_), new ItemStack(COPPER_PICKAXE.get()));
            insertAfter(event, new ItemStack(Items.f_42428_), new ItemStack(COPPER_AXE.get()));
            insertAfter(event, new ItemStack(Items.f_42426_), new ItemStack(COPPER_SHOVEL.get()));
            insertAfter(event, new ItemStack(Items.f_42429_), new ItemStack(COPPER_HOE.get()));
        }
    }

    /**
     * Returns the inserted stack so that it can serve as the next anchor. Only the loop's
     * insertBefore calls use the result that way.
     */
    private static ItemStack insertAfter(BuildCreativeModeTabContentsEvent event, ItemStack anchor, ItemStack newEntry) {
        // PARENT_AND_SEARCH_TABS makes the entry show both in this tab and in the search tab.
        event.getEntries().putAfter(anchor, newEntry, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        return newEntry;
    }

    private static ItemStack insertBefore(BuildCreativeModeTabContentsEvent event, ItemStack anchor, ItemStack newEntry) {
        event.getEntries().putBefore(anchor, newEntry, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        return newEntry;
    }

    /**
     * Scans the ten entries by identity and returns false for any other item. Each entry is
     * resolved with get, so this needs the items already registered.
     */
    public static boolean isVanillaTabItem(Item item) {
        for (RegistryObject<Item> entry : VANILLA_TAB_ITEMS) {
            if (entry.get() == item) {
                return true;
            }
        }
        return false;
    }
}
