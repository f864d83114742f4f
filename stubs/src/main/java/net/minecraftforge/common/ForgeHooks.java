// Stand-in for Forge's ForgeHooks (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

public class ForgeHooks {
    /** Whether the entity may break the block at pos: no listener cancels the break. */
    public static boolean canEntityDestroy(Level level, BlockPos pos, LivingEntity entity) {
        // Only the event decides here; Forge also asks the block state's canEntityDestroy.
        return ForgeEventFactory.onEntityDestroyBlock(entity, pos, level.m_8055_(pos));
    }
}
