/*
 * Draws small vector icons for buttons from SDFRenderUtils fills, shader lines and polygons. Each
 * Icon constant is a lambda that first shrinks the requested square with contentBox into a centred
 * square of side cs. It then places its shapes at fractions of cs, so one layout scales to any
 * button size. Shapes go through four private helpers (rect, line, tri, polygon) that turn
 * coordinates into the form SDFRenderUtils expects. Nothing is shared between calls, so icons can
 * be drawn in any order.
 */
package org.com.bunkercore.screen.widget;

import net.minecraft.client.gui.GuiGraphics;

import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Iconos vectoriales para los botones.
 *
 * Se dibujan con rectangulos, lineas y poligonos de SDFRenderUtils.
 */
public final class ButtonIcons {

    private ButtonIcons() {
    }

    /**
     * x and y are the top-left corner of a square of side size; the colour int goes straight to
     * SDFRenderUtils.
     */
    public interface Icon {
        void render(GuiGraphics graphics, float x, float y, float size, int color);
    }

    /**
     * Draws nothing, for places where an Icon is required but none should show.
     */
    public static final Icon NONE = (gg, x, y, s, c) -> {
    };

    /**
     * Every offset and extent below is a fraction of cs measured from the box corner (bx, by); all
     * parts use the same colour c.
     */
    public static final Icon SAVE = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        rect(gg, bx + cs * 0.10f, by + cs * 0.35f, cs * 0.80f, cs * 0.65f, c);
        rect(gg, bx + cs * 0.10f, by + cs * 0.00f, cs * 0.55f, cs * 0.35f, c);
        rect(gg, bx + cs * 0.65f, by + cs * 0.00f, cs * 0.25f, cs * 0.20f, c);
        rect(gg, bx + cs * 0.65f, by + cs * 0.15f, cs * 0.25f, cs * 0.20f, c);
        rect(gg, bx + cs * 0.20f, by + cs * 0.50f, cs * 0.60f, cs * 0.40f, c);
        line(gg, bx + cs * 0.20f, by + cs * 0.35f, bx + cs * 0.20f, by + cs * 0.50f, Math.max(1, cs * 0.12f), c);
    };

    public static final Icon RESET = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        // Stroke width is 14% of cs but never under one pixel. For cs 8 this gives 1.12, and for a
        // 6-pixel button (cs 6) it is clamped up from 0.84 to 1.
        float t = Math.max(1.0f, cs * 0.14f);
        line(gg, bx + cs * 0.12f, by + cs * 0.50f, bx + cs * 0.30f, by + cs * 0.18f, t, c);
        line(gg, bx + cs * 0.30f, by + cs * 0.18f, bx + cs * 0.68f, by + cs * 0.18f, t, c);
        line(gg, bx + cs * 0.68f, by + cs * 0.18f, bx + cs * 0.82f, by + cs * 0.44f, t, c);
        // The arrowhead's flat edge crosses the last stroke segment, and its tip at (0.90, 0.44)
        // lies level with that segment's end at (0.82, 0.44).
        tri(gg, bx + cs * 0.64f, by + cs * 0.32f, bx + cs * 0.64f, by + cs * 0.56f, bx + cs * 0.90f, by + cs * 0.44f, c);
    };

    public static final Icon CLOSE = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        float t = Math.max(1.0f, cs * 0.16f);
        line(gg, bx + cs * 0.10f, by + cs * 0.10f, bx + cs * 0.90f, by + cs * 0.90f, t, c);
        line(gg, bx + cs * 0.90f, by + cs * 0.10f, bx + cs * 0.10f, by + cs * 0.90f, t, c);
    };

    public static final Icon PLUS = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        float t = Math.max(1.0f, cs * 0.18f);
        // Subtracting t / 2 centres each bar on the box midline. For cs 12, t is 2.16, so the
        // vertical bar starts at x = bx + 4.92.
        rect(gg, bx + cs * 0.5f - t / 2f, by + cs * 0.10f, t, cs * 0.80f, c);
        rect(gg, bx + cs * 0.10f, by + cs * 0.5f - t / 2f, cs * 0.80f, t, c);
    };

    public static final Icon MINUS = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        float t = Math.max(1.0f, cs * 0.18f);
        rect(gg, bx + cs * 0.10f, by + cs * 0.5f - t / 2f, cs * 0.80f, t, c);
    };

    public static final Icon CHECK = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        float t = Math.max(1.0f, cs * 0.15f);
        line(gg, bx + cs * 0.08f, by + cs * 0.55f, bx + cs * 0.40f, by + cs * 0.85f, t, c);
        line(gg, bx + cs * 0.40f, by + cs * 0.85f, bx + cs * 0.92f, by + cs * 0.15f, t, c);
    };

    public static final Icon PLAY = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        tri(gg, bx + cs * 0.15f, by + cs * 0.08f, bx + cs * 0.15f, by + cs * 0.92f, bx + cs * 0.88f, by + cs * 0.50f, c);
    };

    public static final Icon FOLDER = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        rect(gg, bx + cs * 0.10f, by + cs * 0.15f, cs * 0.45f, cs * 0.20f, c);
        rect(gg, bx + cs * 0.10f, by + cs * 0.35f, cs * 0.80f, cs * 0.55f, c);
    };

    public static final Icon GEAR = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        float cx = bx + cs / 2f;
        float cy = by + cs / 2f;
        float r = cs * 0.34f;
        // The gear body is an octagon of radius 0.34 cs centred in the box.
        polygon(gg, cx, cy, r, 8, c);
        // One tooth per octagon corner: i steps 45 degrees, the same angles polygon uses for its
        // vertices. Each tooth starts on the rim and reaches max(1.2, 0.10 cs) beyond it.
        for (int i = 0; i < 8; i++) {
            float ang = (float) (Math.PI * 2 * i / 8);
            float dx = (float) Math.cos(ang), dy = (float) Math.sin(ang);
            line(gg, cx + dx * r, cy + dy * r, cx + dx * (r + Math.max(1.2f, cs * 0.10f)), cy + dy * (r + Math.max(1.2f, cs * 0.10f)), Math.max(1.0f, cs * 0.08f), c);
        }
    };

    public static final Icon TRASH = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        float t = Math.max(1.0f, cs * 0.12f);
        line(gg, bx + cs * 0.12f, by + cs * 0.22f, bx + cs * 0.88f, by + cs * 0.22f, t, c);
        rect(gg, bx + cs * 0.38f, by + cs * 0.05f, cs * 0.24f, cs * 0.17f, c);
        line(gg, bx + cs * 0.20f, by + cs * 0.22f, bx + cs * 0.20f, by + cs * 0.88f, t, c);
        line(gg, bx + cs * 0.80f, by + cs * 0.22f, bx + cs * 0.80f, by + cs * 0.88f, t, c);
        line(gg, bx + cs * 0.20f, by + cs * 0.88f, bx + cs * 0.80f, by + cs * 0.88f, t, c);
        line(gg, bx + cs * 0.35f, by + cs * 0.38f, bx + cs * 0.35f, by + cs * 0.72f, t, c);
        line(gg, bx + cs * 0.65f, by + cs * 0.38f, bx + cs * 0.65f, by + cs * 0.72f, t, c);
    };

    public static final Icon BACK = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        float t = Math.max(1.0f, cs * 0.16f);
        // Chevron tip is at 0.14 on the left; FORWARD mirrors it with its tip at 0.86.
        line(gg, bx + cs * 0.72f, by + cs * 0.08f, bx + cs * 0.14f, by + cs * 0.50f, t, c);
        line(gg, bx + cs * 0.14f, by + cs * 0.50f, bx + cs * 0.72f, by + cs * 0.92f, t, c);
    };

    public static final Icon FORWARD = (gg, x, y, s, c) -> {
        float[] b = contentBox(x, y, s);
        float bx = b[0], by = b[1], cs = b[2];
        float t = Math.max(1.0f, cs * 0.16f);
        line(gg, bx + cs * 0.28f, by + cs * 0.08f, bx + cs * 0.86f, by + cs * 0.50f, t, c);
        line(gg, bx + cs * 0.86f, by + cs * 0.50f, bx + cs * 0.28f, by + cs * 0.92f, t, c);
    };

    // Caja centrada de un tercio del tamano (minimo 8, sin pasar del tamano): {x, y, lado}
    private static float[] contentBox(float x, float y, float size) {
        // With size 30, cs is 10 and the box is offset by 10. With size 12, size / 3 is 4, raised
        // to 8, offset 2. With size 6, 8 exceeds size, so cs is 6 at offset 0.
        float cs = Math.min(size, Math.max(8f, size / 3.0f));
        return new float[]{x + (size - cs) / 2.0f, y + (size - cs) / 2.0f, cs};
    }

    /**
     * SDFRenderUtils.fill takes two corners rather than a width. Flooring the first corner and
     * ceiling the second gives a pixel area that covers the whole fractional rectangle. For
     * example, x 2.3 with w 1.5 fills from 2 to 4.
     */
    private static void rect(GuiGraphics gg, float x, float y, float w, float h, int c) {
        SDFRenderUtils.fill(gg, (int) Math.floor(x), (int) Math.floor(y),
            (int) Math.ceil(x + w), (int) Math.ceil(y + h), c);
    }

    private static void line(GuiGraphics gg, float x1, float y1, float x2, float y2, float t, int c) {
        SDFRenderUtils.drawLineWithShader(gg, x1, y1, x2, y2, t, c);
    }

    private static void tri(GuiGraphics gg, float ax, float ay, float bx, float by, float cx, float cy, int color) {
        // drawPolygonIcon takes a centre plus vertex offsets, so the centroid serves as the centre
        // and each vertex is passed relative to it.
        float cxC = (ax + bx + cx) / 3.0f;
        float cyC = (ay + by + cy) / 3.0f;
        SDFRenderUtils.drawPolygonIcon(gg, cxC, cyC, new float[]{
            ax - cxC, ay - cyC, bx - cxC, by - cyC, cx - cxC, cy - cyC}, color);
    }

    private static void polygon(GuiGraphics gg, float cx, float cy, float r, int sides, int color) {
        // Vertices are interleaved x, y offsets starting on the positive x axis and stepping 2π /
        // sides; with sides 8 that is every 45 degrees.
        float[] pts = new float[sides * 2];
        for (int i = 0; i < sides; i++) {
            float ang = (float) (Math.PI * 2 * i / sides);
            pts[i * 2] = (float) Math.cos(ang) * r;
            pts[i * 2 + 1] = (float) Math.sin(ang) * r;
        }
        SDFRenderUtils.drawPolygonIcon(gg, cx, cy, pts, color);
    }
}
