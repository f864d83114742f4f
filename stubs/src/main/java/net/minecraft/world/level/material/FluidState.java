// Stand-in for Minecraft's FluidState (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY, 0, false);

    private final Fluid fluid;
    private final int amount;
    private final boolean source;

    /** amount runs 0..8; a source block holds 8. */
    public FluidState(Fluid fluid, int amount, boolean source) {
        this.fluid = fluid;
        this.amount = amount;
        this.source = source;
    }

    public boolean m_76178_() { return fluid == Fluids.EMPTY; }
    public boolean m_76170_() { return source; }
    public boolean m_205070_(TagKey<Fluid> tag) { return fluid.is(tag); }

    /** Height of the fluid surface inside its block, as a fraction of the block. */
    public float m_76155_(BlockGetter level, BlockPos pos) { return amount / 9.0F; }
}
