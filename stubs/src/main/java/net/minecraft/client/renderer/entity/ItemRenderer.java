// Stand-in for Minecraft's ItemRenderer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.ItemModelShaper;

public class ItemRenderer {
    private final ItemModelShaper itemModelShaper = new ItemModelShaper();

    public ItemModelShaper m_115103_() { return itemModelShaper; }
}
