// Stand-in for Minecraft's Ingredient (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** The items a recipe slot (or a repair) accepts. */
public class Ingredient implements Predicate<ItemStack> {
    private final List<ItemLike> items;

    private Ingredient(List<ItemLike> items) { this.items = items; }

    public static Ingredient m_43929_(ItemLike... items) { return new Ingredient(new ArrayList<>(List.of(items))); }

    @Override public boolean test(ItemStack stack) {
        if (stack == null) return false;
        // With no items this matches nothing, where Minecraft's empty ingredient matches empty
        // stacks.
        for (ItemLike like : items) if (stack.m_150930_(like.m_5456_())) return true;
        return false;
    }
}
