/*
 * Presents an entity's equipment handler and its virtual ammo inventory as one item handler, with
 * equipment slots first and ammo slots after them. Reads and extractions go by index to whichever
 * side owns the slot, and ammo indices are shifted down by the equipment slot count. Ammo slots
 * refuse insertion and report no valid items, so items leave them only by extraction. The virtual
 * inventory is looked up on each call and skipped while the entity's m_6084_ check fails.
 */
package com.solsanor.level.inventory;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.EmptyHandler;

import org.jetbrains.annotations.NotNull;

public class ZombieAmmoItemHandler implements IItemHandler {
    private final LivingEntity entity;
    private final IItemHandler equipment;
    private final int equipmentSlots;

    public ZombieAmmoItemHandler(LivingEntity entity) {
        // EmptyHandler reports zero slots, so every index here maps straight to an ammo slot.
        this(entity, EmptyHandler.INSTANCE);
    }

    public ZombieAmmoItemHandler(LivingEntity entity, IItemHandler equipment) {
        this.entity = entity;
        this.equipment = equipment;
        this.equipmentSlots = equipment.getSlots();
    }

    private ZombieVirtualInventory inv() {
        // A null result is turned into an empty stack by every caller, so a failed m_6084_ check
        // reads as empty ammo slots.
        return this.entity.m_6084_() ? ZombieVirtualInventory.getOrCreate(this.entity) : null;
    }

    @Override
    public int getSlots() {
        return this.equipmentSlots + ZombieVirtualInventory.SLOT_COUNT;
    }

    @Override
    @NotNull
    public ItemStack getStackInSlot(int slot) {
        if (slot < 0 || slot >= this.getSlots()) {
            return ItemStack.f_41583_;
        }
        if (slot < this.equipmentSlots) {
            return this.equipment.getStackInSlot(slot);
        }
        ZombieVirtualInventory inventory = this.inv();
        // With 4 equipment slots, slot 6 becomes ammo slot 2 after subtracting the equipment
        // count.
        return inventory == null ? ItemStack.f_41583_ : inventory.getAmmoStackView(slot - this.equipmentSlots);
    }

    @Override
    @NotNull
    public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
        // Returning the stack unchanged signals that nothing was inserted, which is how ammo slots
        // refuse input.
        if (slot < 0 || slot >= this.equipmentSlots) {
            return stack;
        }
        return this.equipment.insertItem(slot, stack, simulate);
    }

    @Override
    @NotNull
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        if (slot < 0 || slot >= this.getSlots() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        if (slot < this.equipmentSlots) {
            return this.equipment.extractItem(slot, amount, simulate);
        }
        ZombieVirtualInventory inventory = this.inv();
        return inventory == null ? ItemStack.f_41583_ : inventory.extractAmmoStack(slot - this.equipmentSlots, amount, simulate);
    }

    @Override
    public int getSlotLimit(int slot) {
        return slot < 0 || slot >= this.equipmentSlots ? ZombieVirtualInventory.MAX_STACK_SIZE : this.equipment.getSlotLimit(slot);
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        return slot >= 0 && slot < this.equipmentSlots && this.equipment.isItemValid(slot, stack);
    }
}
