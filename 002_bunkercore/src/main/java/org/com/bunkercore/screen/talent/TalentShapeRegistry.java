/*
 * Maps shape ids to renderers that draw a talent node as two stacked SDF shapes: an outer fill,
 * then a slightly inset inner shape on top, leaving a rim of the fill colour. Five shapes are
 * registered at class load, and get falls back to rounded_square for ids it does not know.
 * renderGlow draws one enlarged copy of the outline by its own string checks rather than the
 * table, so a shape added through register glows as a rounded square. The polygon helpers build
 * vertex arrays and hand them to drawPolygonIcon as offsets from their average point.
 */
package org.com.bunkercore.screen.talent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.gui.GuiGraphics;

import org.com.bunkercore.utils.SDFRenderUtils;

public final class TalentShapeRegistry {

    @FunctionalInterface
    public interface NodeShapeRenderer {
        void render(GuiGraphics g, float x, float y, float size, int fillColor, int innerColor);
    }

    private static final Map<String, NodeShapeRenderer> SHAPES = new ConcurrentHashMap<>();

    static {
        // The inner shape is inset by the same amount on every side (0.5 here, 1 to 1.4 for the
        // others), with its radius reduced to match, so the rim stays even. It must be drawn after
        // the fill or the fill would cover it.
        register("rounded_square", (g, x, y, size, fill, inner) -> {
            SDFRenderUtils.drawShapeSDF(g, x, y, size, size, 0, 6f, 0f, 0f, fill);
            SDFRenderUtils.drawShapeSDF(g, x + 0.5f, y + 0.5f, size - 1f, size - 1f, 0, 5.5f, 0f, 0f, inner);
        });
        register("circle", (g, x, y, size, fill, inner) -> {
            SDFRenderUtils.drawShapeSDF(g, x, y, size, size, 1, size / 2f, 0f, 0f, fill);
            SDFRenderUtils.drawShapeSDF(g, x + 1f, y + 1f, size - 2f, size - 2f, 1, size / 2f - 1f, 0f, 0f, inner);
        });
        register("diamond", (g, x, y, size, fill, inner) -> {
            SDFRenderUtils.drawShapeSDF(g, x, y, size, size, 2, size / 2f, 4, 0f, fill);
            SDFRenderUtils.drawShapeSDF(g, x + 1.2f, y + 1.2f, size - 2.4f, size - 2.4f, 2, size / 2f - 1.2f, 4, 0f, inner);
        });
        register("hexagon", (g, x, y, size, fill, inner) -> {
            SDFRenderUtils.drawShapeSDF(g, x, y, size, size, 2, size / 2f, 6, 0f, fill);
            SDFRenderUtils.drawShapeSDF(g, x + 1.2f, y + 1.2f, size - 2.4f, size - 2.4f, 2, size / 2f - 1.2f, 6, 0f, inner);
        });
        register("star", (g, x, y, size, fill, inner) -> {
            SDFRenderUtils.drawShapeSDF(g, x, y, size, size, 3, size / 2f, 0f, 0.45f, fill);
            SDFRenderUtils.drawShapeSDF(g, x + 1.4f, y + 1.4f, size - 2.8f, size - 2.8f, 3, size / 2f - 1.4f, 0f, 0.45f, inner);
        });
    }

    private TalentShapeRegistry() {}

    public static void register(String id, NodeShapeRenderer renderer) {
        if (id == null || id.isEmpty() || renderer == null) return;
        SHAPES.put(id, renderer);
    }

    /**
     * The glow box is the node box grown by spread on all sides. For example, size 20 with spread
     * 3 gives a 26-by-26 box starting 3 units before cx and cy. A spread of zero or less draws
     * nothing.
     */
    public static void renderGlow(GuiGraphics g, String shapeId, float cx, float cy, float size, float spread, int glowColor) {
        if (spread <= 0f) return;
        float gs = size + spread * 2f;
        float ox = cx - spread, oy = cy - spread;
        if ("circle".equals(shapeId)) {
            SDFRenderUtils.drawShapeSDF(g, ox, oy, gs, gs, 1, gs / 2f, 0f, 0f, glowColor);
        } else if ("diamond".equals(shapeId)) {
            SDFRenderUtils.drawShapeSDF(g, ox, oy, gs, gs, 2, gs / 2f, 4, 0f, glowColor);
        } else if ("hexagon".equals(shapeId)) {
            SDFRenderUtils.drawShapeSDF(g, ox, oy, gs, gs, 2, gs / 2f, 6, 0f, glowColor);
        } else if ("star".equals(shapeId)) {
            SDFRenderUtils.drawShapeSDF(g, ox, oy, gs, gs, 3, gs / 2f, 0f, 0.45f, glowColor);
        } else {
            // Any other id, including rounded_square, unknown ids and null, gets a rounded square
            // whose corner radius grows with spread to follow the enlarged outline.
            SDFRenderUtils.drawShapeSDF(g, ox, oy, gs, gs, 0, 6f + spread, 0f, 0f, glowColor);
        }
    }

    /**
     * Unregistered ids fall back to the rounded square, which register can replace but nothing
     * removes.
     */
    public static NodeShapeRenderer get(String shapeId) {
        NodeShapeRenderer r = SHAPES.get(shapeId);
        return r != null ? r : SHAPES.get("rounded_square");
    }

    public static boolean isRegistered(String id) { return id != null && SHAPES.containsKey(id); }

    public static void fillRegularPolygon(GuiGraphics g, float cx, float cy, float radius, int sides, float rotation, int color) {
        float[] px = new float[sides];
        float[] py = new float[sides];
        for (int i = 0; i < sides; i++) {
            // Angles are in radians, counted from rotation. Radius 10 with 4 sides and rotation 0
            // gives vertices at offsets (10,0), (0,10), (-10,0) and (0,-10).
            double a = rotation + i * 2.0 * Math.PI / sides;
            px[i] = cx + radius * (float) Math.cos(a);
            py[i] = cy + radius * (float) Math.sin(a);
        }
        fillPolygon(g, px, py, color);
    }

    public static void fillStar(GuiGraphics g, float cx, float cy, float outerR, float innerR, int color) {
        int points = 5;
        float[] px = new float[points * 2];
        float[] py = new float[points * 2];
        // Ten vertices alternate outer and inner radius every 36 degrees, starting at -90 degrees
        // so the first tip lies outerR toward smaller y.
        double startAngle = -Math.PI / 2.0;
        for (int i = 0; i < points * 2; i++) {
            double a = startAngle + Math.PI * i / points;
            float r = (i % 2 == 0) ? outerR : innerR;
            px[i] = cx + r * (float) Math.cos(a);
            py[i] = cy + r * (float) Math.sin(a);
        }
        fillPolygon(g, px, py, color);
    }

    public static void fillPolygon(GuiGraphics g, float[] px, float[] py, int color) {
        // Fewer than three vertices, or arrays of different lengths, draw nothing.
        if (px == null || py == null || px.length < 3 || px.length != py.length) return;
        float cx = 0, cy = 0;
        for (int i = 0; i < px.length; i++) { cx += px[i]; cy += py[i]; }
        cx /= px.length;
        cy /= py.length;
        // The centre is averaged over all vertices, but only the first 16 are passed on, as
        // interleaved x, y offsets from that centre.
        int nCount = Math.min(px.length, 16);
        float[] rel = new float[nCount * 2];
        for (int i = 0; i < nCount; i++) {
            rel[i * 2] = px[i] - cx;
            rel[i * 2 + 1] = py[i] - cy;
        }
        SDFRenderUtils.drawPolygonIcon(g, cx, cy, rel, color);
    }
}
