// Stand-in for the TACZ mod's IAmmo (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** An item that is gun ammunition. */
public interface IAmmo {
    ResourceLocation getAmmoId(ItemStack stack);
}
