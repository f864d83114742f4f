/*
 * Makes each DynamicGroupEntry start closed by overwriting two of its private fields after the
 * two-argument constructor finishes.
 */
package com.solsanor.mixin.client;

import org.com.bunkercore.screen.entry.DynamicGroupEntry;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DynamicGroupEntry.class, remap = false)
public abstract class ConfigDynamicGroupCollapsedMixin {
    @Shadow
    private boolean expanded;

    @Shadow
    private float expandAnim;

    @Inject(method = "<init>(Lnet/minecraft/network/chat/Component;Ljava/util/function/Supplier;)V", at = @At("RETURN"))
    private void solsanor$collapseOnCreate(CallbackInfo ci) {
        // Both are reset together so the flag and the animation value start from the same closed
        // state instead of whatever the constructor set.
        expanded = false;
        expandAnim = 0F;
    }
}
