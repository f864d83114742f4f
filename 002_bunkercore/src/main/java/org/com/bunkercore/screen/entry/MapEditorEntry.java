/*
 * Edits a map-valued config setting as rows of key and value text boxes inside a centred popup.
 * The rows are loaded from the getter when the entry is built and again each time the popup opens.
 * Closing the popup turns the rows back into a map and passes it to the setter. The inline row
 * draws a toggle button and caches its bounds for click hit-testing. renderPopup and
 * handlePopupClick share the same geometry (listTopOffset, listBottomMargin, rowHeight,
 * scrollAmount), so any change to one must match the other.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.utils.SDFRenderUtils;
import org.lwjgl.glfw.GLFW;

public class MapEditorEntry extends ConfigEntry implements PopupEntry {

    /**
     * The constructor casts these without checking, so callers must pass a supplier of Map<String,
     * Object> and a consumer that accepts one.
     */
    private final Supplier<Map<String, Object>> getter;
    private final Consumer<Map<String, Object>> setter;
    /**
     * One row per map entry, in the source map's iteration order. Index i fixes the row's y offset
     * at i * rowHeight, both when drawing and when handling clicks.
     */
    private final List<EditBoxPair> editRows = new ArrayList<>();

    private boolean popupVisible = false;
    private int popupX, popupY, popupWidth = 320, popupHeight = 240;
    private PopupHost popupHost;
    private final Font font;

    /**
     * Pixels the list is scrolled down, kept within 0..maxScroll by clampScroll.
     */
    private float scrollAmount = 0;
    private final int rowHeight = 22;

    /**
     * With the 240 px popup, these leave a list area 240 - 36 - 32 = 172 px tall.
     */
    private final int listTopOffset = 36;
    private final int listBottomMargin = 32;

    /**
     * Edit-button bounds captured during the last row render and read by the click handler. They
     * stay zero until the row has been drawn once.
     */
    private int cachedEditBtnX, cachedEditBtnY, cachedEditBtnWidth, cachedEditBtnHeight;

    public MapEditorEntry(Component labelName, Supplier<?> getter, Consumer<?> setter) {
        super(labelName);
        this.font = Minecraft.m_91087_().f_91062_;
        this.getter = (Supplier<Map<String, Object>>) getter;
        this.setter = (Consumer<Map<String, Object>>) setter;
        syncFromSource();
    }

    /**
     * Throws away the current rows and rebuilds them from the getter. String.valueOf turns an
     * Integer 3 into "3" and a null value into "null". A null map yields no rows.
     */
    private void syncFromSource() {
        editRows.clear();
        Map<String, Object> source = getter.get();
        if (source != null) {
            source.forEach((k, v) -> addRowToList(k, String.valueOf(v)));
        }
    }

    /**
     * Both boxes are created at the origin; renderPopup moves them to their row position each
     * frame before drawing them.
     */
    private void addRowToList(String key, String val) {
        EditBox k = new EditBox(font, 0, 0, 110, 14, Component.m_237119_());
        k.m_94144_(key);
        k.m_94182_(false);
        k.m_94199_(32);

        EditBox v = new EditBox(font, 0, 0, 110, 14, Component.m_237119_());
        v.m_94199_(64);
        v.m_94144_(val);
        v.m_94182_(false);

        editRows.add(new EditBoxPair(k, v));
    }

    @Override
    public void tick() {
        if (popupVisible) {
            for (EditBoxPair pair : editRows) {
                pair.tick();
            }
        }
    }

    @Override
    public void m_6311_(GuiGraphics gfx, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float pt) {
        // The label gets the width minus 170 px so it does not run into the summary and the button
        // on the right.
        String displayLabel = checkLabelTruncation(font, labelName.getString(), width - 170);
        gfx.m_280056_(font, displayLabel, left + 8, top + (height - font.f_92710_) / 2, 0xFFE2E8F0, false);

        String summary = editRows.size() + " 个映射键值对";
        int sw = font.m_92895_(summary);
        gfx.m_280056_(font, summary, left + width - sw - 85, top + (height - font.f_92710_) / 2, 0xFF71717A, false);

        // The button text, and so its width, changes with popup state, so its bounds are
        // recomputed and cached every frame.
        String btnText = popupVisible ? "✕ 关闭" : "⚙ 编辑字典";
        int btnW = font.m_92895_(btnText) + 12;
        int btnH = 18;
        int btnX = left + width - btnW - 8;
        int btnY = top + (height - btnH) / 2;
        cachedEditBtnX = btnX;
        cachedEditBtnY = btnY;
        cachedEditBtnWidth = btnW;
        cachedEditBtnHeight = btnH;

        boolean btnHover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        int btnBg = btnHover ? 0xFF4F46E5 : 0xFF312E81;
        SDFRenderUtils.drawRoundedRect(gfx, btnX, btnY, btnW, btnH, 4.0f, btnBg);
        gfx.m_280056_(font, btnText, btnX + 6, btnY + (btnH - font.f_92710_) / 2, 0xFFFFFFFF, false);

        if (!popupVisible) {
            postRenderHoverCheck(gfx, mouseX, mouseY, left, top, width, height);
        }
    }

    @Override
    public void renderPopup(GuiGraphics gfx, int mouseX, int mouseY, float pt) {
        if (!popupVisible) return;

        SDFRenderUtils.drawPanel(gfx, popupX, popupY, popupWidth, popupHeight, 8.0f, 0xF022222C, 0xF017171D, 0xFF3F3F46, 0.45f);

        gfx.m_280056_(font, "⚙ " + labelName.getString() + " 字典配置", popupX + 12, popupY + 12, 0xFFFFFFFF, false);

        // handlePopupClick computes listTop and listHeight the same way; both must change together
        // or clicks land on the wrong rows.
        int listTop = popupY + listTopOffset;
        int listHeight = popupHeight - listTopOffset - listBottomMargin;

        // The rectangle passed here is the list area inset by 4 px on each side. It is paired with
        // the call after the row loop.
        gfx.m_280588_(popupX + 4, listTop, popupX + popupWidth - 4, listTop + listHeight);

        // Rows shift upward by scrollAmount; for example, scrollAmount 30 puts row 0 at listTop -
        // 30.
        int startDrawY = (int)(listTop - scrollAmount);

        for (int i = 0; i < editRows.size(); i++) {
            EditBoxPair pair = editRows.get(i);
            int rowY = startDrawY + i * rowHeight;

            // Rows wholly outside the list area are skipped; rows that are partly visible are
            // still drawn.
            if (rowY + rowHeight < listTop || rowY > listTop + listHeight) continue;

            SDFRenderUtils.fill(gfx, popupX + 12, rowY, popupX + 130, rowY + 16, pair.keyBox.m_93696_() ? 0x666C8BFF : 0x33FFFFFF);
            SDFRenderUtils.fill(gfx, popupX + 140, rowY, popupX + 258, rowY + 16, pair.valBox.m_93696_() ? 0x666C8BFF : 0x33FFFFFF);

            pair.keyBox.m_252865_(popupX + 14);
            pair.keyBox.m_253211_(rowY + 2);
            pair.keyBox.m_88315_(gfx, mouseX, mouseY, pt);

            pair.valBox.m_252865_(popupX + 142);
            pair.valBox.m_253211_(rowY + 2);
            pair.valBox.m_88315_(gfx, mouseX, mouseY, pt);

            // The delete glyph's hit area covers x +268..+288 over the row's 16 px height,
            // matching the test in handlePopupClick.
            boolean delHover = mouseX >= popupX + 268 && mouseX <= popupX + 288 && mouseY >= rowY && mouseY <= rowY + 16;
            gfx.m_280056_(font, "✕", popupX + 272, rowY + 3, delHover ? 0xFFFF4444 : 0xFF71717A, false);
        }

        gfx.m_280618_();

        // The add and finish buttons sit 26 px above the popup bottom, outside the scrolled list.
        // handlePopupClick tests the same rectangles.
        int fixBottomY = popupY + popupHeight - 26;
        boolean addBtnHov = mouseX >= popupX + 12 && mouseX <= popupX + 110 && mouseY >= fixBottomY && mouseY <= fixBottomY + 18;
        SDFRenderUtils.fillRoundedGradient(gfx, popupX + 12, fixBottomY, 98, 18, 5.0f, 0xFF5B5BE8, 0xFF312E81);
        SDFRenderUtils.fillRoundedSheen(gfx, popupX + 12, fixBottomY, 98, 18, 5.0f, 0x08FFFFFF, 0.5f);
        if (addBtnHov) SDFRenderUtils.drawRoundedRect(gfx, popupX + 12.5f, fixBottomY + 0.5f, 97, 17, 5.0f, 0x668FB0FF);
        gfx.m_280056_(font, "+ 添加映射", popupX + 24, fixBottomY + 5, -1, false);

        boolean finishBtnHov = mouseX >= popupX + popupWidth - 70 && mouseX <= popupX + popupWidth - 12 && mouseY >= fixBottomY && mouseY <= fixBottomY + 18;
        SDFRenderUtils.fillRoundedGradient(gfx, popupX + popupWidth - 70, fixBottomY, 58, 18, 5.0f, 0xFF34D399, 0xFF15803D);
        SDFRenderUtils.fillRoundedSheen(gfx, popupX + popupWidth - 70, fixBottomY, 58, 18, 5.0f, 0x08FFFFFF, 0.5f);
        if (finishBtnHov) SDFRenderUtils.drawRoundedRect(gfx, popupX + popupWidth - 69.5f, fixBottomY + 0.5f, 57, 17, 5.0f, 0x66A7F3D0);
        gfx.m_280056_(font, "完成", popupX + popupWidth - 54, fixBottomY + 5, -1, false);
    }

    @Override
    public boolean handlePopupClick(double mx, double my, int btn) {
        // Only left clicks while the popup is open are handled; anything else returns false.
        if (!popupVisible || btn != 0) return false;

        int fixBottomY = popupY + popupHeight - 26;
        if (mx >= popupX + 12 && mx <= popupX + 110 && my >= fixBottomY && my <= fixBottomY + 18) {
            // The new key is numbered from the row count, so with 3 rows it is "key_4". After a
            // deletion this can repeat an existing key.
            addRowToList("key_" + (editRows.size() + 1), "value");
            clampScroll();
            return true;
        }

        if (mx >= popupX + popupWidth - 70 && mx <= popupX + popupWidth - 12 && my >= fixBottomY && my <= fixBottomY + 18) {
            closePopup();
            return true;
        }

        int listTop = popupY + listTopOffset;
        int listHeight = popupHeight - listTopOffset - listBottomMargin;

        // Rows are hit-tested only inside the list band, so rows scrolled out of view cannot be
        // clicked.
        if (my >= listTop && my <= listTop + listHeight) {
            int startDrawY = (int)(listTop - scrollAmount);
            for (int i = 0; i < editRows.size(); i++) {
                int rowY = startDrawY + i * rowHeight;
                // The delete area is checked before the boxes, so removal wins. The method returns
                // right after remove(i), so the shifted indices are never used.
                if (mx >= popupX + 268 && mx <= popupX + 288 && my >= rowY && my <= rowY + 16) {
                    editRows.remove(i);
                    clampScroll();
                    return true;
                }

                EditBoxPair pair = editRows.get(i);
                if (mx >= popupX + 12 && mx <= popupX + 130 && my >= rowY && my <= rowY + 16) {
                    // Every other box loses focus first, which leaves at most one focused box for
                    // the key and character handlers to find.
                    clearOtherFocus(pair.keyBox);
                    pair.keyBox.m_93692_(true);
                    pair.keyBox.m_6375_(mx, my, btn);
                    return true;
                }
                if (mx >= popupX + 140 && mx <= popupX + 258 && my >= rowY && my <= rowY + 16) {
                    clearOtherFocus(pair.valBox);
                    pair.valBox.m_93692_(true);
                    pair.valBox.m_6375_(mx, my, btn);
                    return true;
                }
            }
        }

        // A click on empty popup space unfocuses every box but still returns false.
        clearOtherFocus(null);
        return false;
    }

    @Override
    public boolean handleCharTyped(char c, int modifiers) {
        if (!popupVisible) return false;
        for (EditBoxPair pair : editRows) {
            // A character goes to the first focused box that accepts it; if that box rejects it,
            // the search continues through later boxes.
            if (pair.keyBox.m_93696_() && pair.keyBox.m_5534_(c, modifiers)) return true;
            if (pair.valBox.m_93696_() && pair.valBox.m_5534_(c, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        return handleCharTyped(c, modifiers);
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;
        for (EditBoxPair pair : editRows) {
            // The first focused box decides the result. Escape only removes its focus and consumes
            // the key; any other key returns whatever the box returns.
            if (pair.keyBox.m_93696_()) {
                if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                    pair.keyBox.m_93692_(false);
                    return true;
                }
                return pair.keyBox.m_7933_(keyCode, scanCode, modifiers);
            }
            if (pair.valBox.m_93696_()) {
                if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                    pair.valBox.m_93692_(false);
                    return true;
                }
                return pair.valBox.m_7933_(keyCode, scanCode, modifiers);
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return handleKeyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean handleMouseScrolled(double mx, double my, double amount) {
        if (!popupVisible) return false;
        // Each wheel unit moves 16 px; a positive amount scrolls toward the top.
        this.scrollAmount -= (float)(amount * 16);
        clampScroll();
        return true;
    }

    private void clampScroll() {
        // Content height plus 8 px of padding, minus the 172 px list height. For example, 10 rows
        // give 220 - 172 + 8 = 56, while 5 rows give a negative value that is clamped to 0.
        int maxScroll = Math.max(0, editRows.size() * rowHeight - (popupHeight - listTopOffset - listBottomMargin) + 8);
        this.scrollAmount = Math.max(0, Math.min(this.scrollAmount, maxScroll));
    }

    private void clearOtherFocus(EditBox except) {
        for (EditBoxPair pair : editRows) {
            if (pair.keyBox != except) pair.keyBox.m_93692_(false);
            if (pair.valBox != except) pair.valBox.m_93692_(false);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Tests against the bounds cached by the last row render. A hit toggles the popup; other
        // clicks fall through to the superclass.
        if (btn == 0 && mx >= cachedEditBtnX && mx <= cachedEditBtnX + cachedEditBtnWidth && my >= cachedEditBtnY && my <= cachedEditBtnY + cachedEditBtnHeight) {
            if (popupVisible) closePopup();
            else showPopup();
            return true;
        }
        return super.m_6375_(mx, my, btn);
    }

    @Override
    public void showPopup() {
        popupVisible = true;
        // Reopening reloads the rows from the getter, so the list starts from the stored map.
        syncFromSource();
        calculatePopupPosition();
        if (popupHost != null) popupHost.onPopupRequested(this);
    }

    @Override
    public void closePopup() {
        popupVisible = false;
        clearOtherFocus(null);
        // Closing always saves, whether it comes from the finish button, the toggle button or
        // reset.
        save();
        if (popupHost != null) popupHost.onPopupClosed(this);
    }

    private void calculatePopupPosition() {
        Minecraft mc = Minecraft.m_91087_();
        // Centres the fixed 320x240 popup on the two dimensions read from the client each time it
        // opens.
        this.popupX = (mc.m_91268_().m_85445_() - popupWidth) / 2;
        this.popupY = (mc.m_91268_().m_85446_() - popupHeight) / 2;
    }

    @Override public boolean isPopupVisible() { return popupVisible; }
    @Override public boolean isMouseOverPopup(double mx, double my) { return popupVisible && mx >= popupX && mx <= popupX + popupWidth && my >= popupY && my <= popupY + popupHeight; }
    @Override public boolean isMouseOverButton(double mx, double my) { return false; }
    @Override public void setPopupHost(PopupHost host) { this.popupHost = host; }
    @Override public boolean handleMouseDragged(double mx, double my, int btn, double ddx, double ddy) { return false; }
    @Override public boolean handleMouseReleased(double mx, double my, int btn) { return false; }

    @Override
    public void save() {
        // Values become Boolean for "true"/"false", else Double if numeric, else String
        Map<String, Object> map = new LinkedHashMap<>();
        for (EditBoxPair pair : editRows) {
            String k = pair.keyBox.m_94155_().trim();
            String vStr = pair.valBox.m_94155_().trim();
            // Rows whose key is blank after trimming are dropped. A later row with the same key
            // overwrites the value but keeps the first row's position in the LinkedHashMap.
            if (k.isEmpty()) continue;
            if (vStr.equalsIgnoreCase("true") || vStr.equalsIgnoreCase("false")) {
                map.put(k, Boolean.parseBoolean(vStr));
            } else {
                // Whole numbers still become Double, so "3" is saved as 3.0. An empty value fails
                // to parse and stays an empty String.
                try {
                    map.put(k, Double.parseDouble(vStr));
                } catch (NumberFormatException e) {
                    map.put(k, vStr);
                }
            }
        }
        if (setter != null) setter.accept(map);
    }

    /**
     * Rebuilds the rows from the getter, then closePopup saves them straight back through the
     * setter and notifies the host. This happens even if the popup was closed, so an Integer 3
     * goes back to the setter as 3.0.
     */
    @Override public void reset() { syncFromSource(); closePopup(); }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // Builds a fresh list on each call, with the key box then the value box for each row in
        // order.
        List<GuiEventListener> list = new ArrayList<>();
        for (EditBoxPair pair : editRows) {
            list.add(pair.keyBox);
            list.add(pair.valBox);
        }
        return list;
    }

    /**
     * Groups a row's two boxes so they are added, removed and ticked together.
     */
    private static class EditBoxPair {
        EditBox keyBox, valBox;
        EditBoxPair(EditBox k, EditBox v) { this.keyBox = k; this.valBox = v; }
        void tick() { keyBox.m_94120_(); valBox.m_94120_(); }
    }
}
