/*
 * Holds the hooks a meteor consults for movement, block changes, debris and living targets, all of
 * which allow the action or pass values through unchanged, while active reports false. Its only
 * state is a DragonMeteor compound kept from loaded data. When that compound is present, tick
 * calls m_146870_ on the meteor and returns false instead of true.
 */
package com.solsanor.level.register.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class NaturalMeteorPolicy {
    private CompoundTag legacy;

    public boolean active() { return false; }

    public boolean tick(MultiBlockMeteorEntity meteor) {
        if (legacy != null) {
            meteor.m_146870_();
            return false;
        }
        return true;
    }

    public Vec3 advanceFlight(Vec3 currentPos) { return currentPos; }

    public boolean mayChangeBlock(ServerLevel level, BlockPos pos, BlockState old) { return true; }

    public boolean canLaunchDebris(ServerLevel level) { return true; }

    public FallingBlockEntity spawnDebris(ServerLevel level, BlockPos pos, BlockState state) {
        return FallingBlockEntity.m_201971_(level, pos, state);
    }

    public boolean canAffect(LivingEntity target) { return true; }

    public void impact(ServerLevel level, BlockPos center, int radius) {
        // Impacts must not be routed through this policy, since every call throws.
        throw new IllegalStateException("Natural meteors use their own impact routine");
    }

    /**
     * The compound is kept only when m_128403_ reports an Owner entry. Otherwise the field is
     * cleared to null.
     */
    public void read(CompoundTag root) { legacy = root.m_128469_("DragonMeteor").m_128403_("Owner") ? root.m_128469_("DragonMeteor").m_6426_() : null; }

    /**
     * Writing under the same key lets a kept compound survive another save and load.
     */
    public void write(CompoundTag root) { if (legacy != null) root.m_128365_("DragonMeteor", legacy.m_6426_()); }
}
