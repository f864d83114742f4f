// Stand-in for Minecraft's ClipContext (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    public Vec3 from() { return from; }
    public Vec3 to() { return to; }

    /**
     * Whether the ray stops at this block: COLLIDER and VISUAL both stop at blocks with a collision shape, OUTLINE at
     * every block but air and liquids.
     */
    public boolean stopsAt(BlockState state, BlockGetter level, BlockPos pos) {
        // Minecraft tests the outline shape, so waterlogged blocks stop the ray there.
        if (block == Block.OUTLINE) return !state.m_60795_() && state.m_60819_().m_76178_();
        // VISUAL reads the collision shape here, not Minecraft's visual shape.
        return !state.m_60812_(level, pos).m_83281_();
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL
    }

    /** Fluids never stop the ray with NONE, the only mode the callers use. */
    public enum Fluid {
        NONE
    }
}
