/*
 * Draws 2D GUI shapes, lines and polygon icons with custom GPU shaders taken from ModShaders, and
 * falls back to plain fills, per-pixel dots or a triangle fan when a shader is null. Most public
 * helpers turn their arguments (a centre and radius, corner colors, degrees) into a bounding
 * rectangle plus shape parameters and pass them to drawUIShapeEx. drawUIShapeEx writes uniforms
 * and then emits one quad, enlarged by a margin, whose UVs carry local pixel coordinates for the
 * shader. The line and polygon-icon paths follow the same pattern with their own shaders. Each
 * shader path writes uniforms on the shared shader instance before drawing, turns blending on and
 * depth testing off, and on exit turns depth testing on and blending off. Colors are packed ARGB
 * ints.
 */
package org.com.bunkercore.utils;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;

import org.com.bunkercore.event.ModShaders;
import org.joml.Matrix4f;

/**
 * SDF 渲染工具类（GUI 2D 版本）
 *
 * 使用自定义 GPU Shader 进行渲染。
 */
public class SDFRenderUtils {
    // ===== 形状常量 =====

    // drawShapeSDF
    public static final int SHAPE_ROUNDED_RECT = 0;
    /**
     * These codes are what drawShapeSDF accepts, and it translates them into the internal set
     * below. Both sets start at 0 and overlap numerically, so a value from one set means a
     * different shape in the other.
     */
    public static final int SHAPE_CIRCLE = 1;
    public static final int SHAPE_POLYGON = 2;
    public static final int SHAPE_STAR = 3;

    // 内部 shader 常量
    public static final int SHAPE_RECT = 0;
    /**
     * Internal codes written to u_ShapeType by drawUIShapeEx; the public drawPolygon, drawStar,
     * drawRing, drawArc, drawHeart and drawCross methods pass these directly.
     */
    public static final int SHAPE_VECTOR_POLYGON = 1;
    public static final int SHAPE_VECTOR_STAR = 2;
    public static final int SHAPE_RING = 3;
    public static final int SHAPE_ARC = 4;
    public static final int SHAPE_HEART = 5;
    public static final int SHAPE_CROSS = 6;

    // ==================== 线段 ====================

    /**
     * 使用技能树线条 Shader 绘制一条 2D 线段。
     * 这个 Shader 会在片段着色器里计算到线段的最短距离，
     * 然后直接输出清晰的颜色和边缘柔化效果。
     * 如果着色器不可用，就退回到逐点绘制的方式。
     */
    public static void drawLineWithShader(GuiGraphics graphics, float x1, float y1, float x2, float y2,
                                          float thickness, int color) {
        // The segment is expanded into a quad around the line, and the shader computes the
        // distance to the segment from the UVs; length is reused later as the u_Length uniform and
        // as the far end of the quad.
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Skipping segments under 1 px also keeps the division by length below away from zero.
        if (length < 1.0F) return; // 长度太小就不画了

        float[] rgba = unpackColor(color);

        // 尝试获取 Shader
        ShaderInstance shader = ModShaders.getTalentLineShader();

        // 如果着色器不可用，退回到旧方式绘制
        if (shader == null) {
            // The fallback recomputes the geometry itself and stamps 1x1 fills, so no uniforms or
            // vertex buffer are touched on this path.
            drawLineSmoothFallback(graphics, x1, y1, x2, y2, thickness, color);
            return;
        }

        // 计算线段的方向向量和法线向量
        float ux = dx / length; // 方向向量的 x 分量
        float uy = dy / length; // 方向向量的 y 分量
        float nx = -uy;         // 法线向量的 x 分量（垂直于方向）
        float ny = ux;          // 法线向量的 y 分量

        // 线条的半宽度
        float halfThickness = thickness / 2.0F;
        // With thickness 4: halfThickness 2, margin 2.5 + 2 = 4.5, so halfW is 6.5 and the quad
        // reaches 4.5 px past each endpoint and 6.5 px to each side.
        float glowWidth = 2.5F; // 发光宽度
        // 四边形的边界留出一点余量，避免边缘被切掉
        float margin = glowWidth + 2.0F;
        float halfW = halfThickness + margin; // 总半宽

        // 给 Shader 传递参数
        if (shader.m_173348_("u_Time") != null) {  // 时间参数（用于动画）
            // The clock is taken modulo one hour, so u_Time runs from 0 to 3600 seconds and then
            // wraps back to 0; this keeps the float small enough to stay precise.
            float time = (System.currentTimeMillis() % 3600000) / 1000f;
            shader.m_173348_("u_Time").m_5985_(time);
        }
        // Each uniform is written only when the lookup returns one, so a shader that omits a
        // uniform still draws with the others set.
        if (shader.m_173348_("u_Length") != null) {  // 线段长度
            shader.m_173348_("u_Length").m_5985_(length);
        }
        if (shader.m_173348_("u_HalfThickness") != null) {  // 线条半宽
            shader.m_173348_("u_HalfThickness").m_5985_(halfThickness);
        }
        if (shader.m_173348_("u_GlowWidth") != null) {  // 发光宽度
            shader.m_173348_("u_GlowWidth").m_5985_(glowWidth);
        }

        // 重置着色器颜色
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // 准备渲染
        Matrix4f matrix4f = graphics.m_280168_().m_85850_().m_252922_(); // 获取变换矩阵
        // These state changes are global to RenderSystem and are undone only partly at the end:
        // depth testing is turned back on and blending off, whatever they were before.
        RenderSystem.enableBlend();  // 启用混合（透明度）
        RenderSystem.defaultBlendFunc(); // 使用默认混合模式
        RenderSystem.disableDepthTest(); // 禁用深度测试（2D UI 不需要）
        RenderSystem.setShader(() -> shader); // 设置当前使用的 Shader

        // 创建缓冲区构建器
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // The vertex calls below write position, then UV, then color; that order has to match the
        // vertex format passed here.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_); // 四边形模式

        // 将线段的起点和终点扩展成一个矩形（四边形）
        // 矩形的宽度由线条粗细决定，长度沿着线段方向延伸，这样Shader可以在这个矩形内部计算到线段的最短距离

        // 每个顶点：位置 (x, y) + 纹理坐标 (u, v) + 颜色 (r, g, b, a)
        // 纹理坐标在这里编码成了顶点在局部空间的坐标，方便 Shader 里计算距离线段的距离
        // 顶点 1：线段起点的左侧
        vertexOfLine(buffer, matrix4f, x1, y1, ux, uy, nx, ny, -margin, -halfW, rgba);
        // 顶点 2：线段起点的右侧
        vertexOfLine(buffer, matrix4f, x1, y1, ux, uy, nx, ny, -margin, halfW, rgba);
        // 顶点 3：线段终点的右侧
        vertexOfLine(buffer, matrix4f, x1, y1, ux, uy, nx, ny, length + margin, halfW, rgba);
        // 顶点 4：线段终点的左侧
        vertexOfLine(buffer, matrix4f, x1, y1, ux, uy, nx, ny, length + margin, -halfW, rgba);

        // 提交渲染
        BufferUploader.m_231202_(buffer.m_231175_());

        // 恢复渲染状态
        RenderSystem.enableDepthTest();
        // Blending is left disabled even if the caller had it enabled before this call.
        RenderSystem.disableBlend();
    }

    /** 辅助方法：为线段的每个顶点添加数据 */
    private static void vertexOfLine(BufferBuilder buffer, Matrix4f matrix4f,
                                     float startX, float startY, float ux, float uy, float nx, float ny,
                                     float progress, float offset, float[] rgba) {
        // Position is start + direction*progress + normal*offset. For a start at (0,0), direction
        // (1,0), normal (0,1), progress -4.5 and offset 6.5, the vertex lands at (-4.5, 6.5) and
        // gets the same pair as its UV, so the shader reads along-line and across-line distances
        // straight from the UV.
        buffer.m_252986_(matrix4f,
                startX + ux * progress + nx * offset,  // 计算顶点位置
                startY + uy * progress + ny * offset, 0.0F)
                .m_7421_(progress, offset)  // 纹理坐标（在Shader里会用到）
                .m_85950_(rgba[0], rgba[1], rgba[2], rgba[3])  // 颜色（RGBA）
                .m_5752_();  // 顶点结束
    }

    /**
     * 如果 Shader 不可用，退回到用多个小点画线的方式
     * 这种方式虽然质量一般，但至少能用
     */
    private static void drawLineSmoothFallback(GuiGraphics graphics, float x1, float y1, float x2, float y2,
                                               float thickness, int color) {
        // Samples the segment at about one point per pixel of length and, at each point, every 0.5
        // px across the width, filling a 1x1 rectangle for each sample.
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length < 1.0F) return;

        // The unit normal used to offset samples across the line width.
        float px = -dy / length; // 垂直方向向量
        float py = dx / length;
        float halfTh = thickness / 2.0F;

        // Channels are split out of the ARGB int so that only the alpha is changed per sample and
        // the color can then be repacked.
        int a2 = (color >> 24) & 0xFF;
        int r2 = (color >> 16) & 0xFF;
        int g2 = (color >> 8) & 0xFF;
        int b2 = color & 0xFF;

        // A 10 px segment gives 10 steps and 11 sample points along it (t = 0, 0.1, ..., 1);
        // segments under 2 px still get at least 3 points.
        int steps = Math.max(2, (int) (length * 1.0F)); // 根据长度决定画多少个点
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / (float) steps; // 计算当前点在线段上的位置（0到1）
            float cx = x1 + dx * t; // 当前点的 x 坐标
            float cy = y1 + dy * t;

            // 在垂直方向画几个点来模拟粗线
            for (float d = -halfTh; d <= halfTh; d += 0.5F) {
                float sx = cx + px * d;
                float sy = cy + py * d;

                // 距离中心越远，alpha 值越小
                float distFactor = d / halfTh;
                // Alpha drops linearly to 70% at the edges; with a2 = 255, a sample at d = halfTh
                // gets 255 * 0.7 = 178.
                int midA = (int) (a2 * (1.0F - Math.abs(distFactor) * 0.3F));

                // Coordinates are truncated to whole pixels, so neighbouring samples often hit the
                // same pixel and blend over each other.
                graphics.m_280509_((int) sx, (int) sy, (int) sx + 1, (int) sy + 1,
                        (midA << 24) | (r2 << 16) | (g2 << 8) | b2);
            }
        }
    }

    // ==================== 2D feedback layer ====================

    // Filled rectangle, routed into the unified shader layer.
    public static void fill(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        // Takes corner coordinates rather than a size; empty or inverted rectangles are dropped
        // before they are turned into width and height.
        if (x1 <= x0 || y1 <= y0) return;
        drawUIShape(graphics, x0, y0, x1 - x0, y1 - y0, 0f, 0f, color, color, color, color, 0f);
    }

    // Filled rounded rectangle. Position and size still start from the top-left corner.
    public static void fillRounded(GuiGraphics graphics, float x, float y, float w, float h, float radius, int color) {
        drawUIShape(graphics, x, y, w, h, radius, 0f, color, color, color, color, 0f);
    }

    // Border rectangle / rounded border.
    public static void border(GuiGraphics graphics, float x, float y, float w, float h, float radius, float thickness, int color) {
        // A thickness above 0 is passed as u_Stroke; a thickness above 0.5 also widens the quad
        // margin in drawUIShapeEx.
        drawUIShape(graphics, x, y, w, h, radius, thickness, color, color, color, color, 0f);
    }

    // Vertical gradient: the first color on the top edge, the second on the bottom edge.
    public static void fillGradient(GuiGraphics graphics, int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        // The same top color goes to both top corners and the same bottom color to both bottom
        // corners, which gives a vertical gradient.
        if (x1 <= x0 || y1 <= y0) return;
        drawUIShape(graphics, x0, y0, x1 - x0, y1 - y0, 0f, 0f, colorTop, colorTop, colorBottom, colorBottom, 0f);
    }

    // Gradient selected by direction.
    // Direction only decides which edge of the rectangle maps to the color start value.
    // The actual gradient is still completed by the Shader inside the rectangle.
    public static void fillGradient(GuiGraphics graphics, int x0, int y0, int x1, int y1, int colorFrom, int colorTo, Direction direction) {
        if (x1 <= x0 || y1 <= y0) return;
        int leftTop;
        int rightTop;
        int leftBottom;
        int rightBottom;

        // Each direction names the edge that receives colorTo: UP puts it on top, EAST on the
        // right and WEST on the left. DOWN and every other direction, such as NORTH or SOUTH, put
        // it on the bottom.
        switch (direction) {
            case UP -> {
                leftTop = colorTo;
                rightTop = colorTo;
                leftBottom = colorFrom;
                rightBottom = colorFrom;
            }
            case DOWN -> {
                leftTop = colorFrom;
                rightTop = colorFrom;
                leftBottom = colorTo;
                rightBottom = colorTo;
            }
            case EAST -> {
                leftTop = colorFrom;
                leftBottom = colorFrom;
                rightTop = colorTo;
                rightBottom = colorTo;
            }
            case WEST -> {
                leftTop = colorTo;
                leftBottom = colorTo;
                rightTop = colorFrom;
                rightBottom = colorFrom;
            }
            default -> {
                leftTop = colorFrom;
                rightTop = colorFrom;
                leftBottom = colorTo;
                rightBottom = colorTo;
            }
        }

        drawUIShape(graphics, x0, y0, x1 - x0, y1 - y0, 0f, 0f, leftTop, rightTop, leftBottom, rightBottom, 0f);
    }

    // Rounded rectangle with a top/bottom two-color gradient.
    public static void fillRoundedGradient(GuiGraphics graphics, float x, float y, float w, float h, float radius, int colorTop, int colorBottom) {
        drawUIShape(graphics, x, y, w, h, radius, 0f, colorTop, colorTop, colorBottom, colorBottom, 0f);
    }

    // Adds an optical sheen to rounded rectangle controls.
    public static void fillRoundedSheen(GuiGraphics graphics, float x, float y, float w, float h, float radius, int color, float sheenStrength) {
        // Uses one flat color; sheenStrength is passed only as the u_Sheen value.
        drawUIShape(graphics, x, y, w, h, radius, 0f, color, color, color, color, sheenStrength);
    }

    // Feedback helper that covers the unified tech-panel style: base block + inner stroke + soft sheen.
    public static void drawPanel(GuiGraphics graphics, float x, float y, float w, float h, float radius, int topColor, int bottomColor, int innerStrokeColor, float sheen) {
        // Draws the base fill first, so that the optional stroke is blended on top of it.
        drawUIShape(graphics, x, y, w, h, radius, 0f, topColor, topColor, bottomColor, bottomColor, sheen);

        // A color of 0 is fully transparent black, which drawUIShapeEx would skip anyway; here it
        // also means no stroke is requested.
        if (innerStrokeColor != 0) {
            float inset = 0.5f;
            // The stroke box is shrunk 0.5 px on each side, with the radius reduced to match. For
            // example, w 40 and radius 4 become w 39 and radius 3.5. The radius never goes below
            // 0.
            drawUIShape(graphics, x + inset, y + inset, w - inset * 2f, h - inset * 2f, Math.max(0f, radius - inset), 1f,
                    innerStrokeColor, innerStrokeColor, innerStrokeColor, innerStrokeColor, 0f);
        }
    }

    // Rounded rectangle with four corner colors.
    private static void drawUIShape(GuiGraphics graphics, float x, float y, float w, float h, float radius, float stroke,
                                    int c00, int c10, int c01, int c11, float sheen) {
        // Fills in the parameters that apply only to other shapes with fixed values (5 sides,
        // ratio 0.5, rotation 0, a full 2π sweep, no glow), so a rectangle call sets every uniform
        // the same way on each call.
        drawUIShapeEx(graphics, x, y, w, h, radius, stroke, c00, c10, c01, c11, sheen, SHAPE_RECT, 5f, 0.5f, 0f, (float) Math.PI * 2f, 0f);
    }

    // Unified 2D GUI Shader dispatcher.
    // SDF parameter interpretation differs by shape, but the draw skeleton is the same.
    private static void drawUIShapeEx(GuiGraphics graphics, float x, float y, float w, float h, float radius, float stroke,
                                      int c00, int c10, int c01, int c11, float sheen,
                                      int shapeType, float sides, float shapeValue, float rotation, float sweep, float glow) {
        // Every public shape entry ends up here, so this size check also covers shapeBox results
        // with radius 0 or less.
        if (w <= 0f || h <= 0f) return;

        float[] c0 = unpackColor(c00);
        float[] c1 = unpackColor(c10);
        float[] c2 = unpackColor(c01);
        float[] c3 = unpackColor(c11);
        // The draw is skipped only when all four corners are close to fully transparent.
        if (c0[3] <= 0.001f && c1[3] <= 0.001f && c2[3] <= 0.001f && c3[3] <= 0.001f) return;

        // For rectangles the radius is capped at half the shorter side: w 20, h 10, radius 8 gives
        // 5. For other shapes it is only kept from going below 0.
        float safeRadius = shapeType == SHAPE_RECT ? Math.min(radius, Math.min(w, h) / 2f) : Math.max(0f, radius);
        ShaderInstance shader = ModShaders.getUIShapeShader();
        if (shader == null) {
            // Without the shader, equal corners give a plain fill. Otherwise only c00 (top-left)
            // and c11 (bottom-right) are passed to the two-color helper, and the other two corner
            // colors are not used.
            if (c00 == c10 && c00 == c01 && c00 == c11) {
                graphics.m_280509_((int) x, (int) y, (int) (x + w), (int) (y + h), c00);
            } else {
                graphics.m_280024_((int) x, (int) y, (int) (x + w), (int) (y + h), c00, c11);
            }
            return;
        }

        // The shader instance is shared, so every uniform is written again on each call; otherwise
        // values from the previous shape would carry over.
        if (shader.m_173348_("u_Size") != null) shader.m_173348_("u_Size").m_7971_(w, h);
        if (shader.m_173348_("u_Radius") != null) shader.m_173348_("u_Radius").m_5985_(safeRadius);
        if (shader.m_173348_("u_Stroke") != null) shader.m_173348_("u_Stroke").m_5985_(stroke);
        if (shader.m_173348_("u_Sheen") != null) shader.m_173348_("u_Sheen").m_5985_(sheen);
        if (shader.m_173348_("u_ShapeType") != null) shader.m_173348_("u_ShapeType").m_5985_(shapeType);
        if (shader.m_173348_("u_Sides") != null) shader.m_173348_("u_Sides").m_5985_(sides);
        if (shader.m_173348_("u_InnerRatio") != null) shader.m_173348_("u_InnerRatio").m_5985_(shapeValue);
        if (shader.m_173348_("u_StartAngle") != null) shader.m_173348_("u_StartAngle").m_5985_(rotation);
        if (shader.m_173348_("u_Sweep") != null) shader.m_173348_("u_Sweep").m_5985_(sweep);
        if (shader.m_173348_("u_Glow") != null) shader.m_173348_("u_Glow").m_5985_(glow);

        // Expand the quad to leave a safe sampling margin for stroke and glow.
        float margin = (stroke > 0.5f ? stroke : 0f) + (glow > 0f ? glow * 6f + 2f : 2f); // Glow needs a wider safe area.
        // With stroke 1 and no glow the margin above is 3; with stroke 0 and glow 1.5 it is 1.5 *
        // 6 + 2 = 11.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        Matrix4f matrix4f = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(() -> shader);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Vertices go top-left, bottom-left, bottom-right, top-right, taking colors c00, c01, c11,
        // c10. UVs are pixel offsets from the shape's top-left corner, so the shape covers 0..w by
        // 0..h and the margin appears as negative values or values past w and h.
        buffer.m_252986_(matrix4f, x - margin, y - margin, 0f).m_7421_(-margin, -margin).m_85950_(c0[0], c0[1], c0[2], c0[3]).m_5752_();
        buffer.m_252986_(matrix4f, x - margin, y + h + margin, 0f).m_7421_(-margin, h + margin).m_85950_(c2[0], c2[1], c2[2], c2[3]).m_5752_();
        buffer.m_252986_(matrix4f, x + w + margin, y + h + margin, 0f).m_7421_(w + margin, h + margin).m_85950_(c3[0], c3[1], c3[2], c3[3]).m_5752_();
        buffer.m_252986_(matrix4f, x + w + margin, y - margin, 0f).m_7421_(w + margin, -margin).m_85950_(c1[0], c1[1], c1[2], c1[3]).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    // ==================== SDF 2D 接口（内部统一走 2D GUI Shader） ====================

    public static void drawRoundedRect(GuiGraphics graphics, float x, float y, float w, float h, float radius, int color) {
        drawUIShape(graphics, x, y, w, h, radius, 0f, color, color, color, color, 0f);
    }

    public static void drawCapsule(GuiGraphics graphics, float x, float y, float w, float h, int color) {
        // The radius is half the shorter side, so a 30x10 box gets radius 5 and fully rounded
        // short ends.
        drawRoundedRect(graphics, x, y, w, h, Math.min(w, h) / 2f, color);
    }

    public static void drawCircle(GuiGraphics graphics, float cx, float cy, float radius, int color) {
        // Turns a centre and radius into a square box whose corner radius equals half its side.
        drawRoundedRect(graphics, cx - radius, cy - radius, radius * 2f, radius * 2f, radius, color);
    }

    // Unified shape entry for the 2D GUI: handles rounded rectangles, circles, polygons, and stars.
    public static void drawShapeSDF(GuiGraphics graphics, float x, float y, float w, float h, int shapeType,
                                    float radius, float sides, float innerRatio, int color) {
        // The centre and circle radius are computed here, but only circleRadius is passed on
        // below.
        if (w <= 0f || h <= 0f) return;

        float cx = x + w / 2f;
        float cy = y + h / 2f;
        float circleRadius = Math.min(w, h) / 2f;

        switch (shapeType) {
            case SHAPE_ROUNDED_RECT -> drawUIShapeEx(graphics, x, y, w, h, radius, 0f, color, color, color, color,
                    0f, SHAPE_RECT, 4f, 0.5f, 0f, 0f, 0f);
            // The circle is a rounded rectangle whose radius is half the shorter side, so a box
            // that is not square comes out as a capsule, not a circle.
            case SHAPE_CIRCLE -> drawUIShapeEx(graphics, x, y, w, h, circleRadius, 0f, color, color, color, color,
                    0f, SHAPE_RECT, 4f, 0.5f, 0f, 0f, 0f);
            // Sides are raised to at least 3 and rotated by -90 degrees, given in radians. radius
            // and innerRatio are not used for this shape.
            case SHAPE_POLYGON -> drawUIShapeEx(graphics, x, y, w, h, 0f, 0f, color, color, color, color,
                    0f, SHAPE_VECTOR_POLYGON, Math.max(3F, sides), 0.5f, (float) Math.toRadians(-90.0D), 0f, 0f);
            // The star always gets 5 points whatever sides is. innerRatio is passed through
            // Mth.m_14036_ with 0.1F and 0.95F.
            case SHAPE_STAR -> drawUIShapeEx(graphics, x, y, w, h, 0f, 0f, color, color, color, color,
                    0f, SHAPE_VECTOR_STAR, 5f, Mth.m_14036_(innerRatio, 0.1F, 0.95F),
                    (float) Math.toRadians(-90.0D), 0f, 0f);
            // Codes outside 0..3 are drawn the same way as SHAPE_ROUNDED_RECT.
            default -> drawUIShapeEx(graphics, x, y, w, h, radius, 0f, color, color, color, color,
                    0f, SHAPE_RECT, 4f, 0.5f, 0f, 0f, 0f);
        }
    }

    // ===== 支持颜色转换的方法 =====

    private static float[] unpackColor(int color) {
        // The returned order is r, g, b, a, with alpha last, while the int holds alpha in its top
        // byte. For example, 0x80FF0000 gives {1, 0, 0, 0.502}.
        return new float[]{
                ((color >> 16) & 0xFF) / 255f,
                ((color >> 8) & 0xFF) / 255f,
                (color & 0xFF) / 255f,
                ((color >> 24) & 0xFF) / 255f
        };
    }

    // 以中心和半径得到外接正方形 [x, y, w, h]
    private static float[] shapeBox(float cx, float cy, float radius) {
        // A centre of (10,10) and radius 4 give {6, 6, 8, 8}.
        return new float[]{cx - radius, cy - radius, radius * 2F, radius * 2F};
    }

    public static void drawPolygon(GuiGraphics graphics, float cx, float cy, float radius, int sides, float rotDegrees, int color) {
        drawPolygon(graphics, cx, cy, radius, sides, rotDegrees, color, 0F);
    }

    public static void drawPolygon(GuiGraphics graphics, float cx, float cy, float radius, int sides, float rotDegrees, int color, float glow) {
        // Fewer than 3 sides returns before any drawing.
        if (sides < 3) {
            return;
        }

        float[] box = shapeBox(cx, cy, radius);
        // The caller's rotation has 90 degrees taken off and is converted to radians, so
        // rotDegrees 0 sends -π/2 to u_StartAngle.
        drawUIShapeEx(graphics, box[0], box[1], box[2], box[3], 0F, 0F,
                color, color, color, color, 0F,
                SHAPE_VECTOR_POLYGON, sides, 0.5F, (float) Math.toRadians(rotDegrees - 90.0D), 0F, glow);
    }

    public static void drawStar(GuiGraphics graphics, float cx, float cy, float radius, int spikes, float innerRatio, int color) {
        drawStar(graphics, cx, cy, radius, spikes, innerRatio, color, 0F);
    }

    public static void drawStar(GuiGraphics graphics, float cx, float cy, float radius, int spikes, float innerRatio, int color, float glow) {
        // The spike count goes into the sides slot (u_Sides), and the clamped inner ratio goes
        // into u_InnerRatio.
        if (spikes < 3) {
            return;
        }

        float safeInnerRatio = Mth.m_14036_(innerRatio, 0.1F, 0.95F);
        float[] box = shapeBox(cx, cy, radius);
        drawUIShapeEx(graphics, box[0], box[1], box[2], box[3], 0F, 0F,
                color, color, color, color, 0F,
                SHAPE_VECTOR_STAR, spikes, safeInnerRatio, (float) Math.toRadians(-90.0D), 0F, glow);
    }

    public static void drawRing(GuiGraphics graphics, float cx, float cy, float outerRadius, float innerRadius, int color) {
        drawRing(graphics, cx, cy, outerRadius, innerRadius, color, 0F);
    }

    public static void drawRing(GuiGraphics graphics, float cx, float cy, float outerRadius, float innerRadius, int color, float glow) {
        // A ring with no area (the inner radius at or above the outer) is dropped before the ratio
        // is computed.
        if (outerRadius <= 0 || innerRadius >= outerRadius) {
            return;
        }

        // The shader gets the inner radius as a fraction of the outer one: outer 10 and inner 6
        // give 0.6. Negative inner radii are passed on with the 0.01F bound.
        float safeInnerRatio = Mth.m_14036_(innerRadius / outerRadius, 0.01F, 0.99F);
        float[] box = shapeBox(cx, cy, outerRadius);
        drawUIShapeEx(graphics, box[0], box[1], box[2], box[3], 0F, 0F,
                color, color, color, color, 0F,
                SHAPE_RING, 0F, safeInnerRatio, 0F, 0F, glow);
    }

    public static void drawArc(GuiGraphics graphics, float cx, float cy, float outerRadius, float innerRadius,
                               float startDegrees, float sweepDegrees, int color) {
        drawArc(graphics, cx, cy, outerRadius, innerRadius, startDegrees, sweepDegrees, color, 0F);
    }

    public static void drawArc(GuiGraphics graphics, float cx, float cy, float outerRadius, float innerRadius,
                               float startDegrees, float sweepDegrees, int color, float glow) {
        if (outerRadius <= 0 || innerRadius >= outerRadius) {
            return;
        }

        // Outer 10 and inner 7 give a ratio of 0.7; the box is 20x20 around the centre.
        float safeInnerRatio = Mth.m_14036_(innerRadius / outerRadius, 0.01F, 0.99F);
        // The sweep is in radians and at least 0.01, so a zero or negative sweep still sends 0.01;
        // 300 degrees becomes about 5.236.
        float safeSweep = Math.max(0.01F, (float) Math.toRadians(sweepDegrees));
        float[] box = shapeBox(cx, cy, outerRadius);
        drawUIShapeEx(graphics, box[0], box[1], box[2], box[3], 0F, 0F,
                color, color, color, color, 0F,
                SHAPE_ARC, 0F, safeInnerRatio, (float) Math.toRadians(startDegrees), safeSweep, glow);
    }

    public static void drawHeart(GuiGraphics graphics, float cx, float cy, float radius, int color) {
        drawHeart(graphics, cx, cy, radius, color, 0F);
    }

    public static void drawHeart(GuiGraphics graphics, float cx, float cy, float radius, int color, float glow) {
        // Only the bounding square and color are set; shape value 0.5 and rotation 0 are fixed.
        float[] box = shapeBox(cx, cy, radius);
        drawUIShapeEx(graphics, box[0], box[1], box[2], box[3], 0F, 0F,
                color, color, color, color, 0F,
                SHAPE_HEART, 0F, 0.5F, 0F, 0F, glow);
    }

    public static void drawCross(GuiGraphics graphics, float cx, float cy, float radius, float arm, float round, int color) {
        drawCross(graphics, cx, cy, radius, arm, round, color, 0F);
    }

    public static void drawCross(GuiGraphics graphics, float cx, float cy, float radius, float arm, float round, int color, float glow) {
        // round goes into the radius slot and is only kept from going below 0, since this is not
        // SHAPE_RECT. arm is passed through Mth.m_14036_ with 0.05F and 0.95F and then sent as
        // u_InnerRatio.
        float[] box = shapeBox(cx, cy, radius);
        drawUIShapeEx(graphics, box[0], box[1], box[2], box[3], round, 0f,
                color, color, color, color, 0f,
                SHAPE_CROSS, 0F, Mth.m_14036_(arm, 0.05F, 0.95F), 0F, 0F, glow);
    }

    public static void drawRestoreIcon(GuiGraphics graphics, float cx, float cy, float size, int color) {
        // Icons of 2 px or less are skipped.
        if (size <= 2F) {
            return;
        }

        // For size 16: radius 8, band width max(1.5, 2.88) = 2.88, inner radius 5.12. The arc
        // starts at 120 degrees and sweeps 300 degrees.
        float radius = size * 0.5F;
        drawArc(graphics, cx, cy, radius, Math.max(0.5F, radius - Math.max(1.5F, size * 0.18F)), 120.0F, 300.0F, color);

        float tipX = cx;
        // The tip sits straight above the centre, 1.18 * radius away (9.44 px for radius 8).
        float tipY = cy - radius * 1.18F;
        float angleLeft = (float) Math.toRadians(85.0D);
        float angleRight = (float) Math.toRadians(95.0D);
        // The base points sit at 0.8 * radius, at 85 and 95 degrees. Sine is subtracted because
        // screen y grows downward, so for radius 8 they land near (+0.56, -6.38) and (-0.56,
        // -6.38) from the centre.
        float baseLeftX = cx + (float) Math.cos(angleLeft) * radius * 0.8F;
        float baseLeftY = cy - (float) Math.sin(angleLeft) * radius * 0.8F;
        float baseRightX = cx + (float) Math.cos(angleRight) * radius * 0.8F;
        float baseRightY = cy - (float) Math.sin(angleRight) * radius * 0.8F;

        // The triangle vertices are given relative to the centre, because drawPolygonIcon expects
        // local coordinates.
        drawPolygonIcon(graphics, cx, cy, new float[]{
                tipX - cx, tipY - cy,
                baseLeftX - cx, baseLeftY - cy,
                baseRightX - cx, baseRightY - cy
        }, color);
    }

    /**
     * 绘制任意多边形图标（最多 16 顶点，中心扇形填充）
     * 使用 2D GUI Shader 渲染。
     *
     * @param cx     中心 x
     * @param cy     中心 y
     * @param verts  顶点坐标数组 [x0,y0, x1,y1, ...]
     * @param color  颜色（ARGB 或 RGB，alpha 从最高 8 位读取）
     */
    public static void drawPolygonIcon(GuiGraphics graphics, float cx, float cy,
                                        float[] verts, int color) {
        drawPolygonIcon(graphics, cx, cy, verts, color, 0F, 0F);
    }

    /**
     * 绘制任意多边形图标，支持可选的描边与辉光。
     * 这里的顶点坐标使用以 (cx, cy) 为原点的局部坐标。
     *
     * @param stroke 描边宽度，0 表示不描边
     * @param glow   外发光范围，0 表示不发光
     */
    public static void drawPolygonIcon(GuiGraphics graphics, float cx, float cy,
                                        float[] verts, int color, float stroke, float glow) {
        // At least three x,y pairs are needed.
        if (verts == null || verts.length < 6) return;
        // Vertices are capped at 16, and an odd trailing float is dropped by the integer division.
        int vc = Math.min(verts.length / 2, 16);

        float[] rgba = unpackColor(color);
        if (rgba[3] <= 0.001f) return;

        // maxAbs starts at 1, so even a tiny polygon gets a quad at least 1 px wide on each side
        // before the sampling allowance is added.
        float maxAbs = 1.0f;
        for (int i = 0; i < vc; i++) {
            maxAbs = Math.max(maxAbs, Math.abs(verts[i * 2]));
            maxAbs = Math.max(maxAbs, Math.abs(verts[i * 2 + 1]));
        }
        // 边距 = 顶点最大范围 + 描边与发光的采样余量
        float margin = maxAbs + ((stroke > 0.5f ? stroke : 0f) + (glow > 0f ? glow * 6f + 2f : 2f));
        // With vertices reaching 9.44 px and no stroke or glow, the margin is 9.44 + 2 = 11.44,
        // and the quad is a square of that half-size around the centre.
        ShaderInstance shader = ModShaders.getPolygonIconShader();

        // The fallback draws a triangle fan from the centre. It fills the polygon correctly only
        // when every edge is visible from (cx, cy).
        if (shader == null) {
            Matrix4f matrix4f = graphics.m_280168_().m_85850_().m_252922_();
            RenderSystem.enableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.setShader(GameRenderer::m_172811_);
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
            // The centre vertex comes first, so every fan triangle shares it.
            buffer.m_252986_(matrix4f, cx, cy, 0F).m_85950_(rgba[0], rgba[1], rgba[2], rgba[3]).m_5752_();
            for (int i = 0; i < vc; i++) {
                buffer.m_252986_(matrix4f, cx + verts[i * 2], cy + verts[i * 2 + 1], 0F)
                      .m_85950_(rgba[0], rgba[1], rgba[2], rgba[3]).m_5752_();
            }
            // The first vertex is repeated to close the fan between the last and first edges.
            buffer.m_252986_(matrix4f, cx + verts[0], cy + verts[1], 0F)
                  .m_85950_(rgba[0], rgba[1], rgba[2], rgba[3]).m_5752_();
            BufferUploader.m_231202_(buffer.m_231175_());
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
            return;
        }

        // One vec2 uniform is written per vertex, u_V0 up to u_V(vc-1). Slots past vc are not
        // written and keep whatever an earlier call set.
        for (int i = 0; i < vc; i++) {
            Uniform u = shader.m_173348_("u_V" + i);
            if (u != null) {
                u.m_7971_(verts[i * 2], verts[i * 2 + 1]);
            }
        }
        // Tells the shader how many of the u_V slots this call filled.
        if (shader.m_173348_("u_VertexCount") != null) {
            shader.m_173348_("u_VertexCount").m_142617_(vc);
        }
        if (shader.m_173348_("u_Stroke") != null) {
            shader.m_173348_("u_Stroke").m_5985_(stroke);
        }
        if (shader.m_173348_("u_Glow") != null) {
            shader.m_173348_("u_Glow").m_5985_(glow);
        }

        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        Matrix4f matrix4f = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(() -> shader);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // The square is centred on (cx, cy), and its UVs run from -margin to +margin, the same
        // local space as the vertex uniforms.
        float x0 = cx - margin, y0 = cy - margin, x1 = cx + margin, y1 = cy + margin;
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        buffer.m_252986_(matrix4f, x0, y0, 0f).m_7421_(-margin, -margin)
              .m_85950_(rgba[0], rgba[1], rgba[2], rgba[3]).m_5752_();
        buffer.m_252986_(matrix4f, x0, y1, 0f).m_7421_(-margin, margin)
              .m_85950_(rgba[0], rgba[1], rgba[2], rgba[3]).m_5752_();
        buffer.m_252986_(matrix4f, x1, y1, 0f).m_7421_(margin, margin)
              .m_85950_(rgba[0], rgba[1], rgba[2], rgba[3]).m_5752_();
        buffer.m_252986_(matrix4f, x1, y0, 0f).m_7421_(margin, -margin)
              .m_85950_(rgba[0], rgba[1], rgba[2], rgba[3]).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());

        // The same state exit as the other shader paths: depth test on and blend off.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }
}
