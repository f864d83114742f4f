// Stand-in for Minecraft's TrapDoorBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TrapDoorBlock extends Block {
    /**
     * Only the open property here, while Minecraft's trapdoor also has facing, half, powered and
     * waterlogged.
     */
    public static final BooleanProperty f_57514_ = new BooleanProperty("open");

    public TrapDoorBlock(Block.Settings settings) {
        super(settings, f_57514_);
    }
}
