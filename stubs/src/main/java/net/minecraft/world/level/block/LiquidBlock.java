// Stand-in for Minecraft's LiquidBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

/**
 * Has no level property here, while Minecraft's liquid block has one from 0 to 15.
 */
public class LiquidBlock extends Block {

    public LiquidBlock(Block.Settings settings) {
        super(settings);
    }
}
