/*
 * Optionally hooks the ingredient list overlay of the JEI mod. When
 * ChlorideJeiCompatibility.hidden reports the overlay hidden, a substitute draw replaces the
 * normal screen draw and tooltips are skipped. @Pseudo lets the mixin load even when that class is
 * absent.
 */
package org.com.bunkercore.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.com.bunkercore.compat.ChlorideJeiCompatibility;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "mezz.jei.gui.overlay.IngredientListOverlay", remap = false)
public abstract class ChlorideJeiCompatibilityMixin {
    @Inject(method = "drawScreen", at = @At("HEAD"), cancellable = true)
    private void bunkercore$hideEmptySearch(
            Minecraft minecraft,
            GuiGraphics guiGraphics,
            int mouseX,
            int mouseY,
            float partialTicks,
            CallbackInfo ci
    ) {
        // drawHidden runs before cancelling, so the substitute draw replaces the original method
        // body rather than adding to it.
        if (ChlorideJeiCompatibility.hidden(this)) {
            ChlorideJeiCompatibility.drawHidden(
                    this,
                    minecraft,
                    guiGraphics,
                    mouseX,
                    mouseY,
                    partialTicks
            );
            ci.cancel();
        }
    }

    @Inject(method = "drawTooltips", at = @At("HEAD"), cancellable = true)
    private void bunkercore$hideEmptyTooltips(
            Minecraft minecraft,
            GuiGraphics guiGraphics,
            int mouseX,
            int mouseY,
            CallbackInfo ci
    ) {
        // hidden is checked again here and not cached, so tooltips follow the current state
        // independently of drawScreen.
        if (ChlorideJeiCompatibility.hidden(this)) {
            ci.cancel();
        }
    }
}
