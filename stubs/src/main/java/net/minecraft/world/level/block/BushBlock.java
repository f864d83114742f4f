// Stand-in for Minecraft's BushBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

/**
 * Adds nothing here, while Minecraft's BushBlock survives only on dirt-tagged blocks or farmland.
 */
public class BushBlock extends Block {
    public BushBlock(Block.Settings settings, net.minecraft.world.level.block.state.properties.Property<?>... properties) {
        super(settings, properties);
    }
}
