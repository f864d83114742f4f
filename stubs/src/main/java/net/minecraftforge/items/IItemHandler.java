// Stand-in for Forge's IItemHandler (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

/** Slots of items; simulate asks what would happen without changing anything. */
public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    /** Returns what did not fit. */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

    ItemStack extractItem(int slot, int amount, boolean simulate);

    int getSlotLimit(int slot);

    boolean isItemValid(int slot, ItemStack stack);
}
