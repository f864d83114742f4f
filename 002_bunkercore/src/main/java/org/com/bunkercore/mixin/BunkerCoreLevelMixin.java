/*
 * Hooks ServerLevel ticking to post Forge events. After each chunk tick with a positive random
 * tick speed it posts a chunk event. After each level tick it posts one time-check event per
 * player whenever the day, the phase or the direction of time changes. The three unique fields are
 * per-level state, so each level triggers on its own.
 */
package org.com.bunkercore.mixin;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;

import org.com.bunkercore.registry.build.BunkerCoreChunkTickerEvent;
import org.com.bunkercore.registry.build.BunkerCoreTimeCheckEvent;
import org.com.bunkercore.registry.build.BunkerTriggeredPhase;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public class BunkerCoreLevelMixin {

    /**
     * Starts at -1, so the first tick with a non-negative day time counts as a new day.
     */
    @Unique
    private long bunkercore$lastTriggeredDay = -1L;
    @Unique
    private BunkerTriggeredPhase bunkercore$lastTriggeredPhase = null;
    @Unique
    private long bunkercore$lastTickDayTime = -1L;

    @Inject(method = "tickChunk", at = @At("TAIL"), remap = true)
    public void onTickChunk(LevelChunk pChunk, int pRandomTickSpeed, CallbackInfo ci) {
        // A random tick speed of zero or less posts nothing; the level is cast to ServerLevel only
        // when f_46443_ is false.
        if (pRandomTickSpeed > 0) {
            if (!pChunk.m_62953_().f_46443_) {
                ServerLevel level = (ServerLevel) pChunk.m_62953_();
                MinecraftForge.EVENT_BUS.post(
                        new BunkerCoreChunkTickerEvent(level, pChunk, pRandomTickSpeed)
                );
            }
        }
    }

    @Inject(method = "tick", at = @At("TAIL"), remap = true)
    private void onServerLevelTick(CallbackInfo ci) {
        ServerLevel level = (ServerLevel) (Object) this;

        if (level.m_5776_()) return;

        // Example: a day time of 50000 gives day 2 and a time of day of 2000, which getPhaseByTime
        // maps to a phase.
        long currentDay = level.m_46468_() / 24000;
        long currentDayTime = level.m_46468_() % 24000;
        BunkerTriggeredPhase currentPhase = BunkerTriggeredPhase.getPhaseByTime(currentDayTime);

        boolean newDay = bunkercore$lastTriggeredDay != currentDay;
        boolean phaseChanged = bunkercore$lastTriggeredPhase != currentPhase;
        // Only a backward step inside the same day counts here; a step across the day boundary
        // already sets newDay.
        boolean timeWentBackward = currentDayTime < bunkercore$lastTickDayTime && !newDay;

        if (newDay || phaseChanged || timeWentBackward) {

            // A day rollover that keeps the same phase posts newDay true with isTimeMatch false.
            boolean isTimeMatch = phaseChanged || timeWentBackward;

            bunkercore$lastTriggeredDay = currentDay;
            bunkercore$lastTriggeredPhase = currentPhase;
            bunkercore$lastTickDayTime = currentDayTime;

            for (ServerPlayer player : level.m_6907_()) {
                BunkerCoreTimeCheckEvent checkEvent = new BunkerCoreTimeCheckEvent(
                        level,
                        player,
                        newDay,
                        isTimeMatch
                );
                MinecraftForge.EVENT_BUS.post(checkEvent);
            }
        } else {
            // Day time is recorded on every tick, so the next tick can detect a backward step.
            bunkercore$lastTickDayTime = currentDayTime;
        }
    }
}
