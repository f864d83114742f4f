/*
 * A config list row with a label on the left and a button on the right that runs a Runnable. It
 * holds no value, so save and reset do nothing. Each pass of m_6311_ sizes and places the button,
 * caches its bounds and hover state, and eases a hover progress value. It then paints a shadow, a
 * gradient, a border and the text. The click handler tests against the bounds cached by the last
 * draw. Preset colors come from applyStyleDefaults, and setCustomColors or the ComponentStyle
 * overload can overwrite them afterward.
 */
package org.com.bunkercore.screen.entry;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

public class ButtonEntry extends ConfigEntry {
    private Component buttonText;
    /**
     * May be null; a click then only plays the sound.
     */
    private final Runnable onClick;

    public enum ButtonStyle { FLAT, OUTLINE, DANGER }
    private ButtonStyle style = ButtonStyle.FLAT;
    private boolean enabled = true;

    private boolean isHovered = false;      // 当前是否悬浮
    private float hoverAnimProgress = 0f;   // 0.0 ~ 1.0 的过渡动画值
    private int customButtonWidth = -1;
    /**
     * Kept at 14 or more through setButtonHeight.
     */
    private int buttonHeight = 18;

    /**
     * Written by each draw and read by the click test; all zero before the first draw.
     */
    private int cachedBtnX, cachedBtnY, cachedBtnWidth, cachedBtnHeight;

    /**
     * These initial values are overwritten at once, because the constructor applies the FLAT
     * presets.
     */
    private int bgNormalColor = 0xFF3B82F6;
    private int bgHoverColor  = 0xFF4F46E5;
    private int textColorNormal = 0xFFFFFFFF;
    private int textColorDisabled = 0xFF71717A;

    private final Font font;

    public ButtonEntry(Component labelName, Component buttonText, Runnable onClick) {
        super(labelName);
        this.buttonText = buttonText;
        this.onClick = onClick;
        this.font = Minecraft.m_91087_().f_91062_;
        // Replaces the field initializers above with the FLAT colors, for example setting the
        // normal background to 0xFF312E81.
        this.applyStyleDefaults(ButtonStyle.FLAT);
    }

    public ButtonEntry(Component labelName, String btnStr, Runnable onClick) {
        this(labelName, Component.m_237113_(btnStr), onClick);
    }

    /**
     * This overwrites any colors set earlier with setCustomColors or the ComponentStyle overload,
     * so call it first.
     */
    public ButtonEntry setStyle(ButtonStyle style) {
        if (style != null) {
            this.style = style;
            this.applyStyleDefaults(style);
        }
        return this;
    }
    public ButtonEntry setButtonEnable(boolean enabled) { this.enabled = enabled; return this; }
    public ButtonEntry setButtonWidth(int width) { this.customButtonWidth = width; return this; }
    public ButtonEntry setButtonHeight(int height) { this.buttonHeight = Math.max(14, height); return this; }
    public ButtonEntry setButtonText(Component text) { this.buttonText = text; return this; }
    public ButtonEntry setCustomColors(int normal, int hover, int text) {
        this.bgNormalColor = normal; this.bgHoverColor = hover; this.textColorNormal = text;
        return this;
    }

    /**
     * Sets only the background pair and the normal text color; the disabled text color keeps
     * whatever it had.
     */
    private void applyStyleDefaults(ButtonStyle s) {
        switch (s) {
            case FLAT -> {
                this.bgNormalColor = 0xFF312E81; this.bgHoverColor = 0xFF4F46E5;
                this.textColorNormal = 0xFFFFFFFF;
            }
            case OUTLINE -> {
                this.bgNormalColor = 0xFF18181B; this.bgHoverColor = 0xFF27272A;
                this.textColorNormal = 0xFFE2E8F0;
            }
            case DANGER -> {
                this.bgNormalColor = 0xFF7F1D1D; this.bgHoverColor = 0xFFDC2626;
                this.textColorNormal = 0xFFFFFFFF;
            }
        }
    }

    /**
     * Same per-channel ARGB blend as in the boolean row, without a gradient toggle. Progress is
     * clamped to 0..1.
     */
    private int interpolateColor(int colorStart, int colorEnd, float progress) {
        float p = Math.max(0, Math.min(1.0f, progress));
        int aS = (colorStart >> 24) & 0xFF, rS = (colorStart >> 16) & 0xFF, gS = (colorStart >> 8) & 0xFF, bS = colorStart & 0xFF;
        int aE = (colorEnd >> 24) & 0xFF, rE = (colorEnd >> 16) & 0xFF, gE = (colorEnd >> 8) & 0xFF, bE = colorEnd & 0xFF;
        return ((int) (aS + (aE - aS) * p) << 24) | ((int) (rS + (rE - rS) * p) << 16) | ((int) (gS + (gE - gS) * p) << 8) | ((int) (bS + (bE - bS) * p));
    }

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int y, int x, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTicks) {
        // 1. 绘制标签 (支持内边距)
        int labelY = y + (height - font.f_92710_) / 2;
        // A disabled button also dims its row label.
        int labelColor = this.enabled ? 0xFFE2E8F0 : 0xFF71717A;
        graphics.m_280056_(font, checkLabelTruncation(font, labelName.getString(), width - 80), x + 8, labelY, labelColor, false);

        // 2. 确定按钮坐标
        int bW = Math.max(40, customButtonWidth > 0 ? customButtonWidth : font.m_92852_(buttonText) + 16);
        int bX = x + width - bW - 8; // 留出 8px 右对齐边距
        int bY = y + (height - buttonHeight) / 2;

        // Cached so the click handler tests the same rectangle that was drawn.
        cachedBtnX = bX; cachedBtnY = bY; cachedBtnWidth = bW; cachedBtnHeight = buttonHeight;
        // A disabled button never counts as hovered, so its hover animation decays back to 0.
        this.isHovered = enabled && mouseX >= bX && mouseX <= bX + bW && mouseY >= bY && mouseY <= bY + buttonHeight;

        // 3. 更新悬浮动画 (Lerp)
        float targetHover = this.isHovered ? 1.0f : 0.0f;
        // Moves 20% of the remaining gap each pass, scaled by partialTicks, then clamps.
        this.hoverAnimProgress += (targetHover - this.hoverAnimProgress) * 0.2f * partialTicks;
        this.hoverAnimProgress = Math.max(0, Math.min(1.0f, this.hoverAnimProgress));

        // 4. 背景渲染 (带微渐变与发光)
        int normalColor = this.enabled ? this.bgNormalColor : 0xFF27272A;
        // A disabled button uses a flat gray with no hover blend.
        int currentBg = this.enabled ? interpolateColor(this.bgNormalColor, this.bgHoverColor, this.hoverAnimProgress) : normalColor;

        float radius = 5.0f;
        // A translucent copy 1 px lower acts as a drop shadow.
        SDFRenderUtils.drawRoundedRect(graphics, bX, bY + 1, bW, buttonHeight, radius, 0x30000000);
        SDFRenderUtils.fillRoundedGradient(graphics, bX, bY, bW, buttonHeight, radius,
                interpolateColor(currentBg, 0xFFFFFFFF, this.enabled ? 0.07f : 0.02f),
                interpolateColor(currentBg, 0xFF000000, 0.12f));
        SDFRenderUtils.fillRoundedSheen(graphics, bX, bY, bW, buttonHeight, radius, this.enabled ? 0x0AFFFFFF : 0x04000000, 0.5f);

        // 5. 边框修饰 (悬浮时激活)
        int borderColor = this.enabled ? (style == ButtonStyle.OUTLINE ?
                interpolateColor(0xFF3F3F46, 0xFF6C8BFF, hoverAnimProgress) : interpolateColor(0x006C8BFF, 0x8A8FB0FF, hoverAnimProgress)) : 0xFF27272A;

        // OUTLINE always draws its border. Other styles draw it only while hovering, since their
        // border fades in from a fully transparent color.
        if (style == ButtonStyle.OUTLINE || hoverAnimProgress > 0.01f)
            SDFRenderUtils.drawRoundedRect(graphics, bX + 0.5f, bY + 0.5f, bW - 1, buttonHeight - 1, radius, borderColor);

        // 6. 按钮文字
        int currText = this.enabled ? this.textColorNormal : this.textColorDisabled;
        // Centers the text horizontally using integer division.
        int txtX = bX + (bW - font.m_92852_(buttonText)) / 2;
        int txtY = bY + (buttonHeight - font.f_92710_) / 2;
        graphics.m_280614_(font, buttonText, txtX, txtY, currText, false);

        postRenderHoverCheck(graphics, mouseX, mouseY, x, y, width, height);
    }

    /**
     * Also requires enabled, so a disabled button ignores clicks even inside its bounds.
     */
    private boolean isMouseOverButton(double mX, double mY) {
        return this.enabled && mX >= cachedBtnX && mX <= cachedBtnX + cachedBtnWidth &&
                mY >= cachedBtnY && mY <= cachedBtnY + cachedBtnHeight;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click plays the button sound before running the action, and consumes the click.
        if(button == 0 && isMouseOverButton(mouseX, mouseY)) {
            Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_,1.0F));
            if(this.onClick != null) this.onClick.run();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public ButtonEntry setStyle(ComponentStyle style) {
        this.bgNormalColor = style.accentPrimary;
        this.bgHoverColor = style.accentSecondary;
        this.textColorNormal = style.textColor;
        this.textColorDisabled = style.textMuted;
        return this;
    }

    @Override
    public void save() {}
    @Override
    public void reset() {}
    @Override public List<? extends GuiEventListener> m_6702_() { return Collections.emptyList(); }
}
