// Stand-in for Minecraft's DoorBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class DoorBlock extends Block {
    /**
     * Only the open property here, while Minecraft's door also has facing, half, hinge and
     * powered.
     */
    public static final BooleanProperty f_52727_ = new BooleanProperty("open");

    public DoorBlock(Block.Settings settings) {
        super(settings, f_52727_);
    }
}
