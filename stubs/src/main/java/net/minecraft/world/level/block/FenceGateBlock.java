// Stand-in for Minecraft's FenceGateBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class FenceGateBlock extends Block {
    /**
     * Only the open property here, while Minecraft's gate also has facing, powered and in_wall.
     */
    public static final BooleanProperty f_53341_ = new BooleanProperty("open");

    public FenceGateBlock(Block.Settings settings) {
        super(settings, f_53341_);
    }
}
