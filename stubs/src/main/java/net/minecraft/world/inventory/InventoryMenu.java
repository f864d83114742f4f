// Stand-in for Minecraft's InventoryMenu (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

public class InventoryMenu {
    /** The texture atlas that block and item sprites are stitched into. */
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");
}
