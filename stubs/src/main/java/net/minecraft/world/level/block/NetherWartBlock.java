// Stand-in for Minecraft's NetherWartBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

/**
 * Has no age property and does not grow here, unlike Minecraft's nether wart (age 0 to 3).
 */
public class NetherWartBlock extends BushBlock {

    public NetherWartBlock(Block.Settings settings) {
        super(settings);
    }
}
