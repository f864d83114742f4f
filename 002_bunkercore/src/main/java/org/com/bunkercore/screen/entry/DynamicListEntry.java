/*
 * A list-valued config row that shows its label and item count, and opens a draggable popup where
 * each item can be edited in a text box, moved up or down, deleted, or appended. Values are read
 * through the getter into a list of strings when the entry is built, when the popup opens and on
 * reset. Every edit changes only that string list, one text box per item, and nothing goes back to
 * the setter and onChange until the popup closes or save is called. Text boxes are rebuilt after
 * each add, remove or move so box i keeps matching item i. Row drawing caches the row bounds that
 * popup placement and button hit-tests later rely on. The host is told when the popup opens and
 * when it closes.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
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
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 动态列表编辑器 —— 点击弹出面板支持增删改。
 * 主体模式：点击按钮 → 弹出带文本框输入和删除按钮的列表面板。
 *
 * @see PopupEntry
 */
public class DynamicListEntry extends ConfigEntry implements PopupEntry {

    /** 列表条目类型：String 或 Number */
    public enum ItemType {
        /**
         * NUMBER items start as "0" and are parsed to Double on write-back. STRING items are
         * written back exactly as typed.
         */
        STRING, NUMBER
    }

    /**
     * Read on construction, on each showPopup and on reset. A null result yields an empty list.
     */
    private final Supplier<List<?>> getter;
    private final Consumer<List<?>> setter;
    private final ItemType itemType;
    /**
     * Called after the setter with the same converted list, on every write-back.
     */
    private Consumer<List<?>> onChange;

    /**
     * String form of each source element. Text boxes write into this list at their own index, so
     * it holds the latest edits even after the boxes are cleared.
     */
    private List<String> items = new ArrayList<>();
    private boolean popupVisible = false;
    private int columns = 1;

    private int rowHeight = 20;
    private int visibleRows = 6;
    /**
     * Measured in whole rows, not pixels: the first drawn row is items[scrollOffset].
     */
    private int scrollOffset = 0;

    /**
     * Full popup rectangle as laid out by calculatePopupPosition, later moved by title dragging.
     * Click hit-tests use popupHeight, while drawing uses the animated height.
     */
    private int popupX, popupY, popupWidth, popupHeight;
    private final int titleBarHeight = 22;
    private final int footerHeight = 24;
    private boolean isDragging = false;
    private boolean isDraggingScrollbar = false;
    /**
     * Cursor offset from the popup's top-left corner at drag start, so the popup does not jump to
     * the cursor.
     */
    private int dragOffsetX = 0, dragOffsetY = 0;

    /**
     * Bounds of the row from its last draw. These serve as the open-button hit area and as the
     * anchor for placing the popup below the row.
     */
    private int cachedX, cachedY, cachedWidth, cachedHeight;
    private PopupHost popupHost;
    /**
     * Parallel to items: box i edits item i. The list is empty while the popup is closed.
     */
    private final List<EditBox> editBoxes = new ArrayList<>();
    /**
     * Index into editBoxes of the focused box, or -1 for none. Every use first checks that it is
     * in range.
     */
    private int focusedEditBoxIndex = -1;
    /**
     * Moves toward 1 while the popup is open and toward 0 when closed. It advances only while the
     * row itself is being drawn.
     */
    private float popupAnimProgress = 0f;

    private int draggingItemIndex = -1;
    private int dragStartY = 0;

    private int textColor = 0xFFE2E8F0;
    private int textMutedColor = 0xFF71717A;
    private int popupBgColor = 0xEE1A1A22;
    private int popupBorderColor = 0xFF3F3F46;
    private int popupTitleColor = 0xFFE2E8F0;
    private int accentColor = 0xFF6C8BFF;
    private int dangerColor = 0xFFFF4444;
    private int rowBgColor = 0xFF2C2C2E;
    private final Font font;

    /**
     * The font is taken once from the client here. The list is loaded immediately so the row's
     * item count is right before the popup is ever opened.
     */
    public DynamicListEntry(Component labelName, Supplier<List<?>> getter,
                            Consumer<List<?>> setter, ItemType itemType) {
        super(labelName);
        this.getter = getter;
        this.setter = setter;
        this.itemType = itemType;
        this.font = Minecraft.m_91087_().f_91062_;
        syncFromSource();
    }

    @SuppressWarnings("unchecked")
    private void syncFromSource() {
        // Each element becomes its toString and null elements become "". For example, an Integer 5
        // becomes "5" and is later written back as 5.0 if the type is NUMBER.
        List<?> raw = getter.get();
        this.items = new ArrayList<>();
        if (raw != null) {
            for (Object o : raw) {
                items.add(o != null ? o.toString() : "");
            }
        }
    }

    private void syncToSource() {
        // A fresh list is built on each call, so the setter and onChange get a new List<Object>
        // rather than the items list itself.
        List<Object> result = new ArrayList<>();
        for (String s : items) {
            if (itemType == ItemType.NUMBER) {
                try {
                    // For example, "3" gives 3.0 and "1e2" gives 100.0, while "abc" or "" fail to
                    // parse and are stored as 0.0 instead of aborting the whole write-back.
                    result.add(Double.parseDouble(s));
                } catch (NumberFormatException e) {
                    result.add(0.0);
                }
            } else {
                result.add(s);
            }
        }
        if (setter != null) setter.accept(result);
        if (onChange != null) onChange.accept(result);
    }

    public DynamicListEntry setOnChange(Consumer<List<?>> onChange) {
        this.onChange = onChange;
        return this;
    }

    public DynamicListEntry setVisibleRows(int rows) {
        // The requested count is limited to 3 through 12, so 20 gives 12. calculatePopupPosition
        // may lower it further to fit the screen.
        this.visibleRows = Math.max(3, Math.min(12, rows));
        return this;
    }

    public DynamicListEntry setRowHeight(int height) {
        // The row height is limited to 16 through 28 pixels.
        this.rowHeight = Math.max(16, Math.min(28, height));
        return this;
    }

    @Override
    public void setPopupHost(PopupHost host) {
        this.popupHost = host;
    }

    @Override
    public void showPopup() {
        // Opening twice is a no-op, so an open popup's unsaved edits are not overwritten by a
        // second syncFromSource.
        if (!popupVisible) {
            popupVisible = true;
            popupAnimProgress = 0f;
            scrollOffset = 0;
            isDragging = false;
            focusedEditBoxIndex = -1;
            // Order matters here. Items are reloaded first so the rebuilt boxes match them, and
            // the position uses the cachedX/Y from the last row draw. The host is notified only
            // once state is ready.
            syncFromSource();
            rebuildEditBoxes();
            calculatePopupPosition();
            if (popupHost != null) popupHost.onPopupRequested(this);
        }
    }

    @Override
    public void closePopup() {
        if (popupVisible) {
            popupVisible = false;
            isDragging = false;
            focusedEditBoxIndex = -1;
            // Clearing the boxes loses no text, because each keystroke was already copied into
            // items by the box callback.
            editBoxes.clear();
            syncToSource();
            if (popupHost != null) popupHost.onPopupClosed(this);
        }
    }

    @Override
    public boolean isPopupVisible() { return popupVisible; }

    private void addItem() {
        // Only the last row is scrolled into view. For example, 8 items with 6 visible rows gives
        // scrollOffset 2.
        items.add(itemType == ItemType.NUMBER ? "0" : "");
        rebuildEditBoxes();
        scrollOffset = Math.max(0, items.size() - visibleRows);
    }

    private void removeItem(int index) {
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            // Focus moves with its item. For example, deleting item 1 while item 3 is focused
            // leaves the focus on index 2, which is the same text.
            if (focusedEditBoxIndex == index) focusedEditBoxIndex = -1;
            else if (focusedEditBoxIndex > index) focusedEditBoxIndex--;
            rebuildEditBoxes();
            // Lowers the offset if the shorter list no longer fills the view. For example, with 7
            // items, 6 rows and offset 1, removing one gives max scroll 0.
            scrollOffset = Math.min(scrollOffset, getMaxScroll());
        }
    }

    /**
     * Swaps with the neighbour in the given direction, either -1 or +1. A target outside the list
     * leaves everything unchanged. fromIndex itself is not checked, so callers pass a valid index.
     */
    private void moveItem(int fromIndex, int direction) {
        int toIndex = fromIndex + direction;
        if (toIndex >= 0 && toIndex < items.size()) {
            String temp = items.get(fromIndex);
            items.set(fromIndex, items.get(toIndex));
            items.set(toIndex, temp);
            rebuildEditBoxes();
        }
    }

    private void rebuildEditBoxes() {
        editBoxes.clear();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            // Position and width are placeholders. renderListRow sets them on each draw from the
            // current row layout.
            EditBox eb = new EditBox(font, 0, 0, 160, 14, Component.m_237119_());
            eb.m_94199_(256);
            eb.m_94144_(items.get(i));
            eb.m_94182_(false);
            // The lambda captures its own index, so each box writes only to its slot. The size
            // check stops a box from writing past the end if the list has shrunk.
            eb.m_94151_(s -> {
                if (index < items.size()) items.set(index, s);
            });
            editBoxes.add(eb);
        }
    }

    @Override
    public void tick() {
        if (popupVisible) {
            // Boxes are ticked only while the popup is open. While closed the list is empty
            // anyway.
            for (EditBox eb : editBoxes) eb.m_94120_();
        }
    }

    @Override
    public boolean isMouseOverPopup(double mouseX, double mouseY) {
        return popupVisible
                && mouseX >= popupX && mouseX <= popupX + popupWidth
                && mouseY >= popupY && mouseY <= popupY + popupHeight;
    }

    @Override
    public boolean isMouseOverButton(double mouseX, double mouseY) {
        return mouseX >= cachedX && mouseX <= cachedX + cachedWidth
                && mouseY >= cachedY && mouseY <= cachedY + cachedHeight;
    }

    // ========== 渲染 ==========
    private void calculatePopupPosition() {
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        // The height left after a 36 px margin, the title bar and the footer sets how many rows
        // can fit. For a 270 px screen: 270-36-22-24 = 188, and 188/20 = 9 rows, so 6 stays 6.
        int availableHeight = screenHeight - 36 - titleBarHeight - footerHeight;
        // The reduced count is stored in visibleRows itself, so it carries over into later
        // openings, getMaxScroll and the scrollbar.
        visibleRows = Math.max(1, Math.min(visibleRows, availableHeight / rowHeight));
        popupWidth = Math.min(280, screenWidth - 20);
        // With 6 rows of 20, the height is 22+120+24+16 = 182. The extra 16 covers the gaps around
        // the title separator and above the footer, leaving 122 px for list rows.
        popupHeight = Math.min(screenHeight - 20, titleBarHeight + visibleRows * rowHeight + footerHeight + 16);
        popupX = Math.max(10, Math.min(cachedX, screenWidth - popupWidth - 10));
        // The popup is placed 4 px below the row, then pushed up and left as needed to keep a 10
        // px margin inside the screen.
        popupY = Math.max(10, Math.min(cachedY + cachedHeight + 4, screenHeight - popupHeight - 10));
    }

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float partialTick) {
        // These cached bounds are what isMouseOverButton and calculatePopupPosition use. A row
        // that has never been drawn has zero bounds.
        this.cachedX = x; this.cachedY = y;
        this.cachedWidth = width; this.cachedHeight = height;

        float targetProgress = popupVisible ? 1.0f : 0.0f;
        // Eases 15% of the remaining distance per unit of partialTick. Starting at 0 with
        // partialTick 1, it goes 0.15, then about 0.28, then 0.39.
        popupAnimProgress += (targetProgress - popupAnimProgress) * 0.15f * partialTick;
        popupAnimProgress = Mth.m_14036_(popupAnimProgress, 0.0f, 1.0f);

        int textY = y + (height - font.f_92744_) / 2;
        // 120 px are reserved on the right for the count text and the toggle icon.
        String displayName = checkLabelTruncation(font, labelName.getString(), width - 120);
        graphics.m_280056_(font, displayName, x + 8, textY, textColor, false);

        String countText = items.size() + " 项";
        graphics.m_280056_(font, countText, x + width - 100, textY, textMutedColor, false);

        String toggleIcon = popupVisible ? "✕" : "▼";
        int toggleColor = popupVisible ? dangerColor : textMutedColor;
        graphics.m_280056_(font, toggleIcon, x + width - 14, textY, toggleColor, false);

        if (!popupVisible) postRenderHoverCheck(graphics, mouseX, mouseY, x, y, width, height);
    }

    @Override
    public void renderPopup(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn once popupVisible is false, whatever the progress value. While opening,
        // the popup is drawn at popupHeight times the progress, for example 182*0.15 = 27 px.
        if (popupAnimProgress <= 0.01f || !popupVisible) return;
        int animatedHeight = (int)(popupHeight * popupAnimProgress);
        if (animatedHeight < 10) return;

        // 阴影
        SDFRenderUtils.fill(graphics, popupX - 4, popupY - 4, popupX + popupWidth + 4,
                popupY + animatedHeight + 4, 0x60000000);
        SDFRenderUtils.drawPanel(graphics, popupX, popupY, popupWidth, animatedHeight, 8f,
                0xEE20202B, 0xEE16161E, popupBorderColor, 0.45f);

        // 标题栏
        int titleY = popupY + 4;
        SDFRenderUtils.fillRoundedGradient(graphics, popupX + 1, titleY, popupWidth - 2, titleBarHeight, 7f,
                0x14FFFFFF, 0x02000000);
        SDFRenderUtils.fill(graphics, popupX + 8, titleY + titleBarHeight,
                popupX + popupWidth - 8, titleY + titleBarHeight + 1, 0x2EFFFFFF);
        graphics.m_280056_(font, "✚ 列表编辑器", popupX + 10, titleY + (titleBarHeight - font.f_92744_) / 2,
                popupTitleColor, false);

        // 关闭按钮
        int closeX = popupX + popupWidth - 24;
        boolean hoverClose = mouseX >= closeX && mouseX <= closeX + 18
                && mouseY >= titleY + 2 && mouseY <= titleY + titleBarHeight - 2;
        if (hoverClose) {
            SDFRenderUtils.drawRoundedRect(graphics, closeX - 1, titleY + 1, 20, titleBarHeight - 2, 3f, 0x2EFF4444);
        }
        graphics.m_280056_(font, "✕", closeX + 4, titleY + (titleBarHeight - font.f_92744_) / 2,
                hoverClose ? dangerColor : textMutedColor, false);

        int separatorY = popupY + 4 + titleBarHeight + 2;
        SDFRenderUtils.fill(graphics, popupX + 8, separatorY, popupX + popupWidth - 8, separatorY + 1, 0x44FFFFFF);

        // 列表内容
        int listTop = separatorY + 4;
        // The bottom follows the animated height, so while opening fewer rows fit and rows past
        // listBottom are skipped by the loop below.
        int listBottom = popupY + animatedHeight - footerHeight - 4;
        graphics.m_280588_(popupX + 4, listTop, popupX + popupWidth - 4, listBottom);

        // For example, with scrollOffset 2 and rowHeight 20, item 2 is drawn at listTop and items
        // 0 and 1 lie above it and are skipped.
        int listOffset = listTop - scrollOffset * rowHeight;
        for (int i = 0; i < items.size(); i++) {
            int rowY = listOffset + i * rowHeight;
            if (rowY + rowHeight < listTop || rowY > listBottom) continue;
            renderListRow(graphics, i, rowY, mouseX, mouseY, partialTick);
        }

        graphics.m_280618_();

        // 滚动条
        if (items.size() > visibleRows) {
            renderScrollbar(graphics, listTop, listBottom);
        }

        // 底部栏
        int footerY = popupY + animatedHeight - footerHeight;
        SDFRenderUtils.fill(graphics, popupX + 8, footerY - 1, popupX + popupWidth - 8, footerY, 0x44FFFFFF);

        int btnX = popupX + 10;
        int btnY = footerY + 4;
        int btnW = 80;
        int btnH = 16;
        boolean hoverBtn = mouseX >= btnX && mouseX <= btnX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH;
        SDFRenderUtils.drawRoundedRect(graphics, btnX, btnY, btnW, btnH, 4f,
                hoverBtn ? 0xFF4A6BFF : accentColor);
        graphics.m_280137_(font, "+ 添加项", btnX + btnW / 2, btnY + (btnH - font.f_92744_) / 2, 0xFFFFFFFF);

        String footerInfo = items.size() + " 项  |  拖动标题移动";
        graphics.m_280056_(font, footerInfo, popupX + popupWidth - 100, btnY + (btnH - font.f_92744_) / 2,
                textMutedColor, false);
    }

    private void renderListRow(GuiGraphics graphics, int index, int rowY,
                               int mouseX, int mouseY, float partialTick) {
        // Row layout shared with handlePopupClick: index column 24 px, then the text box, then
        // three 12 px buttons with 2 px gaps. For popupWidth 280, rowW is 264, the text box is 188
        // px wide, and the buttons start 216 px in.
        int rowX = popupX + 8;
        int rowW = popupWidth - 16;
        boolean hovered = mouseX >= rowX && mouseX <= rowX + rowW
                && mouseY >= rowY && mouseY <= rowY + rowHeight;

        if (hovered) SDFRenderUtils.fill(graphics, rowX, rowY, rowX + rowW, rowY + rowHeight, 0x22FFFFFF);

        String indexStr = String.valueOf(index + 1);
        graphics.m_280137_(font, indexStr, rowX + 10, rowY + (rowHeight - font.f_92744_) / 2, textMutedColor);

        // EditBox
        if (index < editBoxes.size()) {
            EditBox eb = editBoxes.get(index);
            int ebX = rowX + 24;
            int ebY = rowY + (rowHeight - 14) / 2;
            // The 52 px subtracted covers the 40 px of buttons (12+2+12+2+12) plus spacing before
            // them.
            int ebW = rowW - 24 - 52;
            eb.m_252865_(ebX); eb.m_253211_(ebY); eb.m_93674_(ebW);
            eb.m_88315_(graphics, mouseX, mouseY, partialTick);
        }

        // 操作按钮：上移、下移、删除
        int btnW = 12;
        int btnH = 12;
        int btnStartX = rowX + rowW - 48;
        int btnY = rowY + (rowHeight - btnH) / 2;

        // 上移
        boolean hoverUp = mouseX >= btnStartX && mouseX <= btnStartX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH;
        // The first row's up button and the last row's down button are drawn dimmed.
        // handlePopupClick applies the same bounds before calling moveItem.
        boolean canUp = index > 0;
        SDFRenderUtils.fill(graphics, btnStartX, btnY, btnStartX + btnW, btnY + btnH,
                canUp ? (hoverUp ? 0x30FFFFFF : 0x10FFFFFF) : 0x08000000);
        graphics.m_280137_(font, "↑", btnStartX + 6, btnY,
                canUp ? (hoverUp ? 0xFFFFFFFF : textMutedColor) : 0x44FFFFFF);

        // 下移
        int downX = btnStartX + btnW + 2;
        boolean hoverDown = mouseX >= downX && mouseX <= downX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH;
        boolean canDown = index < items.size() - 1;
        SDFRenderUtils.fill(graphics, downX, btnY, downX + btnW, btnY + btnH,
                canDown ? (hoverDown ? 0x30FFFFFF : 0x10FFFFFF) : 0x08000000);
        graphics.m_280137_(font, "↓", downX + 6, btnY,
                canDown ? (hoverDown ? 0xFFFFFFFF : textMutedColor) : 0x44FFFFFF);

        // 删除
        int delX = btnStartX + (btnW + 2) * 2;
        boolean hoverDel = mouseX >= delX && mouseX <= delX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH;
        SDFRenderUtils.fill(graphics, delX, btnY, delX + btnW, btnY + btnH,
                hoverDel ? 0x44FF4444 : 0x10FFFFFF);
        graphics.m_280137_(font, "✕", delX + 6, btnY, hoverDel ? dangerColor : textMutedColor);
    }

    private void renderScrollbar(GuiGraphics graphics, int listTop, int listBottom) {
        int totalItems = items.size();
        // Example: 10 items, 6 rows and a 120 px track give a 72 px thumb. maxScroll is 4, so at
        // offset 2 the thumb sits 0.5*(120-72) = 24 px down.
        int listHeight = listBottom - listTop - 4;
        int sbX = popupX + popupWidth - 8;
        int sbY = listTop + 2;
        SDFRenderUtils.fill(graphics, sbX, sbY, sbX + 3, sbY + listHeight, 0x44FFFFFF);
        float thumbRatio = (float) visibleRows / totalItems;
        // The thumb is at least 16 px tall so it stays clickable when the list is long.
        float thumbHeight = Math.max(16, listHeight * thumbRatio);
        int maxScroll = totalItems - visibleRows;
        float scrollPercent = (float) scrollOffset / maxScroll;
        float thumbY = sbY + scrollPercent * (listHeight - thumbHeight);
        SDFRenderUtils.fill(graphics, sbX, (int) thumbY, sbX + 3,
                (int)(thumbY + thumbHeight), accentColor);
    }

    private int getMaxScroll() { return Math.max(0, items.size() - visibleRows); }

    // ========== 事件 ==========
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 opens the popup. A click on the row while the popup is already open is
        // still consumed.
        if (button != 0) return false;
        if (isMouseOverButton(mouseX, mouseY)) {
            if (!popupVisible) showPopup();
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        // 关闭按钮
        int titleY = popupY + 4;
        int titleBottom = titleY + titleBarHeight;
        int closeX = popupX + popupWidth - 24;
        if (mouseX >= closeX && mouseX <= closeX + 18
                && mouseY >= titleY + 2 && mouseY <= titleY + titleBarHeight - 2) {
            closePopup(); return true;
        }

        // 拖动标题
        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4
                && mouseY >= titleY && mouseY <= titleBottom) {
            isDragging = true;
            dragOffsetX = (int)(mouseX - popupX);
            dragOffsetY = (int)(mouseY - popupY);
            return true;
        }

        // 底部添加按钮
        int footerY = popupY + popupHeight - footerHeight;
        int btnX = popupX + 10, btnY = footerY + 4, btnW = 80, btnH = 16;
        if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            addItem(); return true;
        }

        // 滚动条点击
        if (items.size() > visibleRows) {
            int sbX = popupX + popupWidth - 8;
            // popupY+4+22+6 equals the separatorY+4 used when drawing, so click rows line up with
            // drawn rows.
            int listTop = titleBottom + 6;
            int listBottom = footerY - 4;
            if (mouseX >= sbX - 2 && mouseX <= sbX + 6
                    && mouseY >= listTop && mouseY <= listBottom) {
                // The bounds check above keeps percent between 0 and 1. With maxScroll 4, a click
                // halfway down the track gives offset 2, and dragging continues from here.
                float percent = (float)(mouseY - listTop) / (listBottom - listTop);
                scrollOffset = (int)(percent * getMaxScroll());
                isDraggingScrollbar = true;
                return true;
            }
        }

        // 列表项点击
        int listTop = titleBottom + 6;
        int listBottom = footerY - 4;
        int rowX = popupX + 8;
        int rowW = popupWidth - 16;

        for (int i = 0; i < items.size(); i++) {
            int rowY = listTop - scrollOffset * rowHeight + i * rowHeight;
            // Rows are tested with the same visibility rule as drawing, so hidden rows cannot be
            // clicked.
            if (rowY + rowHeight < listTop || rowY > listBottom) continue;

            // EditBox
            if (i < editBoxes.size()) {
                int ebX = rowX + 24;
                int ebY = rowY + (rowHeight - 14) / 2;
                int ebW = rowW - 24 - 52;
                if (mouseX >= ebX && mouseX <= ebX + ebW
                        && mouseY >= ebY && mouseY <= ebY + 14) {
                    // Only one box keeps focus: the previous one loses it before the clicked one
                    // gains it and receives the click.
                    if (focusedEditBoxIndex >= 0 && focusedEditBoxIndex < editBoxes.size())
                        editBoxes.get(focusedEditBoxIndex).m_93692_(false);
                    editBoxes.get(i).m_93692_(true);
                    focusedEditBoxIndex = i;
                    return editBoxes.get(i).m_6375_(mouseX, mouseY, button);
                }
            }

            // 上移 ↑
            int btnStartX = rowX + rowW - 48;
            btnY = rowY + (rowHeight - 12) / 2;
            if (mouseX >= btnStartX && mouseX <= btnStartX + 12
                    && mouseY >= btnY && mouseY <= btnY + 12) {
                // A click on a disabled arrow is still consumed, so it does not fall through and
                // drop text focus.
                if (i > 0) moveItem(i, -1);
                return true;
            }

            // 下移 ↓
            int downX = btnStartX + 12 + 2;
            if (mouseX >= downX && mouseX <= downX + 12
                    && mouseY >= btnY && mouseY <= btnY + 12) {
                if (i < items.size() - 1) moveItem(i, 1);
                return true;
            }

            // 删除 ✕
            int delX = downX + 12 + 2;
            if (mouseX >= delX && mouseX <= delX + 12
                    && mouseY >= btnY && mouseY <= btnY + 12) {
                removeItem(i); return true;
            }
        }

        // A click inside the popup that hit nothing drops text focus and returns false.
        if (focusedEditBoxIndex >= 0 && focusedEditBoxIndex < editBoxes.size()) {
            editBoxes.get(focusedEditBoxIndex).m_93692_(false);
            focusedEditBoxIndex = -1;
        }

        return false;
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button,
                                      double dragX, double dragY) {
        if (isDraggingScrollbar && popupVisible) {
            int maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                // Same list bounds as in handlePopupClick. For a 122 px track and maxScroll 4, a
                // cursor 61 px below listTop gives percent 0.5, so offset 2.
                int listTop = popupY + 4 + titleBarHeight + 6;
                int listBottom = popupY + popupHeight - footerHeight - 4;
                float percent = (float)(mouseY - listTop) / (listBottom - listTop);
                scrollOffset = (int) Mth.m_14036_(percent * maxScroll, 0, maxScroll);
            }
            return true;
        }
        if (isDragging && popupVisible) {
            int newX = (int)(mouseX - dragOffsetX);
            int newY = (int)(mouseY - dragOffsetY);
            int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
            int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
            // While dragging, the popup may reach the screen edge with no margin, unlike the 10 px
            // margin used at first placement.
            popupX = Math.max(0, Math.min(screenWidth - popupWidth, newX));
            popupY = Math.max(0, Math.min(screenHeight - popupHeight, newY));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        // Scrollbar dragging is released before popup dragging, and only one flag is cleared per
        // release.
        if (isDraggingScrollbar) { isDraggingScrollbar = false; return true; }
        if (isDragging) { isDragging = false; return true; }
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double delta) {
        if (!popupVisible || !isMouseOverPopup(mouseX, mouseY)) return false;
        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            // Each scroll step moves the offset by whole rows, opposite to the sign of delta, kept
            // within 0 to maxScroll.
            scrollOffset = (int) Mth.m_14008_(scrollOffset - delta, 0, maxScroll);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;
        // With a text box focused, key code 256 only removes that focus. A second press with
        // nothing focused closes the popup and writes the list back.
        if (keyCode == 256) {
            if (focusedEditBoxIndex >= 0 && focusedEditBoxIndex < editBoxes.size()) {
                editBoxes.get(focusedEditBoxIndex).m_93692_(false);
                focusedEditBoxIndex = -1;
                return true;
            }
            closePopup(); return true;
        }
        if (focusedEditBoxIndex >= 0 && focusedEditBoxIndex < editBoxes.size()) {
            // Keys go only to the focused box. Unhandled keys return false so the host can process
            // them.
            if (editBoxes.get(focusedEditBoxIndex).m_7933_(keyCode, scanCode, modifiers))
                return true;
        }
        return false;
    }

    @Override
    public boolean handleCharTyped(char keyChar, int modifiers) {
        if (!popupVisible) return false;
        if (focusedEditBoxIndex >= 0 && focusedEditBoxIndex < editBoxes.size()) {
            return editBoxes.get(focusedEditBoxIndex).m_5534_(keyChar, modifiers);
        }
        return false;
    }

    @Override
    public DynamicListEntry setStyle(ComponentStyle style) {
        this.textColor = style.textColor;
        this.textMutedColor = style.textMuted;
        this.popupBgColor = style.bgBase;
        this.popupBorderColor = style.borderColor;
        this.popupTitleColor = style.textColor;
        this.accentColor = style.accentPrimary;
        this.rowBgColor = style.bgHover;
        return this;
    }

    /**
     * Writes the current strings back without closing the popup, using the same conversion as
     * closePopup.
     */
    @Override public void save() { syncToSource(); }

    @Override
    public void reset() {
        // The list is reloaded first. If the popup was open, closePopup then writes those reloaded
        // values back through the setter and onChange, dropping any unsaved edits.
        syncFromSource(); closePopup(); scrollOffset = 0;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // The text boxes are exposed as children only while the popup is open, as a read-only
        // view.
        return popupVisible ? Collections.unmodifiableList(editBoxes) : Collections.emptyList();
    }
}
