// Stand-in for Minecraft's LeavesBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

/**
 * Has no distance, persistent or waterlogged property here, unlike Minecraft's leaves.
 */
public class LeavesBlock extends Block {

    public LeavesBlock(Block.Settings settings) {
        super(settings);
    }
}
