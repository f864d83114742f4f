// Stand-in for Minecraft's BlockState (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One block with one set of property values; Block hands out a single object per combination. */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    private Block.Settings s() { return block.settings(); }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block other) { return block == other; }
    public boolean m_204336_(TagKey<Block> tag) { return block.isIn(tag); }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.allows(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> next = new java.util.LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    public boolean m_60795_() { return s().air; }
    /**
     * The fluid is the same in every state of a block here, while in Minecraft a waterlogged state
     * reports water.
     */
    public FluidState m_60819_() { return s().fluid; }
    /**
     * Light comes from the block alone here, while in Minecraft it can differ per state, as for a
     * lit or unlit campfire.
     */
    public int m_60791_() { return s().light; }
    public SoundType m_60827_() { return s().sound; }
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) { return m_60827_(); }
    public boolean m_60834_() { return s().requiresTool; }
    public boolean m_155947_() { return s().entityBlock; }
    public boolean m_247087_() { return s().replaceable; }
    public boolean m_280296_() { return s().collides; }
    public boolean m_280555_() { return s().collides; }
    public boolean m_60815_() { return s().collides; }

    public float m_60800_(BlockGetter level, BlockPos pos) { return s().hardness; }

    /**
     * Only a full cube or nothing here, while Minecraft's blocks give their own shapes, such as a
     * snow layer's partial height.
     */
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return s().collides ? VoxelShape.BLOCK : VoxelShape.EMPTY; }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) { return m_60812_(level, pos); }
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return s().collides; }
    public boolean m_60828_(BlockGetter level, BlockPos pos) { return s().collides; }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return s().collides; }
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return s().collides; }

    /** Blocks that need support survive only on a block whose top face is sturdy. */
    public boolean m_60710_(LevelReader level, BlockPos pos) {
        if (!s().needsSupport) return true;
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) {
        block.randomTick(this, level, pos, random);
    }

    /** Neighbour shape updates: the stand-in keeps no shapes that depend on neighbours. */
    public void m_60705_(LevelAccessor level, BlockPos pos, int flags, int limit) {
    }

    public void m_60762_(LevelAccessor level, BlockPos pos, int flags, int limit) {
    }

    /** Without loot tables a block drops one of its own item; air, fluids and passable blocks drop nothing. */
    public List<ItemStack> m_287290_(LootParams.Builder params) {
        if (s().air || !s().fluid.m_76178_() || s().replaceable) return List.of();
        return List.of(new ItemStack(block));
    }

    /** Extra drops after a break (experience and the like): nothing in the stand-in. */
    public void m_222967_(ServerLevel level, BlockPos pos, ItemStack tool, boolean dropXp) {
    }

    public void onBlockStateChange(LevelReader level, BlockPos pos, BlockState oldState) {
    }

    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.toString());
    }
}
