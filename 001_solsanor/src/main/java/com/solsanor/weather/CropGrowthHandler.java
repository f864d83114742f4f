/*
 * Speeds up crop growth by season. It runs only when external seasons are off, both temperature
 * flags are enabled and the current season's multiplier is above 1. It then picks random spots
 * around each player and calls m_222972_ extra times on every crop, stem or nether wart state
 * found there. A modulo check limits the work to one call in twenty.
 */
package com.solsanor.weather;

import com.solsanor.compat.seasons.SeasonCompatibility;
import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;

public class CropGrowthHandler {

    // 每玩家每次迭代采样位置数量（可调）
    private static final int SAMPLES_PER_PLAYER = 8;
    // scanRadius
    private static final int SCAN_RADIUS = 16;
    private static final int SCAN_HEIGHT = 4;

    public static void tickCropGrowth(ServerLevel level) {
        if(SeasonCompatibility.useExternalSeasons())
            return;
        if(!ConfigData.isDayEnable("enable_temp") || !ConfigData.isModeEnable("enable_temp")) return;

        SeasonType season = AllSyncValue.Instance.currentSeason;
        float multiplier = season.getCropGrowthMultiplier();

        // A multiplier of 1 or less never slows growth; the method just skips the extra ticks.
        if (multiplier <= 1.0F) return;

        //调用频率控制：每 20 ticks 迭代一次
        if (level.m_46467_() % 20 != 0) {
            return;
        }

        // 预计算额外 tick 数量（支持小数）
        int guaranteedExtraTicks = (int) (multiplier - 1.0F);
        float fractionalChance = (multiplier - (int)multiplier);


        for (ServerPlayer player : level.m_6907_()) {
            BlockPos playerPos = player.m_20183_();

            // 对每个玩家做少量独立随机采样（避免全图扫描）
            for (int i = 0; i < SAMPLES_PER_PLAYER; i++) {
                int dx = level.f_46441_.m_188503_(SCAN_RADIUS * 2) - SCAN_RADIUS;
                int dy = level.f_46441_.m_188503_(SCAN_HEIGHT * 2) - SCAN_HEIGHT;
                int dz = level.f_46441_.m_188503_(SCAN_RADIUS * 2) - SCAN_RADIUS;

                // Samples are drawn independently, so one position can be hit more than once and
                // then gets extra ticks each time.
                BlockPos pos = playerPos.m_7918_(dx, dy, dz);
                BlockState state = level.m_8055_(pos);

                // 判断是否可生长作物（CropBlock, StemBlock, NetherWart）
                if (state.m_60734_() instanceof CropBlock || state.m_60734_() instanceof StemBlock || state.m_60734_() instanceof NetherWartBlock) {
                    // 为这个采样点计算实际应加速的随机 tick 次数
                    int extraTicks = guaranteedExtraTicks;
                    if (level.f_46441_.m_188501_() < fractionalChance) extraTicks++;

                    // The state read before the loop is reused for every call and is not read
                    // again after each tick.
                    for (int t = 0; t < extraTicks; t++) {
                        // 直接在方块状态上调用 randomTick
                        state.m_222972_(level, pos, level.f_46441_);
                    }
                }
            }
        }
    }


}
