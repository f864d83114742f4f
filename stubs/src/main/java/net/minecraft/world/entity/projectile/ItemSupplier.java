// Stand-in for Minecraft's ItemSupplier (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack m_7846_();
}
