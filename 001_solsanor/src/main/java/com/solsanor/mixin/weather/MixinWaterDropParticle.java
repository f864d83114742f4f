/*
 * Runs after each WaterDropParticle constructor and may call m_107253_ on the new particle. Levels
 * that SeasonalWeatherPolicy.isOverworld rejects are left untouched. Acid rain takes precedence
 * over the synced BLOOD mode because it is checked first. That mode value is the client copy that
 * SyncValueDataPacker's client handler writes into AllSyncValue.Instance.
 */
package com.solsanor.mixin.weather;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.EnvironmentManager;
import com.solsanor.weather.SeasonalWeatherPolicy;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.particle.WaterDropParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WaterDropParticle.class)
public abstract class MixinWaterDropParticle extends TextureSheetParticle {

    /**
     * Needed only so the class compiles as a TextureSheetParticle subclass. Mixin merges this
     * class into WaterDropParticle rather than constructing it.
     */
    protected MixinWaterDropParticle(ClientLevel pLevel, double pX, double pY, double pZ) {
        super(pLevel, pX, pY, pZ);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void onInit(ClientLevel pLevel, double pX, double pY, double pZ, CallbackInfo ci) {
        if (!SeasonalWeatherPolicy.isOverworld(pLevel)) {
            return;
        }
        if (EnvironmentManager.isAcidRainActive(pLevel)) {
            this.m_107253_(0.2F, 0.8F, 0.2F);
        } else if (AllSyncValue.Instance.mode == ModeEventType.BLOOD) {
            this.m_107253_(0.5F, 0.05F, 0.05F);
        }
    }
}
