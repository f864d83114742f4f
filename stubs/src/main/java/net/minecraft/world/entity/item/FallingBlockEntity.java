// Stand-in for Minecraft's FallingBlockEntity (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private static final EntityType<FallingBlockEntity> TYPE = new EntityType<>("falling_block", FallingBlockEntity::new, MobCategory.MISC, EntityDimensions.m_20398_(0.98F, 0.98F));

    private BlockState blockState = Blocks.f_50016_.m_49966_();
    public boolean f_31943_ = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(TYPE, level);
        this.blockState = state;
        m_6034_(x, y, z);
    }

    /** Takes the block out of the level and adds it back as a falling entity. */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        // Always leaves air; Minecraft leaves the block's fluid and unsets waterlogged on the
        // falling copy.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_7967_(entity);
        return entity;
    }


    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7380_(CompoundTag tag) { tag.m_128379_("DropItem", f_31943_); }

    @Override
    protected void m_7378_(CompoundTag tag) { f_31943_ = tag.m_128471_("DropItem"); }
}
