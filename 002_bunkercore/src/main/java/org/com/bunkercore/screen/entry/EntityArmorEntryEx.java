/*
 * Edits a map from equipment slot to item through a row of six inline slot buttons and a draggable
 * popup. The popup holds a searchable seven-column grid of registered items that fit the chosen
 * slot, beside a 3D player model wearing the current selection and summed armor figures. The map
 * is loaded from the getter at construction and on reset, and each grid click writes it straight
 * back through the setter. The inline render pass records button positions, and click testing and
 * popup placement reuse them from the most recent frame. The host drives the popup through the
 * PopupEntry methods, and renderPopup and the input handlers do nothing while it is hidden.
 */
package org.com.bunkercore.screen.entry;

import com.mojang.blaze3d.systems.RenderSystem;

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
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.com.bunkercore.client.PreviewItemRenderer;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 玩家装备选择器：按槽位从所有已注册物品中选择装备，支持搜索，
 * 并在弹窗中显示穿戴后的 3D 玩家预览与护甲统计。
 */
public class EntityArmorEntryEx extends ConfigEntry implements PopupEntry {
    /**
     * Supplies the slot-to-item map to edit. syncFromSource reads it, and a null result leaves the
     * working map empty.
     */
    private final Supplier<Map<EquipmentSlot, Item>> getter;
    /**
     * Receives equipmentMap itself on every save. A null setter makes save do nothing.
     */
    private final Consumer<Map<EquipmentSlot, Item>> setter;

    /**
     * Working selection. Choosing the cross entry removes the slot's key, and getItemInSlot turns
     * a missing key into Items.f_41852_, so readers never get a null item.
     */
    private final Map<EquipmentSlot, Item> equipmentMap = new EnumMap<>(EquipmentSlot.class);

    // Popup 状态
    private EquipmentSlot activeSlot = null;
    /**
     * True between showPopup and closePopup. activeSlot is non-null whenever this is true, because
     * showPopup refuses a null slot and closePopup clears both together.
     */
    private boolean popupVisible = false;

    // 数据缓存
    private final List<Item> availableItems = new ArrayList<>();
    /**
     * Subset of availableItems for the active slot and query, replaced by filterItems. Grid
     * drawing, hit testing and scroll limits all index into this list, and filterItems keeps
     * Items.f_41852_ through both of its passes.
     */
    private List<Item> filteredItems = new ArrayList<>();

    // 布局参数
    private final int columns = 7;
    /**
     * Each grid step is slotSize + slotSpacing = 22 pixels, so seven columns span 7 * 22 - 2 = 152
     * pixels.
     */
    private final int slotSize = 20;
    private final int slotSpacing = 2;
    /**
     * Rows shown at once. calculatePopupPosition recomputes it from the popup height, and the
     * grid, the scrollbar and getMaxScroll all read it.
     */
    private int visibleRows = 5;

    // 搜索 & 滚动
    private int scrollOffset = 0;
    /**
     * scrollOffset above counts whole rows, not pixels. searchText mirrors searchBuffer after
     * every edit and is the value the filter and the renderer read.
     */
    private String searchText = "";
    private final StringBuilder searchBuffer = new StringBuilder();
    /**
     * While true, typed characters and key code 259 edit the query, and handleKeyPressed consumes
     * every key.
     */
    private boolean searchFocused = false;

    // 弹窗位置和大小
    private int popupX, popupY;
    /**
     * Size defaults. calculatePopupPosition shrinks them on small screens.
     */
    private int popupWidth = 420;
    private int popupHeight = 250;
    private final int titleBarHeight = 22;

    /**
     * isDragging is set by a title-bar press and cleared on release. While it is true,
     * calculatePopupPosition leaves the position alone.
     */
    private boolean isDragging = false;
    /**
     * Set when a press lands on the scrollbar, so later drag events keep moving scrollOffset.
     */
    private boolean isDraggingScrollbar = false;
    private int dragOffsetX = 0, dragOffsetY = 0;

    // 平滑打开/关闭动画进度（0 = 关闭，1 = 打开）
    private float popupAnimProgress = 0f;
    private static final float ANIM_SPEED = 0.22f; // 弹窗动画速度

    // 3D 实体预览（复用同一个玩家实例，世界切换时重建）
    private LivingEntity previewEntity;
    /**
     * Level the preview player was built for. It is compared by reference, so a new level instance
     * rebuilds the entity.
     */
    private ClientLevel lastLevel;

    // 按钮区域
    private int cachedBtnX, cachedBtnY, cachedBtnWidth, cachedBtnHeight;
    /**
     * Left x of each slot button from the last inline render, used to center the popup under the
     * clicked button.
     */
    private final Map<EquipmentSlot, Integer> slotXMap = new EnumMap<>(EquipmentSlot.class);

    /**
     * Told when the popup opens or closes. It may be null, and then those notifications are
     * skipped.
     */
    private PopupHost popupHost;
    private final Font font = Minecraft.m_91087_().f_91062_;

    // 색상 (默认 Modern Dark Theme 配色)
    private int popupBgColor = 0xEE1A1A22;
    /**
     * setStyle replaces popupBorderColor, popupTitleColor and slotSelectedColor. The slot
     * background and hover colors stay fixed.
     */
    private int popupBorderColor = 0xFF3F3F46;
    private int popupTitleColor = 0xFFE2E8F0;
    private final int slotBgColor = 0x33FFFFFF;
    private final int slotHoverColor = 0x66FFFFFF;
    private int slotSelectedColor = 0xFF6C8BFF;

    /**
     * Builds the sorted item list first and then loads the current selection. The registry is
     * scanned only here.
     */
    public EntityArmorEntryEx(Component name, Supplier<Map<EquipmentSlot, Item>> getter, Consumer<Map<EquipmentSlot, Item>> setter) {
        super(name);
        this.getter = getter;
        this.setter = setter;
        scanAvailableItems();
        syncFromSource();
    }

    private void scanAvailableItems() {
        availableItems.clear();
        // 收集原版与模组中注册的所有物品
        for (Item item : BuiltInRegistries.f_257033_) {
            availableItems.add(item);
        }
        // 按显示名排序，空气排在最前
        availableItems.sort(Comparator.comparing(item -> {
            if (item == Items.f_41852_) return "";
            return item.m_41466_().getString();
        }));
    }

    /**
     * Discards the working map and copies in the getter's current map. Called at construction and
     * by reset.
     */
    private void syncFromSource() {
        equipmentMap.clear();
        Map<EquipmentSlot, Item> source = getter.get();
        if (source != null) {
            equipmentMap.putAll(source);
        }
    }

    /**
     * Maps a null slot or an unset slot to Items.f_41852_, so drawing and stat code can compare
     * items by identity without null checks.
     */
    private Item getItemInSlot(EquipmentSlot slot) {
        if (slot == null) return Items.f_41852_;
        return equipmentMap.getOrDefault(slot, Items.f_41852_);
    }

    /**
     * The cross entry and every item in either hand slot pass. For the other slots, an ArmorItem
     * or Equipable must report exactly the requested slot through m_40402_. Any other item is
     * judged by the slot Mob.m_147233_ returns for a one-item stack.
     */
    private boolean isValidItemForSlot(Item item, EquipmentSlot slot) {
        if (item == Items.f_41852_ || slot == null) return true;
        if (slot == EquipmentSlot.MAINHAND || slot == EquipmentSlot.OFFHAND) {
            return true;
        }
        if (item instanceof ArmorItem armor) {
            return armor.m_40402_() == slot;
        }
        if (item instanceof Equipable equipable) {
            return equipable.m_40402_() == slot;
        }
        return Mob.m_147233_(new ItemStack(item)) == slot;
    }

    /**
     * Rebuilds filteredItems for activeSlot in two passes. The first keeps items valid for the
     * slot. For a non-blank query, the second keeps items whose lower-cased display name or
     * registry identifier string contains it. With no active slot the list becomes empty. Example:
     * the query " Iron " becomes "iron" and matches an id such as iron_boots.
     */
    private void filterItems(String query) {
        if (activeSlot == null) {
            filteredItems = new ArrayList<>();
            return;
        }
        String q = query.toLowerCase().trim();
        List<Item> slotBased = availableItems.stream()
                .filter(item -> item == Items.f_41852_ || isValidItemForSlot(item, activeSlot))
                .toList();

        if (q.isEmpty()) {
            filteredItems = new ArrayList<>(slotBased);
        } else {
            filteredItems = slotBased.stream()
                    .filter(item -> {
                        if (item == Items.f_41852_) return true;
                        String name = item.m_41466_().getString().toLowerCase();
                        String id = BuiltInRegistries.f_257033_.m_7981_(item).m_135815_().toLowerCase();
                        return name.contains(q) || id.contains(q);
                    })
                    .toList();
        }
    }

    /**
     * Sizes the popup and places it under the slot row. Width is min(420, 85% of screen) and
     * height is min(250, 80%). visibleRows is what fits after the title bar and 40 pixels of
     * margins, but never fewer than 3. Example: a 400x240 screen gives 340x192 and (192 - 22 - 40)
     * / 22 = 5 rows.
     */
    private void calculatePopupPosition() {
        if (isDragging) return;
        int screenW = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenH = Minecraft.m_91087_().m_91268_().m_85446_();

        popupWidth = Math.min(420, (int)(screenW * 0.85f));
        popupHeight = Math.min(250, (int)(screenH * 0.80f));
        visibleRows = Math.max(3, (popupHeight - titleBarHeight - 40) / (slotSize + slotSpacing));

        // 以当前槽位按钮为中心
        popupX = slotXMap.getOrDefault(activeSlot, cachedBtnX) - (popupWidth - 18) / 2;
        popupY = cachedBtnY + cachedBtnHeight + 4;

        if (popupX + popupWidth > screenW - 10) popupX = screenW - popupWidth - 10;
        if (popupX < 10) popupX = 10;
        // When the popup would run past the bottom it flips above the row. If that goes off the
        // top, the next check clamps it to 10.
        if (popupY + popupHeight > screenH - 10) popupY = cachedBtnY - popupHeight - 4;
        if (popupY < 10) popupY = 10;
    }

    /**
     * Draws the label, the six slot buttons with icons or letters, and hover tooltips, then
     * advances the open animation. It also stores the button geometry in cachedBtn* and slotXMap,
     * which m_6375_, isMouseOverButton and calculatePopupPosition read later.
     */
    @Override
    public void m_6311_(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                      int mouseX, int mouseY, boolean hovered, float partialTicks) {
        int textY = y + (entryHeight - font.f_92127_) / 2;
        // The label is cut at entryWidth - 140 because the button row needs 6 * 22 - 4 = 128
        // pixels plus an 8-pixel right margin.
        String displayName = checkLabelTruncation(font, labelName.getString(), entryWidth - 140);
        g.m_280056_(font, displayName, x + 8, textY, 0xFFE2E8F0, false);

        // m_6375_ walks this same order with the same sizes, so both lists must change together.
        EquipmentSlot[] slots = {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
        };

        int btnSize = 18;
        int spacing = 4;
        int totalW = (btnSize + spacing) * slots.length - spacing;
        int startX = x + entryWidth - totalW - 8;
        int startY = y + (entryHeight - btnSize) / 2;

        cachedBtnX = startX;
        cachedBtnY = startY;
        cachedBtnWidth = totalW;
        cachedBtnHeight = btnSize;

        int cx = startX;
        for (EquipmentSlot slot : slots) {
            slotXMap.put(slot, cx);
            Item item = getItemInSlot(slot);

            boolean hover = mouseX >= cx && mouseX <= cx + btnSize &&
                            mouseY >= startY && mouseY <= startY + btnSize;
            boolean active = popupVisible && activeSlot == slot;

            // 圆角槽位按钮（外框 + 内框）
            SDFRenderUtils.drawRoundedRect(g, cx, startY, btnSize, btnSize,
                    3.0f, active ? 0xFF3B82F6 : (hover ? 0x666C8BFF : 0x22FFFFFF));
            SDFRenderUtils.drawRoundedRect(g, cx + 0.5f, startY + 0.5f, btnSize - 1, btnSize - 1,
                    3.0f, active ? 0xFF60A5FA : 0x44FFFFFF);

            if (item != Items.f_41852_) {
                PreviewItemRenderer.render(g, new ItemStack(item), cx + 1, startY + 1);
            } else {
                // With nothing equipped, the button shows the upper-cased first character of
                // slot.m_20751_().
                String firstChar = slot.m_20751_().substring(0, 1).toUpperCase();
                g.m_280137_(font, firstChar, cx + btnSize / 2, startY + (btnSize - font.f_92127_) / 2, 0xFF71717A);
            }

            if (hover) {
                String tooltipText = getSlotName(slot) + ": " +
                        (item == Items.f_41852_ ? "未装备" : item.m_41466_().getString());
                int tipW = font.m_92895_(tooltipText);
                g.m_280056_(font, tooltipText, cx - tipW / 2 + btnSize / 2, startY - 12, 0xFFFFFFFF, true);
            }

            cx += btnSize + spacing;
        }

        // 弹窗打开/关闭过渡时间累加
        if (popupVisible) {
            if (popupAnimProgress < 1.0f) {
                popupAnimProgress += (1.0f - popupAnimProgress) * ANIM_SPEED * Mth.m_14036_(partialTicks, 0.5f, 2.0f);
                if (popupAnimProgress >= 0.985f) popupAnimProgress = 1.0f;
            }
        } else {
            popupAnimProgress = 0f;
        }

        // postRenderHoverCheck is skipped while the popup is open.
        if (!popupVisible) {
            postRenderHoverCheck(g, mouseX, mouseY, x, y, entryWidth, entryHeight);
        }
    }

    /**
     * Display names for the six slots, used in tooltips and in the popup title.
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
     * Draws the popup down to its animated height: shadow, panel, title bar with close button,
     * title and search box. Below those come the item grid on the left 58%, the 3D preview on the
     * rest, and a count line. Nothing is drawn until the eased height reaches 10 pixels.
     */
    @Override
    public void renderPopup(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (popupAnimProgress <= 0.01f || !popupVisible) return;

        // 三次缓出曲线
        float t = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        // Example: t = 0.5 gives 1 - 0.125 = 0.875, so a 250-pixel popup is 219 pixels tall
        // halfway through.
        float easedProgress = 1f - (float) Math.pow(1f - t, 3.0); // 缓出曲线

        int animatedH = Math.round(popupHeight * easedProgress);
        if (animatedH < 10) return;

        // 阴影遮罩
        SDFRenderUtils.fill(g, popupX - 4, popupY - 4,
                popupX + popupWidth + 4, popupY + animatedH + 4, 0x60000000);

        // 深色面板底
        SDFRenderUtils.drawPanel(g, popupX, popupY, popupWidth, animatedH,
                8.0f, 0xEE20202B, 0xEE16161E, popupBorderColor, 0.45f);

        // 标题栏
        int titleY = popupY + 4;
        int titleH = titleBarHeight;
        SDFRenderUtils.fillRoundedGradient(g, popupX + 1, titleY, popupWidth - 2, titleH,
                7.0f, 0x14FFFFFF, 0x02000000);
        SDFRenderUtils.fill(g, popupX + 8, titleY + titleH, popupX + popupWidth - 8,
                titleY + titleH + 1, 0x2EFFFFFF);

        // 关闭按钮
        int closeSize = 16;
        // handlePopupClick recomputes this close-button geometry with the same numbers, so both
        // places must change together.
        int closeX = popupX + popupWidth - closeSize - 6;
        boolean closeHover = mouseX >= closeX && mouseX <= closeX + closeSize &&
                             mouseY >= titleY + 2 && mouseY <= titleY + titleH - 2;
        if (closeHover) {
            SDFRenderUtils.drawRoundedRect(g, closeX - 1, titleY + 1, closeSize + 2, titleH - 2,
                    3.0f, 0x2EFF4444);
        }
        g.m_280056_(font, "✕", closeX + 4, titleY + (titleH - font.f_92127_) / 2,
                closeHover ? 0xFFFF4444 : 0xFF9A9AA3, false);

        // 弹窗标题
        String title = "✚ 装备 [" + getSlotName(activeSlot) + "]";
        g.m_280056_(font, title, popupX + 8, titleY + (titleH - font.f_92127_) / 2,
                popupTitleColor, false);

        // 搜索框
        int searchW = Math.min(100, popupWidth / 4);
        int searchX = closeX - searchW - 6;
        int searchY = titleY + 2;
        int searchH = titleH - 4;
        int borderColor = searchFocused ? 0xFF6C8BFF : 0x44FFFFFF;

        SDFRenderUtils.fillRoundedGradient(g, searchX, searchY, searchW, searchH, 4.0f,
                0xFF2A2A31, 0xFF202027);
        SDFRenderUtils.drawRoundedRect(g, searchX + 0.5f, searchY + 0.5f, searchW - 1, searchH - 1,
                4.0f, borderColor);

        // The grey placeholder appears only when the query is empty and the box is unfocused.
        String searchDisplay = "🔍 " + (searchText.isEmpty() && !searchFocused ? "搜索..." : searchText);
        int searchColor = (searchText.isEmpty() && !searchFocused) ? 0xFF71717A : 0xFFFFFFFF;
        g.m_280588_(searchX + 2, searchY, searchX + searchW - 2, searchY + searchH);
        int txtX = searchX + 4;
        int txtY = searchY + (searchH - font.f_92127_) / 2;
        g.m_280056_(font, searchDisplay, txtX, txtY, searchColor, false);

        // The cursor is drawn during the first 500 ms of every second, right after the measured
        // width of the icon prefix plus the query.
        if (searchFocused && System.currentTimeMillis() % 1000 < 500) {
            int cursorX = txtX + font.m_92895_("🔍 " + searchText);
            SDFRenderUtils.fill(g, cursorX, txtY, cursorX + 1, txtY + font.f_92127_, 0xFFFFFFFF);
        }
        g.m_280618_();

        // 分隔线
        int contentTop = titleY + titleH + 2;
        SDFRenderUtils.fill(g, popupX + 8, contentTop, popupX + popupWidth - 8, contentTop + 1,
                0x44FFFFFF);
        contentTop += 6;

        // contentBottom follows the animated height, so the grid and preview grow with the opening
        // animation while a 22-pixel strip stays free for the count line.
        int contentBottom = popupY + animatedH - 22; // 留出底部状态栏空间
        // Example: a 420-wide popup gives a 243-pixel grid area, with the preview starting 8
        // pixels past it and 420 - 243 - 16 = 161 pixels wide.
        int gridAreaWidth = (int)(popupWidth * 0.58f);
        int previewX = popupX + gridAreaWidth + 8;
        int previewW = popupWidth - gridAreaWidth - 16;

        // 渲染物品网格选择器
        renderGridContent(g, mouseX, mouseY, contentTop, contentBottom, gridAreaWidth);

        // 垂直分隔栏
        SDFRenderUtils.fill(g, popupX + gridAreaWidth + 4, contentTop, popupX + gridAreaWidth + 5,
                contentBottom, 0x33FFFFFF);

        // 渲染 3D 玩家穿戴预览及数据统计
        render3DPreviewAndHUD(g, previewX, contentTop, previewW, contentBottom - contentTop, mouseX, mouseY);

        // 底部状态统计
        String statusText = "可选: " + Math.max(0, filteredItems.size() - 1);
        g.m_280056_(font, statusText, popupX + 8,
                popupY + animatedH - font.f_92127_ - 4, 0xFF71717A, false);
    }

    /**
     * Draws one page of filteredItems starting at row scrollOffset and centers the occupied rows
     * in the area. Example: 50 items need ceil(50/7) = 8 rows, so with 5 visible rows, indices
     * 0..34 show at offset 0 and 21..49 at offset 3. Items.f_41852_ is drawn as a cross that
     * clears the slot.
     */
    private void renderGridContent(GuiGraphics g, int mouseX, int mouseY, int top, int bottom, int maxWidth) {
        int areaHeight = bottom - top;
        int itemsPerPage = columns * visibleRows;
        int totalSourceItems = filteredItems.size();
        int rowsNeeded = (int) Math.ceil(totalSourceItems / (double) columns);
        int visibleRowsCount = Math.min(visibleRows, rowsNeeded);

        int contentW = columns * (slotSize + slotSpacing) - slotSpacing;
        int contentH = visibleRowsCount * (slotSize + slotSpacing) - slotSpacing;

        int gridX = popupX + (maxWidth - contentW) / 2;
        // With fewer rows than visibleRows, contentH shrinks and short results are centered
        // vertically.
        int gridY = top + (areaHeight - contentH) / 2;

        g.m_280588_(popupX + 4, top, popupX + maxWidth, bottom);

        int startIndex = scrollOffset * columns;
        int endIndex = Math.min(startIndex + itemsPerPage, totalSourceItems);

        // Cells whose item is identical to this one get the selected color and an accent bar.
        Item activeEquippedItem = getItemInSlot(activeSlot);

        for (int i = startIndex; i < endIndex; i++) {
            Item item = filteredItems.get(i);
            int localIdx = i - startIndex;
            int row = localIdx / columns;
            int col = localIdx % columns;
            int slotX = gridX + col * (slotSize + slotSpacing);
            int slotY = gridY + row * (slotSize + slotSpacing);

            boolean isSelected = item == activeEquippedItem;
            boolean hovered = mouseX >= slotX && mouseX <= slotX + slotSize &&
                              mouseY >= slotY && mouseY <= slotY + slotSize;

            int slotDrawColor = isSelected ? slotSelectedColor : (hovered ? slotHoverColor : slotBgColor);
            SDFRenderUtils.fill(g, slotX, slotY, slotX + slotSize, slotY + slotSize, slotDrawColor);
            SDFRenderUtils.fill(g, slotX, slotY, slotX + slotSize, slotY + 1, 0x44FFFFFF);
            SDFRenderUtils.fill(g, slotX, slotY + slotSize - 1, slotX + slotSize, slotY + slotSize, 0x44FFFFFF);
            SDFRenderUtils.fill(g, slotX, slotY, slotX + 1, slotY + slotSize, 0x44FFFFFF);
            SDFRenderUtils.fill(g, slotX + slotSize - 1, slotY, slotX + slotSize, slotY + slotSize, 0x44FFFFFF);

            if (item == Items.f_41852_) {
                g.m_280137_(font, "✕", slotX + slotSize / 2, slotY + (slotSize - font.f_92127_) / 2,
                        hovered ? 0xFFFF5555 : 0xFF71717A);
            } else {
                PreviewItemRenderer.render(g, new ItemStack(item), slotX + 2, slotY + 2);
            }

            if (isSelected) {
                SDFRenderUtils.fill(g, slotX, slotY + slotSize - 3, slotX + slotSize, slotY + slotSize, 0xFF6C8BFF);
            }

            if (hovered) {
                String tooltipText = item == Items.f_41852_ ? "❌ 卸下装备" : item.m_41466_().getString();
                g.m_280056_(font, tooltipText, slotX, slotY - font.f_92127_ - 1, 0xFFFFFFFF, true);
            }
        }
        g.m_280618_();

        // 绘制滚动条
        if (getMaxScroll() > 0) {
            int scrollBarX = popupX + maxWidth - 6;
            int scrollBarY = top + 2;
            int scrollBarH = bottom - top - 4;
            SDFRenderUtils.fill(g, scrollBarX, scrollBarY, scrollBarX + 3, scrollBarY + scrollBarH, 0x44FFFFFF);
            
            float totalRowsFloat = (float) Math.ceil(filteredItems.size() / (double) columns);
            float thumbHeight = Math.max(16, scrollBarH * (visibleRows / totalRowsFloat));
            float thumbPos = scrollBarY + (scrollBarH - thumbHeight) * (scrollOffset / (float) getMaxScroll());
            SDFRenderUtils.fill(g, scrollBarX, (int) thumbPos,
                                scrollBarX + 3, (int) (thumbPos + thumbHeight), 0xFF6C8BFF);
        }
    }

    /**
     * Draws the preview frame and the armor totals, then a player model wearing the selection. It
     * returns after the frame when the client has no level. Equipment is pushed onto the entity
     * every frame, so the model follows equipmentMap. Its rotations are zeroed before the draw,
     * which receives the mouse offsets from the model.
     */
    private void render3DPreviewAndHUD(GuiGraphics g, int px, int py, int pw, int ph, int mouseX, int mouseY) {
        SDFRenderUtils.drawRoundedRect(g, px, py, pw, ph, 6.0f, 0x33000000);
        SDFRenderUtils.drawRoundedRect(g, px + 0.5f, py + 0.5f, pw - 1, ph - 1, 6.0f, 0x22FFFFFF);

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // 首次使用或世界切换时创建预览实体
        if (previewEntity == null || lastLevel != mc.f_91073_) {
            lastLevel = mc.f_91073_;
            previewEntity = new RemotePlayer(mc.f_91073_, mc.m_91094_().m_92548_());
        }

        // 统计装甲属性值
        int totalArmor = 0;
        float totalToughness = 0.0f;
        // Only ArmorItem entries count: m_40404_ feeds the armor line and m_40405_ the toughness
        // line, summed over every EquipmentSlot value.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            Item item = getItemInSlot(slot);
            if (item instanceof ArmorItem armor) {
                totalArmor += armor.m_40404_();
                totalToughness += armor.m_40405_();
            }
        }

        // 护甲与韧性统计文字
        int hudY = py + 4;
        String hudArmor = String.format("🛡 护甲: %d", totalArmor);
        String hudTough = String.format("🔰 韧性: %.1f", totalToughness);
        g.m_280056_(font, hudArmor, px + 6, hudY, 0xFF60A5FA, false);
        g.m_280056_(font, hudTough, px + 6, hudY + 11, 0xFFC084FC, false);

        // 3D 模型位置与缩放
        int entityX = px + pw / 2;
        int entityY = py + ph - 12;
        int entitySize = Math.max(20, (int)(ph * 0.28f));

        if (previewEntity != null) {
            // 动态佩戴装备
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                Item item = getItemInSlot(slot);
                // Empty slots get ItemStack.f_41583_, so an item removed from the map also leaves
                // the model.
                previewEntity.m_8061_(slot, item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item));
            }

            previewEntity.m_5618_(0.0F); previewEntity.m_146922_(0.0F); previewEntity.m_5616_(0.0F);
            previewEntity.f_20884_ = 0.0F; previewEntity.f_19859_ = 0.0F; previewEntity.f_20886_ = 0.0F;
            previewEntity.m_146926_(0.0F); previewEntity.f_19860_ = 0.0F;

            g.m_280262_();
            RenderSystem.setShaderColor(1, 1, 1, 1);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();

            InventoryScreen.m_274545_(g, entityX, entityY, entitySize,
                    (float)(entityX - mouseX), (float)(entityY - entitySize - 15 - mouseY), previewEntity);
            g.m_280262_();
            RenderSystem.disableDepthTest();
        }
    }

    /**
     * Largest row offset: total rows minus visible rows, or 0 when everything fits. Example: 50
     * items with 5 visible rows give 8 - 5 = 3.
     */
    private float getMaxScroll() {
        int totalRows = (int) Math.ceil(filteredItems.size() / (double) columns);
        if (totalRows <= visibleRows) return 0;
        return totalRows - visibleRows;
    }

    /**
     * A left-click on a slot button toggles the popup. Clicking the slot that is already open
     * closes it. Any other slot becomes activeSlot and reopens the popup, which resets search and
     * scroll. Hit tests use the cached geometry from the last render, and other clicks go to the
     * superclass.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            EquipmentSlot[] slots = {
                    EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                    EquipmentSlot.FEET, EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND
            };
            int btnSize = 18;
            int spacing = 4;
            int cx = cachedBtnX;
            for (EquipmentSlot slot : slots) {
                if (mouseX >= cx && mouseX <= cx + btnSize &&
                        mouseY >= cachedBtnY && mouseY <= cachedBtnY + btnSize) {
                    if (popupVisible && activeSlot == slot) {
                        closePopup();
                    } else {
                        activeSlot = slot;
                        showPopup();
                    }
                    return true;
                }
                cx += btnSize + spacing;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Handles left clicks in priority order: close button, search box, title-bar drag, scrollbar
     * jump, then the item grid. The close button and search box lie inside the title bar, so they
     * are tested before the drag check or a press on them would start a drag. Any click that
     * misses the search box drops its focus.
     */
    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        if (!popupVisible || button != 0) return false;
        int titleY = popupY + 4;
        int titleH = titleBarHeight;
        int closeSize = 16;
        int closeX = popupX + popupWidth - closeSize - 6;

        // 关闭按钮判定
        if (mouseX >= closeX && mouseX <= closeX + closeSize &&
                mouseY >= titleY + 2 && mouseY <= titleY + titleH - 2) {
            closePopup();
            return true;
        }

        // 搜索框判定
        int searchW = Math.min(100, popupWidth / 4);
        int searchX = closeX - searchW - 6;
        int searchY = titleY + 2;
        int searchH = titleH - 4;
        if (mouseX >= searchX && mouseX <= searchX + searchW &&
                mouseY >= searchY && mouseY <= searchY + searchH) {
            searchFocused = true;
            return true;
        }
        searchFocused = false;

        // 弹窗内拖动标题栏
        float t = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        float eased = 1f - (float) Math.pow(1f - t, 3.0);
        // Grid bounds below use the same animated height as renderPopup, so clicks during the
        // opening animation match what is shown.
        int animatedH = Math.round(popupHeight * eased);

        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4 &&
                mouseY >= titleY && mouseY <= titleY + titleH) {
            isDragging = true;
            dragOffsetX = (int)(mouseX - popupX);
            dragOffsetY = (int)(mouseY - popupY);
            return true;
        }

        // 滚动条交互判断
        if (getMaxScroll() > 0) {
            int gridW = (int)(popupWidth * 0.58f);
            int scrollBarX = popupX + gridW - 6;
            int scrollBarY = titleY + titleH + 2 + 6;
            int scrollBarH = popupY + popupHeight - 22 - (titleY + titleH + 2 + 6);
            if (mouseX >= scrollBarX - 2 && mouseX <= scrollBarX + 6 &&
                mouseY >= scrollBarY && mouseY <= scrollBarY + scrollBarH) {
                isDraggingScrollbar = true;
                float pct = (float)(mouseY - scrollBarY) / scrollBarH;
                scrollOffset = (int) Mth.m_14036_(pct * getMaxScroll(), 0, getMaxScroll());
                return true;
            }
        }

        // 物品网格区点击判定
        int contentTop = titleY + titleH + 2 + 6;
        int contentBottom = popupY + animatedH - 22;
        int gridAreaWidth = (int)(popupWidth * 0.58f);

        // Clicks outside the grid area return false and are left to the caller.
        if (mouseY < contentTop || mouseY > contentBottom || mouseX > popupX + gridAreaWidth) return false;

        int itemsPerPage = columns * visibleRows;
        int totalSourceItems = filteredItems.size();
        int rowsNeeded = (int) Math.ceil(totalSourceItems / (double) columns);
        int visibleRowsCount = Math.min(visibleRows, rowsNeeded);

        int contentW = columns * (slotSize + slotSpacing) - slotSpacing;
        int contentH = visibleRowsCount * (slotSize + slotSpacing) - slotSpacing;
        int gridX = popupX + (gridAreaWidth - contentW) / 2;
        int gridY = contentTop + ((contentBottom - contentTop) - contentH) / 2;

        int startIndex = scrollOffset * columns;
        int endIndex = Math.min(startIndex + itemsPerPage, totalSourceItems);

        for (int i = startIndex; i < endIndex; i++) {
            int localIdx = i - startIndex;
            int row = localIdx / columns;
            int col = localIdx % columns;
            int slotX = gridX + col * (slotSize + slotSpacing);
            int slotY = gridY + row * (slotSize + slotSpacing);

            if (mouseX >= slotX && mouseX <= slotX + slotSize &&
                    mouseY >= slotY && mouseY <= slotY + slotSize) {
                Item item = filteredItems.get(i);
                // Picking the cross entry removes the slot's key, any other item replaces it, and
                // either change is saved at once through the setter.
                if (activeSlot != null) {
                    if (item == Items.f_41852_) {
                        equipmentMap.remove(activeSlot);
                    } else {
                        equipmentMap.put(activeSlot, item);
                    }
                    save();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A scrollbar drag maps mouseY across the content area to a row offset clamped to 0..max. A
     * title-bar drag moves the popup by the stored grab offset and keeps it inside the screen with
     * no margin. Either kind of drag consumes the event while it is active.
     */
    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDraggingScrollbar && popupVisible) {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                int titleY = popupY + 4;
                int titleH = titleBarHeight;
                int contentTop = titleY + titleH + 2 + 6;
                int contentBottom = popupY + popupHeight - 22;
                // Example: with a 200-pixel content area, a mouse 100 pixels below its top and a
                // maximum of 3, the offset is 1.5, truncated to row 1.
                float pct = (float)(mouseY - contentTop) / (contentBottom - contentTop);
                scrollOffset = (int) Mth.m_14036_(pct * maxScroll, 0, maxScroll);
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
        // Each release ends only one drag mode, checking the scrollbar first.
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

    /**
     * Wheel input over the popup moves by whole rows. delta is subtracted, so a positive delta
     * moves toward row 0, and the result is clamped to 0..getMaxScroll. Returns false when nothing
     * can scroll.
     */
    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double delta) {
        if (popupVisible && isMouseOverPopup(mouseX, mouseY)) {
            float ms = getMaxScroll();
            if (ms > 0) {
                scrollOffset = (int) Mth.m_14008_(scrollOffset - delta, 0.0, ms);
                return true;
            }
        }
        return false;
    }

    /**
     * Key code 256 closes the popup whether or not search has focus. With search focused, key code
     * 259 removes the last character, refilters and returns to row 0. Every other key is also
     * consumed while search is focused.
     */
    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;
        if (keyCode == 256) {
            closePopup();
            return true;
        }
        if (searchFocused) {
            if (keyCode == 259) {
                if (!searchBuffer.isEmpty()) {
                    searchBuffer.deleteCharAt(searchBuffer.length() - 1);
                    searchText = searchBuffer.toString();
                    filterItems(searchText);
                    scrollOffset = 0;
                }
                return true;
            }
        }
        return searchFocused;
    }

    /**
     * Appends characters with code 32 or higher, except 127, then refilters and resets scroll to
     * row 0. Lower codes are not consumed.
     */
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

    /**
     * Opens for activeSlot, so callers set the slot first, and a null slot makes this a no-op.
     * Resets animation, scroll and search, and rebuilds the filter for the slot. isDragging is
     * cleared before calculatePopupPosition, which would otherwise skip placement, and then the
     * host is notified.
     */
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

    /**
     * Returns early when already hidden, so the host hears one close per open. Clearing activeSlot
     * means the next open needs a new button click.
     */
    @Override public void closePopup() {
        if (!popupVisible) return;
        popupVisible = false;
        activeSlot = null;
        searchFocused = false;
        isDragging = false;
        if (popupHost != null) popupHost.onPopupClosed(this);
    }

    @Override public boolean isPopupVisible() { return popupVisible; }
    /**
     * Uses the full popupHeight, not the animated height.
     */
    @Override public boolean isMouseOverPopup(double mouseX, double mouseY) {
        return popupVisible && mouseX >= popupX && mouseX <= popupX + popupWidth &&
                                mouseY >= popupY && mouseY <= popupY + popupHeight;
    }
    /**
     * Covers the whole button row, gaps included.
     */
    @Override public boolean isMouseOverButton(double mouseX, double mouseY) {
        return mouseX >= cachedBtnX && mouseX <= cachedBtnX + cachedBtnWidth &&
               mouseY >= cachedBtnY && mouseY <= cachedBtnY + cachedBtnHeight;
    }
    @Override public void setPopupHost(PopupHost host) { this.popupHost = host; }

    @Override
    public EntityArmorEntryEx setStyle(ComponentStyle style) {
        this.popupBgColor = style.bgBase;
        this.popupBorderColor = style.borderColor;
        this.popupTitleColor = style.textColor;
        this.slotSelectedColor = style.accentPrimary;
        return this;
    }

    @Override public void save() { if (setter != null) setter.accept(equipmentMap); }
    /**
     * Reloads the selection from the getter, dropping the working map, and closes any open popup.
     */
    @Override public void reset() { syncFromSource(); closePopup(); }
    @Override
    public List<? extends GuiEventListener> m_6702_() { return Collections.emptyList(); }
}
