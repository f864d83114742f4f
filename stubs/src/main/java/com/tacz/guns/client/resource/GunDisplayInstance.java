// Stand-in for the TACZ mod's GunDisplayInstance (optional mod, plain stand-in): only the members this project calls.
package com.tacz.guns.client.resource;

import net.minecraft.resources.ResourceLocation;

/** How a gun looks; here only its slot texture. */
public class GunDisplayInstance {
    private final ResourceLocation slotTexture;

    public GunDisplayInstance(ResourceLocation slotTexture) { this.slotTexture = slotTexture; }

    public ResourceLocation getSlotTexture() { return slotTexture; }
}
