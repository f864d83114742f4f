/*
 * Cancels Entity.setSecondsOnFire(int) at its start whenever FireImmunityHelper.isImmune returns
 * true, so the requested seconds are discarded and the call does nothing.
 */
package com.solsanor.mixin;

import com.solsanor.event.helper.FireImmunityHelper;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks fire ignition for entities that
 * {@link com.solsanor.event.helper.FireImmunityHelper} reports as immune.
 */
@Mixin(Entity.class)
public abstract class FireImmunityMixin {

    @Inject(method = "setSecondsOnFire(I)V",
            at = @At("HEAD"),
            cancellable = true)
    private void solsanor$blockIgnition(int seconds, CallbackInfo ci) {
        // The double cast is needed because, to the compiler, the mixin class is not a subtype of
        // Entity.
        Entity self = (Entity) (Object) this;
        if (FireImmunityHelper.isImmune(self)) {
            ci.cancel();
        }
    }
}
