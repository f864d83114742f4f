/*
 * Makes PackerManager.getEnabledTemplate answer the "solsanor_config" namespace straight from its
 * enabledCache map and skip the rest of the method. Every other namespace runs the method
 * unchanged.
 */
package com.solsanor.mixin.compat;

import java.util.Map;

import org.com.bunkercore.packer.PackerManager;
import org.com.bunkercore.packer.model.PackerTemplate;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PackerManager.class, remap = false)
public abstract class EodPackerActivationMixin {
    @Inject(
        method = "getEnabledTemplate",
        at = @At("HEAD"),
        cancellable = true,
        remap = false
    )
    private void solsanor$independentGameplayTemplate(
        String namespace,
        CallbackInfoReturnable<PackerTemplate> cir
    ) {
        // The constant comes first, so a null namespace compares false instead of throwing.
        // Whatever the map holds is returned, null included when the key is absent, and
        // setReturnValue cancels the original body.
        if ("solsanor_config".equals(namespace)) {
            cir.setReturnValue(this.enabledCache.get(namespace));
        }
    }

    @Shadow
    @Final
    private Map<String, PackerTemplate> enabledCache;
}
