/*
 * Turns one armor config entry into an item stack. The id is looked up in the item registry, the
 * config's NBT string is merged into the new stack, and when the entry is marked enchanted its
 * enchantment list is rolled entry by entry. An id that cannot be parsed or is not registered
 * yields ItemStack.f_41583_, which ArmorHelper treats as nothing to equip.
 */
package com.solsanor.event.helper.armor;

import com.solsanor.client.config.data.ArrmorBuild;
import com.solsanor.utils.ModUtils;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

public class ArmorFactory {

    public static ItemStack createArmor(ArrmorBuild.Arrmor config, RandomSource random){
        // A null id is replaced by an empty string before parsing, and the null check covers a
        // null result from the parser.
        ResourceLocation id = ResourceLocation.m_135820_(config.id == null ? "" : config.id);
        if (id != null && ForgeRegistries.ITEMS.containsKey(id)) {
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
            applyNbt(stack, config.tag);
            if (config.enchanted && config.enchantes != null) {
                applyEnchantments(stack,Arrays.asList(config.enchantes), random);
            }
            return stack;
        }
        return ItemStack.f_41583_;
    }
    private static void applyEnchantments(ItemStack stack, List<ArrmorBuild.Enchante> enchantements, RandomSource random) {
        if (enchantements == null) return;
        for (ArrmorBuild.Enchante ench : enchantements) {
            // Entries with a null level or a NaN or infinite chance are skipped before any roll.
            if (ench == null || ench.level == null || !Double.isFinite(ench.chance)) continue;
            if (random.m_188500_() >= ench.chance) continue;
            Enchantment enchantment = ModUtils.getEnchantment(ench.id);
            if (enchantment == null) continue;
            // min is bounded by the enchantment's two level limits and max is bounded from below
            // by min, so max never ends up under min; with limits 1 to 3, level 0 and maxLevel 5
            // become 1 and 3.
            int min = Mth.m_14045_(ench.level.level, enchantment.m_44702_(), enchantment.m_6586_());
            int max = Mth.m_14045_(ench.level.maxLevel, min, enchantment.m_6586_());
            // When the bounds differ, the level is drawn with max + 1 as the upper argument.
            int level = min == max ? min : random.m_216339_(min, max + 1);
            stack.m_41663_(enchantment, level);
        }
    }

    private static void applyNbt(ItemStack stack, String nbtStr) {
        if (nbtStr == null || nbtStr.isEmpty()) return;
        try {
            CompoundTag tag = TagParser.m_129359_(nbtStr);
            stack.m_41784_().m_128391_(tag);
        } catch (CommandSyntaxException e) {
            ModUtils.error("Invalid NBT in Armor Config: " + nbtStr);
        }
    }
}
