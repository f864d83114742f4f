/*
 * Shows the selected dimension on a config row and, when the row is clicked, opens a draggable
 * popup with a searchable, scrollable two-column grid of dimension cards. The constructor reads
 * the getter and scans dimensions. Each row render caches the button bounds and advances the
 * opening animation, while the popup host calls renderPopup and forwards clicks, drags, wheel, key
 * and character events. Picking a card goes through setSelectedDimension, which writes through the
 * setter, fires onChange and closes the popup. Drawing and hit testing share
 * popupX/popupY/popupWidth/popupHeight, scrollOffset and filteredDimensions, and repeat the same
 * layout arithmetic, so the two must change together.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.com.bunkercore.client.PreviewItemRenderer;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 维度选择配置项。
 * 点击后弹出维度选择器，自动扫描服务器可用维度。
 */
public class DimensionSelectEntry extends ConfigEntry implements PopupEntry {

    /**
     * Either the getter or the setter may be null; a null getter falls back to the Level.f_46428_
     * key, and a null setter means choices are only kept locally.
     */
    private final Supplier<ResourceKey<Level>> getter;
    private final Consumer<ResourceKey<Level>> setter;
    /**
     * Always invoked with true, both when a card is picked and on reset.
     */
    private Consumer<Boolean> onChange;

    /**
     * Kept non-null: the constructor and reset replace null with Level.f_46428_, and
     * setSelectedDimension ignores null.
     */
    private ResourceKey<Level> selectedDimension;
    private boolean popupVisible = false;
    
    // 维度数据
    private final List<ResourceKey<Level>> availableDimensions = new ArrayList<>();
    /**
     * Only ever reassigned, never mutated in place; a non-empty query stores the stream's toList()
     * result.
     */
    private List<ResourceKey<Level>> filteredDimensions = new ArrayList<>();
    // 自定义维度图标（dimension -> item）
    private final Map<ResourceKey<Level>, Item> customDimensionIcons = new HashMap<>();

    // 网格布局
    private int columns = 2;           // 每行列数
    /**
     * Card geometry feeds both the popup size and the grid, e.g. two columns give a content width
     * of 2*(175+6)+6+24 = 392.
     */
    private int slotWidth = 175;       // 单个卡片宽度
    private int slotHeight = 28;       // 单个卡片高度
    private int slotSpacing = 6;       // 卡片间距

    // 滚动
    private int visibleRows = 4;       // 可见行数
    /**
     * Counted in rows, so the first visible card index is scrollOffset*columns; handlers keep it
     * within 0..getMaxScroll(), and it drops to 0 whenever the filter text changes.
     */
    private int scrollOffset = 0;      // 滚动偏移（行数）

    // 搜索过滤
    private String searchText = "";
    /**
     * Holds the typed query; searchText is refreshed from it after every edit so filtering and
     * drawing see the same string.
     */
    private final StringBuilder searchBuffer = new StringBuilder();
    private boolean searchFocused = false;

    // 拖动相关字段
    private boolean isDragging = false;
    private boolean isDraggingScrollbar = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;
    
    // 弹窗尺寸
    private int popupX, popupY;
    /**
     * Set by calculatePopupPosition when opening and changed only by title-bar dragging
     * afterwards.
     */
    private int popupWidth, popupHeight;
    private static final int POPUP_MIN_WIDTH = 300;
    private static final int POPUP_MIN_HEIGHT = 200;
    /**
     * Also fixes where the list starts: popupY + 4 + 22 + 2 + 6 = popupY + 34, in both drawing and
     * click handling.
     */
    private final int titleBarHeight = 22;

    // 按钮位置缓存
    private int cachedX, cachedY, cachedWidth, cachedHeight;

    // 弹窗宿主
    private PopupHost popupHost;
    private final Font font;
    
    // 动画
    private float popupAnimProgress = 0f;
    /**
     * Each frame covers this fraction of the remaining distance to fully open.
     */
    private static final float ANIM_SPEED = 0.22f;
    
    // 样式
    private int popupBgColor = 0xEE1A1A22;
    private int popupBorderColor = 0xFF3F3F46;
    private int popupTitleColor = 0xFFE2E8F0;
    private int slotBgColor = 0x33FFFFFF;
    private int slotHoverColor = 0x66FFFFFF;
    private int slotSelectedColor = 0xFF6C8BFF;
    private int textColor = 0xFFE2E8F0;
    private int textMutedColor = 0xFF71717A;

    public DimensionSelectEntry(Component label,
                               Supplier<ResourceKey<Level>> getter,
                               Consumer<ResourceKey<Level>> setter) {
        super(label);
        this.getter = getter;
        this.setter = setter;
        // getter.get() is read once here; a null getter or a null result both fall back to
        // Level.f_46428_.
        this.selectedDimension = getter != null ? getter.get() : Level.f_46428_;
        if (this.selectedDimension == null) {
            this.selectedDimension = Level.f_46428_;
        }
        // The font is captured once and used for every label, measurement and card.
        this.font = Minecraft.m_91087_().f_91062_;
        // Scanning here means the list already holds at least the three built-in keys before the
        // first popup.
        scanDimensions();
    }

    /**
     * 设置某个维度使用的图标物品（流畅链式调用）
     */
    public DimensionSelectEntry setDimensionIcon(ResourceKey<Level> dim, Item icon) {
        // Null arguments are ignored; a second call for the same dimension replaces the earlier
        // icon.
        if (dim != null && icon != null) {
            customDimensionIcons.put(dim, icon);
        }
        return this;
    }

    /**
     * 扫描可用维度
     */
    private void scanDimensions() {
        // Cleared first because showPopup rescans on every open, and appending again would
        // duplicate keys.
        availableDimensions.clear();
        
        // 始终包含原版维度
        availableDimensions.add(Level.f_46428_);
        availableDimensions.add(Level.f_46429_);
        availableDimensions.add(Level.f_46430_);
        
        // 尝试从服务器连接获取已知维度
        Minecraft mc = Minecraft.m_91087_();
        // Without a connection (m_91403_() returns null), the list holds only the built-ins plus
        // the current selection.
        if (mc.m_91403_() != null) {
            // Any exception thrown while iterating keeps whatever keys were added before it.
            try {
                // 获取所有已知的维度键
                mc.m_91403_().m_105151_().forEach(dimKey -> {
                    if (dimKey != null && !availableDimensions.contains(dimKey)) {
                        availableDimensions.add(dimKey);
                    }
                });
            } catch (Exception e) {
                // 如果获取失败，仍然有原版维度
            }
        }
        
        // 添加当前选中的维度（如果不在列表中）
        if (selectedDimension != null && !availableDimensions.contains(selectedDimension)) {
            // Ensures the current selection always has a card, even if the connection doesn't
            // report it.
            availableDimensions.add(selectedDimension);
        }

        // 按维度 ID 排序
        availableDimensions.sort(Comparator.comparing(dim -> dim.m_135782_().toString()));

        // 初始过滤
        filteredDimensions = new ArrayList<>(availableDimensions);
    }

    /**
     * 过滤维度
     */
    private void filterDimensions(String query) {
        // An empty query restores every scanned dimension.
        if (query.isEmpty()) {
            filteredDimensions = new ArrayList<>(availableDimensions);
        } else {
            // Matching is case-insensitive against either the id or the display name, e.g.
            // "NETHER" becomes "nether" and matches "下界 (Nether)".
            String lowerQuery = query.toLowerCase();
            filteredDimensions = availableDimensions.stream()
                    .filter(dim -> dim.m_135782_().toString().toLowerCase().contains(lowerQuery)
                            || getDimensionDisplayName(dim).toLowerCase().contains(lowerQuery))
                    .toList();
        }
    }

    /**
     * Chainable, like setDimensionIcon.
     */
    public DimensionSelectEntry setOnChange(Consumer<Boolean> onChange) {
        this.onChange = onChange;
        return this;
    }

    @Override
    public void setPopupHost(PopupHost host) {
        this.popupHost = host;
    }

    @Override
    public void showPopup() {
        // A second call while open does nothing, so search text and scroll position survive.
        if (!popupVisible) {
            // Rescans so dimensions learned since construction appear, then clears search, scroll
            // and focus for a fresh view.
            scanDimensions();
            this.popupVisible = true;
            this.popupAnimProgress = 0f;
            this.scrollOffset = 0;
            this.searchText = "";
            this.searchBuffer.setLength(0);
            this.searchFocused = false;
            this.filteredDimensions = new ArrayList<>(availableDimensions);
            // Cleared before calculatePopupPosition, which returns early while a drag is in
            // progress.
            this.isDragging = false;
            calculatePopupPosition();
            // The host is told only after the popup state is fully set up.
            if (popupHost != null) {
                popupHost.onPopupRequested(this);
            }
        }
    }

    @Override
    public void closePopup() {
        // Guarded, so the host hears onPopupClosed only on a real open-to-closed change.
        if (popupVisible) {
            this.popupVisible = false;
            this.isDragging = false;
            this.searchFocused = false;
            if (popupHost != null) {
                popupHost.onPopupClosed(this);
            }
        }
    }

    @Override
    public boolean isPopupVisible() {
        return popupVisible;
    }

    public ResourceKey<Level> getSelectedDimension() {
        return selectedDimension;
    }

    /**
     * A null dimension is ignored entirely: no setter call, no onChange and the popup stays open.
     * Otherwise the setter is called at once rather than waiting for save().
     */
    public void setSelectedDimension(ResourceKey<Level> dimension) {
        if (dimension != null) {
            this.selectedDimension = dimension;
            if (setter != null) {
                setter.accept(dimension);
            }
            if (onChange != null) {
                onChange.accept(true);
            }
            closePopup();
        }
    }

    @Override
    public boolean isMouseOverPopup(double mouseX, double mouseY) {
        // Uses the full popupHeight, not the animated height, with inclusive edges.
        return popupVisible &&
               mouseX >= popupX && mouseX <= popupX + popupWidth &&
               mouseY >= popupY && mouseY <= popupY + popupHeight;
    }

    @Override
    public boolean isMouseOverButton(double mouseX, double mouseY) {
        // Relies on bounds cached by the last row render; before any render they are all zero.
        return mouseX >= cachedX && mouseX <= cachedX + cachedWidth &&
               mouseY >= cachedY && mouseY <= cachedY + cachedHeight;
    }

    /**
     * 计算弹窗位置
     */
    private void calculatePopupPosition() {
        // 如果正在拖动，不重新计算位置
        if (isDragging) return;
        
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();

        // 根据内容动态计算弹窗尺寸
        int contentWidth = columns * (slotWidth + slotSpacing) + slotSpacing + 24;
        int contentHeight = visibleRows * (slotHeight + slotSpacing) + slotSpacing + 50;
        popupHeight = contentHeight + titleBarHeight;
        
        // 应用限制
        popupWidth = Math.min(contentWidth, (int)(screenWidth * 0.85f));
        popupWidth = Math.max(POPUP_MIN_WIDTH, popupWidth);
        popupHeight = Math.min(popupHeight, (int)(screenHeight * 0.75f));
        popupHeight = Math.max(POPUP_MIN_HEIGHT, popupHeight);
        
        // 重新计算可见行数
        visibleRows = Math.max(2, (popupHeight - titleBarHeight - 45) / (slotHeight + slotSpacing));

        // 居中显示
        popupX = (screenWidth - popupWidth) / 2;
        popupY = (screenHeight - popupHeight) / 2;
    }

    @Override
    public void m_6311_(GuiGraphics g, int index, int y, int x, int entryWidth, int entryHeight,
                        int mouseX, int mouseY, boolean hovered, float partialTick) {
        // Cached for isMouseOverButton, since clicks arrive without row bounds.
        this.cachedX = x;
        this.cachedY = y;
        this.cachedWidth = entryWidth;
        this.cachedHeight = entryHeight;

        // 更新动画
        if (popupVisible) {
            if (popupAnimProgress < 1f) {
                float delta = (1f - popupAnimProgress) * ANIM_SPEED * Mth.m_14036_(partialTick, 0.5f, 2.0f);
                popupAnimProgress += delta;
                if (popupAnimProgress >= 0.985f) {
                    popupAnimProgress = 1f;
                }
            }
        } else {
            // Resetting while closed makes the next open start its animation from zero.
            popupAnimProgress = 0f;
        }

        renderMainButton(g, x, y, entryWidth, entryHeight, mouseX, mouseY);

        // The hover check is skipped while the popup is open.
        if (!popupVisible) {
            postRenderHoverCheck(g, mouseX, mouseY, x, y, entryWidth, entryHeight);
        }
    }

    /**
     * 渲染主按钮（显示当前选中的维度）
     */
    private void renderMainButton(GuiGraphics g, int x, int y, int width, int height,
                                  int mouseX, int mouseY) {
        // Vertically centres one line of font.f_92730_ pixels inside the row.
        int textY = y + (height - font.f_92730_) / 2;
        
        // 配置项标签
        String labelText = checkLabelTruncation(font, labelName.getString(), width - 140);
        g.m_280056_(font, labelText, x + 8, textY, textColor, false);
        
        // 维度图标和名称
        int previewX = x + width - 130;
        ItemStack iconStack = new ItemStack(getDimensionIconItem(selectedDimension));
        PreviewItemRenderer.render(g, iconStack, previewX, y + (height - 16) / 2);
        
        // 显示当前选中的维度名称
        String displayName = selectedDimension != null ? getDimensionDisplayName(selectedDimension) : "未选择维度";
        int textColor_dim = (selectedDimension != null) ? textColor : textMutedColor;
        g.m_280056_(font, displayName, previewX + 20, textY, textColor_dim, false);
        
        // 箭头
        String arrow = popupVisible ? "\u2715" : "\u25BC";
        int arrowColor = popupVisible ? 0xFFFF4444 : 0xFF71717A;
        g.m_280056_(font, arrow, x + width - 14, textY, arrowColor, false);
    }

    /**
     * 获取维度显示名称
     */
    private String getDimensionDisplayName(ResourceKey<Level> dim) {
        // Compares references against the Level constants; any other key is shown as
        // "namespace:path".
        if (dim == Level.f_46428_) return "主世界 (Overworld)";
        if (dim == Level.f_46429_) return "下界 (Nether)";
        if (dim == Level.f_46430_) return "末地 (The End)";
        
        ResourceLocation key = dim.m_135782_();
        return key.m_135827_() + ":" + key.m_135815_();
    }
    
    /**
     * 获取维度图标
     */
    private Item getDimensionIconItem(ResourceKey<Level> dim) {
        // Lookup order: null gets the default icon, then custom icons, then the three built-ins,
        // and anything else gets Items.f_42522_.
        if (dim == null) return Items.f_42276_;
        if (customDimensionIcons.containsKey(dim)) return customDimensionIcons.get(dim);
        if (dim == Level.f_46428_) return Items.f_42276_;
        if (dim == Level.f_46429_) return Items.f_42691_;
        if (dim == Level.f_46430_) return Items.f_42101_;
        return Items.f_42522_;
    }

    @Override
    public void renderPopup(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn until the animation has passed 1%.
        if (popupAnimProgress <= 0.01f || !popupVisible) return;

        // 展开动画
        float eased = 1.0f - (float) Math.pow(1.0f - Mth.m_14036_(popupAnimProgress, 0f, 1f), 3);
        int animatedHeight = Math.round(popupHeight * eased);
        // Heights under 10 pixels are skipped to avoid drawing a sliver.
        if (animatedHeight < 10) return;

        renderPopupContent(g, mouseX, mouseY, animatedHeight);
    }

    /**
     * 渲染弹窗内容（核心渲染逻辑）
     */
    private void renderPopupContent(GuiGraphics g, int mouseX, int mouseY, int animatedHeight) {
        // 外层阴影
        SDFRenderUtils.fill(g, popupX - 4, popupY - 4, popupX + popupWidth + 4, popupY + animatedHeight + 4, 0x60000000);

        // SDF Panel 背景（带圆角）
        SDFRenderUtils.drawPanel(g, popupX, popupY, popupWidth, animatedHeight,
                8f, 0xEE20202B, 0xEE16161E, popupBorderColor, 0.45f);

        // 标题栏渐变背景
        int titleBarY = popupY + 4;
        int titleBarH = titleBarHeight;
        SDFRenderUtils.fillRoundedGradient(g, popupX + 1, titleBarY, popupWidth - 2, titleBarH, 7f,
                0x14FFFFFF, 0x02000000);

        // 标题分隔线
        SDFRenderUtils.fill(g, popupX + 8, titleBarY + titleBarH, popupX + popupWidth - 8,
                titleBarY + titleBarH + 1, 0x2EFFFFFF);

        // 关闭按钮
        int closeBtnX = popupX + popupWidth - 22;
        int closeBtnW = 16;
        boolean closeHovered = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                && mouseY >= titleBarY + 2 && mouseY <= titleBarY + titleBarH - 2;
        if (closeHovered) {
            SDFRenderUtils.drawRoundedRect(g, closeBtnX - 1, titleBarY + 1, closeBtnW + 2, titleBarH - 2, 3f, 0x2EFF4444);
        }
        g.m_280056_(font, "\u2715", closeBtnX + 4, titleBarY + (titleBarH - font.f_92730_) / 2,
                closeHovered ? 0xFFFF4444 : 0xFF9A9AA3, false);

        // 标题文字
        String titleText = "\uD83C\uDF0D 选择游戏维度";
        g.m_280056_(font, titleText, popupX + 8, titleBarY + (titleBarH - font.f_92730_) / 2,
                popupTitleColor, false);
        
        // 搜索框
        int searchBoxWidth = Math.min(110, popupWidth / 3);
        int searchBoxX = closeBtnX - searchBoxWidth - 6;
        int searchBoxY = titleBarY + 2;
        int searchBoxH = titleBarH - 4;
        
        int searchBorderColor = searchFocused ? 0xFF6C8BFF : 0x44FFFFFF;
        SDFRenderUtils.fillRoundedGradient(g, searchBoxX, searchBoxY, searchBoxWidth, searchBoxH, 4f, 0xFF2A2A31, 0xFF202027);
        SDFRenderUtils.drawRoundedRect(g, searchBoxX + 0.5f, searchBoxY + 0.5f,
                searchBoxWidth - 1, searchBoxH - 1, 4f, searchBorderColor);
        
        String searchIcon = "\uD83D\uDD0D ";
        // The placeholder appears only when the query is empty and the box is unfocused; otherwise
        // the raw text is shown.
        String displaySearch = searchText.isEmpty() && !searchFocused ? searchIcon + "搜索..." : searchIcon + searchText;
        int searchTextColor = (searchText.isEmpty() && !searchFocused) ? 0xFF71717A : 0xFFFFFFFF;
        // The m_280588_ … m_280618_ pair brackets the search text and cursor with the box bounds.
        g.m_280588_(searchBoxX + 2, searchBoxY, searchBoxX + searchBoxWidth - 2, searchBoxY + searchBoxH);
        g.m_280056_(font, displaySearch, searchBoxX + 4, searchBoxY + (searchBoxH - font.f_92730_) / 2,
                searchTextColor, false);
        // The cursor blinks, visible during the first 500 ms of every second.
        if (searchFocused && (System.currentTimeMillis() % 1000) < 500) {
            // The cursor sits after the measured width of the icon plus the typed text.
            int cursorX = searchBoxX + 4 + font.m_92895_(searchIcon + searchText);
            int cursorY = searchBoxY + (searchBoxH - font.f_92730_) / 2;
            SDFRenderUtils.fill(g, cursorX, cursorY, cursorX + 1, cursorY + font.f_92730_, 0xFFFFFFFF);
        }
        g.m_280618_();

        // 分隔线
        int dividerY = titleBarY + titleBarH + 2;
        SDFRenderUtils.fill(g, popupX + 8, dividerY, popupX + popupWidth - 8, dividerY + 1, 0x44FFFFFF);

        // 维度列表区域
        int listTop = dividerY + 6;
        // Tied to the animated height, so the list area grows as the popup opens.
        int listBottom = popupY + animatedHeight - 16;
        
        renderDimensionList(g, mouseX, mouseY, listTop, listBottom);

        // 底部信息
        String infoText = "共 " + filteredDimensions.size() + " 个维度";
        g.m_280056_(font, infoText, popupX + 10, popupY + animatedHeight - font.f_92730_ - 4,
                0xFF444444, false);
    }

    /**
     * 渲染维度列表
     */
    private void renderDimensionList(GuiGraphics g, int mouseX, int mouseY, int listTop, int listBottom) {
        int totalItems = filteredDimensions.size();
        // With no matches only a centred message is drawn, and no scrollbar.
        if (totalItems == 0) {
            g.m_280137_(font, "未找到匹配维度", popupX + popupWidth / 2, (listTop + listBottom) / 2,
                    0xFF71717A);
            return;
        }
        
        int listHeight = listBottom - listTop;
        int itemsPerPage = columns * visibleRows;
        // Rows are rounded up, e.g. 5 dimensions in 2 columns need 3 rows.
        int totalRows = (int) Math.ceil((double) totalItems / columns);
        int displayRows = Math.min(visibleRows, totalRows);
        
        // 固定网格宽度（根据列数和单元格宽度计算，不拉伸）
        int gridWidth = columns * (slotWidth + slotSpacing) - slotSpacing;
        
        int gridX = popupX + (popupWidth - gridWidth) / 2;
        // Fewer rows than visibleRows are centred vertically, e.g. 3 rows take 3*34-6 = 96 pixels.
        int totalGridHeight = displayRows * (slotHeight + slotSpacing) - slotSpacing;
        int gridY = listTop + (listHeight - totalGridHeight) / 2;

        g.m_280588_(popupX + 4, listTop, popupX + popupWidth - 4, listBottom);

        // One page holds columns*visibleRows cards, e.g. scrollOffset 1 with 4 rows shows indices
        // 2 to 9.
        int startRow = scrollOffset;
        int startIndex = startRow * columns;
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);

        for (int i = startIndex; i < endIndex; i++) {
            ResourceKey<Level> dim = filteredDimensions.get(i);
            int relIndex = i - startIndex;
            int col = relIndex % columns;
            int row = relIndex / columns;

            int slotX = gridX + col * (slotWidth + slotSpacing);
            int slotY = gridY + row * (slotHeight + slotSpacing);

            renderDimensionCard(g, dim, slotX, slotY, slotWidth, slotHeight, mouseX, mouseY);
        }

        g.m_280618_();

        // 滚动条
        if (getMaxScroll() > 0) {
            renderScrollbar(g, listTop, listBottom);
        }
    }

    /**
     * 渲染单个维度卡片（大卡片样式）
     */
    private void renderDimensionCard(GuiGraphics g, ResourceKey<Level> dim, int x, int y,
                                     int width, int height, int mouseX, int mouseY) {
        // Uses equals here, unlike the reference checks in the name and icon lookups.
        boolean isSelected = dim.equals(selectedDimension);
        boolean isHovered = mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;

        // 卡片背景
        int bgColor = isSelected ? slotSelectedColor : (isHovered ? slotHoverColor : slotBgColor);
        SDFRenderUtils.drawRoundedRect(g, x, y, width, height, 4f, bgColor);
        SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, width - 1, height - 1, 4f,
                isSelected ? 0xFF93C5FD : 0x44FFFFFF);

        // 维度图标
        ItemStack icon = new ItemStack(getDimensionIconItem(dim));
        PreviewItemRenderer.render(g, icon, x + 6, y + (height - 16) / 2);

        // 维度名称（显示在卡片上，自动截断）
        String dimName = getDimensionDisplayName(dim);
        // The name is passed through font.m_92834_ with width-30, the space right of the icon
        // column.
        String shortName = font.m_92834_(dimName, width - 30);
        g.m_280056_(font, shortName, x + 28, y + 6, 0xFFFFFFFF, false);
        
        // 维度ID（显示在第二行）
        String dimId = dim.m_135782_().toString();
        String shortId = font.m_92834_(dimId, width - 30);
        // The transforms on g.m_280168_() move the id to the second text line and scale it to
        // 0.85, and they are undone before the next card.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 28, y + 16, 0);
        g.m_280168_().m_85841_(0.85f, 0.85f, 1.0f);
        g.m_280056_(font, shortId, 0, 0, 0xFF9CA3AF, false);
        g.m_280168_().m_85849_();
    }

    /**
     * 渲染滚动条
     */
    private void renderScrollbar(GuiGraphics g, int listTop, int listBottom) {
        float maxScroll = getMaxScroll();
        if (maxScroll <= 0) return;

        int scrollX = popupX + popupWidth - 8;
        int scrollWidth = 3;
        int trackTop = listTop + 2;
        int trackHeight = listBottom - listTop - 4;

        // 轨道
        SDFRenderUtils.fill(g, scrollX, trackTop, scrollX + scrollWidth, trackTop + trackHeight, 0x44FFFFFF);

        // 滑块
        float totalRows = (float) Math.ceil((double) filteredDimensions.size() / columns);
        // Thumb height is proportional to visible rows, e.g. 4 of 6 rows on a 100-pixel track
        // gives about 67, with at least 16.
        float thumbHeight = Math.max(16, trackHeight * (visibleRows / totalRows));
        // The thumb travels over the free track in proportion to scrollOffset/maxScroll, e.g.
        // offset 1 of 2 puts it halfway.
        float thumbY = trackTop + (trackHeight - thumbHeight) * (scrollOffset / maxScroll);

        SDFRenderUtils.fill(g, scrollX, (int) thumbY, scrollX + scrollWidth, (int)(thumbY + thumbHeight),
                0xFF6C8BFF);
    }

    /**
     * Returns how many rows lie past the visible ones, e.g. 11 dimensions → 6 rows → 2 with 4
     * visible; 0 means nothing scrolls.
     */
    private float getMaxScroll() {
        int totalRows = (int) Math.ceil((double) filteredDimensions.size() / columns);
        if (totalRows <= visibleRows) return 0;
        return totalRows - visibleRows;
    }

    // 交互方法
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button on the row opens the popup; a click while it is open is still
        // consumed.
        if (button == 0 && isMouseOverButton(mouseX, mouseY)) {
            if (!popupVisible) {
                showPopup();
            }
            return true;
        }
        return false;
    }

    /**
     * 处理弹窗点击
     */
    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        // Only left clicks are handled inside the popup.
        if (button != 0) return false;

        int titleBarY = popupY + 4;
        int titleBarH = titleBarHeight;
        int titleBarBottom = titleBarY + titleBarH;

        // 关闭按钮
        int closeBtnX = popupX + popupWidth - 22;
        int closeBtnW = 16;
        if (mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW
                && mouseY >= titleBarY + 2 && mouseY <= titleBarY + titleBarH - 2) {
            closePopup();
            return true;
        }

        // 搜索框
        int searchBoxWidth = Math.min(110, popupWidth / 3);
        int searchBoxX = closeBtnX - searchBoxWidth - 6;
        int searchBoxY = titleBarY + 2;
        int searchBoxH = titleBarH - 4;
        if (mouseX >= searchBoxX && mouseX <= searchBoxX + searchBoxWidth
                && mouseY >= searchBoxY && mouseY <= searchBoxY + searchBoxH) {
            this.searchFocused = true;
            return true;
        }
        // Any popup click outside the box removes search focus before the other checks run.
        this.searchFocused = false;

        // 标题栏拖动
        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4
                && mouseY >= titleBarY && mouseY <= titleBarBottom) {
            isDragging = true;
            dragOffsetX = (int)(mouseX - popupX);
            dragOffsetY = (int)(mouseY - popupY);
            return true;
        }

        // 滚动条拖动
        float maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            int scrollX = popupX + popupWidth - 8;
            int trackTop = titleBarBottom + 2 + 6;
            int trackBottom = popupY + popupHeight - 16;
            
            if (mouseX >= scrollX - 2 && mouseX <= scrollX + 3 + 3
                    && mouseY >= trackTop && mouseY <= trackBottom) {
                isDraggingScrollbar = true;
                float ratio = (float)(mouseY - trackTop) / (trackBottom - trackTop);
                scrollOffset = (int) Mth.m_14036_(ratio * maxScroll, 0, maxScroll);
                return true;
            }
        }

        // 维度列表点击
        return handleListClick(mouseX, mouseY, titleBarBottom);
    }

    /**
     * 处理列表区域点击
     */
    private boolean handleListClick(double mouseX, double mouseY, int titleBarBottom) {
        int totalItems = filteredDimensions.size();
        // Clicks on an empty result list are not consumed.
        if (totalItems == 0) return false;
        
        int listTop = titleBarBottom + 2 + 6;
        
        // 计算弹窗动画高度
        float eased = 1.0f - (float) Math.pow(1.0f - Mth.m_14036_(popupAnimProgress, 0f, 1f), 3);
        int animatedHeight = Math.round(popupHeight * eased);
        
        int listBottom = popupY + animatedHeight - 16;
        int listHeight = listBottom - listTop;
        int itemsPerPage = columns * visibleRows;
        int totalRows = (int) Math.ceil((double) totalItems / columns);
        int displayRows = Math.min(visibleRows, totalRows);
        
        // 使用固定网格宽度（与 renderDimensionList 一致，不拉伸填满）
        int gridWidth = columns * (slotWidth + slotSpacing) - slotSpacing;
        
        int gridX = popupX + (popupWidth - gridWidth) / 2;
        int totalGridHeight = displayRows * (slotHeight + slotSpacing) - slotSpacing;
        int gridY = listTop + (listHeight - totalGridHeight) / 2;
        
        // Clicks outside the list band are not consumed.
        if (mouseY < listTop || mouseY > listBottom) return false;

        // Same page indexing as renderDimensionList, so card rectangles line up with what was
        // drawn.
        int startIndex = scrollOffset * columns;
        int endIndex = Math.min(startIndex + itemsPerPage, totalItems);

        for (int i = startIndex; i < endIndex; i++) {
            int relIndex = i - startIndex;
            int col = relIndex % columns;
            int row = relIndex / columns;

            int slotX = gridX + col * (slotWidth + slotSpacing);
            int slotY = gridY + row * (slotHeight + slotSpacing);

            if (mouseX >= slotX && mouseX <= slotX + slotWidth &&
                mouseY >= slotY && mouseY <= slotY + slotHeight) {
                // Picking a card commits it and closes the popup through setSelectedDimension.
                setSelectedDimension(filteredDimensions.get(i));
                return true;
            }
        }

        return false;
    }

    /**
     * 处理鼠标拖动
     */
    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A scrollbar drag takes priority and stays consumed even if filtering has since left
        // nothing to scroll.
        if (isDraggingScrollbar && popupVisible) {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                int titleBarBottom = popupY + 4 + titleBarHeight;
                int trackTop = titleBarBottom + 2 + 6;
                int trackBottom = popupY + popupHeight - 16;
                float ratio = (float)(mouseY - trackTop) / (trackBottom - trackTop);
                scrollOffset = (int) Mth.m_14036_(ratio * maxScroll, 0, maxScroll);
            }
            return true;
        }

        // Keeps the grab offset and limits the popup to the screen; if it is larger than the
        // screen, the inner min goes negative and the outer max pins it at 0.
        if (isDragging && popupVisible) {
            int newX = (int)(mouseX - dragOffsetX);
            int newY = (int)(mouseY - dragOffsetY);
            
            int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
            int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
            newX = Math.max(0, Math.min(screenWidth - popupWidth, newX));
            newY = Math.max(0, Math.min(screenHeight - popupHeight, newY));
            
            popupX = newX;
            popupY = newY;
            return true;
        }

        return false;
    }

    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        // Ends whichever drag handlePopupClick started, since only one of the two flags is ever
        // set per press.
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
    public boolean handleMouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (!popupVisible) return false;
        if (!isMouseOverPopup(mouseX, mouseY)) return false;

        float maxScroll = getMaxScroll();
        if (maxScroll <= 0) return false;

        // Positive scrollY (wheel up) lowers the offset by one row per unit; the result is limited
        // to 0..maxScroll by Mth.m_14008_ and truncated, e.g. 1 - (-0.5) = 1.5 → 1.
        scrollOffset = (int) Mth.m_14008_(scrollOffset - scrollY, 0.0, maxScroll);
        return true;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;

        // Escape closes the popup even while the search box has focus.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            closePopup();
            return true;
        }

        // While searching, every key is consumed so it can't trigger other bindings; only
        // backspace edits, trimming one character and refiltering.
        if (searchFocused) {
            if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_BACKSPACE) {
                if (!searchBuffer.isEmpty()) {
                    searchBuffer.deleteCharAt(searchBuffer.length() - 1);
                    searchText = searchBuffer.toString();
                    filterDimensions(searchText);
                    scrollOffset = 0;
                }
                return true;
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean handleCharTyped(char codePoint, int modifiers) {
        if (!popupVisible || !searchFocused) return false;
        // Accepts characters 32 and above except 127, skipping control characters.
        if (codePoint >= 32 && codePoint != 127) {
            searchBuffer.append(codePoint);
            searchText = searchBuffer.toString();
            filterDimensions(searchText);
            scrollOffset = 0;
            return true;
        }
        return false;
    }

    @Override
    public DimensionSelectEntry setStyle(ComponentStyle style) {
        // Chainable; maps the shared style's colours onto these fields.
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
        // Re-sends the current selection; picking a card has already written it once.
        if (setter != null && selectedDimension != null) {
            setter.accept(selectedDimension);
        }
    }

    @Override
    public void reset() {
        // Re-reads the getter with the same null fallback as the constructor, and fires onChange
        // even if the value didn't change.
        selectedDimension = getter != null ? getter.get() : Level.f_46428_;
        if (selectedDimension == null) {
            selectedDimension = Level.f_46428_;
        }
        closePopup();
        scrollOffset = 0;
        if (onChange != null) {
            onChange.accept(true);
        }
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // There are no child widgets; all input is handled by the methods above.
        return Collections.emptyList();
    }
}
