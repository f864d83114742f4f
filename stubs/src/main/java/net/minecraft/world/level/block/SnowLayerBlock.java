// Stand-in for Minecraft's SnowLayerBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SnowLayerBlock extends Block {
    public static final IntegerProperty f_56581_ = new IntegerProperty("layers", 1, 8);

    public SnowLayerBlock(Block.Settings settings) {
        super(settings, f_56581_);
    }
}
