/*
 * Chooses and equips a mining tool for a mob facing a block. isUsable filters candidates by
 * strictness, two block tags and a correct-tool check. select ranks usable DiggerItems by mining
 * speed plus an enchantment bonus and prefers the fastest copy of the item RevivalTotemHandler
 * names for the block and day. heldTool searches only the mob's m_21205_ and m_21206_ stacks.
 * bestAvailable adds the mob's virtual inventory and a temporary stack. equip puts the chosen
 * stack in place through the virtual inventory.
 */
package com.solsanor.level.goal;

import com.solsanor.config.ConfigData;
import com.solsanor.level.inventory.ZombieVirtualInventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;

public final class MiningToolHelper {
    private MiningToolHelper() {}

    public static boolean isUsable(ItemStack stack, BlockState state, boolean strictTool, boolean correctTool) {
        // Under strictTool only DiggerItems pass, and an empty stack fails here or in the else
        // branch.
        if (strictTool && !(stack.m_41720_() instanceof DiggerItem)) return false;
        if (!stack.m_41619_()) {
            // The first tag takes precedence, so a block in both tags needs a PickaxeItem, and one
            // only in the second tag needs an AxeItem.
            if (state.m_204336_(BlockTags.f_144282_) && !(stack.m_41720_() instanceof PickaxeItem)) return false;
            if (!state.m_204336_(BlockTags.f_144282_) && state.m_204336_(BlockTags.f_144280_)
                    && !(stack.m_41720_() instanceof AxeItem)) return false;
        } else if (strictTool) {
            return false;
        }
        // With correctTool set, blocks for which m_60834_ holds also need the stack's m_41735_ to
        // accept them; other blocks pass.
        return !correctTool || !state.m_60834_() || stack.m_41735_(state);
    }

    private static float speed(ItemStack stack, BlockState state) {
        float base = stack.m_41691_(state);
        int efficiency = EnchantmentHelper.m_44843_(Enchantments.f_44984_, stack);
        // The bonus applies only when the base speed is above 1 and the level is positive: base 6
        // at level 3 gives 6 + 9 + 1 = 16, while base 1 stays 1.
        return base > 1.0f && efficiency > 0 ? base + efficiency * efficiency + 1 : base;
    }

    public static ItemStack select(List<ItemStack> options, BlockState state, long day,
                                   boolean strictTool, boolean correctTool) {
        Item tier = RevivalTotemHandler.dayTierToolForBlock(state, day);
        ItemStack best = ItemStack.f_41583_;
        ItemStack tierBest = ItemStack.f_41583_;
        for (ItemStack stack : options) {
            // Non-DiggerItems are skipped even without strictTool; if nothing fits, the starting
            // f_41583_ stack is returned.
            if (stack.m_41619_() || !(stack.m_41720_() instanceof DiggerItem)
                    || !isUsable(stack, state, strictTool, correctTool)) continue;
            // A strict greater-than keeps the earliest of equally fast stacks, so the hand stacks
            // win ties in bestAvailable's order.
            if (best.m_41619_() || speed(stack, state) > speed(best, state)) best = stack;
            if (tier != null && stack.m_150930_(tier)
                    && (tierBest.m_41619_() || speed(stack, state) > speed(tierBest, state))) {
                tierBest = stack;
            }
        }
        // A tier match wins even when another usable tool is faster.
        return tierBest.m_41619_() ? best : tierBest;
    }

    public static ItemStack heldTool(Mob mob, BlockState state, boolean strictTool, boolean correctTool) {
        return select(List.of(mob.m_21205_(), mob.m_21206_()), state,
                ConfigData.effectiveDay(), strictTool, correctTool);
    }

    public static ItemStack bestAvailable(Mob mob, BlockState state, ItemStack temporary,
                                          boolean strictTool, boolean correctTool) {
        ArrayList<ItemStack> options = new ArrayList<>();
        options.add(mob.m_21205_());
        options.add(mob.m_21206_());
        ZombieVirtualInventory pocket = ZombieVirtualInventory.getOrCreate(mob);
        if (pocket != null) options.addAll(pocket.snapshot());
        if (!temporary.m_41619_()) options.add(temporary);
        return select(options, state, ConfigData.effectiveDay(), strictTool, correctTool);
    }

    public static boolean equip(Mob mob, ItemStack tool) {
        if (tool.m_41619_()) return false;
        // A stack already held in either hand, as judged by m_150942_, counts as equipped,
        // including the off-hand.
        if (ItemStack.m_150942_(mob.m_21205_(), tool) || ItemStack.m_150942_(mob.m_21206_(), tool)) return true;
        ZombieVirtualInventory pocket = ZombieVirtualInventory.getOrCreate(mob);
        // Otherwise the exact stack must be swapped into the main hand from the virtual inventory;
        // with no inventory the result is false.
        return pocket != null && pocket.swapToHandExact(InteractionHand.MAIN_HAND, tool);
    }
}
