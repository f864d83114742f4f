// Stand-in for the TACZ mod's AmmoItemBuilder (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item.builder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Collects what a ammo stack should be; building the stack needs the TACZ items themselves. */
public final class AmmoItemBuilder {
    private ResourceLocation id;
    private int count = 1;

    private AmmoItemBuilder() { }

    public static AmmoItemBuilder create() { return new AmmoItemBuilder(); }

    public AmmoItemBuilder setId(ResourceLocation id) { this.id = id; return this; }
    public AmmoItemBuilder setCount(int count) { this.count = count; return this; }

    public ItemStack build() {
        // Always throws, whereas TACZ returns an ammo stack with the set id and count.
        throw new UnsupportedOperationException("TACZ is not loaded: cannot build ammo " + id + " x" + count);
    }
}
