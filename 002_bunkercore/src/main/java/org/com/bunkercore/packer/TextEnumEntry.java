/*
 * Shows one string setting, picked from a fixed option list, as a row with a label on the left and
 * a rounded selector with two arrows on the right. The constructor reads the stored value through
 * the getter and looks up its index. Render draws the row and caches the widget and arrow bounds,
 * and the click handler hit-tests against those cached bounds, so a row has to be drawn before
 * clicks on it can work. A click on an arrow moves the index and starts a sideways slide of the
 * value text. The choice stays pending until save passes it to the setter, and reset reads it
 * again.
 */
package org.com.bunkercore.packer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.screen.style.UiTheme;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 文本枚举条目，通过左右箭头在预定义的字符串选项之间循环切换。
 */
public class TextEnumEntry extends ConfigEntry {

    private final Supplier<String> getter;
    private final Consumer<String> setter;
    /**
     * Option order sets the arrow order, and index 0 is the leftmost choice.
     */
    private final List<String> options;
    /**
     * Maps raw option values to the text shown, and a value with no entry shows as itself.
     */
    private final Map<String, String> displayLabels;

    /**
     * The pending choice, which only save hands to the setter.
     */
    private String currentValue;
    private int currentIndex;

    // 动画状态
    private float slideAnimProgress = 1.0f;
    /**
     * Takes the delta passed to cycle, so a left click slides the text left and a right click
     * slides it right.
     */
    private int slideDirection = 0; // -1=左滑, 1=右滑

    // 布局缓存
    private int cachedWidgetX, cachedWidgetY, cachedWidgetWidth, cachedWidgetHeight;
    /**
     * Saved by render so the click handler can use the same hit areas that were drawn.
     */
    private int cachedArrowLeftX, cachedArrowRightX;
    private int cachedLabelMaxWidth;

    // 颜色缓存
    private int textColor = 0xFFE2E8F0;
    private int textMutedColor = 0xFF71717A;
    private int bgColor = 0xFF2C2C2E;
    private int bgHoverColor = 0xFF3D3D44;
    private int accentColor = 0xFF6C8BFF;
    private int arrowColor = 0xFF71717A;
    private int arrowHoverColor = 0xFFFFFFFF;

    private boolean hoverLeft = false;
    private boolean hoverRight = false;

    private final Font font;

    public TextEnumEntry(Component label, Supplier<String> getter, Consumer<String> setter, List<String> options) {
        // An empty label map keeps the widget a fixed 120 wide and turns off the hover title.
        this(label, getter, setter, options, Map.of());
    }

    public TextEnumEntry(Component label, Supplier<String> getter, Consumer<String> setter, List<String> options, Map<String, String> displayLabels) {
        super(label);
        this.getter = getter;
        this.setter = setter;
        // A null list becomes empty, and cycle then returns at once.
        this.options = options != null ? options : Collections.emptyList();
        // Map.copyOf rejects a null map and null keys or values, so displayLabels must hold none.
        this.displayLabels = Map.copyOf(displayLabels);
        this.font = Minecraft.m_91087_().f_91062_;
        this.currentValue = getter.get();
        syncIndex();
    }

    /**
     * Uses a linear search that stops at the first equal option. A value that is not in the list,
     * or a null value, leaves the index at 0 while currentValue keeps the unmatched value.
     */
    private void syncIndex() {
        currentIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).equals(currentValue)) {
                currentIndex = i;
                return;
            }
        }
    }

    /**
     * Changes state and restarts the slide only when the bounded index differs from the current
     * one, so a click past either end leaves everything as it is.
     */
    private void cycle(int delta) {
        if (options.isEmpty()) return;
        int newIndex = Mth.m_14045_(currentIndex + delta, 0, options.size() - 1);
        if (newIndex != currentIndex) {
            currentIndex = newIndex;
            currentValue = options.get(currentIndex);
            slideDirection = delta;
            slideAnimProgress = 0;
        }
    }

    @Override
    public void save() {
        setter.accept(currentValue);
    }

    @Override
    public void reset() {
        // Drops any unsaved arrow changes.
        currentValue = getter.get();
        syncIndex();
    }

    @Override
    public ConfigEntry setStyle(ComponentStyle style) {
        // The arrow colors are not part of the style and keep their defaults.
        this.textColor = style.textColor;
        this.textMutedColor = style.textMuted;
        this.bgColor = style.bgBase;
        this.bgHoverColor = style.bgHover;
        this.accentColor = style.accentPrimary;
        return this;
    }

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean isHovered, float partialTick) {
        this.x = x;
        this.y = y;
        this.width = entryWidth;
        this.height = entryHeight;

        if (slideAnimProgress < 1.0f) {
            // Adds a quarter of partialTick each frame. For example, with partialTick 0.5 the
            // slide finishes after 8 frames.
            slideAnimProgress = Math.min(1.0f, slideAnimProgress + partialTick * 0.25f);
        }

        // With labels the width is 3/5 of the row, kept between 120 and 224. A 300-wide row gives
        // 180, a 150-wide row gives 120, and a 400-wide row gives 224.
        int widgetW = displayLabels.isEmpty() ? 120 : Math.min(224, Math.max(120, entryWidth * 3 / 5));
        int widgetH = 16;
        int widgetX = x + entryWidth - widgetW - 4;
        // Centres the 16-high widget, so a 24-high row puts it 4 below y.
        int widgetY = y + (entryHeight - widgetH) / 2;

        int arrowW = 12;
        cachedWidgetX = widgetX;
        cachedWidgetY = widgetY;
        cachedWidgetWidth = widgetW;
        cachedWidgetHeight = widgetH;
        cachedArrowLeftX = widgetX + 2;
        cachedArrowRightX = widgetX + widgetW - arrowW - 2;
        // Leaves the label the space left of the widget, minus 8 for padding.
        cachedLabelMaxWidth = widgetX - x - 8;

        // 标签（字体行高为 9）
        String labelStr = this.labelName.getString();
        String truncatedLabel = checkLabelTruncation(font, labelStr, cachedLabelMaxWidth);
        graphics.m_280056_(this.font, truncatedLabel, x + 4, y + (entryHeight - 9) / 2, textColor, false);

        // ---- 3D 横轴控件背景 ----
        boolean widgetHovered = mouseX >= widgetX && mouseX <= widgetX + widgetW
                && mouseY >= widgetY && mouseY <= widgetY + widgetH;
        int baseColor = widgetHovered ? bgHoverColor : bgColor;

        // 竖向渐变填充（顶浅底深，模拟按钮受光面）
        SDFRenderUtils.fillRoundedGradient(graphics, widgetX, widgetY, widgetW, widgetH, 5,
                UiTheme.mix(baseColor, 0xFFFFFFFF, 0.06f), UiTheme.mix(baseColor, 0xFF000000, 0.10f));

        // 顶部高光扫光
        SDFRenderUtils.fillRoundedSheen(graphics, widgetX, widgetY, widgetW, widgetH, 5, 0x08000000, 0.50f);

        // 描边
        SDFRenderUtils.drawRoundedRect(graphics, widgetX + 0.5f, widgetY + 0.5f,
                widgetW - 1, widgetH - 1, 5, widgetHovered ? 0x668FB0FF : 0xFF3F3F46);

        // ---- 左箭头 ----
        hoverLeft = currentIndex > 0 && mouseX >= cachedArrowLeftX
                && mouseX <= cachedArrowLeftX + arrowW && mouseY >= widgetY && mouseY <= widgetY + widgetH;
        // Outside hover, an arrow with no step left in its direction uses the muted color.
        int leftArrowColor = hoverLeft ? arrowHoverColor : (currentIndex > 0 ? arrowColor : textMutedColor);
        drawArrow(graphics, cachedArrowLeftX + 2, widgetY + widgetH / 2, true, leftArrowColor);

        // ---- 右箭头 ----
        hoverRight = currentIndex < options.size() - 1 && mouseX >= cachedArrowRightX
                && mouseX <= cachedArrowRightX + arrowW && mouseY >= widgetY && mouseY <= widgetY + widgetH;
        int rightArrowColor = hoverRight ? arrowHoverColor : (currentIndex < options.size() - 1 ? arrowColor : textMutedColor);
        drawArrow(graphics, cachedArrowRightX + arrowW - 2, widgetY + widgetH / 2, false, rightArrowColor);

        // ---- 中央值文本区域 ----
        int textAreaX = cachedArrowLeftX + arrowW + 2;
        // For a 120-wide widget the text area starts 16 in from the widget and is 88 wide, which
        // puts its centre at 60.
        int textAreaW = cachedArrowRightX - textAreaX - 2;
        int textCenterX = textAreaX + textAreaW / 2;

        graphics.m_280588_(textAreaX, widgetY, textAreaX + textAreaW, widgetY + widgetH);

        // At progress 0 with direction 1 and width 88 the text starts 44 to the right, and the
        // offset falls to 0 as the progress reaches 1.
        float slideOffset = (1.0f - slideAnimProgress) * slideDirection * textAreaW * 0.5f;
        String displayValue = displayLabels.getOrDefault(currentValue, currentValue);
        String ellipsis = "\u2026";
        // Text wider than the area is cut to leave room for the ellipsis, and the room never goes
        // below 0.
        if (font.m_92895_(displayValue) > textAreaW) {
            int maxW = Math.max(0, textAreaW - font.m_92895_(ellipsis));
            displayValue = font.m_92834_(displayValue, maxW) + ellipsis;
        }

        if (!displayLabels.isEmpty()) {
            // Shows the display text together with the raw value, so the user can see both.
            setHoverTitle(displayLabels.getOrDefault(currentValue, currentValue) + " [" + currentValue + "]");
        }

        graphics.m_280056_(this.font, displayValue,
                textCenterX - this.font.m_92895_(displayValue) / 2 + (int) slideOffset,
                widgetY + (widgetH - 9) / 2,
                accentColor, false);

        graphics.m_280618_();

        // Runs after the drawing is done so the hover check comes last.
        postRenderHoverCheck(graphics, mouseX, mouseY, x, y, entryWidth, entryHeight);
    }

    /**
     * Fills one row for each i with |i| at most 3, and each row is 2*(3-|i|)+1 wide, so the middle
     * row is 7 wide. The rows at ±4 are skipped, and the right variant is moved one pixel left.
     */
    private void drawArrow(GuiGraphics graphics, int cx, int cy, boolean pointLeft, int color) {
        int halfH = 4;
        int maxHalfW = 3;
        if (pointLeft) {
            for (int i = -halfH; i <= halfH; i++) {
                int halfW = maxHalfW - Math.abs(i);
                if (halfW >= 0) {
                    SDFRenderUtils.fill(graphics, cx - halfW, cy + i, cx + halfW + 1, cy + i + 1, color);
                }
            }
        } else {
            for (int i = -halfH; i <= halfH; i++) {
                int halfW = maxHalfW - Math.abs(i);
                if (halfW >= 0) {
                    SDFRenderUtils.fill(graphics, cx - halfW - 1, cy + i, cx + halfW, cy + i + 1, color);
                }
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Hidden or disabled rows let clicks pass through.
        if (!visible || !enabled) return false;

        // 仅响应左键
        if (button != 0) return false;

        int arrowW = 12;

        // A click inside an arrow's area is consumed even at a list end, where cycle changes
        // nothing.
        if (mouseX >= cachedArrowLeftX && mouseX <= cachedArrowLeftX + arrowW
                && mouseY >= cachedWidgetY && mouseY <= cachedWidgetY + cachedWidgetHeight) {
            cycle(-1);
            return true;
        }

        if (mouseX >= cachedArrowRightX && mouseX <= cachedArrowRightX + arrowW
                && mouseY >= cachedWidgetY && mouseY <= cachedWidgetY + cachedWidgetHeight) {
            cycle(1);
            return true;
        }

        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys are not handled, so returning false passes them on.
        return false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // The entry has no child listeners.
        return Collections.emptyList();
    }
}
