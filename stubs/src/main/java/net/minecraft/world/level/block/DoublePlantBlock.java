// Stand-in for Minecraft's DoublePlantBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

/**
 * Has no half property here, unlike Minecraft's two-block-tall plant.
 */
public class DoublePlantBlock extends BushBlock {

    public DoublePlantBlock(Block.Settings settings) {
        super(settings);
    }
}
