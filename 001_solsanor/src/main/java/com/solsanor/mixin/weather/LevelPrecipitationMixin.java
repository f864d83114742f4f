/*
 * Overrides Level.isRainingAt. Levels without precipitation support never report rain at a
 * position. Under internal seasons, rain needs the m_46471_() flag, m_45527_ at the position, a
 * MOTION_BLOCKING height at or below it, and a RAIN answer from SeasonalWeatherPolicy. Levels with
 * external seasons run the original method.
 */
package com.solsanor.mixin.weather;

import com.solsanor.weather.SeasonalWeatherPolicy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Level.class, priority = 999)
public class LevelPrecipitationMixin {

    @Inject(method = "isRainingAt", at = @At("HEAD"), cancellable = true)
    private void solsanor$localRain(BlockPos posDown, CallbackInfoReturnable<Boolean> cir) {
        Level level = (Level) (Object) this;

        if (!SeasonalWeatherPolicy.supportsPrecipitation(level)) {
            cir.setReturnValue(false);
            return;
        }

        if (SeasonalWeatherPolicy.useInternalSeasons(level)) {
            // RAIN is passed in as the base value and the result must still be RAIN; the biome at
            // posDown is not consulted.
            cir.setReturnValue(level.m_46471_()
                    && level.m_45527_(posDown)
                    && level.m_5452_(Heightmap.Types.MOTION_BLOCKING, posDown).m_123342_() <= posDown.m_123342_()
                    && SeasonalWeatherPolicy.precipitation(level, Biome.Precipitation.RAIN) == Biome.Precipitation.RAIN);
        }
    }
}
