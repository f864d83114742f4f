/*
 * Forces the async particle mod's shouldSync to return true for any particle class that is, or
 * extends, the rain mod's CustomParticle class.
 */
package org.com.bunkercore.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "forge.fun.qu_an.minecraft.asyncparticles.client.core.particle.tick.AsyncTickBehavior", remap = false)
public abstract class MaidRainThreadCompatibilityMixin {
    /**
     * ClassValue caches the answer per class. The superclass walk compares names as strings, so
     * the rain mod's class never has to be loaded here.
     */
    @Unique
    private static final ClassValue<Boolean> bunkercore$entityCollisionParticle = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                if (current.getName().equals("pigcart.particlerain.particle.CustomParticle")) {
                    return true;
                }
            }

            return false;
        }
    };

    @Inject(method = "shouldSync(Ljava/lang/Class;)Z", at = @At("RETURN"), cancellable = true)
    private void bunkercore$entitySafeRain(Class<?> type, CallbackInfoReturnable<Boolean> callback) {
        // The result only ever changes from false to true; a true result is never altered.
        if (!callback.getReturnValue() && bunkercore$entityCollisionParticle.get(type)) {
            callback.setReturnValue(true);
        }
    }
}
