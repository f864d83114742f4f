/*
 * A config list row that shows one boolean as a capsule switch, a checkbox or a two-segment
 * slider, and keeps its own copy of the value until save() writes it out. The constructor reads
 * the getter once. A click on the widget flips currentValue and notifies onChange, save() pushes
 * the value to the setter, and reset() reads the getter again. Each pass of m_6311_ eases
 * animProgress toward 0 or 1 and places the widget at the right edge. It caches the widget's
 * bounds for the click test, then calls the renderer for the current style inside a translated and
 * scaled pose.
 */
package org.com.bunkercore.screen.entry;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

public class BooleanEntry extends ConfigEntry {
    private final Supplier<Boolean> getter;
    private final Consumer<Boolean> setter;
    /**
     * Optional listener; null means no callback. It fires on a click, and on reset() only when the
     * re-read value differs.
     */
    private Consumer<Boolean> onChange;

    public enum DisplayStyle { MODERN_SWITCH, FLAT_CHECKBOX, SEGMENTED_BUTTON }
    private DisplayStyle style;
    /**
     * Pending value shown and toggled by clicks; it can differ from what the getter returns until
     * save() runs.
     */
    private boolean currentValue;
    private float animProgress;         // 主切换动画进度
    private float hoverAnimProgress;    // 悬浮状态动画进度
    /**
     * Any value of 0 or below falls back to the style's default width (32, 16 or 64).
     */
    private int customWidgetWidth = -1;
    private float scale = 1.0f;
    private boolean gradientEnabled = true;
    private int labelColorNormal = 0xFFE2E8F0;
    private int labelColorHover = 0xFFFFFFFF;
    private int bgOffColor = 0xFF2C2C2E;
    private int bgOnColor = 0xFF6C8BFF;
    private int thumbOffColor = 0xFF8E8E93;
    private int thumbOnColor = 0xFFFFFFFF;
    private int borderColorOff = 0xFF3F3F46;
    private int borderColorHover = 0xFF6C8BFF;

    private boolean isHoveringWidget = false;

    /**
     * Written during each draw and read by the click test, so clicks always use the previous
     * frame's layout; before the first draw all four are zero.
     */
    private int cachedWidgetX, cachedWidgetY, cachedWidgetWidth, cachedWidgetHeight;

    private final Font font;

    public BooleanEntry(Component labelName, Supplier<Boolean> getter, Consumer<Boolean> setter, DisplayStyle style) {
        super(labelName);
        this.getter = getter;
        this.setter = setter;
        // Boolean.TRUE.equals treats a null from the getter as false.
        this.currentValue = Boolean.TRUE.equals(getter.get());
        this.style = style;
        // Starting the animation at its end value makes the widget appear already settled instead
        // of sliding on first display.
        this.animProgress = this.currentValue ? 1.0f : 0.0f;
        this.font = Minecraft.m_91087_().f_91062_;
    }
    public BooleanEntry(Component labelName, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        this(labelName, getter, setter, DisplayStyle.MODERN_SWITCH);
    }

    /**
     * Blends each ARGB channel linearly; with gradients off it snaps to the end color once
     * progress reaches 0.5. Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives 0 + 255 × 0.5 = 127 per
     * channel, so 0xFF7F7F7F.
     */
    private int interpolateColor(int colorStart, int colorEnd, float progress) {
        if (!gradientEnabled) return progress >= 0.5 ? colorEnd : colorStart;
        float p = Math.max(0, Math.min(1.0f, progress));
        // Shifting right on an int copies the sign bit when alpha is 0x80 or more, so the 0xFF
        // mask is needed to keep each channel in 0..255.
        int aS = (colorStart >> 24) & 0xFF, rS = (colorStart >> 16) & 0xFF, gS = (colorStart >> 8) & 0xFF, bS = colorStart & 0xFF;
        int aE = (colorEnd >> 24) & 0xFF, rE = (colorEnd >> 16) & 0xFF, gE = (colorEnd >> 8) & 0xFF, bE = colorEnd & 0xFF;
        return ((int) (aS + (aE - aS) * p) << 24) | ((int) (rS + (rE - rS) * p) << 16) | ((int) (gS + (gE - gS) * p) << 8) | ((int) (bS + (bE - bS) * p));
    }

    /**
     * Example: t = 0.25 gives 4 × 0.015625 = 0.0625, and t = 0.75 gives 1 − 0.5³ / 2 = 0.9375, so
     * the motion is slow at both ends.
     */
    private float easeInOutCubic(float t) {
        t = Math.max(0, Math.min(1.0f, t));
        return t < 0.5f ? 4.0f * t * t * t : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 3) / 2.0f;
    }
    /**
     * t is not clamped, and the result overshoots past 1 mid-way: t = 0 gives 0, t = 0.5 gives
     * about 1.088, and t = 1 gives 1.
     */
    private float easeOutBack(float t) {
        float c1 = 1.70158f;
        return 1.0f + (c1 + 1) * (float) Math.pow(t - 1, 3) + c1 * (float) Math.pow(t - 1, 2);
    }

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTicks) {
        // 1. 更新主动画 (分层 Lerp)
        float targetAnim = currentValue ? 1.0f : 0.0f;
        // Each pass closes 20% of the remaining gap, scaled by partialTicks. With partialTicks 1,
        // a switch from 0 gives 0.2, then 0.36, then 0.488.
        animProgress += (targetAnim - animProgress) * 0.2f * partialTicks;
        animProgress = Math.max(0, Math.min(1.0f, animProgress)); // Clamp

        // 2. 更新悬浮动画 (精致过渡)
        hoverAnimProgress += (isHoveringWidget ? 1f : 0f - hoverAnimProgress) * 0.1f * partialTicks;
        hoverAnimProgress = Math.max(0, Math.min(1.0f, hoverAnimProgress));

        // --- 绘制标签 ---
        int labelColor = interpolateColor(labelColorNormal, labelColorHover, hoverAnimProgress);
        // Centers the text vertically. Example: height 24 and font height 9 give y + 15/2 = y + 7.
        int labelY = y + (height - font.f_92710_) / 2;
        // The label is cut to width − 80 so it leaves room for the widget on the right, and it is
        // drawn 8 px in from the left edge.
        graphics.m_280056_(font, checkLabelTruncation(font, labelName.getString(), width - 80), x + 8, labelY, labelColor, false);

        // --- 确定组件尺寸 ---
        int baseW = (customWidgetWidth > 0) ? customWidgetWidth : switch (style) {
            case MODERN_SWITCH -> 32;
            case FLAT_CHECKBOX -> 16;
            case SEGMENTED_BUTTON -> 64;
        };
        int baseH = 16;
        // Sizes are truncated to int. Example: scale 1.5 turns 32×16 into 48×24.
        cachedWidgetWidth = (int) (baseW * scale);
        cachedWidgetHeight = (int) (baseH * scale);

        // 定位到右侧，留出内边距
        cachedWidgetX = x + width - cachedWidgetWidth - 6;
        // Centers the scaled widget vertically within the row.
        cachedWidgetY = y + (height - cachedWidgetHeight) / 2;

        // 更新悬浮状态（使用缓存后的坐标）
        isHoveringWidget = mouseX >= cachedWidgetX && mouseX <= cachedWidgetX + cachedWidgetWidth &&
                mouseY >= cachedWidgetY && mouseY <= cachedWidgetY + cachedWidgetHeight;

        // --- 核心统一变换 (Save State) ---
        graphics.m_280168_().m_85836_();
        // After this translate, the renderers draw in local coordinates starting at 0,0, and the
        // scale applies to their unscaled base sizes.
        graphics.m_280168_().m_252880_(cachedWidgetX, cachedWidgetY, 0);

        // 悬浮时整体轻微放大
        float hoverScale = 1.0f + (hoverAnimProgress * 0.02f);
        // Hovering enlarges the widget by at most 2%, on top of the configured scale.
        graphics.m_280168_().m_85841_(this.scale * hoverScale, this.scale * hoverScale, 1f);

        // Maps the mouse into the widget's local unscaled space by undoing the translate and
        // scale. Example: scale 1, no hover, mouse 10 px right of the widget gives subX = 10.
        double subX = (mouseX - cachedWidgetX) / (this.scale * hoverScale);
        double subY = (mouseY - cachedWidgetY) / (this.scale * hoverScale);

        // Renderers get baseW and baseH rather than the cached scaled sizes, because the pose
        // stack already applies the scale.
        switch (style) {
            case MODERN_SWITCH -> renderModernSwitch(graphics, baseW, baseH, subX, subY);
            case FLAT_CHECKBOX -> renderFlatCheckbox(graphics, baseW, baseH, subX, subY);
            case SEGMENTED_BUTTON -> renderSegmentedButton(graphics, baseW, baseH, subX, subY);
        }

        // Must pair with the push at the start of the transform block; otherwise later drawing
        // would inherit the translate and scale.
        graphics.m_280168_().m_85849_(); // Restore State
        // Runs after the pose is restored, so it works in the row's own screen coordinates.
        postRenderHoverCheck(graphics, mouseX, mouseY, x, y, width, height);
    }

    // --- 渲染方案实现 ---

    /** 方案 A: 现代胶囊开关 */
    private void renderModernSwitch(GuiGraphics g, int w, int h, double mx, double my) {
        // Tested in local space against the base size, so it can differ slightly from
        // isHoveringWidget while the hover scale is above 1.
        boolean isHov = mx >= 0 && mx <= w && my >= 0 && my <= h;

        // 1. 统一渐变背景 (Capsule)
        int currentBg = interpolateColor(bgOffColor, bgOnColor, animProgress);
        // Lightens the track 8% toward translucent white while the mouse is over it.
        if (isHov) currentBg = interpolateColor(currentBg, 0x80FFFFFF, 0.08f);

        // 外发光 (Outer Glow)
        if (isHov) SDFRenderUtils.drawCapsule(g, -1.5f, -1.5f, w + 3, h + 3, 0x1E6C8BFF);

        // 背景主体
        SDFRenderUtils.fillRoundedGradient(g, 0, 0, w, h, Math.min(w, h) / 2f,
                interpolateColor(currentBg, 0xFFFFFFFF, 0.10f), // 顶部提亮
                interpolateColor(currentBg, 0xFF000000, 0.12f)); // 底部深
        SDFRenderUtils.fillRoundedSheen(g, 0, 0, w, h, Math.min(w, h) / 2f, 0x0AFFFFFF, 0.5f);

        // 2. 滑块动画
        float p = easeInOutCubic(animProgress);
        // The thumb is a circle 3 px smaller than the track height. With w = 32 and h = 16, tSize
        // = 13 and it travels 32 − 13 − 3 = 16 px, from x 1.5 to 17.5, leaving a 1.5 px gap on
        // each side.
        float tSize = h - 3.0f; // 标准厚度
        float padding = 1.5f;
        float tX = padding + (w - tSize - padding - padding) * p;
        float tY = padding;

        // Uses the eased p, so the thumb color changes in step with the thumb's position.
        int tColor = interpolateColor(thumbOffColor, thumbOnColor, p);

        // 拟物化光晕
        if (p > 0.5f) SDFRenderUtils.drawCircle(g, tX + tSize / 2f, tY + tSize / 2f, tSize / 2f + 2, 0x3D6C8BFF);
        SDFRenderUtils.fillRoundedGradient(g, tX, tY, tSize, tSize, tSize / 2f, interpolateColor(tColor, 0xFFFFFFFF, 0.08f), interpolateColor(tColor, 0xFF000000, 0.06f));
        SDFRenderUtils.drawRoundedRect(g, tX + 0.5f, tY + 0.5f, tSize - 1, tSize - 1, (tSize - 1) / 2f, 0x26000000);
    }

    /** 方案 B: 现代极简复选框 (更加干练) */
    private void renderFlatCheckbox(GuiGraphics g, int w, int h, double mx, double my) {
        boolean isHov = mx >= 0 && mx <= w && my >= 0 && my <= h;
        // anim can pass 1 mid-transition; the background blend clamps it, and the dot radius caps
        // it at 1.
        float anim = easeOutBack(animProgress); // 获取弹跳感

        // 选择器背景
        int borderC = isHov ? borderColorHover : borderColorOff;
        if (isHov) borderC = interpolateColor(borderC, 0xFFFFFFFF, 0.15f);
        int bgC = interpolateColor(bgOffColor, bgOnColor, anim);
        // The extra hover lightening applies only in the off state, where the background is still
        // the off color.
        if (isHov && !currentValue) bgC = interpolateColor(bgC, 0x40FFFFFF, 0.1f);

        // 选框容器
        SDFRenderUtils.drawCapsule(g, 0, 0, w, h, borderC);
        // The inner capsule is inset by 1 px, so the outer capsule shows as a 1 px border.
        SDFRenderUtils.drawCapsule(g, 1f, 1f, w - 2, h - 2, bgC);

        // 3. 圆点 (分层 Alpha)
        if (animProgress > 0.01f) {
            // The dot's alpha follows linear progress, while its radius follows the bouncy curve
            // up to h/4 (4 px when h = 16).
            int markC = interpolateColor(0x00FFFFFF, 0xFFFFFFFF, animProgress);
            // 绘制大圆点作为选中标识 (简洁)
            SDFRenderUtils.drawCircle(g, w / 2f, h / 2f, (h / 4f) * Math.min(1, anim), markC);
        }
    }

    /** 方案 C: 分段滑动按钮 (带滑动块) */
    private void renderSegmentedButton(GuiGraphics g, int w, int h, double mx, double my) {
        // Integer half width; with w = 64 the slider is 32 wide and moves from x 1.25 to 33.25 as
        // p goes from 0 to 1.
        int halfW = w / 2;
        float p = easeInOutCubic(animProgress);

        // 外框
        SDFRenderUtils.drawCapsule(g, 0, 0, w, h, 0xFF18181B);
        SDFRenderUtils.drawCapsule(g, 0.5f, 0.5f, w - 1, h - 1, 0x20FFFFFF);

        // 滑动块
        SDFRenderUtils.drawCapsule(g, p * halfW + 1.25f, 1.25f, halfW - 2.5f, h - 2.5f, interpolateColor(0xFF5B7FFF, 0xFF3B82F6, animProgress));

        // 文字
        int txtY = (h - font.f_92710_) / 2;
        // The highlight swaps sides exactly at the halfway point of the raw progress, not the
        // eased one.
        int leftC = animProgress < 0.5f ? 0xFFFFFFFF : 0xFF71717A;
        int rightC = animProgress >= 0.5f ? 0xFFFFFFFF : 0xFF71717A;

        // The x positions are the midpoints of the two halves (16 and 48 when w = 64), in the
        // already scaled local space.
        g.m_280137_(font, "关", halfW / 2, txtY, leftC);
        g.m_280137_(font, "开", halfW + halfW / 2, txtY, rightC);
    }

    public BooleanEntry setLabelColor(int normalColor, int hoverColor) { this.labelColorNormal = normalColor; this.labelColorHover = hoverColor; return this; }
    public BooleanEntry setBackgroundColor(int offColor, int onColor) { this.bgOffColor = offColor; this.bgOnColor = onColor; return this; }
    public BooleanEntry setThumbColor(int offColor, int onColor) { this.thumbOffColor = offColor; this.thumbOnColor = onColor; return this; }
    public BooleanEntry setBorderColor(int normal, int hover) { this.borderColorOff = normal; this.borderColorHover = hover; return this; }

    public BooleanEntry setOnChange(Consumer<Boolean> listener) { this.onChange = listener; return this; }
    /**
     * A null style is ignored and keeps the current style.
     */
    public BooleanEntry setStyle(DisplayStyle style) { if (style != null) this.style = style; return this; }
    /**
     * Pass 0 or a negative value to go back to the style's default width.
     */
    public BooleanEntry setCustomWidgetWidth(int width) { this.customWidgetWidth = width; return this; }
    /**
     * Clamped to 0.3..2.5; for example, 3.0 becomes 2.5.
     */
    public BooleanEntry setScale(float scale) { this.scale = Math.max(0.3f, Math.min(scale, 2.5f)); return this; }
    public BooleanEntry setGradientEnabled(boolean e) { this.gradientEnabled = e; return this; }

    /**
     * Inclusive bounds in screen coordinates taken from the last draw; the small hover enlargement
     * is not included.
     */
    private boolean isMouseOverWidget(double mX, double mY) {
        return mX >= cachedWidgetX && mX <= cachedWidgetX + cachedWidgetWidth &&
                mY >= cachedWidgetY && mY <= cachedWidgetY + cachedWidgetHeight;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 toggles, and only the local value; the setter is not called until save().
        if (button == 0 && isMouseOverWidget(mouseX, mouseY)) {
            currentValue = !currentValue;
            if (onChange != null) onChange.accept(currentValue);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public BooleanEntry setStyle(ComponentStyle style) {
        this.labelColorNormal = style.textColor;
        this.labelColorHover = style.borderHover;
        this.bgOffColor = style.bgBase;
        this.bgOnColor = style.accentPrimary;
        this.thumbOffColor = style.textMuted;
        this.thumbOnColor = style.thumbColor;
        this.borderColorOff = style.borderColor;
        this.borderColorHover = style.borderHover;
        return this;
    }

    /**
     * With a null setter, save() does nothing.
     */
    @Override public void save() { if (setter != null) setter.accept(currentValue); }
    /**
     * Snaps the animation to the re-read value without a transition.
     */
    @Override public void reset() {
        boolean old = this.currentValue;
        this.currentValue = Boolean.TRUE.equals(getter.get());
        this.animProgress = this.currentValue ? 1.0f : 0.0f;
        if (old != this.currentValue && onChange != null) onChange.accept(this.currentValue);
    }
    /**
     * No child listeners, so input reaches this row only through its own handlers.
     */
    @Override public List<? extends GuiEventListener> m_6702_() { return Collections.emptyList(); }
}
