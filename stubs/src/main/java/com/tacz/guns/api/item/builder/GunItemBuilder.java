// Stand-in for the TACZ mod's GunItemBuilder (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api.item.builder;

import com.tacz.guns.api.item.gun.FireMode;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Collects what a gun stack should be; building the stack needs the TACZ items themselves. */
public final class GunItemBuilder {
    private ResourceLocation id;

    private FireMode fireMode = FireMode.UNKNOWN;
    private int ammoCount;
    private boolean ammoInBarrel;
    private boolean heatData;

    public GunItemBuilder setFireMode(FireMode fireMode) { this.fireMode = fireMode; return this; }
    public GunItemBuilder setAmmoCount(int ammoCount) { this.ammoCount = ammoCount; return this; }
    public GunItemBuilder setAmmoInBarrel(boolean ammoInBarrel) { this.ammoInBarrel = ammoInBarrel; return this; }
    public GunItemBuilder setHeatData(boolean heatData) { this.heatData = heatData; return this; }

    private GunItemBuilder() { }

    public static GunItemBuilder create() { return new GunItemBuilder(); }

    public GunItemBuilder setId(ResourceLocation id) { this.id = id; return this; }

    public ItemStack build() {
        // Always throws, whereas TACZ returns a gun stack built from the settings above.
        throw new UnsupportedOperationException("TACZ is not loaded: cannot build gun " + id);
    }
}
