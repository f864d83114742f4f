// Stand-in for Minecraft's Container (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Numbered item slots. */
public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    /** Takes up to count items out of the slot and hands them back. */
    ItemStack m_7407_(int slot, int count);

    void m_6596_();
}
