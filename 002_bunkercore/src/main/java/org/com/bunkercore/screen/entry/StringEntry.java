/*
 * Provides a config row that edits a string in a text box right-aligned beside a truncated label.
 * Each edit updates `currentValue` and fires `onChange` at once, but the value reaches the setter
 * only when save() runs; reset() reloads it from the getter. The box is created lazily and
 * repositioned on every render from the row bounds, which are also cached for the click hit test.
 * Key and character input is forwarded only while the box is focused.
 */
package org.com.bunkercore.screen.entry;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

public class StringEntry extends ConfigEntry {
    /**
     * Read once at construction and again on reset.
     */
    private final Supplier<String> getter;

    private final Consumer<String> setter;

    /**
     * Optional; called with the new text on every edit the box reports.
     */
    private Consumer<String> onChange;

    /**
     * Pending text, which may be null if the getter returns null; the box then shows "", while
     * save passes null on.
     */
    private String currentValue;

    private int maxLength = 256;

    private boolean editable = true;

    /**
     * Applies at once if the box exists; otherwise ensureEditBox applies the flag at creation.
     */
    public StringEntry setEditable(boolean editable) {
        this.editable = editable;
        if (editBox != null) editBox.m_94186_(editable);
        return this;
    }

    /**
     * Preferred width, clamped to 60..300 by its setter. The drawn width comes from
     * fittedInputWidth each frame.
     */
    private int inputBoxWidth = 140;

    /**
     * Bounds from the last render, shared with isMouseOverEditBox; before the first render they
     * are all zero.
     */
    private int cachedLeft, cachedTop, cachedWidth, cachedHeight;

    private int textColor = 0xFFE2E8F0;

    private final Font font;
    private EditBox editBox;

    /**
     * Fixed box height used for drawing, placement and hit testing alike.
     */
    private static final int EDITBOX_VISUAL_HEIGHT = 20;

    /**
     * Draws the text shifted 5 px right and vertically centred, and turns off the box's own border
     * so drawInputBoxBackground supplies the frame.
     */
    private static class CenteredEditBox extends EditBox {
        private static final int TEXT_X_OFFSET = 5;
        private final int textYOffset;

        public CenteredEditBox(Font font, int x, int y, int width, int height, Component message) {
            super(font, x, y, width, height, message);
            // For the 20 px box this is (20 - 8) / 2 = 6 px.
            this.textYOffset = (height - 8) / 2;
            this.m_94182_(false);
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mx, int my, float pt) {
            // The push and pop limit the translation to this widget; without the pop, later
            // drawing would stay shifted.
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(TEXT_X_OFFSET, textYOffset, 0);
            super.m_87963_(guiGraphics, mx, my, pt);
            guiGraphics.m_280168_().m_85849_();
        }

        /**
         * Narrows the inner width by both side offsets, so a 140 px box gives 130 px.
         */
        public int m_94210_() {
            return this.f_93618_ - TEXT_X_OFFSET * 2;
        }
    }

    public StringEntry(Component labelName, Supplier<String> getter, Consumer<String> setter) {
        super(labelName);
        this.getter = getter;
        this.setter = setter;
        this.currentValue = getter.get();
        this.font = Minecraft.m_91087_().f_91062_;
    }

    public StringEntry setOnChange(Consumer<String> onChange) {
        this.onChange = onChange;
        return this;
    }

    public StringEntry setMaxLength(int maxLength) {
        this.maxLength = Math.max(1, maxLength);
        if (this.editBox != null) {
            this.editBox.m_94199_(this.maxLength);
        }
        return this;
    }

    public StringEntry setInputBoxWidth(int inputBoxWidth) {
        this.inputBoxWidth = Math.max(60, Math.min(300, inputBoxWidth));
        return this;
    }

    /**
     * Creates the box at the origin on first use from render, click or child lookup; render sets
     * its real position and size.
     */
    private void ensureEditBox() {
        if (this.editBox == null) {
            this.editBox = new CenteredEditBox(this.font, 0, 0, this.inputBoxWidth, EDITBOX_VISUAL_HEIGHT, Component.m_237119_());
            this.editBox.m_94199_(this.maxLength);
            this.editBox.m_94186_(this.editable);
            this.editBox.m_94144_(this.currentValue != null ? this.currentValue : "");
            this.editBox.m_94182_(false);
            this.editBox.m_94151_(s -> {
                this.currentValue = s;
                if (this.onChange != null) this.onChange.accept(s);
            });
        }
    }

    @Override
    public void tick() {
        if (this.editBox != null) {
            this.editBox.m_94120_();
        }
    }

    /**
     * Reserves a third of the row for the label, clamped to 28..88, plus 24 px of margins; the
     * result is capped at the preferred width and floored at 16. A 300 px row gives min(140, 188)
     * = 140, and a 150 px row gives 76.
     */
    public static int fittedInputWidth(int preferredWidth, int entryWidth) {
        int labelSafeWidth = Math.min(88, Math.max(28, entryWidth / 3));
        int availableWidth = entryWidth - labelSafeWidth - 24;
        return Math.min(preferredWidth, Math.max(16, availableWidth));
    }

    @Override
    public void m_6311_(GuiGraphics g, int index, int top, int left, int entryWidth, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
        ensureEditBox();
        this.cachedLeft = left;
        this.cachedTop = top;
        this.cachedWidth = entryWidth;
        this.cachedHeight = height;
        int resolvedInputWidth = fittedInputWidth(this.inputBoxWidth, entryWidth);

        // Centres the label using the font's line height.
        int labelY = top + (height - font.f_92718_) / 2;
        String displayLabel = checkLabelTruncation(font, labelName.getString(), entryWidth - resolvedInputWidth - 24);
        g.m_280056_(font, displayLabel, left + 8, labelY, textColor, false);

        int inputBoxX = left + entryWidth - resolvedInputWidth - 6;
        // Centres the box in the row, but a row shorter than 20 px pins it to the top.
        int inputBoxY = top + (height - EDITBOX_VISUAL_HEIGHT) / 2;
        if (inputBoxY < top) inputBoxY = top;

        editBox.m_252865_(inputBoxX);
        editBox.m_253211_(inputBoxY);
        editBox.m_93674_(resolvedInputWidth);
        editBox.setHeight(EDITBOX_VISUAL_HEIGHT);

        // The background is drawn before the widget so the text appears on top of it.
        drawInputBoxBackground(g, inputBoxX, inputBoxY, resolvedInputWidth, mouseX, mouseY);

        editBox.m_88315_(g, mouseX, mouseY, partialTick);

        postRenderHoverCheck(g, mouseX, mouseY, left, top, entryWidth, height);
    }

    private void drawInputBoxBackground(GuiGraphics g, int boxLeft, int boxTop, int boxWidth, int mouseX, int mouseY) {
        final int height = EDITBOX_VISUAL_HEIGHT;
        boolean focused = editBox.m_93696_();
        boolean over = isMouseOverEditBox(mouseX, mouseY);

        int fillTop = 0xFF33333A;
        int fillBottom = 0xFF26262C;
        // Border colour priority is focus first, then hover, then idle.
        int border = focused ? 0xFF6C8BFF : over ? 0x668FB0FF : 0xFF3F3F46;
        int corner = 5;

        SDFRenderUtils.fillRoundedGradient(g, boxLeft, boxTop, boxWidth, height, corner, fillTop, fillBottom);
        SDFRenderUtils.fillRoundedSheen(g, boxLeft, boxTop, boxWidth, height, corner, 0x08000000, 0.5f);
        SDFRenderUtils.drawRoundedRect(g, boxLeft + 0.5f, boxTop + 0.5f, boxWidth - 1, height - 1, corner, border);

        // Draws a thin accent bar along the inner left edge while the box has focus.
        if (focused) {
            SDFRenderUtils.fillRoundedGradient(g, boxLeft + 1.5f, boxTop + 4, 2.5f, height - 8, 1.25f, 0xFF8FB0FF, 0xFF4F6EF7);
        }
    }

    /**
     * Repeats the render layout from cached values and must stay in step with it; edges are
     * inclusive.
     */
    private boolean isMouseOverEditBox(double mouseX, double mouseY) {
        int inputBoxWidth = fittedInputWidth(this.inputBoxWidth, this.cachedWidth);
        int inputBoxLeft = this.cachedLeft + this.cachedWidth - inputBoxWidth - 6;
        int inputBoxTop = this.cachedTop + (this.cachedHeight - EDITBOX_VISUAL_HEIGHT) / 2;
        if (inputBoxTop < this.cachedTop) inputBoxTop = this.cachedTop;

        return mouseX >= inputBoxLeft && mouseX <= inputBoxLeft + inputBoxWidth &&
               mouseY >= inputBoxTop && mouseY <= inputBoxTop + EDITBOX_VISUAL_HEIGHT;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        ensureEditBox();
        boolean inside = isMouseOverEditBox(mouseX, mouseY);
        // Any click, with any button, sets focus to whether it landed inside, so clicking
        // elsewhere unfocuses the box; only a left click is passed on.
        editBox.m_93692_(inside);
        if (inside && button == 0) {
            return editBox.m_6375_(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (editBox != null && editBox.m_93696_()) {
            if (editBox.m_7933_(keyCode, scanCode, modifiers)) {
                return true;
            }
            // 256 and 257 are the GLFW Escape and Enter codes; if the box did not use them, they
            // drop focus and are consumed.
            if (keyCode == 256 || keyCode == 257) {
                editBox.m_93692_(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (editBox != null && editBox.m_93696_()) {
            return editBox.m_5534_(codePoint, modifiers);
        }
        return false;
    }

    /**
     * Returns false so scroll events are left for the surrounding list.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    @Override
    public void save() {
        if (setter != null) setter.accept(currentValue);
    }

    @Override
    public void reset() {
        currentValue = getter.get();
        if (editBox != null) editBox.m_94144_(currentValue != null ? currentValue : "");
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // Builds the box if needed so the list always gets a real child for focus and input
        // routing.
        ensureEditBox();
        return Collections.singletonList(editBox);
    }

    @Override
    public StringEntry setStyle(ComponentStyle style) {
        this.textColor = style.textColor;
        return this;
    }
}
