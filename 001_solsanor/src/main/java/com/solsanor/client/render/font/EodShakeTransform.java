/*
 * Recognizes styles whose click event value is EOD_SHAKE_TEXT and moves such glyphs by a small
 * time-based translation applied to a copy of the matrix.
 */
package com.solsanor.client.render.font;

import net.minecraft.network.chat.Style;

import org.joml.Matrix4f;

public final class EodShakeTransform {

    private EodShakeTransform() {}

    public static boolean marked(Style style) {
        return style != null
                && style.m_131182_() != null
                && "EOD_SHAKE_TEXT".equals(style.m_131182_().m_130623_());
    }

    public static Matrix4f glyphMatrix(Matrix4f original, boolean shaking, long millis) {
        if (!shaking) return original;

        // The offset changes once per 50 ms and stays within ±0.35 units on each axis.
        long tick = millis / 50L;
        float x = (float) Math.sin(tick * 2.399963) * 0.35f;
        float y = (float) Math.cos(tick * 1.618034) * 0.35f;
        return new Matrix4f(original).translate(x, y, 0.0f);
    }
}
