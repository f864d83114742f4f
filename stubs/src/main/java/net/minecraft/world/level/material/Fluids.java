// Stand-in for Minecraft's Fluids (host engine, not rebuilt): the fluid kinds the stand-in blocks hold.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

/** The callers test water against FluidTags.f_13131_ and lava against f_13132_, so those tags are bound here. */
public class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");

    static {
        WATER.bindTag(FluidTags.f_13131_);
        LAVA.bindTag(FluidTags.f_13132_);
    }
}
