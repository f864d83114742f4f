/*
 * A configuration row that edits a map from equipment slot to item. Each frame the row draws six
 * slot buttons on its right edge and caches their positions. A click on one button sets the active
 * slot and opens a popup anchored under that button. The popup lists every registry item valid for
 * that slot, filtered by the typed search text, in an 8 by 5 grid that can be scrolled and
 * dragged. Picking an entry writes the map and passes it to the setter. The popup drawing code and
 * the click code each recompute the same geometry from popupX, popupY, scrollOffset and
 * filteredItems, so the row must be rendered before its clicks can hit anything.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.com.bunkercore.client.PreviewItemRenderer;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.utils.SDFRenderUtils;
import org.lwjgl.glfw.GLFW;

public class EntityArmorEntry extends ConfigEntry implements PopupEntry {

    /**
     * Read at construction and again on reset to fill the working map.
     */
    private final Supplier<Map<EquipmentSlot, Item>> getter;
    /**
     * Receives the live equipmentMap instance on every save, not a snapshot of it.
     */
    private final Consumer<Map<EquipmentSlot, Item>> setter;

    /**
     * Working copy of the equipment; a missing key means the slot is empty, and choosing the clear
     * entry removes the key instead of storing the empty item.
     */
    private final Map<EquipmentSlot, Item> equipmentMap = new EnumMap<>(EquipmentSlot.class);
    /**
     * Null whenever the popup is closed; filterItems returns an empty list while it is null.
     */
    private EquipmentSlot activeSlot = null;

    private boolean popupVisible = false;
    /**
     * Every registered item, filled and sorted once in the constructor.
     */
    private final List<Item> availableItems = new ArrayList<>();
    private List<Item> filteredItems = new ArrayList<>();

    /**
     * Grid shape: 8 columns by 5 visible rows gives 40 cells per page, and each cell advances 20 +
     * 2 = 22 px.
     */
    private final int columns = 8;
    private final int slotSize = 20;
    private final int slotSpacing = 2;
    private final int visibleRows = 5;

    /**
     * Counted in rows, not items: the first drawn index is scrollOffset * columns.
     */
    private int scrollOffset = 0;

    /**
     * Mirror of searchBuffer, refreshed after every edit and passed to filterItems.
     */
    private String searchText = "";
    private final StringBuilder searchBuffer = new StringBuilder();
    private boolean searchFocused = false;

    /**
     * Set by calculatePopupPosition when the popup opens and moved by title bar dragging.
     */
    private int popupX, popupY, popupWidth, popupHeight;
    private final int titleBarHeight = 22;

    /**
     * Both flags are set by handlePopupClick and cleared by handleMouseReleased.
     */
    private boolean isDragging = false;
    private boolean isDraggingScrollbar = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    /**
     * Runs from 0 to 1; the inline render advances it and the popup renderer eases it into a
     * height.
     */
    private float popupAnimProgress = 0f;
    private static final float ANIM_SPEED = 0.22f;

    /**
     * Bounds of the whole six-button strip, rewritten on every inline render; they stay zero until
     * the first render.
     */
    private int cachedBtnX, cachedBtnY, cachedBtnWidth, cachedBtnHeight;
    /**
     * Left x of each slot button, used to center the popup under the clicked button.
     */
    private final Map<EquipmentSlot, Integer> slotXMap = new EnumMap<>(EquipmentSlot.class);
    private PopupHost popupHost;

    private final Font font = Minecraft.m_91087_().f_91062_;

    private final int popupBgColor = 0xEE1A1A22;
    private final int popupBorderColor = 0xFF3F3F46;
    private final int popupTitleColor = 0xFFE2E8F0;
    private final int slotBgColor = 0x33FFFFFF;
    private final int slotHoverColor = 0x66FFFFFF;
    private final int slotSelectedColor = 0xFF6C8BFF;

    /**
     * Scans the item registry and loads the current map at construction, so the registry must
     * already be populated.
     */
    public EntityArmorEntry(Component labelName, Supplier<Map<EquipmentSlot, Item>> getter, Consumer<Map<EquipmentSlot, Item>> setter) {
        super(labelName);
        this.getter = getter;
        this.setter = setter;
        scanAvailableItems();
        syncFromSource();
    }

    /**
     * Sorts by display name and gives the empty item the key "", which orders before any non-empty
     * name, so the clear entry normally leads the list.
     */
    private void scanAvailableItems() {
        availableItems.clear();
        for (Item item : BuiltInRegistries.f_257033_) {
            availableItems.add(item);
        }
        availableItems.sort(Comparator.comparing(item -> {
            if (item == Items.f_41852_) return "";
            return item.m_41466_().getString();
        }));
    }

    /**
     * A null map from the getter leaves every slot empty.
     */
    private void syncFromSource() {
        equipmentMap.clear();
        Map<EquipmentSlot, Item> src = getter.get();
        if (src != null) equipmentMap.putAll(src);
    }

    /**
     * Falls back to the empty item for a null slot or an unset key, so callers can compare by
     * identity without null checks.
     */
    private Item getItemInSlot(EquipmentSlot slot) {
        if (slot == null) return Items.f_41852_;
        return equipmentMap.getOrDefault(slot, Items.f_41852_);
    }

    /**
     * Decides whether an item is offered for a slot. Hands accept any item, armor and equipable
     * items must declare exactly this slot, and any other item is checked against the slot the
     * static Mob lookup picks for a single stack of it.
     */
    private boolean isValidItemForSlot(Item item, EquipmentSlot slot) {
        if (item == Items.f_41852_ || slot == null) return true;
        if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) return true;
        if (item instanceof ArmorItem armor) {
            return armor.m_40402_() == slot;
        }
        if (item instanceof Equipable equipable) {
            return equipable.m_40402_() == slot;
        }
        EquipmentSlot guessedSlot = Mob.m_147233_(new ItemStack(item));
        return guessedSlot == slot;
    }

    /**
     * Rebuilds filteredItems for the active slot. Slot validity is applied first, then a
     * case-insensitive substring match on either the display name or the registry id path; the
     * empty item passes both filters.
     */
    private void filterItems(String text) {
        if (activeSlot == null) {
            filteredItems = new ArrayList<>();
            return;
        }
        // Typing " Iron " searches for "iron", so surrounding spaces and capitals never prevent a
        // match.
        String lowerText = text.toLowerCase().trim();
        List<Item> validItems = availableItems.stream()
                .filter(item -> item == Items.f_41852_ || isValidItemForSlot(item, activeSlot))
                .toList();
        if (lowerText.isEmpty()) {
            filteredItems = new ArrayList<>(validItems);
        } else {
            filteredItems = validItems.stream()
                    .filter(item -> {
                        if (item == Items.f_41852_) return true;
                        String localizedName = item.m_41466_().getString().toLowerCase();
                        String registryName = BuiltInRegistries.f_257033_.m_7981_(item).m_135815_().toLowerCase();
                        return localizedName.contains(lowerText) || registryName.contains(lowerText);
                    })
                    .toList();
        }
    }

    /**
     * Draws the label on the left and the six slot buttons on the right, caches their geometry for
     * click handling, and advances the popup open animation.
     */
    @Override
    public void m_6311_(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean isHovered, float partialTicks) {
        int labelY = y + (entryHeight - font.f_92710_) / 2;
        // Leaves 140 px on the right for the button strip, which is 128 px wide plus margin.
        String labelText = checkLabelTruncation(font, labelName.getString(), entryWidth - 140);
        graphics.m_280056_(font, labelText, x + 8, labelY, popupTitleColor, false);

        EquipmentSlot[] slots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
        };
        int btnWidth = 18;
        int slotGap = 4;
        // Six buttons at 18 px with 4 px gaps: (18 + 4) * 6 - 4 = 128 px.
        int totalArmorWidth = (btnWidth + slotGap) * slots.length - slotGap;
        // Right-aligns the strip with an 8 px margin from the row's edge.
        int currentX = x + entryWidth - totalArmorWidth - 8;
        int currentY = y + (entryHeight - btnWidth) / 2;

        // These cached values must match the loop in m_6375_, which walks the same 22 px stride
        // from cachedBtnX.
        cachedBtnX = currentX;
        cachedBtnY = currentY;
        cachedBtnWidth = totalArmorWidth;
        cachedBtnHeight = btnWidth;

        for (EquipmentSlot slot : slots) {
            slotXMap.put(slot, currentX);

            Item item = getItemInSlot(slot);
            boolean isSlotHovered = mouseX >= currentX && mouseX <= currentX + btnWidth && mouseY >= currentY && mouseY <= currentY + btnWidth;
            // A button shows as selected only while its popup is open.
            boolean isSelected = this.popupVisible && this.activeSlot == slot;

            int bgColor = isSelected ? 0xFF3B82F6 : (isSlotHovered ? 0x666C8BFF : 0x22FFFFFF);
            int borderColor = isSelected ? 0xFF60A5FA : 0x44FFFFFF;

            SDFRenderUtils.drawRoundedRect(graphics, currentX, currentY, btnWidth, btnWidth, 3, bgColor);
            SDFRenderUtils.drawRoundedRect(graphics, currentX + 0.5f, currentY + 0.5f, btnWidth - 1, btnWidth - 1, 3, borderColor);

            if (item != Items.f_41852_) {
                PreviewItemRenderer.render(graphics, new ItemStack(item), currentX + 1, currentY + 1);
            } else {
                // An empty slot shows the uppercased first letter of the slot's name string as a
                // placeholder.
                String slotAbbr = slot.m_20751_().substring(0, 1).toUpperCase();
                graphics.m_280137_(font, slotAbbr, currentX + btnWidth / 2, currentY + (btnWidth - font.f_92710_) / 2, 0xFF71717A);
            }

            // The tooltip is centered over the button and drawn 12 px above it.
            if (isSlotHovered) {
                String slotName = getSlotName(slot);
                String itemName = item == Items.f_41852_ ? "未装备 (空)" : item.m_41466_().getString();
                String tooltipText = slotName + ": " + itemName;
                int textWidth = font.m_92895_(tooltipText);
                graphics.m_280056_(font, tooltipText, currentX - textWidth / 2 + btnWidth / 2, currentY - 12, 0xFFFFFFFF, true);
            }

            currentX += btnWidth + slotGap;
        }

        if (popupVisible) {
            // partialTicks is clamped to [0.5, 2] and scales the step. Each frame closes 22% of
            // the remaining gap, so with delta 1 progress goes 0, 0.22, 0.39, 0.52 and snaps to 1
            // once it reaches 0.985.
            float delta = Mth.m_14036_(partialTicks, 0.5f, 2f);
            if (popupAnimProgress < 1f) {
                popupAnimProgress += (1f - popupAnimProgress) * ANIM_SPEED * delta;
                if (popupAnimProgress >= 0.985f) popupAnimProgress = 1f;
            }
        } else {
            // Resetting to 0 while hidden makes the next open replay the animation from the start.
            popupAnimProgress = 0;
        }

        // Hover handling for the row itself is skipped while the popup is open.
        if (!popupVisible) {
            postRenderHoverCheck(graphics, mouseX, mouseY, x, y, entryWidth, entryHeight);
        }
    }

    /**
     * Labels for the six slots the buttons use; the popup title also calls this.
     */
    private String getSlotName(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "头盔";
            case CHEST -> "胸甲";
            case LEGS -> "护腿";
            case FEET -> "靴子";
            case MAINHAND -> "主手";
            case OFFHAND -> "副手";
        };
    }

    /**
     * Draws the popup, growing its height with a cubic ease-out of the animation progress; nothing
     * is drawn until the progress passes 0.01 and the eased height reaches 10 px.
     */
    @Override
    public void renderPopup(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (popupAnimProgress <= 0.01f || !popupVisible) return;

        float eased = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        // eased = 1 - (1 - p)^3, so p = 0.5 gives 0.875 and most of the height appears early.
        eased = 1f - (float) Math.pow(1f - eased, 3);
        int animatedHeight = Math.round(popupHeight * eased);
        if (animatedHeight < 10) return;

        // A translucent rectangle 4 px larger on every side than the panel serves as its shadow.
        SDFRenderUtils.fill(graphics, popupX - 4, popupY - 4, popupX + popupWidth + 4, popupY + animatedHeight + 4, 0x60000000);
        SDFRenderUtils.drawPanel(graphics, popupX, popupY, popupWidth, animatedHeight, 8, 0xEE20202B, 0xEE16161E, popupBorderColor, 0.45f);

        int titleBarY = popupY + 4;
        int titleBarX = popupX + 4;
        SDFRenderUtils.fillRoundedGradient(graphics, popupX + 1, titleBarY, popupWidth - 2, titleBarHeight, 7, 0x14FFFFFF, 0x02000000);
        SDFRenderUtils.fill(graphics, titleBarX + 4, titleBarY + titleBarHeight, popupX + popupWidth - 8, titleBarY + titleBarHeight + 1, 0x2EFFFFFF);

        // The close button and search box geometry below is repeated in handlePopupClick; the two
        // copies must change together.
        int closeSize = 16;
        int closeX = popupX + popupWidth - closeSize - 6;
        boolean closeHovered = mouseX >= closeX && mouseX <= closeX + closeSize && mouseY >= titleBarY + 2 && mouseY <= titleBarY + titleBarHeight - 2;
        if (closeHovered) SDFRenderUtils.drawRoundedRect(graphics, closeX - 1, titleBarY + 1, closeSize + 2, titleBarHeight - 2, 3, 0x2EFF4444);
        graphics.m_280056_(font, "✕", closeX + 4, titleBarY + (titleBarHeight - font.f_92710_) / 2, closeHovered ? 0xFFFF4444 : 0xFF9A9AA3, false);

        String title = "✚ 装备 [" + getSlotName(activeSlot) + "]";
        graphics.m_280056_(font, title, popupX + 8, titleBarY + (titleBarHeight - font.f_92710_) / 2, popupTitleColor, false);

        int searchBoxWidth = 100;
        int searchBoxHeight = titleBarHeight - 4;
        // The 100 px search box sits 6 px to the left of the close button.
        int searchX = closeX - searchBoxWidth - 6;
        int searchY = titleBarY + 2;
        int searchBorderColor = searchFocused ? 0xFF6C8BFF : 0x44FFFFFF;
        SDFRenderUtils.fillRoundedGradient(graphics, searchX, searchY, searchBoxWidth, searchBoxHeight, 4, 0xFF2A2A31, 0xFF202027);
        SDFRenderUtils.drawRoundedRect(graphics, searchX + 0.5f, searchY + 0.5f, searchBoxWidth - 1, searchBoxHeight - 1, 4, searchBorderColor);

        String searchIcon = "🔍 ";
        // A placeholder is shown only when the box is empty and unfocused; once focused, an empty
        // box shows just the icon and the cursor.
        String displayText = searchText.isEmpty() && !searchFocused ? searchIcon + "搜索..." : searchIcon + searchText;
        int textColor = searchText.isEmpty() && !searchFocused ? 0xFF71717A : 0xFFFFFFFF;
        // Limits drawing to the inside of the search box until the matching call after the cursor,
        // so long queries do not spill into the title.
        graphics.m_280588_(searchX + 2, searchY, searchX + searchBoxWidth - 2, searchY + searchBoxHeight);
        graphics.m_280056_(font, displayText, searchX + 4, searchY + (searchBoxHeight - font.f_92710_) / 2, textColor, false);
        // The cursor is visible during the first 500 ms of each second, so it blinks at 1 Hz.
        if (searchFocused && (System.currentTimeMillis() % 1000) < 500) {
            int cursorX = searchX + 4 + font.m_92895_(searchIcon + searchText);
            int cursorY = searchY + (searchBoxHeight - font.f_92710_) / 2;
            SDFRenderUtils.fill(graphics, cursorX, cursorY, cursorX + 1, cursorY + font.f_92710_, 0xFFFFFFFF);
        }
        graphics.m_280618_();

        int dividerY = titleBarY + titleBarHeight + 2;
        SDFRenderUtils.fill(graphics, titleBarX + 4, dividerY, popupX + popupWidth - 8, dividerY + 1, 0x44FFFFFF);

        // The grid spans from 6 px below the divider to 16 px above the popup bottom, leaving room
        // for the status line.
        int gridTop = dividerY + 6;
        int gridBottom = popupY + animatedHeight - 16;
        renderGridContent(graphics, mouseX, mouseY, gridTop, gridBottom);

        // Subtracts one for the clear entry, which every non-empty filtered list contains.
        String statusText = "可选装备 " + (filteredItems.size() - 1) + " 件  |  打字搜索";
        graphics.m_280056_(font, statusText, popupX + 10, popupY + animatedHeight - 4 - font.f_92710_, 0xFF444444, false);
    }

    /**
     * Draws one page of filteredItems starting at row scrollOffset, centered in the given band,
     * followed by a scrollbar when the list has more than five rows.
     */
    private void renderGridContent(GuiGraphics graphics, int mouseX, int mouseY, int gridTop, int gridBottom) {
        int visibleH = gridBottom - gridTop;
        int itemsPerPage = columns * visibleRows;
        int totalItems = filteredItems.size();
        // Rows are capped at five, so a short list is centered vertically: 3 items make 1 row of
        // height 20.
        int rows = Math.min(visibleRows, (int) Math.ceil(totalItems / (double) columns));

        // 8 * 22 - 2 = 174 px, centered horizontally in the popup.
        int totalWidth = columns * (slotSize + slotSpacing) - slotSpacing;
        int gridLeft = popupX + (popupWidth - totalWidth) / 2;
        int gridStartY = gridTop + (visibleH - (rows * (slotSize + slotSpacing) - slotSpacing)) / 2;

        graphics.m_280588_(popupX + 4, gridTop, popupX + popupWidth - 4, gridBottom);

        // For example, scrollOffset 2 draws indices 16 up to min(56, totalItems).
        int startIdx = scrollOffset * columns;
        int endIdx = Math.min(startIdx + itemsPerPage, totalItems);
        Item currentItem = getItemInSlot(activeSlot);

        for (int i = startIdx; i < endIdx; i++) {
            Item item = filteredItems.get(i);
            int index = i - startIdx;
            int row = index / columns;
            int col = index % columns;
            int slotX = gridLeft + col * (slotSize + slotSpacing);
            int slotY = gridStartY + row * (slotSize + slotSpacing);
            // Compared by identity with the slot's current item; an empty slot yields the empty
            // item, so the clear entry is highlighted.
            boolean isSelected = (item == currentItem);
            boolean isSlotHovered = mouseX >= slotX && mouseX <= slotX + slotSize && mouseY >= slotY && mouseY <= slotY + slotSize;
            int bgColor = isSelected ? slotSelectedColor : (isSlotHovered ? slotHoverColor : slotBgColor);
            SDFRenderUtils.fill(graphics, slotX, slotY, slotX + slotSize, slotY + slotSize, bgColor);
            SDFRenderUtils.fill(graphics, slotX, slotY, slotX + slotSize, slotY + 1, 0x44FFFFFF);
            SDFRenderUtils.fill(graphics, slotX, slotY + slotSize - 1, slotX + slotSize, slotY + slotSize, 0x44FFFFFF);
            SDFRenderUtils.fill(graphics, slotX, slotY, slotX + 1, slotY + slotSize, 0x44FFFFFF);
            SDFRenderUtils.fill(graphics, slotX + slotSize - 1, slotY, slotX + slotSize, slotY + slotSize, 0x44FFFFFF);
            if (item == Items.f_41852_) {
                graphics.m_280137_(font, "✕", slotX + slotSize/2, slotY + (slotSize - font.f_92710_)/2, isSlotHovered ? 0xFFFF5555 : 0xFF71717A);
            } else {
                PreviewItemRenderer.render(graphics, new ItemStack(item), slotX + 2, slotY + 2);
            }
            if (isSelected) {
                SDFRenderUtils.fill(graphics, slotX, slotY + slotSize - 3, slotX + slotSize, slotY + slotSize, 0xFF6C8BFF);
            }
            if (isSlotHovered) {
                String tooltip = item == Items.f_41852_ ? "❌ 卸下装备 (清空)" : item.m_41466_().getString();
                graphics.m_280056_(font, tooltip, slotX, slotY - font.f_92710_ - 1, 0xFFFFFFFF, true);
            }
        }
        graphics.m_280618_();

        // Example: 100 items make 13 rows, so maxScroll is 8 and the thumb covers 5/13 of the
        // track, but never less than 16 px.
        if (getMaxScroll() > 0) {
            int scrollBarX = popupX + popupWidth - 8;
            int scrollBarY = gridTop + 2;
            int scrollBarHeight = gridBottom - gridTop - 4;
            SDFRenderUtils.fill(graphics, scrollBarX, scrollBarY, scrollBarX + 3, scrollBarY + scrollBarHeight, 0x44FFFFFF);
            int totalRows = (int)Math.ceil(totalItems / (float)columns);
            float ratio = (float)visibleRows / totalRows;
            float thumbHeight = Math.max(16, scrollBarHeight * ratio);
            float scrollPercent = (float)scrollOffset / getMaxScroll();
            float thumbY = scrollBarY + (scrollBarHeight - thumbHeight) * scrollPercent;
            SDFRenderUtils.fill(graphics, scrollBarX, (int)thumbY, scrollBarX + 3, (int)(thumbY + thumbHeight), 0xFF6C8BFF);
        }
    }

    /**
     * Number of rows that do not fit on one page: 40 items give 5 rows and 0 here; 41 items give 6
     * rows and 1.
     */
    private float getMaxScroll() {
        int totalItems = filteredItems.size();
        int totalRows = (int) Math.ceil(totalItems / (double) columns);
        if (totalRows <= visibleRows) return 0;
        return totalRows - visibleRows;
    }

    /**
     * Sizes the popup and anchors it under the clicked button, flipping it above the strip when it
     * would pass the bottom edge and then clamping it to a 10 px margin from the window edges.
     */
    private void calculatePopupPosition() {
        int totalWidth = columns * (slotSize + slotSpacing) + slotSpacing;
        int totalHeight = visibleRows * (slotSize + slotSpacing) + slotSpacing;
        totalWidth += 20;
        totalHeight += 50 + titleBarHeight;
        // The raw width is 8 * 22 + 2 + 20 = 198, which the 280 px minimum raises; the height is 5
        // * 22 + 2 + 50 + 22 = 184.
        popupWidth = Math.max(280, Math.min(totalWidth, 400));
        popupHeight = Math.min(totalHeight, 350);

        // 弹窗水平居中对齐到当前被点击的装备格子 (slotXMap)
        int targetSlotX = slotXMap.getOrDefault(activeSlot, cachedBtnX);
        // With width 280 this sets x to buttonX - 131, which centers the popup on the 18 px
        // button.
        popupX = targetSlotX - (popupWidth - 18) / 2;

        popupY = cachedBtnY + cachedBtnHeight + 4;

        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        if (popupX + popupWidth > screenWidth - 10) popupX = screenWidth - popupWidth - 10;
        if (popupX < 10) popupX = 10;
        if (popupY + popupHeight > screenHeight - 10) popupY = cachedBtnY - popupHeight - 4;
        if (popupY < 10) popupY = 10;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button opens or closes popups; other buttons go to the superclass.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        EquipmentSlot[] slots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
        };
        int btnWidth = 18;
        int slotGap = 4;
        // Walks the same 22 px stride the render used, starting from the cached x, so clicks match
        // the last drawn frame.
        int currentX = cachedBtnX;
        for (EquipmentSlot slot : slots) {
            if (mouseX >= currentX && mouseX <= currentX + btnWidth && mouseY >= cachedBtnY && mouseY <= cachedBtnY + btnWidth) {
                // Clicking the open slot again closes the popup; clicking another slot switches to
                // it and re-anchors.
                if (popupVisible && activeSlot == slot) {
                    closePopup();
                } else {
                    activeSlot = slot;
                    showPopup(); // ★ 点击是哪个位置，弹窗就会自动锚定到哪个位置的正下方
                }
                return true;
            }
            currentX += btnWidth + slotGap;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        if (!popupVisible || button != 0) return false;

        int titleBarY = popupY + 4;
        int gridTop = titleBarY + titleBarHeight + 2 + 6;
        // Recomputes the same eased height as renderPopup so the clickable grid matches what was
        // drawn during the animation.
        float eased = 1f - (float) Math.pow(1f - Mth.m_14036_(popupAnimProgress, 0f, 1f), 3);
        int animatedHeight = Math.round(popupHeight * eased);
        int gridBottom = popupY + animatedHeight - 16;

        int closeSize = 16;
        int closeX = popupX + popupWidth - closeSize - 6;
        if (mouseX >= closeX && mouseX <= closeX + closeSize && mouseY >= titleBarY + 2 && mouseY <= titleBarY + titleBarHeight - 2) {
            closePopup(); return true;
        }

        int searchBoxWidth = 100;
        int searchBoxHeight = titleBarHeight - 4;
        int searchX = closeX - searchBoxWidth - 6;
        int searchY = titleBarY + 2;
        if (mouseX >= searchX && mouseX <= searchX + searchBoxWidth && mouseY >= searchY && mouseY <= searchY + searchBoxHeight) {
            searchFocused = true; return true;
        } else {
            // A click anywhere except the search box removes its focus before the other regions
            // are tested.
            searchFocused = false;
        }

        int titleBarX = popupX + 4;
        if (mouseX >= titleBarX && mouseX <= popupX + popupWidth - 4 && mouseY >= titleBarY && mouseY <= titleBarY + titleBarHeight) {
            isDragging = true;
            dragOffsetX = (int)(mouseX - popupX);
            dragOffsetY = (int)(mouseY - popupY);
            return true;
        }

        if (getMaxScroll() > 0) {
            int scrollBarX = popupX + popupWidth - 8;
            int scrollBarY = titleBarY + titleBarHeight + 8;
            int scrollBarBottom = popupY + popupHeight - 16;
            if (mouseX >= scrollBarX - 2 && mouseX <= scrollBarX + 6 && mouseY >= scrollBarY && mouseY <= scrollBarBottom) {
                isDraggingScrollbar = true;
                // Maps the click onto the track: a click halfway down with maxScroll 8 sets
                // scrollOffset to 4.
                float ratio = (float)(mouseY - scrollBarY) / (scrollBarBottom - scrollBarY);
                scrollOffset = (int)Mth.m_14036_(ratio * getMaxScroll(), 0, getMaxScroll());
                return true;
            }
        }

        // Returning false lets the host handle clicks above or below the grid.
        if (mouseY < gridTop || mouseY > gridBottom) return false;

        int itemsPerPage = columns * visibleRows;
        int totalItems = filteredItems.size();
        int rows = Math.min(visibleRows, (int) Math.ceil(totalItems / (double) columns));
        int totalWidth = columns * (slotSize + slotSpacing) - slotSpacing;
        int gridLeft = popupX + (popupWidth - totalWidth) / 2;
        int totalHeightOfGrid = rows * (slotSize + slotSpacing) - slotSpacing;
        int visibleH = gridBottom - gridTop;
        int gridStartY = gridTop + (visibleH - totalHeightOfGrid) / 2;
        int startIdx = scrollOffset * columns;
        int endIdx = Math.min(startIdx + itemsPerPage, totalItems);

        for (int i = startIdx; i < endIdx; i++) {
            int index = i - startIdx;
            int row = index / columns;
            int col = index % columns;
            int slotX = gridLeft + col * (slotSize + slotSpacing);
            int slotY = gridStartY + row * (slotSize + slotSpacing);
            if (mouseX >= slotX && mouseX <= slotX + slotSize && mouseY >= slotY && mouseY <= slotY + slotSize) {
                Item selectedItem = filteredItems.get(i);
                // The clear entry removes the key and any other item replaces it; save then pushes
                // the map to the setter, and the popup closes in both cases.
                if (activeSlot != null) {
                    if (selectedItem == Items.f_41852_) {
                        equipmentMap.remove(activeSlot);
                    } else {
                        equipmentMap.put(activeSlot, selectedItem);
                    }
                    save();
                }
                closePopup();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingScrollbar && popupVisible) {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                int titleBarY = popupY + 4;
                int scrollBarY = titleBarY + titleBarHeight + 8;
                int scrollBarBottom = popupY + popupHeight - 16;
                float ratio = (float)(mouseY - scrollBarY) / (scrollBarBottom - scrollBarY);
                scrollOffset = (int)Mth.m_14036_(ratio * maxScroll, 0, maxScroll);
            }
            return true;
        }
        if (isDragging && popupVisible) {
            int newX = (int)(mouseX - dragOffsetX);
            int newY = (int)(mouseY - dragOffsetY);
            int screenW = Minecraft.m_91087_().m_91268_().m_85445_();
            int screenH = Minecraft.m_91087_().m_91268_().m_85446_();
            popupX = Math.max(0, Math.min(screenW - popupWidth, newX));
            popupY = Math.max(0, Math.min(screenH - popupHeight, newY));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        // Releasing ends whichever drag is active and consumes the event only if one was.
        if (isDraggingScrollbar) { isDraggingScrollbar = false; return true; }
        if (isDragging) { isDragging = false; return true; }
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double delta) {
        if (!popupVisible || !isMouseOverPopup(mouseX, mouseY)) return false;
        float maxScroll = getMaxScroll();
        if (maxScroll <= 0) return false;
        scrollOffset = (int)Mth.m_14008_(scrollOffset - delta, 0.0, maxScroll);
        return true;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { closePopup(); return true; }
        if (searchFocused && keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!searchBuffer.isEmpty()) {
                searchBuffer.deleteCharAt(searchBuffer.length() - 1);
                searchText = searchBuffer.toString();
                filterItems(searchText);
                scrollOffset = 0;
            }
            return true;
        }
        if (searchFocused) return true;
        return false;
    }

    @Override
    public boolean handleCharTyped(char codePoint, int modifiers) {
        if (!popupVisible || !searchFocused) return false;
        if (codePoint >= 32 && codePoint != 127) {
            searchBuffer.append(codePoint);
            searchText = searchBuffer.toString();
            filterItems(searchText);
            scrollOffset = 0;
            return true;
        }
        return false;
    }

    @Override
    public void showPopup() {
        if (activeSlot == null) return;
        popupVisible = true;
        popupAnimProgress = 0f;
        scrollOffset = 0;
        searchText = "";
        searchBuffer.setLength(0);
        searchFocused = false;
        filterItems("");
        isDragging = false;
        calculatePopupPosition();
        if (popupHost != null) popupHost.onPopupRequested(this);
    }

    @Override
    public void closePopup() {
        if (!popupVisible) return;
        popupVisible = false;
        activeSlot = null;
        searchFocused = false;
        isDragging = false;
        if (popupHost != null) popupHost.onPopupClosed(this);
    }

    @Override
    public boolean isPopupVisible() { return popupVisible; }

    @Override
    public boolean isMouseOverPopup(double mouseX, double mouseY) {
        if (!popupVisible) return false;
        return mouseX >= popupX && mouseX <= popupX + popupWidth && mouseY >= popupY && mouseY <= popupY + popupHeight;
    }

    @Override
    public boolean isMouseOverButton(double mouseX, double mouseY) {
        return mouseX >= cachedBtnX && mouseX <= cachedBtnX + cachedBtnWidth && mouseY >= cachedBtnY && mouseY <= cachedBtnY + cachedBtnHeight;
    }

    @Override
    public void setPopupHost(PopupHost host) { this.popupHost = host; }

    @Override
    public void save() { if (setter != null) setter.accept(equipmentMap); }

    @Override
    public void reset() { syncFromSource(); closePopup(); }

    @Override
    public List<? extends GuiEventListener> m_6702_() { return Collections.emptyList(); }
}
