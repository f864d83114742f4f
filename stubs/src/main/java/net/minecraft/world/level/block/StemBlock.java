// Stand-in for Minecraft's StemBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

/**
 * Has no age property and does not grow here, unlike Minecraft's stem (age 0 to 7).
 */
public class StemBlock extends BushBlock {

    public StemBlock(Block.Settings settings) {
        super(settings);
    }
}
