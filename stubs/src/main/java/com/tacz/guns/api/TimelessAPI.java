// Stand-in for the TACZ mod's TimelessAPI (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.GunDisplayInstance;
import com.tacz.guns.resource.index.CommonGunIndex;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Looks up gun packs; with TACZ absent no gun pack is loaded, so nothing is found. */
public final class TimelessAPI {
    private TimelessAPI() { }

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) { return Optional.empty(); }

    public static Optional<GunDisplayInstance> getGunDisplay(ItemStack stack) { return Optional.empty(); }
}
