/*
 * Presents one enum setting as a row with a label, left and right arrow buttons and a centred
 * value box, so the user can step through the enum's constants in declaration order. The
 * constructor reads the starting value from the getter; clicks and scroll-wheel turns move a local
 * index with wrap-around, fire the optional change callback and start a short horizontal slide of
 * the value text. Drawing has to happen before input handling, because the draw method stores the
 * widget's positions in fields that the click and scroll handlers test against. The chosen value
 * reaches the setter only on save, while reset reads it back from the getter.
 */
package org.com.bunkercore.screen.entry;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

public class EnumEntry<T extends Enum<T>> extends ConfigEntry {

    private final Supplier<T> getter;
    private final Consumer<T> setter;
    /**
     * Held in declaration order, which is the order the arrows step through.
     */
    private final T[] enumConstants;
    private final Function<T, String> displayMapper;

    private Consumer<T> onChange;

    /**
     * The pending choice, which can differ from what the getter returns until save or reset.
     */
    private T currentValue;
    private int currentIndex;

    private float slideAnimProgress = 1.0f;
    /**
     * Holds -1, 0 or 1 as the last step direction; it sets which side the value text slides in
     * from.
     */
    private int slideDirection = 0;

    private float hoverAnimProgress = 0.0f;
    private boolean isHoveringWidget = false;

    /**
     * Written by each draw and read by the click and scroll handlers; they stay zero until the
     * first draw.
     */
    private int cachedWidgetX, cachedWidgetY, cachedWidgetWidth, cachedWidgetHeight;
    private int cachedLeftArrowX, cachedRightArrowX;

    private int textColor = 0xFFE2E8F0;
    private int textMutedColor = 0xFF71717A;
    private int bgColor = 0xFF2C2C2E;
    private int bgHoverColor = 0xFF3D3D44;
    private int activeColor = 0xFF6C8BFF;
    private int arrowColor = 0xFF71717A;
    private int arrowHoverColor = 0xFFFFFFFF;

    private final Font font;

    public EnumEntry(Component labelName, Supplier<T> getter, Consumer<T> setter, Class<T> enumClass) {
        this(labelName, getter, setter, enumClass, null);
    }

    /**
     * The getter is read only once here, so later outside changes appear only after reset; a null
     * mapper falls back to Enum::toString.
     */
    public EnumEntry(Component labelName, Supplier<T> getter, Consumer<T> setter, Class<T> enumClass, Function<T, String> displayMapper) {
        super(labelName);
        this.getter = getter;
        this.setter = setter;
        this.enumConstants = enumClass.getEnumConstants();
        this.displayMapper = displayMapper != null ? displayMapper : Enum::toString;
        this.currentValue = getter.get();
        this.currentIndex = findIndex(this.currentValue);
        this.font = Minecraft.m_91087_().f_91062_;
    }

    /**
     * Compares by identity, and a null or unknown value maps to index 0, so the widget then starts
     * from the first constant.
     */
    private int findIndex(T value) {
        for (int i = 0; i < enumConstants.length; i++) {
            if (enumConstants[i] == value) return i;
        }
        return 0;
    }

    public EnumEntry<T> setOnChange(Consumer<T> callback) {
        this.onChange = callback;
        return this;
    }

    public EnumEntry<T> setColors(int textColor, int bgColor, int activeColor) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        this.activeColor = activeColor;
        return this;
    }

    @Override
    public EnumEntry<T> setDescription(Component description) {
        super.setDescription(description);
        return this;
    }

    @Override
    public EnumEntry<T> setDescription(String description) {
        super.setDescription(description);
        return this;
    }

    /**
     * With a single constant there is nothing to step to, so neither the animation nor the
     * callback is triggered.
     */
    private void cycleValue(int direction) {
        if (enumConstants.length <= 1) return;

        // Wraps around in both directions
        currentIndex = (currentIndex + direction + enumConstants.length) % enumConstants.length;
        currentValue = enumConstants[currentIndex];

        slideDirection = direction;
        // Restarting at 0 makes the draw method slide the text back in from the side given by
        // slideDirection.
        slideAnimProgress = 0.0f;

        if (onChange != null) {
            onChange.accept(currentValue);
        }
    }

    @Override
    public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int rowHeight, int mouseX, int mouseY, boolean hovering, float partialTick) {
        // Closes a fifth of the remaining gap per frame unit: from 0 with partialTick 1 it becomes
        // 0.2, then 0.36, so the slide eases out.
        slideAnimProgress += (1.0f - slideAnimProgress) * 0.2f * partialTick;
        slideAnimProgress = Mth.m_14036_(slideAnimProgress, 0f, 1f);
        hoverAnimProgress += (isHoveringWidget ? 1.0f : 0.0f - hoverAnimProgress) * 0.1f * partialTick;
        hoverAnimProgress = Mth.m_14036_(hoverAnimProgress, 0f, 1f);
        int labelY = top + (rowHeight - this.font.f_92709_) / 2;
        // The 130 px reserve keeps the label clear of the widget, which takes 116 px plus 8 px of
        // right padding.
        String displayLabel = checkLabelTruncation(this.font, labelName.getString(), width - 130);
        guiGraphics.m_280056_(this.font, displayLabel, left + 8, labelY, textColor, false);

        int arrowBtnSize = 14;
        int valueWidgetWidth = 84;
        int rightPadding = 8;
        // Two arrows plus the value box plus two 2 px gaps: 14 + 84 + 14 + 4 = 116 px.
        int totalWidgetWidth = arrowBtnSize + valueWidgetWidth + arrowBtnSize + 4;
        // Right-aligns the widget; with left 0 and width 300 it starts at 300 - 116 - 8 = 176.
        int widgetStartX = left + width - totalWidgetWidth - rightPadding;
        int widgetY = top + (rowHeight - arrowBtnSize) / 2;

        cachedWidgetX = widgetStartX;
        cachedWidgetY = widgetY;
        cachedWidgetWidth = totalWidgetWidth;
        cachedWidgetHeight = arrowBtnSize;

        int leftArrowX = widgetStartX;
        int valueBoxX = leftArrowX + arrowBtnSize + 2;
        // Continuing that example, the value box starts at 192 and the right arrow at 176 + 14 +
        // 84 + 2 = 276, ending at 290.
        int rightArrowX = leftArrowX + arrowBtnSize + valueWidgetWidth + 2;

        cachedLeftArrowX = leftArrowX;
        cachedRightArrowX = rightArrowX;

        // The bounds use <= on both ends, so the far edge pixel counts as inside.
        isHoveringWidget = mouseX >= widgetStartX && mouseX <= widgetStartX + totalWidgetWidth
                && mouseY >= widgetY && mouseY <= widgetY + arrowBtnSize;

        boolean leftHovered = mouseX >= leftArrowX && mouseX <= leftArrowX + arrowBtnSize
                && mouseY >= widgetY && mouseY <= widgetY + arrowBtnSize;
        boolean rightHovered = mouseX >= rightArrowX && mouseX <= rightArrowX + arrowBtnSize
                && mouseY >= widgetY && mouseY <= widgetY + arrowBtnSize;

        drawArrow(guiGraphics, leftArrowX, widgetY, arrowBtnSize, leftHovered);
        guiGraphics.m_280137_(this.font, "<", leftArrowX + arrowBtnSize / 2,
                widgetY + (arrowBtnSize - this.font.f_92709_) / 2,
                leftHovered ? arrowHoverColor : arrowColor);

        int vbX = valueBoxX;
        int vbY = widgetY;
        int baseCurrentBg = isHoveringWidget ? bgHoverColor : bgColor;
        // Lightens the top by 6% and darkens the bottom by 10% to give the value box a vertical
        // gradient.
        int topLC = interpolateColor(baseCurrentBg, 0xFFFFFFFF, 0.06f);
        int bottomDC = interpolateColor(baseCurrentBg, 0xFF000000, 0.1f);
        SDFRenderUtils.fillRoundedGradient(guiGraphics, vbX, vbY, valueWidgetWidth, arrowBtnSize, 4f, topLC, bottomDC);
        SDFRenderUtils.fillRoundedSheen(guiGraphics, vbX, vbY, valueWidgetWidth, arrowBtnSize, 4f, 0x08000000, 0.5f);

        SDFRenderUtils.drawRoundedRect(guiGraphics, vbX + 0.5f, vbY + 0.5f, valueWidgetWidth - 1, arrowBtnSize - 1, 4f,
                isHoveringWidget ? 0x668FB0FF : 0xFF3F3F46);

        String currentDisplayValue = displayMapper.apply(currentValue);
        // A pixel width (78 px).
        int maxValWidth = valueWidgetWidth - 6;
        String trimmedValText = this.font.m_92834_(currentDisplayValue, maxValWidth);
        // A shorter result means the full text did not fit in 78 px, so it is cut again to leave
        // room for the ellipsis.
        boolean valueTruncated = trimmedValText.length() < currentDisplayValue.length();
        if (valueTruncated) {
            trimmedValText = this.font.m_92834_(trimmedValText, maxValWidth - this.font.m_92895_("...")) + "...";
            // Sets the untruncated value as the row's description only when none exists, so the
            // full text is still reachable.
            if (!hasDescription()) {
                description = Component.m_237113_(currentDisplayValue);
            }
        }

        guiGraphics.m_280588_(vbX, vbY, vbX + valueWidgetWidth, vbY + arrowBtnSize);
        // Offsets the text by up to 12 px toward the step direction: at progress 0.5 after a
        // forward step the shift is 6 px, and it reaches 0 when the slide finishes.
        float easedDeltaShiftX = (1f - slideAnimProgress) * slideDirection * 12f;
        // The push and pop keep the translation limited to the value text, so the right arrow
        // drawn afterwards is not shifted.
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_252880_(easedDeltaShiftX, 0f, 0f);
        int txtX = vbX + (valueWidgetWidth - this.font.m_92895_(trimmedValText)) / 2;
        int txtY = vbY + (arrowBtnSize - this.font.f_92709_) / 2;
        guiGraphics.m_280056_(this.font, trimmedValText, txtX, txtY, activeColor, false);
        guiGraphics.m_280168_().m_85849_();

        guiGraphics.m_280618_();

        drawArrow(guiGraphics, rightArrowX, widgetY, arrowBtnSize, rightHovered);
        guiGraphics.m_280137_(this.font, ">", rightArrowX + arrowBtnSize / 2,
                widgetY + (arrowBtnSize - this.font.f_92709_) / 2,
                rightHovered ? arrowHoverColor : arrowColor);

        postRenderHoverCheck(guiGraphics, mouseX, mouseY, left, top, width, rowHeight);
    }

    /**
     * A hovered arrow gets lighter gradient colours and an outline; an idle one has no outline.
     */
    private void drawArrow(GuiGraphics g, int ax, int ay, int size, boolean hovered) {
        int cFill = hovered ? 0xFF3D3D44 : 0xFF2C2C2E;
        int cShad = hovered ? 0xFF2C2C2E : 0xFF232327;
        SDFRenderUtils.fillRoundedGradient(g, ax, ay, size, size, 4f, cFill, cShad);
        if (hovered) {
            SDFRenderUtils.drawRoundedRect(g, ax + 0.5f, ay + 0.5f, size - 1, size - 1, 4f, 0x668FB0FF);
        }
    }

    private int interpolateColor(int colorA, int colorB, float amount) {
        amount = Math.max(0f, Math.min(1f, amount));
        int a = (colorA >> 24) & 0xFF;
        int r = (colorA >> 16) & 0xFF;
        int g = (colorA >> 8) & 0xFF;
        int b = colorA & 0xFF;
        // The compound assignment casts back to int, so each channel is truncated: red 44 moving
        // 6% toward 255 gives 44 + 12.66, stored as 56.
        a += (((colorB >> 24) & 0xFF) - a) * amount;
        r += (((colorB >> 16) & 0xFF) - r) * amount;
        g += (((colorB >> 8) & 0xFF) - g) * amount;
        b += ((colorB & 0xFF) - b) * amount;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the first mouse button steps the value.
        if (button != 0) return false;
        int arrowBtnSize = 14;
        int widgetY = cachedWidgetY;
        // The arrows are tested before the whole-widget box because they lie inside it; checking
        // the box first would send left-arrow clicks forward.
        if (mouseX >= cachedLeftArrowX && mouseX <= cachedLeftArrowX + arrowBtnSize && mouseY >= widgetY && mouseY <= widgetY + arrowBtnSize) {
            cycleValue(-1);
            return true;
        }
        if (mouseX >= cachedRightArrowX && mouseX <= cachedRightArrowX + arrowBtnSize && mouseY >= widgetY && mouseY <= widgetY + arrowBtnSize) {
            cycleValue(1);
            return true;
        }
        // Clicks on the value box or the gaps between the parts step forward, like the right
        // arrow.
        if (mouseX >= cachedWidgetX && mouseX <= cachedWidgetX + cachedWidgetWidth && mouseY >= widgetY && mouseY <= widgetY + arrowBtnSize) {
            cycleValue(1);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= cachedWidgetX && mouseX <= cachedWidgetX + cachedWidgetWidth && mouseY >= cachedWidgetY && mouseY <= cachedWidgetY + cachedWidgetHeight) {
            // Scrolling up (positive delta) steps back; any other delta, zero included, steps
            // forward.
            cycleValue(delta > 0 ? -1 : 1);
            return true;
        }
        return false;
    }

    @Override
    public EnumEntry setStyle(ComponentStyle style) {
        this.textColor = style.textColor;
        this.textMutedColor = style.textMuted;
        this.bgColor = style.bgBase;
        this.bgHoverColor = style.bgHover;
        this.activeColor = style.accentPrimary;
        this.arrowColor = style.textMuted;
        this.arrowHoverColor = style.borderHover;
        return this;
    }

    @Override
    public void save() {
        // Only this call writes the choice back; stepping alone never reaches the setter.
        if (setter != null) setter.accept(currentValue);
    }

    @Override
    public void reset() {
        T oldVal = currentValue;
        currentValue = getter.get();
        currentIndex = findIndex(currentValue);
        // Setting progress to 1 stops any slide in progress so the re-read value shows in place at
        // once.
        slideAnimProgress = 1.0f;
        // The callback runs only when the re-read constant differs by identity from the pending
        // one.
        if (oldVal != currentValue && onChange != null) {
            onChange.accept(currentValue);
        }
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // The entry handles its own input, so it reports no child listeners.
        return Collections.emptyList();
    }
}
