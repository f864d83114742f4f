/*
 * Adds a per-Font shake flag. A hook on Font$StringRenderOutput.accept sets it from
 * EodShakeTransform.marked(style) on entry and clears it on return. The first Matrix4f argument of
 * Font.renderChar is swapped for EodShakeTransform.glyphMatrix, built from that flag and
 * Util.m_137550_(). Because the flag is shared state on the Font, renderChar sees it set only
 * while an accept call is in progress. The inner mixin finds its Font once by reflection and
 * caches it.
 */
package com.solsanor.mixin;

import com.solsanor.client.render.font.EodShakeTransform;
import com.solsanor.utils.IShakeableFont;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Tracks whether the glyph currently being drawn by a font is marked for pixel shake. */
@Mixin(net.minecraft.client.gui.Font.class)
public class FontMixin implements IShakeableFont {

    /**
     * Starts false, so renderChar calls made outside any accept hook pass false to glyphMatrix.
     */
    @Unique private boolean eod$isShakingActive = false;

    @Override @Unique public void eod$setShakingActive(boolean active) { eod$isShakingActive = active; }
    @Override @Unique public boolean eod$isShakingActive() { return eod$isShakingActive; }

    /** Sets the parent Font's shake state around each StringRenderOutput.accept() call. */
    @Mixin(targets = "net.minecraft.client.gui.Font$StringRenderOutput")
    public static class StringRenderOutputMixin {

        @Unique private net.minecraft.client.gui.Font eod$cachedParent = null;

        @Inject(method = "accept(ILnet/minecraft/network/chat/Style;I)Z", at = @At("HEAD"), remap = true)
        private void eod$captureCharStyle(int position, net.minecraft.network.chat.Style style, int codePoint, CallbackInfoReturnable<Boolean> cir) {
            // While no Font has been found, the reflective search repeats on every accept call.
            if (eod$cachedParent == null) {
                // Find the enclosing Font among this class's fields by its type.
                try {
                    var fields = this.getClass().getDeclaredFields();
                    for (var f : fields) {
                        // The eod$ prefix check skips this mixin's own eod$cachedParent field,
                        // which has the same Font type.
                        if (f.getType() == net.minecraft.client.gui.Font.class && !f.getName().startsWith("eod$")) {
                            f.setAccessible(true);
                            Object val = f.get(this);
                            if (val instanceof net.minecraft.client.gui.Font parent) {
                                eod$cachedParent = parent;
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // If the search found nothing or threw, the flag is never set, so glyphs render
            // without shake.
            if (eod$cachedParent != null) {
                IShakeableFont fontCast = (IShakeableFont) eod$cachedParent;
                fontCast.eod$setShakingActive(EodShakeTransform.marked(style));
            }
        }

        @Inject(method = "accept(ILnet/minecraft/network/chat/Style;I)Z", at = @At("RETURN"))
        private void eod$resetCharStyle(int position, net.minecraft.network.chat.Style style, int codePoint, CallbackInfoReturnable<Boolean> cir) {
            // Clearing the flag on return keeps it from carrying over to characters drawn after
            // this one.
            if (eod$cachedParent != null) {
                ((IShakeableFont) eod$cachedParent).eod$setShakingActive(false);
            }
        }
    }

    @ModifyVariable(
            method = "renderChar(Lnet/minecraft/client/gui/font/glyphs/BakedGlyph;ZZFFFLorg/joml/Matrix4f;Lcom/mojang/blaze3d/vertex/VertexConsumer;FFFFI)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private org.joml.Matrix4f eod$applyPixelShake(org.joml.Matrix4f matrix) {
        return EodShakeTransform.glyphMatrix(matrix, eod$isShakingActive, net.minecraft.Util.m_137550_());
    }

}
