// Stand-in for Minecraft's CropBlock (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A crop that grows one age step (0..7) per random tick. */
public class CropBlock extends BushBlock {
    public static final IntegerProperty AGE = new IntegerProperty("age", 0, 7);

    public CropBlock(Block.Settings settings) {
        super(settings, AGE);
    }

    @Override
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Grows on every random tick here, while Minecraft's crop needs light 9 or more and passes
        // a growth chance.
        int age = state.m_61143_(AGE);
        if (age < 7) level.m_7731_(pos, state.m_61124_(AGE, age + 1), 2);
    }
}
