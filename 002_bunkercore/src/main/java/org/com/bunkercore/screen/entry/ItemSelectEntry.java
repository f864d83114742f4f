/*
 * Provides a configuration row that lets the user pick an ItemStack from a popup, laid out either
 * as a scrolling grid or as a rotating ring, with a typed search filter. scanAvailableStacks
 * builds the candidate list from creative tabs, the item registry and manually added stacks, and
 * filterStacks narrows it into filteredStacks. Rendering and hit-testing both read filteredStacks,
 * scrollOffset and the popup geometry fields, and they repeat the same layout arithmetic, so the
 * two must change together. showPopup resets the search and scroll state, rescans, places the
 * popup and notifies the PopupHost. Picking a slot goes through setSelectedStack, which feeds the
 * setter and onChange and closes the popup; save and reset later rely on selectionChanged and the
 * getter.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.com.bunkercore.client.PreviewItemRenderer;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Implements PopupEntry so an owning PopupHost can route popup drawing, clicks, drags, scrolling
 * and keys to this entry, while the row callback draws only the button face.
 */
public class ItemSelectEntry extends ConfigEntry implements PopupEntry {

    /**
     * Read in the constructor and again by reset, which restores the selection shown on the
     * button.
     */
    private final Supplier<ItemStack> stackGetter;
    /**
     * Called on each committed selection and again by save when selectionChanged is set.
     */
    private final Consumer<ItemStack> stackSetter;
    /**
     * Every call site in this class passes true, including reset.
     */
    private Consumer<Boolean> onChange;

    /**
     * Each assignment in this class either substitutes ItemStack.f_41583_ for a null value or
     * returns before assigning one.
     */
    private ItemStack selectedStack;
    /**
     * Set by setSelectedStack and setSelectedItem even when they return early on null input, and
     * cleared only by reset, so save can write back a value the user never changed.
     */
    private boolean selectionChanged;

    public enum PopupStyle { RECTANGULAR, CIRCULAR }

    private boolean popupVisible = false;
    /**
     * Rebuilt from scratch on each scan: deduplicated, passed through stackFilter, then sorted.
     */
    private final List<ItemStack> availableStacks = new ArrayList<>();
    /**
     * Replaced rather than mutated, both by filterStacks and by rescan, so callers must not keep a
     * reference to an older list.
     */
    private List<ItemStack> filteredStacks = new ArrayList<>();
    /**
     * Kept across rescans so that manually added stacks survive each rebuild of availableStacks.
     */
    private final List<ItemStack> extraStacks = new ArrayList<>();

    // ===== 弹出布局 =====
    private PopupStyle popupStyle = PopupStyle.RECTANGULAR;
    /**
     * Rectangular grid settings. visibleRows is overwritten from the popup height each time
     * calculatePopupPosition runs in rectangular style, so a value from setMaxVisibleRows lasts
     * only until the popup opens.
     */
    private int columns = 8;
    private int slotSize = 20;
    private int slotSpacing = 2;
    private int visibleRows = 5;
    /**
     * Ring settings. circleRadius is an upper bound; the drawn radius also shrinks to fit the
     * content height.
     */
    private int circleRadius = 80;
    private int circleSlotSize = 18;
    private int circleVisibleSlots = 12;
    /**
     * In grid mode this counts rows scrolled past; in ring mode it is the index of the first stack
     * placed on the ring.
     */
    private int scrollOffset = 0;

    // ===== 搜索 =====
    private String searchText = "";
    /**
     * Applied at the end of each scan, after deduplication, so filtered-out stacks still occupy
     * their dedup keys.
     */
    private Predicate<ItemStack> stackFilter = s -> true;
    /** 设置物品过滤器——只显示满足 predicate 的 ItemStack（例如仅盔甲、仅工具） */
    public ItemSelectEntry setStackFilter(Predicate<ItemStack> filter) { this.stackFilter = filter == null ? s -> true : filter; rescan(); filterStacks(searchText); return this; }
    /**
     * Holds the typed characters; searchText is refreshed from it after each edit and is what
     * filterStacks receives.
     */
    private final StringBuilder searchBuffer = new StringBuilder();
    private boolean searchFocused = false;

    // ===== 弹窗拖拽 =====
    private boolean isDragging = false;
    /**
     * Set by a press on the scrollbar track and cleared by the next release; while set, drags move
     * the scroll position instead of the popup.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * Distance from the popup's top-left corner to the press point, so the popup keeps its offset
     * under the cursor instead of jumping.
     */
    private int dragOffsetX = 0, dragOffsetY = 0;
    /**
     * Full popup bounds, set by calculatePopupPosition and moved by dragging; popupHeight stays
     * the full height while the open animation reveals only part of it.
     */
    private int popupX, popupY, popupWidth, popupHeight;
    private final int titleBarHeight = 22;
    /**
     * Radians added per unit of partial tick, scaled by 0.05 in renderCircularContent.
     */
    private float circleRotationSpeed = 0.015f;
    /**
     * Row bounds from the last m_6311_ call; they are zero until the first render, so
     * isMouseOverButton only matches near the origin before that.
     */
    private int cachedX, cachedY, cachedWidth, cachedHeight;
    private PopupHost popupHost;
    private final Font font;

    // ===== 弹出动画 =====
    private float popupAnimProgress = 0f;
    /**
     * Radians, reduced by 2π once it reaches 2π, and read by both the ring renderer and the ring
     * click handler.
     */
    private double circleRotation = 0.0;
    /**
     * Fraction of the remaining distance to 1 covered per step: from 0 with a partial tick of 1,
     * progress goes to 0.22, then 0.3916, and so on until it snaps at 0.985.
     */
    private static final float ANIM_SPEED = 0.22f;

    // ===== 样式 =====
    private int popupBgColor = 0xEE1A1A22;
    private int popupBorderColor = 0xFF3F3F46;
    private int popupTitleColor = 0xFFE2E8F0;
    private int slotBgColor = 0x33FFFFFF;
    private int slotHoverColor = 0x66FFFFFF;
    private int slotSelectedColor = 0xFF6C8BFF;
    private int textColor = 0xFFE2E8F0;
    private int textMutedColor = 0xFF71717A;

    /**
     * Scans the stacks at construction, so the list reflects the registries and creative tabs as
     * they are when the entry is built.
     */
    public ItemSelectEntry(Component label, Supplier<ItemStack> getter, Consumer<ItemStack> setter) {
        super(label);
        this.stackGetter = getter;
        this.stackSetter = setter;
        ItemStack cur = getter.get();
        // A null value from the getter is stored as ItemStack.f_41583_ so the rendering code can
        // call methods on selectedStack.
        this.selectedStack = cur != null ? cur : ItemStack.f_41583_;
        // The font is looked up once and reused by every draw and width measurement.
        this.font = Minecraft.m_91087_().f_91062_;
        scanAvailableStacks();
        // Until a search is typed, the filtered view equals the full list.
        this.filteredStacks = new ArrayList<>(availableStacks);
    }

    /** 兼容 Item 快捷方式 */
    public static ItemSelectEntry ofItem(Component label, Supplier<Item> getter, Consumer<Item> setter) {
        // Adapts Item callbacks to the stack API: a null Item becomes ItemStack.f_41583_, and the
        // Item setter receives stack.m_41720_(), or Items.f_41852_ for a null stack.
        return new ItemSelectEntry(label,
            () -> { Item i = getter.get(); return i != null ? new ItemStack(i) : ItemStack.f_41583_; },
            stack -> setter.accept(stack != null ? stack.m_41720_() : Items.f_41852_));
    }

    /** 手动添加可选 ItemStack（NBT 不同视为不同） */
    public ItemSelectEntry addAvailableStack(ItemStack stack) {
        // Null input, or a stack for which m_41619_ is true, is ignored. Otherwise the m_41777_
        // result is stored and a full rescan runs at once, which also resets filteredStacks to the
        // unsearched list.
        if (stack != null && !stack.m_41619_()) { extraStacks.add(stack.m_41777_()); rescan(); }
        return this;
    }

    /** 重新扫描物品 */
    public void rescan() {
        // Leaves searchText untouched while discarding its filtered result; setStackFilter re-runs
        // filterStacks afterwards, and showPopup clears the search before calling this.
        scanAvailableStacks();
        this.filteredStacks = new ArrayList<>(availableStacks);
    }

    private void scanAvailableStacks() {
        availableStacks.clear();
        // 以 ItemStack（含 NBT）为唯一性判断，使 NBT 不同的物品也能全部显示
        Set<String> seen = new HashSet<>();

        // 从创造模式标签页收集物品
        try {
            // First pass, over creative tabs. Any exception abandons the remaining tabs silently;
            // stacks already collected stay and the registry pass below still runs.
            for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
                if (tab == null) continue;
                for (ItemStack stack : tab.m_260957_()) {
                    // Stacks for which m_41619_ is true, and the Items.f_41852_ item, are never
                    // offered.
                    if (stack.m_41619_() || stack.m_41720_() == Items.f_41852_) continue;
                    String key = dedupKey(stack);
                    // The first stack with a given key wins, so tab order decides which variant is
                    // kept when tabs repeat a stack.
                    if (seen.add(key)) availableStacks.add(stack.m_41777_());
                }
            }
        } catch (Exception ignored) {}

        // 兜底：遍历所有注册物品
        for (Item item : BuiltInRegistries.f_257033_) {
            // Second pass: each registered item whose plain key was not already seen gets a fresh
            // stack, so items absent from every tab still appear.
            if (item == Items.f_41852_) continue;
            ItemStack base = new ItemStack(item);
            String key = dedupKey(base);
            if (seen.add(key)) availableStacks.add(base);
        }

        // Extras come last, so an extra stack whose key matches a tab or registry stack adds
        // nothing.
        for (ItemStack stack : extraStacks) {
            String key = dedupKey(stack);
            if (seen.add(key)) availableStacks.add(stack.m_41777_());
        }
        // Sorting by the m_41786_ text uses List.sort, which is stable, so equal names keep their
        // collection order.
        availableStacks.removeIf(s -> !stackFilter.test(s));
        availableStacks.sort(Comparator.comparing(s -> s.m_41786_().getString()));
    }

    /** 唯一性键：物品 ID + 整体 NBT（NBT 不同 = 不同条目） */
    private static String dedupKey(ItemStack stack) {
        // The key is the registry id text, with the m_41783_ text appended when m_41782_ is true;
        // two stacks of one item whose m_41783_ text differs therefore get distinct keys and both
        // stay listed.
        String key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
        if (stack.m_41782_()) key += stack.m_41783_().toString();
        return key;
    }

    /** 设置圆环旋转速度（默认 0.015，0 = 静止，越大越快） */
    public ItemSelectEntry setCircleRotationSpeed(float speed) { this.circleRotationSpeed = speed; return this; }

    // ===== 搜索过滤 =====

    private void filterStacks(String filter) {
        // An empty filter restores a copy of the full list.
        if (filter.isEmpty()) {
            filteredStacks = new ArrayList<>(availableStacks);
        } else {
            // Matching is case-insensitive and uses the default-locale lowercase of both sides.
            String lower = filter.toLowerCase();
            filteredStacks = availableStacks.stream()
                .filter(s -> {
                    String name = s.m_41786_().getString().toLowerCase();
                    // A stack matches if the query is a substring of its m_41786_ text or of the
                    // m_135815_ part of its registry key.
                    String id = BuiltInRegistries.f_257033_.m_7981_(s.m_41720_()).m_135815_().toLowerCase();
                    return name.contains(lower) || id.contains(lower);
                })
                .toList();
        }
    }

    // ===== 链式配置 =====

    public ItemSelectEntry setOnChange(Consumer<Boolean> c) { this.onChange = c; return this; }
    /**
     * Each setter clamps its input, for example setColumns(20) stores 12 and setColumns(2) stores
     * 4; setMaxVisibleRows only enforces a minimum of 2.
     */
    public ItemSelectEntry setMaxVisibleRows(int r) { this.visibleRows = Math.max(2, r); return this; }
    public ItemSelectEntry setColumns(int c) { this.columns = Math.max(4, Math.min(12, c)); return this; }
    public ItemSelectEntry setSlotSize(int s) { this.slotSize = Math.max(16, Math.min(32, s)); return this; }
    /**
     * The style is read when the popup is positioned and on every render and click, so switching
     * it while the popup is open changes the hit-testing immediately.
     */
    public ItemSelectEntry setPopupStyle(PopupStyle s) { this.popupStyle = s; return this; }
    public ItemSelectEntry setCircleRadius(int r) { this.circleRadius = Math.max(40, Math.min(150, r)); return this; }
    public ItemSelectEntry setCircleSlotSize(int s) { this.circleSlotSize = Math.max(14, Math.min(28, s)); return this; }
    public ItemSelectEntry setCircleVisibleSlots(int c) { this.circleVisibleSlots = Math.max(4, Math.min(24, c)); return this; }

    @Override public void setPopupHost(PopupHost host) { this.popupHost = host; }

    @Override
    public void showPopup() {
        // Only acts when the popup is hidden, so repeated calls neither reset the state nor notify
        // the host twice.
        if (!popupVisible) {
            popupVisible = true;
            popupAnimProgress = 0f;
            scrollOffset = 0;
            searchText = "";
            searchBuffer.setLength(0);
            searchFocused = false;
            rescan();
            // isDragging must be cleared before calculatePopupPosition, because that method
            // returns early while a drag is in progress and the popup would keep its old size and
            // place.
            isDragging = false;
            circleRotation = 0.0;
            calculatePopupPosition();
            // The host is notified last, so it sees a popup that is already laid out and reset.
            if (popupHost != null) popupHost.onPopupRequested(this);
        }
    }

    @Override
    public void closePopup() {
        // Scroll offset and search text are left as they are here; showPopup clears them on the
        // next open.
        if (popupVisible) {
            popupVisible = false;
            isDragging = false;
            searchFocused = false;
            if (popupHost != null) popupHost.onPopupClosed(this);
        }
    }

    @Override public boolean isPopupVisible() { return popupVisible; }

    /** 获取当前选中的完整 ItemStack（含 NBT） */
    public ItemStack getSelectedStack() { return selectedStack; }
    /** 获取当前选中的物品（兼容） */
    public Item getSelectedItem() { return selectedStack != null ? selectedStack.m_41720_() : Items.f_41852_; }
    /** 用 ItemStack 设置选中 */
    public void setSelectedStack(ItemStack stack) {
        // The flag is set before the input is checked, so null or m_41619_ input marks the entry
        // as changed without altering the selection.
        this.selectionChanged = true;
        if (stack == null || stack.m_41619_()) return;
        this.selectedStack = stack.m_41777_();
        if (stackSetter != null) stackSetter.accept(this.selectedStack);
        if (onChange != null) onChange.accept(true);
        // Committing a selection ends the popup, which also notifies the host.
        closePopup();
    }

    /** 预览选中项（不关闭弹窗、不调用 setter） */
    public void previewStack(ItemStack stack) {
        // Changes only what the button and slots highlight; selectionChanged, the setter and
        // onChange are untouched.
        this.selectedStack = stack != null ? stack.m_41777_() : ItemStack.f_41583_;
    }

    /** 由外部推进弹窗动画 */
    public void tickPopupAnimation(float partialTick) {
        // Performs the same easing step as m_6311_, so an entry driven both ways advances twice
        // per frame.
        if (!popupVisible || popupAnimProgress >= 1f) return;
        popupAnimProgress += (1f - popupAnimProgress) * ANIM_SPEED * Mth.m_14036_(partialTick, 0.5f, 2f);
        // Snapping avoids an endless approach, since each step covers only a fraction of the
        // remaining gap.
        if (popupAnimProgress >= 0.985f) popupAnimProgress = 1f;
    }

    /** 用 Item 设置选中（兼容，优先使用第一个匹配的 ItemStack） */
    public void setSelectedItem(Item item) {
        this.selectionChanged = true;
        if (item == null) return;
        // Takes the first match in availableStacks' sorted order, so an item with several variants
        // resolves to the one whose m_41786_ text sorts first.
        for (ItemStack stack : availableStacks) {
            if (stack.m_41720_() == item) { setSelectedStack(stack); return; }
        }
        // Falls back to a fresh stack of the item when no listed stack matches, for example when
        // stackFilter excludes it.
        this.selectedStack = new ItemStack(item);
        if (stackSetter != null) stackSetter.accept(this.selectedStack);
        if (onChange != null) onChange.accept(true);
        closePopup();
    }

    @Override
    public boolean isMouseOverPopup(double mx, double my) {
        // Tests against the full popupHeight even while the animation shows only part of the
        // popup.
        return popupVisible && mx >= popupX && mx <= popupX + popupWidth && my >= popupY && my <= popupY + popupHeight;
    }

    @Override
    public boolean isMouseOverButton(double mx, double my) {
        // Bounds are inclusive on every edge and use the cached row geometry.
        return mx >= cachedX && mx <= cachedX + cachedWidth && my >= cachedY && my <= cachedY + cachedHeight;
    }

    private void calculatePopupPosition() {
        // Keeps the user's dragged position instead of recentering.
        if (isDragging) return; // 拖拽中保持当前位置
        int screenW = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenH = Minecraft.m_91087_().m_91268_().m_85446_();
        if (popupStyle == PopupStyle.CIRCULAR) {
            // With radius 80 and slot size 18 the extent is 236; on a 480 by 270 screen the width
            // becomes max(260, 236) = 260 and the height min(288, 202) = 202, then raised to 220
            // and capped at 250.
            int ringExtent = circleRadius * 2 + circleSlotSize * 2 + 40;
            popupWidth = Math.min(ringExtent, (int)(screenW * 0.80f));
            popupWidth = Math.min(screenW - 20, Math.max(260, popupWidth));
            int searchH = 30;
            popupHeight = Math.min(ringExtent + titleBarHeight + searchH, (int)(screenH * 0.75f));
            popupHeight = Math.min(screenH - 20, Math.max(220, popupHeight));
        } else {
            // On a 480 by 270 screen: width min(400, 408) = 400, height min(350, 202) = 202, and
            // visibleRows = (202 - 22 - 45) / 22 = 6.
            popupWidth = Math.min(400, (int)(screenW * 0.85f));
            popupWidth = Math.min(screenW - 20, Math.max(280, popupWidth));
            popupHeight = Math.min(350, (int)(screenH * 0.75f));
            popupHeight = Math.min(screenH - 20, Math.max(200, popupHeight));
            visibleRows = Math.max(2, (popupHeight - titleBarHeight - 45) / (slotSize + slotSpacing));
        }
        // Centers the popup, for example (480 - 400) / 2 = 40 horizontally.
        popupX = (screenW - popupWidth) / 2;
        popupY = (screenH - popupHeight) / 2;
    }

    // ===== 渲染 =====

    @Override
    public void m_6311_(GuiGraphics gfx, int index, int y, int x, int w, int h,
                         int mx, int my, boolean hover, float pt) {
        // Cached so isMouseOverButton and m_6375_ can hit-test without the render arguments.
        cachedX = x; cachedY = y; cachedWidth = w; cachedHeight = h;

        // 弹出动画推进
        if (popupVisible) {
            // Advances the open animation once per row render, scaled by the partial tick.
            if (popupAnimProgress < 1f) {
                popupAnimProgress += (1f - popupAnimProgress) * ANIM_SPEED * Mth.m_14036_(pt, 0.5f, 2f);
                if (popupAnimProgress >= 0.985f) popupAnimProgress = 1f;
            }
        } else {
            // Hiding resets progress, so the next open animates again from zero.
            popupAnimProgress = 0f;
        }

        renderMainButton(gfx, x, y, w, h, mx, my);

        // postRenderHoverCheck is skipped while the popup is open.
        if (!popupVisible) {
            postRenderHoverCheck(gfx, mx, my, x, y, w, h);
        }
    }

    private void renderMainButton(GuiGraphics gfx, int x, int y, int w, int h, int mx, int my) {
        // Centers the text vertically within the row height.
        int textY = y + (h - font.f_92710_) / 2;
        // Reserves 110 px on the right for the preview icon, the item name and the arrow.
        String label = checkLabelTruncation(font, labelName.getString(), w - 110);
        gfx.m_280056_(font, label, x + 8, textY, textColor, false);

        // The preview sits 90 px from the right edge, with the name 20 px after it.
        int previewX = x + w - 90;
        if (selectedStack != null && !selectedStack.m_41619_()) {
            PreviewItemRenderer.renderDecorated(gfx, selectedStack, previewX, y + (h - 16) / 2);
        }
        String itemName = (selectedStack != null && !selectedStack.m_41619_())
            ? selectedStack.m_41786_().getString() : "未选择";
        int nameColor = (selectedStack != null && !selectedStack.m_41619_()) ? textColor : textMutedColor;
        gfx.m_280056_(font, itemName, previewX + 20, textY, nameColor, false);

        // The glyph and color switch with popupVisible, so the row shows whether the popup is
        // open.
        String icon = popupVisible ? "\u2715" : "\u25BC";
        gfx.m_280056_(font, icon, x + w - 14, textY, popupVisible ? 0xFFFF4444 : 0xFF71717A, false);
    }

    @Override
    public void renderPopup(GuiGraphics gfx, int mx, int my, float pt) {
        // Nothing is drawn until progress exceeds 0.01, or while the popup is hidden.
        if (popupAnimProgress <= 0.01f) return;
        if (!popupVisible) return;

        // easeOutCubic 缓动
        float t = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        // Cubic ease-out reveals the popup height: at t = 0.5 the factor is 1 - 0.125 = 0.875, so
        // a 202 px popup shows 177 px.
        float eased = 1f - (float) Math.pow(1f - t, 3);
        int renderH = Math.round(popupHeight * eased);
        // Heights below 10 px are skipped during the first frames of the animation.
        if (renderH < 10) return;

        renderPopupContent(gfx, mx, my, renderH, pt);
    }

    private void renderPopupContent(GuiGraphics gfx, int mx, int my, int popupH, float pt) {
        // SDF 阴影
        SDFRenderUtils.fill(gfx, popupX - 4, popupY - 4, popupX + popupWidth + 4, popupY + popupH + 4, 0x60000000);
        SDFRenderUtils.drawPanel(gfx, popupX, popupY, popupWidth, popupH, 8f,
            0xEE20202B, 0xEE16161E, popupBorderColor, 0.45f);

        // 标题栏 SDF 渐变
        int titleY = popupY + 4;
        int dividerY = titleY + titleBarHeight;
        SDFRenderUtils.fillRoundedGradient(gfx, popupX + 1, titleY, popupWidth - 2, titleBarHeight, 7f, 0x14FFFFFF, 0x02000000);
        SDFRenderUtils.fill(gfx, popupX + 8, dividerY, popupX + popupWidth - 8, dividerY + 1, 0x2EFFFFFF);

        // The close box is 22 px from the right edge; handlePopupClick uses the same offsets, so
        // both must change together.
        int closeX = popupX + popupWidth - 22;
        boolean closeHover = mx >= closeX && mx <= closeX + 16 && my >= titleY + 2 && my <= titleY + titleBarHeight - 2;
        if (closeHover) {
            SDFRenderUtils.drawRoundedRect(gfx, closeX - 1, titleY + 1, 18, titleBarHeight - 2, 3f, 0x2EFF4444);
        }
        gfx.m_280056_(font, "\u2715", closeX + 4, titleY + (titleBarHeight - font.f_92710_) / 2,
            closeHover ? 0xFFFF4444 : 0xFF9A9AA3, false);

        String titleIcon = popupStyle == PopupStyle.CIRCULAR ? "\u25CF" : "\u271A";
        gfx.m_280056_(font, titleIcon + " 选择物品", popupX + 8, titleY + (titleBarHeight - font.f_92710_) / 2,
            popupTitleColor, false);

        // 搜索框
        int searchW = Math.min(110, popupWidth / 3);
        int searchX = closeX - searchW - 6;
        int searchY = titleY + 2;
        int searchH = titleBarHeight - 4;
        int searchBorder = searchFocused ? 0xFF6C8BFF : 0x44FFFFFF;
        SDFRenderUtils.fillRoundedGradient(gfx, searchX, searchY, searchW, searchH, 4f, 0xFF2A2A31, 0xFF202027);
        SDFRenderUtils.drawRoundedRect(gfx, searchX + 0.5f, searchY + 0.5f, searchW - 1, searchH - 1, 4f, searchBorder);
        String search = "🔍 ";
        String searchDisplay = searchText.isEmpty() && !searchFocused ? search + "搜索..." : search + searchText;
        int searchColor = searchText.isEmpty() && !searchFocused ? 0xFF71717A : 0xFFFFFFFF;
        gfx.m_280588_(searchX + 2, searchY, searchX + searchW - 2, searchY + searchH);
        int searchTextX = searchX + 4, searchTextY = searchY + (searchH - font.f_92710_) / 2;
        gfx.m_280056_(font, searchDisplay, searchTextX, searchTextY, searchColor, false);
        // The caret shows during the first 500 ms of each second and sits after the measured width
        // of the prefix plus the typed text.
        if (searchFocused && System.currentTimeMillis() % 1000 < 500) {
            int beamX = searchTextX + font.m_92895_(search + searchText);
            SDFRenderUtils.fill(gfx, beamX, searchTextY, beamX + 1, searchTextY + font.f_92710_, 0xFFFFFFFF);
        }
        gfx.m_280618_();

        // 分割线 + 内容裁剪区
        int contentStartY = dividerY + 2;
        // The content top is dividerY + 8, which the click handlers rebuild as titleY +
        // titleBarHeight + 2 + 6.
        SDFRenderUtils.fill(gfx, popupX + 8, contentStartY, popupX + popupWidth - 8, contentStartY + 1, 0x44FFFFFF);
        int contentY = contentStartY + 6;
        // The lowest 16px of the popup are left for the count text.
        int contentBottom = popupY + popupH - 16;

        if (popupStyle == PopupStyle.CIRCULAR) renderCircularContent(gfx, mx, my, contentY, contentBottom, pt);
        else renderRectangularContent(gfx, mx, my, contentY, contentBottom);

        // 计数（贴底显示）
        String countText = "共 " + filteredStacks.size() + " 个物品";
        gfx.m_280056_(font, countText, popupX + 10, popupY + popupH - font.f_92710_ - 4, 0xFF444444, false);
    }

    private void renderRectangularContent(GuiGraphics gfx, int mx, int my, int contentY, int contentBottom) {
        // The visible rows are centered vertically: with a 140 px content height and 6 rows of 20
        // px slots with 2 px gaps, the grid is 130 px tall and the top padding is 5.
        int contentHeight = contentBottom - contentY;
        int maxVisible = columns * visibleRows;
        int totalSlots = filteredStacks.size();
        // Rounds up so a partial last row counts, for example 100 stacks in 8 columns give 13
        // rows.
        int totalRows = (int) Math.ceil((double) totalSlots / columns);
        int visibleRowCount = Math.min(visibleRows, totalRows);
        // With 8 columns of 20 px and 2 px gaps the grid is 174 px wide and is centered inside the
        // popup.
        int gridW = columns * (slotSize + slotSpacing) - slotSpacing;
        int startX = popupX + (popupWidth - gridW) / 2;
        int topPadding = (contentHeight - (visibleRowCount * (slotSize + slotSpacing) - slotSpacing)) / 2;
        int startY = contentY + topPadding;

        gfx.m_280588_(popupX + 4, contentY, popupX + popupWidth - 4, contentY + contentHeight);

        // Scrolling moves by whole rows: an offset of 2 with 8 columns starts drawing at stack 16.
        int startIndex = scrollOffset * columns;
        int endIndex = Math.min(startIndex + maxVisible, totalSlots);
        for (int i = startIndex; i < endIndex; i++) {
            ItemStack stack = filteredStacks.get(i);
            int idx = i - startIndex;
            int col = idx % columns, row = idx / columns;
            int slotX = startX + col * (slotSize + slotSpacing);
            int slotY = startY + row * (slotSize + slotSpacing);
            renderSlot(gfx, stack, slotX, slotY, slotSize, mx, my);
        }
        gfx.m_280618_();

        float maxScroll = getMaxScroll();
        // The scrollbar appears only when the rows exceed visibleRows.
        if (maxScroll > 0) renderScrollbar(gfx, contentY, contentY + contentHeight);
    }

    private void renderCircularContent(GuiGraphics gfx, int mx, int my, int contentY, int contentBottom, float pt) {
        float centerX = popupX + popupWidth / 2f;
        // contentY and contentBottom are both absolute y values, so this is the midpoint between
        // the content top and bottom.
        float centerY = (contentY + contentBottom) / 2f;
        // The ring is shrunk to fit the content: with 150 px of content and 18 px slots it is
        // min(80, 75 - 18) = 57.
        float ringR = Math.min(circleRadius, (contentBottom - contentY) / 2f - circleSlotSize);

        // 圆环持续缓慢旋转
        circleRotation += circleRotationSpeed * 0.05 * pt;
        if (circleRotation >= Math.PI * 2) circleRotation -= Math.PI * 2;

        int totalSlots = filteredStacks.size();
        // An empty search result returns before the ring and the centered selection preview are
        // drawn.
        if (totalSlots == 0) return;
        int drawSlots = Math.min(circleVisibleSlots, totalSlots);
        int startIdx = scrollOffset;

        gfx.m_280588_(popupX + 4, contentY, popupX + popupWidth - 4, contentBottom);

        SDFRenderUtils.drawCircle(gfx, centerX, centerY, ringR + circleSlotSize / 2f + 4, 0x18FFFFFF);
        SDFRenderUtils.drawCircle(gfx, centerX, centerY, 12, slotBgColor);

        if (selectedStack != null && !selectedStack.m_41619_()) {
            PreviewItemRenderer.renderDecorated(gfx, selectedStack, (int)(centerX-8), (int)(centerY-8));
        }

        for (int i = 0; i < drawSlots; i++) {
            // The modulo wraps the index, and the scroll limit keeps scrollOffset + drawSlots
            // within the list.
            int stackIdx = (startIdx + i) % totalSlots;
            if (stackIdx >= totalSlots) break;
            ItemStack stack = filteredStacks.get(stackIdx);
            // The slots are spaced evenly around the ring, for example 30° apart for 12 slots, all
            // shifted by the shared circleRotation.
            double angle = i * 2.0 * Math.PI / drawSlots + circleRotation;
            float slotX = (float)(centerX + Math.cos(angle) * ringR) - circleSlotSize / 2f;
            float slotY = (float)(centerY + Math.sin(angle) * ringR) - circleSlotSize / 2f;
            renderCircularSlot(gfx, stack, slotX, slotY, circleSlotSize, mx, my);
        }

        gfx.m_280618_();
        // The hint appears only when some filtered stacks cannot fit on the ring at once.
        if (totalSlots > drawSlots) {
            gfx.m_280137_(font, "滑动滚轮以查看更多", (int)centerX, contentBottom - font.f_92710_ - 2, 0xFF444444);
        }
    }

    private void renderSlot(GuiGraphics gfx, ItemStack stack, int sx, int sy, int size, int mx, int my) {
        // The highlight compares the slot with selectedStack through ItemStack.m_150942_, so
        // variants with different m_41783_ text can be told apart depending on that comparison.
        boolean selected = selectedStack != null && !selectedStack.m_41619_()
            && ItemStack.m_150942_(stack, selectedStack);
        boolean hovered = mx >= sx && mx <= sx + size && my >= sy && my <= sy + size;

        if (selected) {
            SDFRenderUtils.drawRoundedRect(gfx, sx - 1.5f, sy - 1.5f, size + 3, size + 3,
                5f, 0x406C8BFF);
        }

        // Selected takes priority over hovered, which takes priority over the base color.
        int bgColor = selected ? slotSelectedColor : (hovered ? slotHoverColor : slotBgColor);
        SDFRenderUtils.fillRoundedGradient(gfx, sx, sy, size, size, 4f,
            interpolateColor(bgColor, 0xFFFFFFFF, selected || hovered ? 0.08f : 0.0f),
            interpolateColor(bgColor, 0xFF000000, 0.10f));
        SDFRenderUtils.drawRoundedRect(gfx, sx + 0.5f, sy + 0.5f, size - 1, size - 1, 4f,
            selected ? 0xFF6C8BFF : (hovered ? 0x668FB0FF : 0x30FFFFFF));

        // Centers the 16 px item, for example with a 2 px inset in a 20 px slot.
        PreviewItemRenderer.renderDecorated(gfx, stack, sx + (size - 16) / 2, sy + (size - 16) / 2);

        if (selected) {
            SDFRenderUtils.fillRoundedGradient(gfx, sx + 2, sy + size - 2.5f, size - 4, 2, 1f, 0xFF8FB0FF, 0xFF4F6EF7);
        }
        if (hovered) {
            String tip = stack.m_41786_().getString();
            // The name is drawn just above the slot, aligned to its left edge.
            gfx.m_280056_(font, tip, sx, sy - font.f_92710_ - 1, 0xFFFFFFFF, true);
        }
    }

    private void renderCircularSlot(GuiGraphics gfx, ItemStack stack, float sx, float sy, int size, int mx, int my) {
        boolean selected = selectedStack != null && !selectedStack.m_41619_()
            && ItemStack.m_150942_(stack, selectedStack);
        boolean hovered = mx >= sx && mx <= sx + size && my >= sy && my <= sy + size;

        float centerX = sx + size / 2f, centerY = sy + size / 2f;
        // Ring slots use their own translucent base color instead of slotBgColor.
        int bgColor = selected ? slotSelectedColor : (hovered ? slotHoverColor : 0x22FFFFFF);
        SDFRenderUtils.drawCircle(gfx, centerX, centerY, size / 2f, bgColor);
        if (selected) SDFRenderUtils.drawCircle(gfx, centerX, centerY, size / 2f + 2, 0x556C8BFF);

        // Float ring coordinates are rounded to whole pixels for the item draw.
        int itemX = Math.round(sx + (size - 16) / 2f);
        int itemY = Math.round(sy + (size - 16) / 2f);
        PreviewItemRenderer.renderDecorated(gfx, stack, itemX, itemY);

        if (hovered) {
            String tip = stack.m_41786_().getString();
            // The tooltip is centered horizontally on the slot using the measured text width.
            int tipX = Math.round(centerX - font.m_92895_(tip) / 2f);
            int tipY = Math.round(sy - font.f_92710_ - 1);
            gfx.m_280056_(font, tip, tipX, tipY, 0xFFFFFFFF, true);
        }
    }

    private void renderScrollbar(GuiGraphics gfx, int contentY, int contentBottomY) {
        float maxScroll = getMaxScroll();
        if (maxScroll <= 0) return;
        int scrollBarX = popupX + popupWidth - 8;
        int scrollBarY = contentY + 2;
        int scrollBarH = contentBottomY - contentY - 4;

        SDFRenderUtils.drawCapsule(gfx, scrollBarX, scrollBarY, 3, scrollBarH, 0x22000000);

        int totalRows = (int) Math.ceil((double) filteredStacks.size() / columns);
        // The thumb height is proportional to the visible rows, with a 16 px minimum: 6 of 20 rows
        // on a 100 px track gives 30 px. At offset 7 of a maximum of 14 it sits 35 px down the
        // track.
        float thumbH = Math.max(16f, scrollBarH * ((float) visibleRows / totalRows));
        float thumbY = scrollBarY + (scrollBarH - thumbH) * ((float) scrollOffset / maxScroll);
        SDFRenderUtils.fillRoundedGradient(gfx, scrollBarX, (int) thumbY, 3, thumbH, 1.5f, 0xFF8FB0FF, 0xFF4F6EF7);
    }

    /**
     * Blends each ARGB channel separately with progress clamped to 0..1. For a channel going from
     * 0x33 to 0xFF at 0.08, 51 + 204 × 0.08 = 67.32 truncates to 67.
     */
    private static int interpolateColor(int from, int to, float progress) {
        progress = Math.max(0f, Math.min(1f, progress));
        int fa = from >> 24 & 0xFF;
        int fr = from >> 16 & 0xFF;
        int fg = from >> 8 & 0xFF;
        int fb = from & 0xFF;
        int ta = to >> 24 & 0xFF;
        int tr = to >> 16 & 0xFF;
        int tg = to >> 8 & 0xFF;
        int tb = to & 0xFF;
        return (int)(fa + (ta - fa) * progress) << 24
            | (int)(fr + (tr - fr) * progress) << 16
            | (int)(fg + (tg - fg) * progress) << 8
            | (int)(fb + (tb - fb) * progress);
    }

    private float getMaxScroll() {
        int totalRows = (int) Math.ceil((double) filteredStacks.size() / columns);
        // The maximum is counted in rows: 13 rows with 6 visible allow an offset of up to 7, and a
        // result of 0 means no scrolling.
        if (totalRows <= visibleRows) return 0;
        return totalRows - visibleRows;
    }

    private int getCircleMaxScroll() {
        int totalSlots = filteredStacks.size();
        // The maximum is counted in stacks: 30 filtered stacks with 12 ring slots allow a start
        // index of up to 18.
        if (totalSlots <= circleVisibleSlots) return 0;
        return totalSlots - circleVisibleSlots;
    }

    // ===== 输入处理 =====

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Button 0 on the row opens the popup. The click is consumed even when the popup is
        // already open, and it is not closed from here.
        if (btn == 0 && isMouseOverButton(mx, my)) {
            if (!popupVisible) showPopup();
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePopupClick(double mx, double my, int btn) {
        // Only button 0 is handled; any other button falls through as unhandled.
        if (btn != 0) return false;
        int titleY = popupY + 4;
        int titleH = titleBarHeight;

        int closeX = popupX + popupWidth - 22;
        // The close box is checked first, so it wins over the title-bar drag region that surrounds
        // it.
        if (mx >= closeX && mx <= closeX + 16 && my >= titleY + 2 && my <= titleY + titleH - 2) {
            closePopup(); return true;
        }

        int searchW = Math.min(110, popupWidth / 3);
        int searchX = closeX - searchW - 6;
        int searchY = titleY + 2;
        int searchH = titleBarHeight - 4;
        if (mx >= searchX && mx <= searchX + searchW && my >= searchY && my <= searchY + searchH) {
            searchFocused = true; return true;
        }
        // Any click that misses the search box, including one on a slot, drops keyboard focus from
        // the search.
        searchFocused = false;

        // A press on the rest of the title bar starts a popup drag, recording the cursor's offset
        // from the popup corner.
        if (mx >= popupX + 4 && mx <= popupX + popupWidth - 4 && my >= titleY && my <= titleY + titleH) {
            isDragging = true;
            dragOffsetX = (int)(mx - popupX);
            dragOffsetY = (int)(my - popupY);
            return true;
        }

        if (popupStyle != PopupStyle.CIRCULAR) {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                int sbX = popupX + popupWidth - 8;
                int sbY = titleY + titleH + 8;
                int sbH = popupY + popupHeight - 16 - sbY;
                // The scrollbar hit strip runs from 2 px left to 6 px right of the 3 px bar and
                // starts 8 px below the title bar.
                if (mx >= sbX - 2 && mx <= sbX + 6 && my >= sbY && my <= sbY + sbH) {
                    isDraggingScrollbar = true;
                    float relativeY = (float)(my - sbY) / sbH;
                    // The press maps linearly onto the scroll range: half-way down a track with a
                    // maximum of 14 gives offset 7.
                    scrollOffset = (int) Mth.m_14036_(relativeY * maxScroll, 0f, maxScroll);
                    return true;
                }
            }
        }

        if (popupStyle == PopupStyle.CIRCULAR) {
            return handleCircularClick(mx, my, titleY + titleH);
        }
        return handleRectangularClick(mx, my, titleY + titleH);
    }

    private boolean handleRectangularClick(double mx, double my, int titleBarBottom) {
        int totalSlots = filteredStacks.size();
        if (totalSlots == 0) return false;
        // Rebuilds the content top exactly as renderPopupContent does, so clicks land on the drawn
        // slots.
        int contentY = titleBarBottom + 2 + 6;
        // 内容区域底部预留 16px 给计数文本
        float t = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        float eased = 1f - (float) Math.pow(1f - t, 3);
        int renderH = Math.round(popupHeight * eased);
        int contentBottom = popupY + renderH - 16;
        int contentHeight = contentBottom - contentY;
        int maxVisible = columns * visibleRows;
        int totalRows = (int) Math.ceil((double) totalSlots / columns);
        int visibleRowCount = Math.min(visibleRows, totalRows);
        int gridW = columns * (slotSize + slotSpacing) - slotSpacing;
        int startX = popupX + (popupWidth - gridW) / 2;
        int topPadding = (contentHeight - (visibleRowCount * (slotSize + slotSpacing) - slotSpacing)) / 2;
        int startY = contentY + topPadding;

        // Clicks above or below the content band are ignored before any slot is tested.
        if (my < contentY || my > contentBottom) return false;
        int startIndex = scrollOffset * columns;
        int endIndex = Math.min(startIndex + maxVisible, totalSlots);
        for (int i = startIndex; i < endIndex; i++) {
            int idx = i - startIndex;
            int col = idx % columns, row = idx / columns;
            int slotX = startX + col * (slotSize + slotSpacing);
            int slotY = startY + row * (slotSize + slotSpacing);
            if (mx >= slotX && mx <= slotX + slotSize && my >= slotY && my <= slotY + slotSize) {
                // Indexes into filteredStacks with the absolute index, so scrolling and search are
                // both accounted for.
                setSelectedStack(filteredStacks.get(i));
                return true;
            }
        }
        return false;
    }

    private boolean handleCircularClick(double mx, double my, int titleBarBottom) {
        int totalSlots = filteredStacks.size();
        if (totalSlots == 0) return false;
        // Mirrors the geometry of renderCircularContent, including the ring radius cap.
        int contentY = titleBarBottom + 2 + 6;
        float t = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        float eased = 1f - (float) Math.pow(1f - t, 3);
        int renderH = Math.round(popupHeight * eased);
        int contentBottom = popupY + renderH - 16;
        float centerX = popupX + popupWidth / 2f;
        float centerY = (contentY + contentBottom) / 2f;
        float ringR = Math.min(circleRadius, (contentBottom - contentY) / 2f - circleSlotSize);
        // 点击使用与渲染一致的固定角度分配
        int drawSlots = Math.min(circleVisibleSlots, totalSlots);
        int startIdx = scrollOffset;
        for (int i = 0; i < drawSlots; i++) {
            int stackIdx = (startIdx + i) % totalSlots;
            if (stackIdx >= totalSlots) break;
            // Uses the same circleRotation the last frame was drawn with, so clicks follow the
            // moving slots.
            double angle = i * 2.0 * Math.PI / drawSlots + circleRotation;
            float slotX = (float)(centerX + Math.cos(angle) * ringR) - circleSlotSize / 2f;
            float slotY = (float)(centerY + Math.sin(angle) * ringR) - circleSlotSize / 2f;
            if (mx >= slotX && mx <= slotX + circleSlotSize && my >= slotY && my <= slotY + circleSlotSize) {
                setSelectedStack(filteredStacks.get(stackIdx));
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleMouseDragged(double mx, double my, int btn, double dx, double dy) {
        // A scrollbar drag takes precedence over a popup drag and repeats the press mapping on
        // each move.
        if (isDraggingScrollbar && popupVisible) {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                int sbY = popupY + 4 + titleBarHeight + 8;
                int sbH = popupY + popupHeight - 16 - sbY;
                float relativeY = (float)(my - sbY) / sbH;
                scrollOffset = (int) Mth.m_14036_(relativeY * maxScroll, 0f, maxScroll);
            }
            return true;
        }
        if (!isDragging || !popupVisible) return false;
        int newX = (int)(mx - dragOffsetX);
        int newY = (int)(my - dragOffsetY);
        int screenW = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenH = Minecraft.m_91087_().m_91268_().m_85446_();
        // Clamps the new position so the popup stays fully on screen.
        popupX = Math.max(0, Math.min(screenW - popupWidth, newX));
        popupY = Math.max(0, Math.min(screenH - popupHeight, newY));
        return true;
    }

    @Override
    public boolean handleMouseReleased(double mx, double my, int btn) {
        // Each release ends whichever drag is active.
        if (isDraggingScrollbar) { isDraggingScrollbar = false; return true; }
        if (isDragging) { isDragging = false; return true; }
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mx, double my, double delta) {
        // Wheel input counts only while the cursor is over the open popup.
        if (!popupVisible || !isMouseOverPopup(mx, my)) return false;
        if (popupStyle == PopupStyle.CIRCULAR) {
            int maxScroll = getCircleMaxScroll();
            if (maxScroll > 0) {
                // The delta is subtracted, so a positive delta moves toward the start: offset 3
                // with delta 1 becomes 2. Fractional results are truncated by the int cast.
                scrollOffset = (int) Mth.m_14008_(scrollOffset - delta, 0.0, maxScroll);
                return true;
            }
        } else {
            float maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                scrollOffset = (int) Mth.m_14008_(scrollOffset - delta, 0.0, maxScroll);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleKeyPressed(int key, int scancode, int mods) {
        if (!popupVisible) return false;
        // Key 256 closes the popup whether or not the search box is focused.
        if (key == 256) { closePopup(); return true; }
        if (searchFocused) {
            // Key 259 removes the last typed character, re-filters and returns to the top; every
            // other key is also reported as handled while the search box has focus.
            if (key == 259) {
                if (!searchBuffer.isEmpty()) {
                    searchBuffer.deleteCharAt(searchBuffer.length() - 1);
                    searchText = searchBuffer.toString();
                    filterStacks(searchText);
                    scrollOffset = 0;
                }
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleCharTyped(char ch, int mods) {
        if (!popupVisible || !searchFocused) return false;
        // Character codes below 32 and code 127 are rejected; anything else is appended and the
        // results are filtered again.
        if (ch >= 32 && ch != 127) {
            searchBuffer.append(ch);
            searchText = searchBuffer.toString();
            filterStacks(searchText);
            // The offset is reset so the new result starts at its first row or slot, and cannot
            // point past the shorter list.
            scrollOffset = 0;
            return true;
        }
        return false;
    }

    // ===== 样式 =====

    @Override
    public ItemSelectEntry setStyle(ComponentStyle style) {
        // Copies six style colors; the hover, slot and other hard-coded colors are left as they
        // are.
        this.popupBgColor = style.bgBase;
        this.popupBorderColor = style.borderColor;
        this.popupTitleColor = style.textColor;
        this.slotSelectedColor = style.accentPrimary;
        this.textColor = style.textColor;
        this.textMutedColor = style.textMuted;
        return this;
    }

    // ===== 保存/重置 =====
    @Override
    public void save() {
        // Writes back only when the selection was touched since the last reset, so opening and
        // closing the popup alone causes no write.
        if (selectionChanged && stackSetter != null && selectedStack != null) stackSetter.accept(selectedStack);
    }

    @Override
    public void reset() {
        // Discards the pending change and reloads from the getter, applying the same null
        // substitution as the constructor.
        this.selectionChanged = false;
        ItemStack cur = stackGetter.get();
        this.selectedStack = cur != null ? cur : ItemStack.f_41583_;
        closePopup();
        scrollOffset = 0;
        // onChange is notified with true even though the value reverted.
        if (onChange != null) onChange.accept(true);
    }

    // ===== 占位 =====
    @Override public List<? extends GuiEventListener> m_6702_() { return Collections.emptyList(); }
}
