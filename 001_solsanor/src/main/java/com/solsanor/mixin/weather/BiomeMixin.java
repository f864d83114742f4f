/*
 * Takes biome freezing and snow placement over from the mod's own season whenever
 * SeasonalWeatherPolicy.useInternalSeasons holds for the level; otherwise both methods behave as
 * before. In shouldFreeze only the warmEnoughToRain test is swapped, so the rest of the freeze
 * checks still run. shouldSnow is answered entirely at HEAD from the synced season.
 */
package com.solsanor.mixin.weather;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.weather.SeasonType;
import com.solsanor.weather.SeasonalWeatherPolicy;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Biome.class, priority = 999)
public class BiomeMixin {

    @WrapOperation(
            method = "shouldFreeze(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;Z)Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/biome/Biome;warmEnoughToRain(Lnet/minecraft/core/BlockPos;)Z")
    )
    private boolean solsanor$seasonalFreezing(Biome biome, BlockPos water, Operation<Boolean> original,
            LevelReader level, BlockPos pos, boolean mustBeAtEdge) {
        // Answering "not winter" as the warmth result makes winter count as too cold to rain,
        // which is what lets water freeze. Every other season reports warm, so nothing freezes
        // outside winter.
        if (SeasonalWeatherPolicy.useInternalSeasons(level)) {
            return AllSyncValue.Instance.currentSeason != SeasonType.WINTER;
        }

        return original.call(biome, water);
    }

    @Inject(method = "shouldSnow", at = @At("HEAD"), cancellable = true)
    private void solsanor$seasonalSnow(LevelReader level, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (!SeasonalWeatherPolicy.useInternalSeasons(level)) {
            return;
        }

        // The y of pos must lie from m_141937_() inclusive to m_151558_() exclusive, and block
        // light must be under 10, before any block state is read.
        if (AllSyncValue.Instance.currentSeason == SeasonType.WINTER
                && pos.m_123342_() >= level.m_141937_()
                && pos.m_123342_() < level.m_151558_()
                && level.m_45517_(LightLayer.BLOCK, pos) < 10) {
            BlockState state = level.m_8055_(pos);
            BlockState below = level.m_8055_(pos.m_7495_());
            // Snow is placed only where the state passes m_60795_() or is already Blocks.f_50125_,
            // the block below has an m_60819_() state passing m_76178_(), and f_50125_'s default
            // state accepts the position.
            cir.setReturnValue((state.m_60795_() || state.m_60713_(Blocks.f_50125_))
                    && below.m_60819_().m_76178_()
                    && Blocks.f_50125_.m_49966_().m_60710_(level, pos));
            return;
        }

        // Every non-winter or out-of-range case is forced to false rather than falling back to the
        // original method.
        cir.setReturnValue(false);
    }
}
