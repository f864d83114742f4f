/*
 * Recolours the sky that ClientLevel.getSkyColor has already computed while EnvironmentManager
 * reports acid rain. Each channel is combined with the ACID constants through Mth.m_14139_,
 * weighted by a factor taken from the level's m_46722_(1.0F) value.
 */
package com.solsanor.mixin.weather;

import com.solsanor.weather.EnvironmentManager;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ClientLevel.class, priority = 999)
public class AcidSkyColorMixin {

    private static final double ACID_RED   = 0.12D;
    private static final double ACID_GREEN = 0.45D;
    private static final double ACID_BLUE  = 0.18D;

    @Inject(method = "getSkyColor", at = @At("TAIL"), cancellable = true, require = 0)
    private void solsanor$acidSky(Vec3 cameraPos, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        ClientLevel client = (ClientLevel) (Object) this;

        // Without acid rain, or with wet at or below 0.01, the computed colour is returned
        // untouched.
        if (!EnvironmentManager.isAcidRainActive(client)) {
            return;
        }

        float wet = client.m_46722_(1.0F);
        if (wet <= 0.01F) {
            return;
        }

        Vec3 sky = cir.getReturnValue();
        // wet is scaled by 1.25 before Mth.m_14008_ is called with bounds 0 and 1. So wet 0.4
        // gives 0.5 before that call, and wet 0.8 already reaches 1.0.
        double factor = Mth.m_14008_(wet * 1.25F, 0.0D, 1.0D);
        cir.setReturnValue(new Vec3(
                Mth.m_14139_(factor, sky.f_82479_, ACID_RED),
                Mth.m_14139_(factor, sky.f_82480_, ACID_GREEN),
                Mth.m_14139_(factor, sky.f_82481_, ACID_BLUE)
        ));
    }
}
