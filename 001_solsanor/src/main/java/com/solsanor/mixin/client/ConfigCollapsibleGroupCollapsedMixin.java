/*
 * Keeps every CollapsibleGroupEntry collapsed: the constructor hook calls collapsedByDefault on
 * the new entry, and expandedByDefault is intercepted before its body runs so it acts like
 * collapsedByDefault instead.
 */
package com.solsanor.mixin.client;

import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CollapsibleGroupEntry.class, remap = false)
public abstract class ConfigCollapsibleGroupCollapsedMixin {
    @Inject(method = "<init>(Lnet/minecraft/network/chat/Component;)V", at = @At("RETURN"))
    private void solsanor$collapseOnCreate(CallbackInfo ci) {
        ((CollapsibleGroupEntry) (Object) this).collapsedByDefault();
    }

    @Inject(method = "expandedByDefault", at = @At("HEAD"), cancellable = true)
    private void solsanor$forceCollapsed(
            CallbackInfoReturnable<CollapsibleGroupEntry> cir
    ) {
        // setReturnValue also cancels, so the original expandedByDefault body never runs and the
        // caller receives whatever collapsedByDefault returns.
        cir.setReturnValue(((CollapsibleGroupEntry) (Object) this).collapsedByDefault());
    }
}
