/*
 * Provides a settings row for choosing one entity type from a sorted list of registry entries,
 * plus a draggable popup grid that shows each type's spawn egg. At construction the row reads the
 * current value from the getter and builds the master list once. The popup then filters that list
 * by search text. Its host forwards clicks, drags, releases, scrolls, keys and typed characters to
 * the handle methods. Rendering and hit-testing recompute the same grid layout from shared fields:
 * popupX/Y, popupWidth/Height, columns, visibleRows, scrollOffset and the animation progress.
 * Picking a slot writes through the setter at once, fires onChange and closes the popup.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;

import org.com.bunkercore.client.PreviewItemRenderer;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

public class EntityEntry extends ConfigEntry implements PopupEntry {

    /**
     * Supplies the initial value and the value restored by reset(); setter receives each new pick
     * immediately and again on save().
     */
    private final Supplier<EntityType<?>> getter;
    private final Consumer<EntityType<?>> setter;
    /**
     * Receives true whenever a slot is picked or the row is reset; it may stay null.
     */
    private Consumer<Boolean> onChange;

    private EntityType<?> selectedType;
    private boolean popupVisible = false;

    /**
     * Master list, filled once in the constructor and sorted by display name. filteredTypes is the
     * view the grid shows; it is replaced on every search, never edited in place.
     */
    private final List<EntityType<?>> availableTypes = new ArrayList<>();
    private List<EntityType<?>> filteredTypes = new ArrayList<>();

    /**
     * Layout limits. The setters clamp these, and calculatePopupPosition() can lower columns and
     * visibleRows further to fit the screen. Those lowered values persist for later openings.
     */
    private int columns = 6;
    private int slotSize = 20;
    private int slotSpacing = 2;
    private int visibleRows = 4;
    /**
     * Counts grid rows, not items.
     */
    private int scrollOffset = 0;

    /**
     * Mirror of searchBuffer, refreshed after every edit so rendering and filtering read a plain
     * String.
     */
    private String searchText = "";
    private final StringBuilder searchBuffer = new StringBuilder();
    private boolean searchFocused = false;

    private boolean isDragging = false;
    private boolean isDraggingScrollbar = false;
    /**
     * Mouse position relative to the popup's top-left corner when a title-bar drag starts, so the
     * popup keeps its offset under the cursor.
     */
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    private int popupX;
    private int popupY;
    private int popupWidth;
    private int popupHeight;
    private final int titleBarHeight = 22;

    private PopupHost popupHost;
    private final Font font;

    private float popupAnimProgress = 0f;
    private boolean isHovering = false;

    private static final float ANIM_SPEED = 0.22f;

    private int popupBgColor = 0xEE1A1A22;
    private int popupBorderColor = 0xFF3F3F46;
    private int popupTitleColor = 0xFFE2E8F0;
    private int slotBgColor = 0x33FFFFFF;
    private int slotHoverColor = 0x66FFFFFF;
    private int slotSelectedColor = 0xFF6C8BFF;
    private int textColor = 0xFFE2E8F0;
    private int textMutedColor = 0xFF71717A;

    /**
     * Bounds of the row from its last render; they are used for button hit-tests and to place the
     * popup. Before the first render they are all 0.
     */
    private int cachedX, cachedY, cachedWidth, cachedHeight;

    public EntityEntry(Component labelName, Supplier<EntityType<?>> getter, Consumer<EntityType<?>> setter) {
        super(labelName);
        this.getter = getter;
        this.setter = setter;
        this.selectedType = getter.get();
        this.font = Minecraft.m_91087_().f_91062_;
        // The scan must run before filteredTypes is copied from availableTypes, or the grid would
        // start empty.
        scanAvailableTypes();
        this.filteredTypes = new ArrayList<>(availableTypes);
    }

    private void scanAvailableTypes() {
        availableTypes.clear();
        
        // Every entity type the registry yields is kept unless isValidLivingEntity rejects it.
        for (EntityType<?> type : BuiltInRegistries.f_256780_) {
            if (isValidLivingEntity(type)) {
                availableTypes.add(type);
            }
        }
        
        availableTypes.sort(Comparator.comparing(t -> t.m_20676_().getString()));
    }

    private boolean isValidLivingEntity(EntityType<?> type) {
        // Rejects only EntityType.f_20532_; every other type is accepted.
        return type != EntityType.f_20532_;
    }

    /**
     * An empty query restores the full list. Otherwise a type matches when its lowercased display
     * name, or the lowercased string taken from its registry entry, contains the lowercased query.
     * For example, "Zom" matches any name containing "zom". The stream result is only read
     * afterwards, never modified.
     */
    private void filterTypes(String query) {
        if (query.isEmpty()) {
            filteredTypes = new ArrayList<>(availableTypes);
        } else {
            String lowerQuery = query.toLowerCase();
            filteredTypes = availableTypes.stream()
                .filter(t -> t.m_20676_().getString().toLowerCase().contains(lowerQuery) ||
                             BuiltInRegistries.f_256780_.m_7981_(t).m_135815_().toLowerCase().contains(lowerQuery))
                .toList();
        }
    }

    public EntityEntry setOnChange(Consumer<Boolean> onChange) {
        this.onChange = onChange;
        return this;
    }

    public EntityEntry setMaxVisibleRows(int rows) {
        // Never fewer than 2 rows; there is no upper bound here, but calculatePopupPosition() caps
        // rows by screen height.
        this.visibleRows = Math.max(2, rows);
        return this;
    }

    public EntityEntry setColumns(int columns) {
        // Clamped to 4..10; for example, setColumns(12) gives 10.
        this.columns = Math.max(4, Math.min(10, columns));
        return this;
    }

    public EntityEntry setSlotSize(int size) {
        this.slotSize = Math.max(16, Math.min(28, size));
        return this;
    }

    @Override
    public void setPopupHost(PopupHost host) {
        this.popupHost = host;
    }

    /**
     * Each opening starts fresh: the scroll, the search and the filter reset, the animation
     * restarts from 0, and the position is recomputed under the row. The host is told only on the
     * transition from hidden to shown.
     */
    @Override
    public void showPopup() {
        if (!popupVisible) {
            popupVisible = true;
            popupAnimProgress = 0f;
            scrollOffset = 0;
            searchText = "";
            searchBuffer.setLength(0);
            searchFocused = false;
            filteredTypes = new ArrayList<>(availableTypes);
            isDragging = false;
            calculatePopupPosition();
            if (popupHost != null) popupHost.onPopupRequested(this);
        }
    }

    /**
     * Does nothing when already hidden, so the host's close callback fires once per opening.
     */
    @Override
    public void closePopup() {
        if (popupVisible) {
            popupVisible = false;
            isDragging = false;
            searchFocused = false;
            if (popupHost != null) popupHost.onPopupClosed(this);
        }
    }

    @Override
    public boolean isPopupVisible() {
        return popupVisible;
    }

    public EntityType<?> getSelectedType() {
        return selectedType;
    }

    /**
     * Null, or a type absent from availableTypes, is silently ignored: the selection, setter,
     * onChange and popup all stay as they were.
     */
    public void setSelectedType(EntityType<?> type) {
        if (type != null && availableTypes.contains(type)) {
            this.selectedType = type;
            if (setter != null) setter.accept(type);
            if (onChange != null) onChange.accept(true);
            closePopup();
        }
    }

    @Override
    public boolean isMouseOverPopup(double mouseX, double mouseY) {
        return popupVisible &&
               mouseX >= popupX && mouseX <= popupX + popupWidth &&
               mouseY >= popupY && mouseY <= popupY + popupHeight;
    }

    @Override
    public boolean isMouseOverButton(double mouseX, double mouseY) {
        return mouseX >= cachedX && mouseX <= cachedX + cachedWidth &&
               mouseY >= cachedY && mouseY <= cachedY + cachedHeight;
    }

    /**
     * Fits the grid to the screen, then places the popup just below the row, kept 10 px from the
     * screen edges. Example: a 400×240 screen with slotSize 20 and spacing 2 gives slotTotal 22.
     * Columns can go up to (400-40-2)/22 = 16, so 6 stays 6. Width is min(380, max(240, 154)) =
     * 240. Rows can go up to (240-70-22-2)/22 = 6, so 4 stays 4. Height is min(220, 90+50+22) =
     * 162.
     */
    private void calculatePopupPosition() {
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();

        int slotTotal = slotSize + slotSpacing;
        int padding = slotSpacing;

        columns = Math.max(1, Math.min(columns, (screenWidth - 40 - padding) / slotTotal));
        visibleRows = Math.max(1, Math.min(visibleRows, (screenHeight - 70 - titleBarHeight - padding) / slotTotal));

        popupWidth = Math.min(screenWidth - 20, Math.max(240, columns * slotTotal + padding + 20));

        int contentHeight = visibleRows * slotTotal + padding;
        popupHeight = Math.min(screenHeight - 20, contentHeight + 50 + titleBarHeight);

        popupX = Math.max(10, Math.min(cachedX, screenWidth - popupWidth - 10));
        popupY = Math.max(10, Math.min(cachedY + cachedHeight + 4, screenHeight - popupHeight - 10));
    }

    /**
     * Each frame this records the row's bounds and hover state, and advances the opening
     * animation. That animation snaps to 1 at 0.985 so it doesn't creep forever. The hover check
     * only runs while the popup is hidden.
     */
    @Override
    public void m_6311_(GuiGraphics graphics, int index, int y, int x, int width, int height,
                       int mouseX, int mouseY, boolean hovered, float delta) {
        this.cachedX = x;
        this.cachedY = y;
        this.cachedWidth = width;
        this.cachedHeight = height;
        this.isHovering = hovered;

        if (popupVisible) {
            if (popupAnimProgress < 1f) {
                // Starting at 0 with a factor of 1, progress runs 0.22, 0.39, 0.53 and so on,
                // closing 22% of the remaining gap per frame.
                popupAnimProgress += (1f - popupAnimProgress) * ANIM_SPEED * Mth.m_14036_(delta, 0.5f, 2f);
                if (popupAnimProgress >= 0.985f) popupAnimProgress = 1f;
            }
        } else {
            popupAnimProgress = 0f;
        }

        renderMainButton(graphics, x, y, width, height);

        if (!popupVisible) {
            postRenderHoverCheck(graphics, mouseX, mouseY, x, y, width, height);
        }
    }

    /**
     * Layout, right to left: the close or open arrow sits 14 px from the right edge. The spawn egg
     * preview sits 100 px from the right edge, with the type name 20 px after it. The label is
     * truncated to width-110 so it stays clear of the preview.
     */
    private void renderMainButton(GuiGraphics graphics, int x, int y, int width, int height) {
        int textY = y + (height - font.f_92710_) / 2;
        String displayLabel = checkLabelTruncation(font, labelName.getString(), width - 110);
        graphics.m_280056_(font, displayLabel, x + 8, textY, textColor, false);

        int previewX = x + width - 100;
        if (selectedType != null) {
            SpawnEggItem eggItem = SpawnEggItem.m_43213_(selectedType);
            // Types with no spawn egg get no icon; only their name is drawn.
            if (eggItem != null) {
                PreviewItemRenderer.render(graphics, new ItemStack(eggItem), previewX, y + (height - 16) / 2);
            }
        }

        String entityName = selectedType != null ? selectedType.m_20676_().getString() : "未选择";
        int nameColor = selectedType != null ? textColor : textMutedColor;
        graphics.m_280056_(font, entityName, previewX + 20, textY, nameColor, false);

        String arrow = popupVisible ? "✕" : "▼";
        graphics.m_280056_(font, arrow, x + width - 14, textY, popupVisible ? 0xFFFF4444 : 0xFF71717A, false);
    }

    /**
     * Applies the same animation step as the row render method. Each call advances it once, so the
     * speed depends on how many of the two run per frame.
     */
    public void tickPopupAnimation(float partialTick) {
        if (popupVisible) {
            if (popupAnimProgress < 1f) {
                popupAnimProgress += (1f - popupAnimProgress) * ANIM_SPEED * Mth.m_14036_(partialTick, 0.5f, 2f);
                if (popupAnimProgress >= 0.985f) popupAnimProgress = 1f;
            }
        } else {
            popupAnimProgress = 0f;
        }
    }

    /**
     * Draws a popup that grows downward while opening. Its height is popupHeight times an ease-out
     * cubic of the progress: at progress 0.5, eased = 1-0.125 = 0.875, so the popup is 87.5% tall.
     * Below 10 px nothing is drawn.
     */
    @Override
    public void renderPopup(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (popupAnimProgress <= 0.01f || !popupVisible) return;

        float t = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        float eased = 1f - (float)Math.pow(1f - t, 3);
        int currentHeight = Math.round(popupHeight * eased);

        if (currentHeight < 10) return;

        // 渲染阴影
        SDFRenderUtils.fill(graphics, popupX - 4, popupY - 4, popupX + popupWidth + 4, popupY + currentHeight + 4, 0x60000000);

        // 渲染面板
        SDFRenderUtils.drawPanel(graphics, popupX, popupY, popupWidth, currentHeight, 8f, 0xEE20202B, 0xEE16161E, popupBorderColor, 0.45f);

        // 标题区域
        int titleY = popupY + 4;
        int titleBottom = titleY + titleBarHeight;
        SDFRenderUtils.fillRoundedGradient(graphics, popupX + 1, titleY, popupWidth - 2, titleBarHeight, 7f, 0x14FFFFFF, 0x02000000);
        SDFRenderUtils.fill(graphics, popupX + 8, titleBottom, popupX + popupWidth - 8, titleBottom + 1, 0x2EFFFFFF);

        // 关闭按钮
        int closeBtnSize = 16;
        int closeBtnX = popupX + popupWidth - closeBtnSize - 6;
        // This close-button rectangle must match the one in handlePopupClick, or the hover
        // highlight and the actual hit area would disagree.
        boolean closeHovered = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnSize && mouseY >= titleY + 2 && mouseY <= titleY + titleBarHeight - 2;
        if (closeHovered) {
            SDFRenderUtils.drawRoundedRect(graphics, closeBtnX - 1, titleY + 1, closeBtnSize + 2, titleBarHeight - 2, 3f, 0x2EFF4444);
        }
        graphics.m_280056_(font, "✕", closeBtnX + 4, titleY + (titleBarHeight - font.f_92710_) / 2,
            closeHovered ? 0xFFFF4444 : 0xFF9A9AA3, false);

        // 标题文字
        String title = "✚ 选择实体";
        graphics.m_280056_(font, title, popupX + 8, titleY + (titleBarHeight - font.f_92710_) / 2, popupTitleColor, false);

        // 搜索框
        int searchBoxWidth = 110;
        int searchBoxX = closeBtnX - searchBoxWidth - 6;
        int searchBoxY = titleY + 2;
        int searchBoxHeight = titleBarHeight - 4;
        int searchBorderColor = searchFocused ? 0xFF6C8BFF : 0x44FFFFFF;

        SDFRenderUtils.fillRoundedGradient(graphics, searchBoxX, searchBoxY, searchBoxWidth, searchBoxHeight, 4f, 0xFF2A2A31, 0xFF202027);
        SDFRenderUtils.drawRoundedRect(graphics, searchBoxX + 0.5f, searchBoxY + 0.5f, searchBoxWidth - 1, searchBoxHeight - 1, 4f, searchBorderColor);

        String searchIcon = "🔍 ";
        // Placeholder text shows only when the box is empty and unfocused. Once the box is
        // focused, the icon is shown with whatever has been typed.
        String searchDisplay = searchText.isEmpty() && !searchFocused ? searchIcon + "搜索..." : searchIcon + searchText;
        int searchTextColor = searchText.isEmpty() && !searchFocused ? 0xFF71717A : 0xFFFFFFFF;
        // The search text is drawn inside a region limited to the box, paired with the m_280618_
        // call below, so long queries don't spill over the title.
        graphics.m_280588_(searchBoxX + 2, searchBoxY, searchBoxX + searchBoxWidth - 2, searchBoxY + searchBoxHeight);
        int searchTextX = searchBoxX + 4;
        int searchTextY = searchBoxY + (searchBoxHeight - font.f_92710_) / 2;
        graphics.m_280056_(font, searchDisplay, searchTextX, searchTextY, searchTextColor, false);

        // The cursor blinks: it is visible during the first 500 ms of each second, placed after
        // the measured width of the icon plus the text.
        if (searchFocused && (System.currentTimeMillis() % 1000 < 500)) {
            int cursorX = searchTextX + font.m_92895_(searchIcon + searchText);
            SDFRenderUtils.fill(graphics, cursorX, searchTextY, cursorX + 1, searchTextY + font.f_92710_, 0xFFFFFFFF);
        }
        graphics.m_280618_();

        // 列表区域
        int listStartY = titleBottom + 2;
        SDFRenderUtils.fill(graphics, popupX + 8, listStartY, popupX + popupWidth - 8, listStartY + 1, 0x44FFFFFF);
        int listInnerStartY = listStartY + 6;
        int listEndY = popupY + currentHeight - 16;

        int slotTotal = slotSize + slotSpacing;
        int padding = slotSpacing;

        // This layout block must stay identical to handleGridClick, since clicks are resolved by
        // recomputing these same slot positions.
        int itemsPerPage = columns * visibleRows;
        int totalItems = filteredTypes.size();
        int totalRows = (int) Math.ceil((double) totalItems / columns);
        // Fewer matches than a page shrinks the grid, so it is centered vertically on the rows
        // that actually exist.
        int visibleRows = Math.min(this.visibleRows, totalRows);
        int gridWidth = columns * slotTotal - padding;
        // Centers the grid horizontally: 6 columns of 22 give 130 px, so in a 240 px popup startX
        // = popupX + 55.
        int startX = popupX + (popupWidth - gridWidth) / 2;
        int contentHeight = visibleRows * slotTotal - padding;
        int startY = listInnerStartY + (listEndY - listInnerStartY - contentHeight) / 2;

        graphics.m_280588_(popupX + 4, listInnerStartY, popupX + popupWidth - 4, listEndY);

        // scrollOffset counts rows: scrollOffset 3 with 6 columns starts at item 18.
        // At most columns × visibleRows items follow.
        int startIndex = scrollOffset * columns;
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);

        for (int i = startIndex; i < endIndex; i++) {
            EntityType<?> type = filteredTypes.get(i);
            int relativeIdx = i - startIndex;
            int row = relativeIdx / columns;
            int col = relativeIdx % columns;
            int slotX = startX + col * slotTotal;
            int slotY = startY + row * slotTotal;
            boolean isSelected = type == selectedType;
            boolean slotHovered = mouseX >= slotX && mouseX <= slotX + slotSize &&
                                   mouseY >= slotY && mouseY <= slotY + slotSize;

            int bgColor = isSelected ? slotSelectedColor : (slotHovered ? slotHoverColor : slotBgColor);
            SDFRenderUtils.fill(graphics, slotX, slotY, slotX + slotSize, slotY + slotSize, bgColor);

            SDFRenderUtils.fill(graphics, slotX, slotY, slotX + slotSize, slotY + 1, 0x44FFFFFF);
            SDFRenderUtils.fill(graphics, slotX, slotY + slotSize - 1, slotX + slotSize, slotY + slotSize, 0x44FFFFFF);
            SDFRenderUtils.fill(graphics, slotX, slotY, slotX + 1, slotY + slotSize, 0x44FFFFFF);
            SDFRenderUtils.fill(graphics, slotX + slotSize - 1, slotY, slotX + slotSize, slotY + slotSize, 0x44FFFFFF);

            SpawnEggItem eggItem = SpawnEggItem.m_43213_(type);
            if (eggItem != null) {
                PreviewItemRenderer.render(graphics, new ItemStack(eggItem), slotX + (slotSize - 16) / 2, slotY + (slotSize - 16) / 2);
            }

            if (isSelected) {
                SDFRenderUtils.fill(graphics, slotX, slotY + slotSize - 3, slotX + slotSize, slotY + slotSize, 0xFF6C8BFF);
            }

            if (slotHovered) {
                String tooltip = type.m_20676_().getString();
                // The name of the hovered type is drawn just above its slot, with a shadow.
                graphics.m_280056_(font, tooltip, slotX, slotY - font.f_92710_ - 1, 0xFFFFFFFF, true);
            }
        }

        graphics.m_280618_();

        // The thumb height is proportional to the visible share of rows, with a minimum of 16 px.
        // Example: 10 rows with 4 visible on an 80 px track gives a 32 px thumb. At scrollOffset 3
        // of maxScroll 6, it sits (80-32)×0.5 = 24 px down.
        if (getMaxScroll() > 0) {
            int barX = popupX + popupWidth - 8;
            int barTrackY = listInnerStartY + 2;
            int barTrackHeight = listEndY - listInnerStartY - 4;
            SDFRenderUtils.fill(graphics, barX, barTrackY, barX + 3, barTrackY + barTrackHeight, 0x44FFFFFF);

            float maxScroll = getMaxScroll();
            float totalRowsFloat = (float) Math.ceil((double) totalItems / columns);
            float viewRatio = visibleRows / totalRowsFloat;
            float thumbHeight = Math.max(16, barTrackHeight * viewRatio);
            float thumbY = barTrackY + (barTrackHeight - thumbHeight) * (scrollOffset / maxScroll);

            SDFRenderUtils.fill(graphics, barX, (int) thumbY, barX + 3, (int) (thumbY + thumbHeight), 0xFF6C8BFF);
        }

        // 页脚信息
        String footerText = "共 " + totalItems + " 个生物实体  |  打字搜索";
        graphics.m_280056_(font, footerText, popupX + 10, popupY + currentHeight - font.f_92710_ - 4, 0xFF444444, false);
    }

    /**
     * Returns the number of rows that can be scrolled past. For example, 100 matches in 6 columns
     * make 17 rows; with 4 visible that gives 13, and with 17 or fewer rows it gives 0.
     */
    private float getMaxScroll() {
        int totalItems = filteredTypes.size();
        int totalRows = (int) Math.ceil((double) totalItems / columns);
        if (totalRows <= visibleRows) return 0;
        return totalRows - visibleRows;
    }

    /**
     * A left click on the row only opens the popup. While the popup is open, the click is still
     * consumed but doesn't close it.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        if (isMouseOverButton(mouseX, mouseY)) {
            if (!popupVisible) {
                showPopup();
            }
            return true;
        }
        return false;
    }

    /**
     * Order matters. The close button and the search box both lie inside the title bar, so they
     * are tested before the title-bar drag. A click anywhere else drops the search focus before
     * any other action. The scrollbar is tested before the grid.
     */
    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        if (button != 0) return false;

        int titleY = popupY + 4;
        int titleBottom = titleY + titleBarHeight;
        int closeBtnSize = 16;
        int closeBtnX = popupX + popupWidth - closeBtnSize - 6;

        if (mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnSize &&
            mouseY >= titleY + 2 && mouseY <= titleY + titleBarHeight - 2) {
            closePopup();
            return true;
        }

        int searchBoxWidth = 110;
        int searchBoxX = closeBtnX - searchBoxWidth - 6;
        int searchBoxY = titleY + 2;
        int searchBoxHeight = titleBarHeight - 4;

        if (mouseX >= searchBoxX && mouseX <= searchBoxX + searchBoxWidth &&
            mouseY >= searchBoxY && mouseY <= searchBoxY + searchBoxHeight) {
            searchFocused = true;
            return true;
        } else {
            searchFocused = false;
        }

        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4 &&
            mouseY >= titleY && mouseY <= titleBottom) {
            isDragging = true;
            dragOffsetX = (int) (mouseX - popupX);
            dragOffsetY = (int) (mouseY - popupY);
            return true;
        }

        if (getMaxScroll() > 0) {
            int barX = popupX + popupWidth - 8;
            // This track starts at titleBottom+8 and ends 16 px above the full popupHeight. It
            // lies close to, but not exactly on, the track renderPopup draws at titleBottom+10.
            int barTrackY = titleBottom + 8;
            int barTrackHeight = popupY + popupHeight - 16 - barTrackY;
            if (mouseX >= barX - 2 && mouseX <= barX + 6 &&
                mouseY >= barTrackY && mouseY <= barTrackY + barTrackHeight) {
                isDraggingScrollbar = true;
                float maxScroll = getMaxScroll();
                // Jumps straight to the row matching the click's share of the track. For example,
                // halfway down with maxScroll 13 gives 6.5, truncated to row 6.
                float relativeY = (float) (mouseY - barTrackY) / barTrackHeight;
                scrollOffset = (int) Mth.m_14036_(relativeY * maxScroll, 0f, maxScroll);
                return true;
            }
        }

        return handleGridClick(mouseX, mouseY, titleBottom);
    }

    /**
     * Uses the current animated height, just as renderPopup does, so clicks made while the popup
     * is still growing still land on the slots as drawn.
     */
    private boolean handleGridClick(double mouseX, double mouseY, int titleBottom) {
        int totalItems = filteredTypes.size();
        if (totalItems == 0) return false;

        // Equal to renderPopup's listInnerStartY (titleBottom + 2 + 6).
        int listStartY = titleBottom + 2 + 6;

        float t = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        float eased = 1f - (float)Math.pow(1f - t, 3);
        int currentHeight = Math.round(popupHeight * eased);

        int listEndY = popupY + currentHeight - 16;
        if (mouseY < listStartY || mouseY > listEndY) return false;

        int slotTotal = slotSize + slotSpacing;
        int padding = slotSpacing;

        int itemsPerPage = columns * visibleRows;
        int totalRows = (int) Math.ceil((double) totalItems / columns);
        int visibleRows = Math.min(this.visibleRows, totalRows);
        int gridWidth = columns * slotTotal - padding;
        int startX = popupX + (popupWidth - gridWidth) / 2;
        int contentHeight = visibleRows * slotTotal - padding;
        int startY = listStartY + (listEndY - listStartY - contentHeight) / 2;

        int startIndex = scrollOffset * columns;
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);

        for (int i = startIndex; i < endIndex; i++) {
            int relativeIdx = i - startIndex;
            int row = relativeIdx / columns;
            int col = relativeIdx % columns;
            int slotX = startX + col * slotTotal;
            int slotY = startY + row * slotTotal;

            if (mouseX >= slotX && mouseX <= slotX + slotSize &&
                mouseY >= slotY && mouseY <= slotY + slotSize) {
                // Selecting also closes the popup, through setSelectedType.
                setSelectedType(filteredTypes.get(i));
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDraggingScrollbar && popupVisible) {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                int titleBottom = popupY + 4 + titleBarHeight;
                int barTrackY = titleBottom + 8;
                int barTrackHeight = popupY + popupHeight - 16 - barTrackY;
                float relativeY = (float) (mouseY - barTrackY) / barTrackHeight;
                scrollOffset = (int) Mth.m_14036_(relativeY * maxScroll, 0f, maxScroll);
            }
            return true;
        }

        if (isDragging && popupVisible) {
            int newX = (int) (mouseX - dragOffsetX);
            int newY = (int) (mouseY - dragOffsetY);

            int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
            int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();

            // Dragging keeps the popup fully on screen, but against a 0 px margin rather than the
            // 10 px used when it opens.
            newX = Math.max(0, Math.min(screenWidth - popupWidth, newX));
            newY = Math.max(0, Math.min(screenHeight - popupHeight, newY));

            popupX = newX;
            popupY = newY;
            return true;
        }
        return false;
    }

    /**
     * The release ends whichever drag is active. The scrollbar drag is checked first, matching its
     * priority in handleMouseDragged.
     */
    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        if (isDraggingScrollbar) {
            isDraggingScrollbar = false;
            return true;
        }
        if (isDragging) {
            isDragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double delta) {
        if (popupVisible && isMouseOverPopup(mouseX, mouseY)) {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                // Subtracting delta means a positive delta moves up. The result is cast to int, so
                // the offset is always a whole row.
                scrollOffset = (int) Mth.m_14008_(scrollOffset - delta, 0.0, maxScroll);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;

        // Key 256 closes the popup whether or not the search box has focus.
        if (keyCode == 256) {
            closePopup();
            return true;
        }

        // Key 259 removes the last typed character and re-filters. The scroll goes back to the top
        // because the old offset may exceed the new list's range.
        if (searchFocused && keyCode == 259) {
            if (!searchBuffer.isEmpty()) {
                searchBuffer.deleteCharAt(searchBuffer.length() - 1);
                searchText = searchBuffer.toString();
                filterTypes(searchText);
                scrollOffset = 0;
            }
            return true;
        }

        // While the search box has focus, every other key is consumed, so typing doesn't trigger
        // other controls.
        return searchFocused;
    }

    @Override
    public boolean handleCharTyped(char chr, int modifiers) {
        if (!popupVisible || !searchFocused) return false;

        // Only characters from 32 upward, apart from 127, are accepted; control characters fall
        // through unconsumed.
        if (chr >= 32 && chr != 127) {
            searchBuffer.append(chr);
            searchText = searchBuffer.toString();
            filterTypes(searchText);
            scrollOffset = 0;
            return true;
        }
        return false;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // No child listeners: all input arrives through the popup handle methods or the row click.
        return Collections.emptyList();
    }

    @Override
    public EntityEntry setStyle(ComponentStyle style) {
        this.popupBgColor = style.bgBase;
        this.popupBorderColor = style.borderColor;
        this.popupTitleColor = style.textColor;
        this.slotSelectedColor = style.accentPrimary;
        this.textColor = style.textColor;
        this.textMutedColor = style.textMuted;
        return this;
    }

    @Override
    public void save() {
        // Writes the current pick again. A null selection is never passed to the setter.
        if (setter != null && selectedType != null) {
            setter.accept(selectedType);
        }
    }

    @Override
    public void reset() {
        this.selectedType = getter.get();
        closePopup();
        scrollOffset = 0;
        if (onChange != null) onChange.accept(true);
    }
}
