/*
 * Splits configuration entries into pages of ConfigOptionContainer and draws either a bottom
 * control bar (dot or tab navigation) or a left sidebar to switch between them. addChild fills the
 * last page until itemsPerPage is reached and then opens a new one. In the bar styles, switchPage
 * starts a slide that render advances through updateAnimation, which commits the new index only at
 * the end. Mouse events go first to navigation and scrollbars and then to the current page, and
 * most forwarding pauses during a slide. The tab layout (text width plus 24, gap 6) is recomputed
 * separately in hover, drawing, visibility and mouse handlers, so those copies must stay
 * identical.
 */
package org.com.bunkercore.screen.container;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.entry.DynamicGroupEntry;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 分页配置容器
 * 管理多页配置项，支持分页切换动画和自适应布局。
 * 支持控制栏导航和侧边栏导航两种模式。
 */
public class ConfigOptionPagedContainer implements ContainerEventHandler {

    /** 导航方式：点指示器、分段标签、侧边栏或无 */
    public enum NavStyle {
        /**
         * NONE and SIDEBAR give the page container the full height in getPageContainerHeight,
         * while DOTS and TABS reserve a bar at the bottom.
         */
        DOTS, TABS, SIDEBAR, NONE
    }

    // ==================== 核心字段 ====================
    private final List<ConfigOptionContainer> pages = new ArrayList<>();
    /**
     * Parallel to pages by index; createNewPage and clear keep both lists the same length, and
     * setPageTitle only replaces entries.
     */
    private final List<Component> pageTitles = new ArrayList<>();
    private int x, y, width, height;
    /**
     * A value of zero or less turns off splitting in addChild, so every entry lands on the last
     * page.
     */
    private int itemsPerPage;

    /**
     * The page shown and receiving input; during a slide it still names the outgoing page until
     * updateAnimation copies targetPageIndex into it.
     */
    private int currentPageIndex = 0;
    private NavStyle navStyle = NavStyle.TABS;

    // ==================== 翻页动画 ====================
    private float pageAnimProgress = 1.0f;
    private int targetPageIndex = 0;
    private boolean isAnimating = false;
    /**
     * Fraction of the remaining distance covered per frame, multiplied by partialTick clamped to
     * 0.5..2; from 0 at partialTick 1 the progress goes 0.13, then about 0.243.
     */
    private static final float ANIM_SPEED = 0.13f;

    // ==================== 分段标签状态 ====================
    private float tabIndicatorX = -1f;
    private float tabIndicatorWidth = -1f;
    /**
     * navScrollOffset eases toward targetNavScrollOffset in updateAnimation, and a scrollbar drag
     * writes both at once.
     */
    private float navScrollOffset = 0f;
    private float targetNavScrollOffset = 0f;
    private boolean isDraggingScrollbar = false;
    /**
     * Mouse position and scroll offset captured when a thumb drag starts; the drag handler moves
     * relative to these rather than summing per-event deltas.
     */
    private double dragStartMouseX;
    private float dragStartScrollOffset;

    // ==================== 控制栏配置 ====================
    /** 是否显示控制栏 */
    private boolean showControlBar = true;
    /** 默认控制栏高度 */
    private int controlBarHeight = 36;
    /** 最小控制栏高度（用于小容器） */
    private int minControlBarHeight = 24;
    /** 最大控制栏高度（用于大容器） */
    private int maxControlBarHeight = 44;
    private boolean drawNavBackground = true;
    private boolean drawNavSeparator = true;
    /**
     * Packed as ARGB, as are the other colour fields.
     */
    private int navBackgroundColor = 0xCC121214;

    // ==================== 点指示样式 ====================
    private float dotSizeNormal = 4.0f;
    private float dotSizeActive = 6.0f;
    private float dotHoverScale = 1.3f;
    /**
     * Distance between dot centres, also used as the horizontal hit width of each dot in
     * updateNavHover.
     */
    private int dotSpacing = 24;
    private float navHoverProgress = 0f;

    // ==================== 侧边栏样式 ====================
    private int sidebarWidth = 0;
    /**
     * The last 4 px of each item are a gap that is neither highlighted nor clickable.
     */
    private int sidebarItemHeight = 30;
    private int sidebarPaddingY = 8;
    private float sidebarScrollOffset = 0f;
    private float targetSidebarScrollOffset = 0f;
    private boolean isDraggingSidebarScrollbar = false;
    private double sidebarDragStartMouseY;
    private float sidebarDragStartScroll;

    /**
     * -1 means no hover. Set by updateNavHover or renderSidebarMode during render and read by the
     * click handler, so a click acts on the hover found in the last frame.
     */
    private int hoveredTabIndex = -1;

    private int primaryColor = 0xFF6C8BFF;
    private int textColor = 0xFFE2E8F0;
    private int textMuted = 0xFF71717A;

    private final Font font;

    /**
     * Always leaves one page titled "页面 1", so addChild can take the last page without checking
     * for an empty list.
     */
    public ConfigOptionPagedContainer(int x, int y, int width, int height, int itemsPerPage) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.itemsPerPage = itemsPerPage;
        this.font = Minecraft.m_91087_().f_91062_;
        createNewPage(Component.m_237113_("页面 1"));
    }

    // ==================== Fluent Setters ====================

    public ConfigOptionPagedContainer setItemsPerPage(int itemsPerPage) {
        // Does not redistribute entries already added; only later addChild calls see the new
        // limit.
        this.itemsPerPage = itemsPerPage;
        return this;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public ConfigOptionPagedContainer setNavBackgroundEnabled(boolean enabled) {
        this.drawNavBackground = enabled;
        return this;
    }

    public ConfigOptionPagedContainer setNavSeparatorEnabled(boolean enabled) {
        this.drawNavSeparator = enabled;
        return this;
    }

    public ConfigOptionPagedContainer setNavBackgroundColor(int color) {
        this.navBackgroundColor = color;
        return this;
    }

    public ConfigOptionContainer createNewPage(Component title) {
        // The page starts at the container's full width; in sidebar mode setBounds or
        // renderSidebarMode later shifts it right of the sidebar.
        int childHeight = getPageContainerHeight();
        ConfigOptionContainer newPage = new ConfigOptionContainer(x, y, width, childHeight);
        pages.add(newPage);
        // A null title falls back to a number taken from the list size after adding, so a third
        // page becomes "页面 3".
        pageTitles.add(title != null ? title : Component.m_237113_("页面 " + pages.size()));
        return newPage;
    }

    private int getPageContainerHeight() {
        if (navStyle == NavStyle.NONE || navStyle == NavStyle.SIDEBAR || !showControlBar) return height;
        int adaptiveHeight = calculateAdaptiveControlBarHeight();
        // For height 160 the bar is 34, leaving 160 - 34 - 4 = 122 for content, with 20 as the
        // floor.
        return Math.max(20, height - adaptiveHeight - 4);
    }

    private int calculateAdaptiveControlBarHeight() {
        // Below 120 the minimum bar height is used. From 120 to 199 it interpolates toward the
        // maximum, for example height 160 gives ratio 0.5 and 24 + (int)(20 * 0.5) = 34. From 200
        // up it uses controlBarHeight, so height 199 gives 43 but 200 gives 36 with the defaults.
        if (height < 120) return minControlBarHeight;
        if (height < 200) {
            float ratio = (height - 120) / 80f;
            return minControlBarHeight + (int)((maxControlBarHeight - minControlBarHeight) * Math.min(1f, ratio));
        }
        return controlBarHeight;
    }

    public ConfigOptionPagedContainer setNavStyle(NavStyle style) {
        this.navStyle = style;
        // Re-running setBounds gives every page the height and background/border flags that match
        // the new style.
        setBounds(x, y, width, height);
        return this;
    }

    public NavStyle getNavStyle() {
        return navStyle;
    }

    public ConfigOptionPagedContainer setControlBarHeight(int height) {
        // Floored at 20; it only takes effect when the container is at least 200 tall.
        this.controlBarHeight = Math.max(20, height);
        setBounds(x, y, width, this.height);
        return this;
    }

    public ConfigOptionPagedContainer setPageTitle(int index, Component title) {
        // An index outside the title list is ignored without error.
        if (index >= 0 && index < pageTitles.size()) pageTitles.set(index, title);
        return this;
    }

    public ConfigOptionPagedContainer setDotSizes(float normal, float active, float hoverScale) {
        // Each size is floored at 1 so dots never vanish or invert when scaled.
        this.dotSizeNormal = Math.max(1, normal);
        this.dotSizeActive = Math.max(1, active);
        this.dotHoverScale = Math.max(1, hoverScale);
        return this;
    }

    public ConfigOptionPagedContainer setColors(int primary, int textColor, int textMuted) {
        this.primaryColor = primary;
        this.textColor = textColor;
        this.textMuted = textMuted;
        return this;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        // The stored size may be larger than requested: width at least 50, height at least 60.
        this.width = Math.max(50, width);
        this.height = Math.max(60, height);

        int childHeight = getPageContainerHeight();
        for (ConfigOptionContainer page : pages) {
            if (page == null) continue;
            // In the sidebar style the container draws its own panel, so pages sit to the right of
            // the sidebar with their own background and border turned off; the other styles turn
            // both back on.
            if (navStyle == NavStyle.SIDEBAR) {
                int sw = calculateSidebarWidth();
                page.setBounds(x + sw, y, Math.max(50, this.width - sw), childHeight);
                page.setBackgroundEnabled(false);
                page.setBorderEnabled(false);
            } else {
                page.setBounds(x, y, this.width, childHeight);
                page.setBackgroundEnabled(true);
                page.setBorderEnabled(true);
            }
        }
    }

    private int calculateSidebarWidth() {
        // An explicit width is capped at max(40, width / 3); width 300 with sidebarWidth 150 gives
        // 100. The automatic width is 26% clamped to 40..180, so width 300 gives 78.
        if (sidebarWidth > 0) return Math.min(sidebarWidth, Math.max(40, this.width / 3));
        return Math.max(40, Math.min(180, (int)(width * 0.26f)));
    }

    public ConfigOptionPagedContainer setSidebarWidth(int width) {
        this.sidebarWidth = Math.max(0, width);
        setBounds(x, y, this.width, this.height);
        return this;
    }

    public int getSidebarWidth() {
        return calculateSidebarWidth();
    }

    private int getSidebarContentHeight() {
        // Five pages give 8 * 2 + 5 * 30 = 166 px of content.
        return sidebarPaddingY * 2 + pages.size() * sidebarItemHeight;
    }

    private int getSidebarViewportHeight() {
        // Leaves out the 1 px panel border at top and bottom.
        return height - 2;
    }

    private int getSidebarMaxScroll() {
        return Math.max(0, getSidebarContentHeight() - getSidebarViewportHeight());
    }

    /**
     * Writes [maxScroll, trackX, trackTop, trackHeight, thumbHeight, thumbTop] into out and
     * returns true. When there is nothing to scroll it returns false and leaves out untouched, so
     * callers must check the result. With height 100 and 10 pages, content is 316 and the track
     * 92, so the thumb is (92 / 316) * 92 ≈ 26 px, floored at 20.
     */
    private boolean getSidebarScrollbarGeometry(int[] out) {
        int maxScroll = getSidebarMaxScroll();
        if (maxScroll <= 0) return false;
        int sbX = x + calculateSidebarWidth() - 6;
        int sbY = y + 4;
        int trackHeight = height - 8;
        int thumbH = Math.max(20, (int)((trackHeight / (float) getSidebarContentHeight()) * trackHeight));
        out[0] = maxScroll; out[1] = sbX; out[2] = sbY; out[3] = trackHeight; out[4] = thumbH;
        // Placed from the current eased offset rather than the target, so the thumb moves together
        // with the list.
        out[5] = sbY + (int)((trackHeight - thumbH) * (sidebarScrollOffset / maxScroll));
        return true;
    }

    /**
     * Only sets the target offset; updateAnimation eases toward it over the next frames. An item
     * above the view is aligned to the top, and one below it is aligned to the bottom, ignoring
     * its 4 px gap.
     */
    private void ensureSidebarItemVisible(int index) {
        int maxScroll = getSidebarMaxScroll();
        if (maxScroll <= 0) return;
        int itemTop = sidebarPaddingY + index * sidebarItemHeight;
        int itemBottom = itemTop + sidebarItemHeight - 4;
        int viewTop = (int) sidebarScrollOffset;
        int viewBottom = viewTop + getSidebarViewportHeight();
        if (itemTop < viewTop) targetSidebarScrollOffset = itemTop;
        else if (itemBottom > viewBottom) targetSidebarScrollOffset = itemBottom - getSidebarViewportHeight();
        targetSidebarScrollOffset = Mth.m_14036_(targetSidebarScrollOffset, 0.0F, maxScroll);
    }

    /**
     * Resets paging, animation and both scroll states, then recreates one default page so index 0
     * stays valid. Styles, colours and sizes are kept.
     */
    public void clear() {
        pages.clear();
        pageTitles.clear();
        currentPageIndex = 0;
        targetPageIndex = 0;
        isAnimating = false;
        pageAnimProgress = 1.0f;
        tabIndicatorX = -1f;
        tabIndicatorWidth = -1f;
        navScrollOffset = 0f;
        targetNavScrollOffset = 0f;
        isDraggingScrollbar = false;
        sidebarScrollOffset = 0f;
        targetSidebarScrollOffset = 0f;
        isDraggingSidebarScrollbar = false;
        createNewPage(Component.m_237113_("页面 1"));
    }

    // ==================== 核心方法 ====================

    public void tick() {
        // Every page is ticked, not only the visible one.
        for (ConfigOptionContainer page : pages) {
            if (page != null) page.tick();
        }
    }

    /**
     * With itemsPerPage 5 and one full page, the sixth entry opens "页面 2", since the number is
     * taken from the size before the new page is added.
     */
    public void addChild(ConfigEntry entry) {
        ConfigOptionContainer currentPage = pages.get(pages.size() - 1);
        if (itemsPerPage > 0 && currentPage.getChildrenEntries().size() >= itemsPerPage) {
            currentPage = createNewPage(Component.m_237113_("页面 " + (pages.size() + 1)));
        }
        currentPage.addChild(entry);
    }

    /**
     * Visits pages in order, and entries in the order each page returns them; resetAll below does
     * the same with reset.
     */
    public void saveAll() {
        for (ConfigOptionContainer page : pages)
            for (ConfigEntry entry : page.getChildrenEntries()) entry.save();
    }

    public void resetAll() {
        for (ConfigOptionContainer page : pages)
            for (ConfigEntry entry : page.getChildrenEntries()) entry.reset();
    }

    // ==================== 渲染 ====================

    public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        if (pages.isEmpty()) return;

        // Advanced once per render call, so slide speed and scroll easing depend on frame rate as
        // well as partialTick.
        updateAnimation(partialTick);

        // 侧边栏模式独立渲染路径
        if (navStyle == NavStyle.SIDEBAR) {
            // The sidebar path has no control bar and no slide, matching switchPage, which swaps
            // sidebar pages at once.
            renderSidebarMode(gui, mouseX, mouseY, partialTick);
            return;
        }

        int adaptiveHeight = calculateAdaptiveControlBarHeight();
        // Hover is refreshed before drawing so the highlight and the next click refer to the same
        // hit test.
        if (showControlBar && navStyle != NavStyle.NONE) {
            updateNavHover(mouseX, mouseY, partialTick, adaptiveHeight);
        }

        int contentH = getPageContainerHeight();

        // Page drawing is bounded by the content rectangle above the control bar until the
        // matching call after the pages are drawn.
        gui.m_280588_(x, y, x + width, y + contentH);

        if (isAnimating) {
            renderAnimatedPages(gui, contentH);
        } else {
            renderCurrentPage(gui, mouseX, mouseY, partialTick, contentH);
        }

        gui.m_280618_();

        // With a single page the bar area is still reserved but left empty.
        if (showControlBar && navStyle != NavStyle.NONE && pages.size() > 1) {
            renderNavigation(gui, mouseX, mouseY, partialTick, adaptiveHeight);
        }
    }

    private void updateAnimation(float partialTick) {
        if (isAnimating) {
            // Ease-out toward 1. Progress stops at 0.985 instead of approaching 1 forever, and
            // only then does the shown page change.
            pageAnimProgress += (1f - pageAnimProgress) * ANIM_SPEED * Mth.m_14036_(partialTick, 0.5f, 2f);
            if (pageAnimProgress >= 0.985f) {
                pageAnimProgress = 1f;
                isAnimating = false;
                currentPageIndex = targetPageIndex;
            }
        }
        // Easing is skipped during a drag so the thumb is not pulled back toward an old target.
        if (!isDraggingScrollbar) {
            navScrollOffset += (targetNavScrollOffset - navScrollOffset) * 0.2f * partialTick;
        }
        if (!isDraggingSidebarScrollbar) {
            sidebarScrollOffset += (targetSidebarScrollOffset - sidebarScrollOffset) * 0.2f * partialTick;
        }
    }

    private void updateNavHover(int mouseX, int mouseY, float partialTick, int controlHeight) {
        // The bar occupies the bottom controlHeight rows of the container.
        int navY = y + height - controlHeight;
        boolean inBar = mouseX >= x && mouseX <= x + width && mouseY >= navY && mouseY <= navY + controlHeight;

        hoveredTabIndex = -1;
        if (inBar && !isDraggingScrollbar) {
            if (navStyle == NavStyle.TABS) {
                // Each tab is its title width plus 24 (12 px padding per side), with 6 px gaps;
                // this must match renderSegmentedTabs so hits line up with what is drawn.
                int tabsTotalWidth = 0;
                int gap = 6;
                int[] widths = new int[pages.size()];
                for (int i = 0; i < pages.size(); i++) {
                    widths[i] = font.m_92852_(pageTitles.get(i)) + 24;
                    tabsTotalWidth += widths[i];
                }
                tabsTotalWidth += (pages.size() - 1) * gap;
                // Three 60 px tabs total 192; at width 150 the visible strip is 126, so maxScroll
                // is 66.
                int maxScroll = Math.max(0, tabsTotalWidth - (width - 24));
                float clampedScroll = Mth.m_14036_(navScrollOffset, 0.0F, maxScroll);
                int startX = x + 12 - (int) clampedScroll;
                int curX = startX;
                for (int i = 0; i < pages.size(); i++) {
                    int tw = widths[i];
                    // The hit box leaves out 4 px at the top and bottom of the bar.
                    if (mouseX >= curX && mouseX <= curX + tw && mouseY >= navY + 4 && mouseY <= navY + controlHeight - 4) {
                        hoveredTabIndex = i;
                        break;
                    }
                    curX += tw + gap;
                }
            } else if (navStyle == NavStyle.DOTS) {
                // Dots are centred: 4 pages at spacing 24 span 72 px, starting at x + (width - 72)
                // / 2.
                int totalDotsWidth = (pages.size() - 1) * dotSpacing;
                int startX = x + (width - totalDotsWidth) / 2;
                for (int i = 0; i < pages.size(); i++) {
                    int dotX = startX + i * dotSpacing;
                    int dotY = navY + controlHeight / 2;
                    // Horizontal reach is half the spacing and vertical reach is 12 px, so
                    // neighbouring hit areas do not overlap.
                    if (Math.abs(mouseX - dotX) < dotSpacing / 2 && Math.abs(mouseY - dotY) < 12) {
                        hoveredTabIndex = i;
                        break;
                    }
                }
            }
        }

        float targetHover = inBar ? 1f : 0f;
        navHoverProgress += (targetHover - navHoverProgress) * 0.1f * partialTick;
    }

    /**
     * A positive direction means moving forward: the current page slides left and the target
     * enters from the right. The cubic ease-out turns t = 0.5 into 0.875, so at width 200 the
     * offsets are -175 and +25.
     */
    private void renderAnimatedPages(GuiGraphics gui, int contentH) {
        int direction = targetPageIndex > currentPageIndex ? 1 : -1;

        float t = Mth.m_14036_(pageAnimProgress, 0f, 1f);
        float eased = 1f - (float) Math.pow(1f - t, 3);

        float currentOffset = -direction * width * eased;
        float nextOffset = direction * width * (1f - eased);

        ConfigOptionContainer page = pages.get(currentPageIndex);
        // Bounds are reset each frame because the page may hold sidebar-mode bounds from before a
        // style change.
        page.setBounds(x, y, width, contentH);
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(currentOffset, 0.0F, 0.0F);
        // Passing -9999 as the mouse position keeps both moving pages from showing hover effects.
        page.render(gui, -9999, -9999, 1f);
        gui.m_280168_().m_85849_();

        page = pages.get(targetPageIndex);
        page.setBounds(x, y, width, contentH);
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(nextOffset, 0.0F, 0.0F);
        page.render(gui, -9999, -9999, 1f);
        gui.m_280168_().m_85849_();
    }

    private void renderCurrentPage(GuiGraphics gui, int mouseX, int mouseY, float partialTick, int contentH) {
        ConfigOptionContainer page = pages.get(currentPageIndex);
        // Bounds are set before rendering so the page follows any change made through setBounds.
        page.setBounds(x, y, width, contentH);
        page.render(gui, mouseX, mouseY, partialTick);
    }

    // ==================== 侧边栏模式渲染 ====================

    private void renderSidebarMode(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
        int sw = calculateSidebarWidth();

        SDFRenderUtils.drawPanel(gui, x, y, width, height, 8f, 0xF620202B, 0xF6141419, 0xFF27272A, 0.4f);

        // Darker strip behind the items, then a 1 px divider at the sidebar edge.
        SDFRenderUtils.fill(gui, x + 1, y + 1, x + sw, y + height - 1, 0xE80E0E11);
        SDFRenderUtils.fill(gui, x + sw, y + 1, x + sw + 1, y + height - 1, 0x22FFFFFF);

        // Unlike the bar styles, sidebar hover is taken from this frame's mouse before the items
        // are drawn.
        hoveredTabIndex = getSidebarItemIndexAt(mouseX, mouseY);

        renderSidebarItems(gui, sw);
        renderSidebarScrollbar(gui, mouseX, mouseY);

        ConfigOptionContainer page = pages.get(currentPageIndex);
        // Sidebar pages get the full height, since there is no control bar in this style.
        page.setBounds(x + sw, y, Math.max(50, width - sw), height);
        page.setBackgroundEnabled(false);
        page.setBorderEnabled(false);
        page.render(gui, mouseX, mouseY, partialTick);
    }

    private void renderSidebarItems(GuiGraphics gui, int sw) {
        int itemH = sidebarItemHeight;
        int pad = sidebarPaddingY;
        int maxScroll = getSidebarMaxScroll();
        // Both offsets are clamped again each frame because page count or height may have changed.
        // During a drag the drag handler clamps instead.
        targetSidebarScrollOffset = Mth.m_14036_(targetSidebarScrollOffset, 0.0F, maxScroll);
        if (!isDraggingSidebarScrollbar) {
            sidebarScrollOffset = Mth.m_14036_(sidebarScrollOffset, 0.0F, maxScroll);
        }
        int scroll = Math.round(sidebarScrollOffset);

        // Text space leaves 24 px of margins, or 30 when a scrollbar is shown.
        int itemTextW = sw - (maxScroll > 0 ? 30 : 24);

        gui.m_280588_(x + 1, y + 1, x + sw - 1, y + height - 1);

        for (int i = 0; i < pages.size(); i++) {
            int itemY = y + pad + i * itemH - scroll;
            // Items lying wholly outside the strip are skipped; partly visible ones are drawn and
            // clipped.
            if (itemY + itemH - 4 <= y + 1 || itemY >= y + height - 1) continue;

            boolean isActive = (i == currentPageIndex);
            boolean isHovered = (i == hoveredTabIndex);

            if (isHovered && !isActive) {
                SDFRenderUtils.fillRoundedGradient(gui, x + 6, itemY, sw - 12, itemH - 4, 6f, 0x1FFFFFFF, 0x0FFFFFFF);
            }

            if (isActive) {
                SDFRenderUtils.fillRoundedGradient(gui, x + 6, itemY, sw - 12, itemH - 4, 6f, 0x3A6C8BFF, 0x2A4F6EF7);
                SDFRenderUtils.drawRoundedRect(gui, x + 6, itemY, sw - 12, itemH - 4, 6f, 0x206C8BFF);
                SDFRenderUtils.fillRoundedGradient(gui, x + 2, itemY + 4, 4, itemH - 12, 2f, 0xFF8FB0FF, 0xFF4F6EF7);
            }

            Component title = pageTitles.get(i);
            // The local variable hides the field, hence the qualified access. Active items are
            // white, hovered ones use the textColor field, and the rest are muted.
            int textColor = isActive ? 0xFFFFFFFF : (isHovered ? ConfigOptionPagedContainer.this.textColor : textMuted);
            int textX = x + 16;
            // 9 为字体行高
            int textY = itemY + (itemH - 4 - 9) / 2;
            // Titles wider than the text space are cut to itemTextW - 3 px (at least 4) and get
            // "..." appended.
            Component displayTitle = font.m_92852_(title) > itemTextW
                    ? Component.m_237113_(font.m_92834_(title.getString(), Math.max(4, itemTextW - 3)) + "...")
                    : title;
            gui.m_280614_(font, displayTitle, textX, textY, textColor, false);
        }

        gui.m_280618_();
    }

    private void renderSidebarScrollbar(GuiGraphics gui, int mouseX, int mouseY) {
        int[] geom = new int[6];
        if (!getSidebarScrollbarGeometry(geom)) return;
        int maxScroll = geom[0], sbX = geom[1], sbY = geom[2], trackH = geom[3], thumbH = geom[4], thumbY = geom[5];

        SDFRenderUtils.fill(gui, sbX, sbY, sbX + 2, sbY + trackH, 0x22FFFFFF);

        // The thumb's hover band reaches from 2 px left of the track to 6 px right of it.
        boolean isHovered = mouseX >= sbX - 2 && mouseX <= sbX + 6 && mouseY >= thumbY && mouseY <= thumbY + thumbH;
        int thumbColor = isDraggingSidebarScrollbar || isHovered ? primaryColor : 0x88FFFFFF;
        SDFRenderUtils.drawRoundedRect(gui, sbX - 0.5f, thumbY, 3, thumbH, 1.5f, thumbColor);
    }

    private int getSidebarItemIndexAt(double mouseX, double mouseY) {
        int sw = calculateSidebarWidth();
        // Returns -1 outside the sidebar strip, so hovering a page never marks a sidebar item.
        if (mouseX < x || mouseX > x + sw || mouseY < y || mouseY > y + height) return -1;

        int itemH = sidebarItemHeight;
        int pad = sidebarPaddingY;
        int scroll = Math.round(sidebarScrollOffset);

        for (int i = 0; i < pages.size(); i++) {
            int itemY = y + pad + i * itemH - scroll;
            // The 4 px gap under each item maps to no index.
            if (mouseY >= itemY && mouseY < itemY + itemH - 4) {
                return i;
            }
        }
        return -1;
    }

    // ==================== 导航栏渲染 ====================

    private void renderNavigation(GuiGraphics gui, int mouseX, int mouseY, float partialTick, int controlHeight) {
        int navY = y + height - controlHeight;
        int barHeight = controlHeight;

        if (drawNavBackground) {
            SDFRenderUtils.fill(gui, x, navY, x + width, navY + barHeight, navBackgroundColor);
        }

        if (drawNavSeparator) {
            // The separator is inset 10 px from both sides.
            SDFRenderUtils.fill(gui, x + 10, navY, x + width - 10, navY + 1, 0x22FFFFFF);
        }

        if (navStyle == NavStyle.TABS) {
            renderSegmentedTabs(gui, mouseX, mouseY, navY, barHeight, partialTick);
        } else if (navStyle == NavStyle.DOTS) {
            renderDots(gui, navY, barHeight);
        }
    }

    /**
     * Lays out tabs, clamps the scroll offsets, eases the sliding indicator, then draws hover
     * tints, the indicator, the labels and, on overflow, a scrollbar. During a slide the active
     * tab is targetPageIndex, so the indicator starts moving at the click rather than when the
     * slide ends.
     */
    private void renderSegmentedTabs(GuiGraphics gui, int mouseX, int mouseY, int startY, int barHeight, float partialTick) {
        int totalPages = pages.size();
        int tabHeight = 24;
        int tabPadding = 12;
        int tabGap = 6;

        int[] tabWidths = new int[totalPages];
        int totalW = 0;
        for (int i = 0; i < totalPages; i++) {
            tabWidths[i] = font.m_92852_(pageTitles.get(i)) + tabPadding * 2;
            totalW += tabWidths[i];
        }
        totalW += tabGap * (totalPages - 1);

        int tabsWidth = totalW;
        int maxScroll = Math.max(0, tabsWidth - (width - 24));
        targetNavScrollOffset = Mth.m_14036_(targetNavScrollOffset, 0.0F, maxScroll);
        if (!isDraggingScrollbar) {
            navScrollOffset = Mth.m_14036_(navScrollOffset, 0.0F, maxScroll);
        }

        // Uses the same offset as updateNavHover so hover hits match the drawn tabs.
        int startX = x + 12 - (int) navScrollOffset;
        int[] tabX = new int[totalPages];
        int curX = startX;
        for (int i = 0; i < totalPages; i++) {
            tabX[i] = curX;
            curX += tabWidths[i] + tabGap;
        }

        int targetTabIdx = isAnimating ? targetPageIndex : currentPageIndex;
        float targetIX = tabX[targetTabIdx];
        float targetIW = tabWidths[targetTabIdx];

        if (tabIndicatorX < 0) {
            tabIndicatorX = targetIX;
            tabIndicatorWidth = targetIW;
        } else {
            // The indicator moves 22% of the gap per frame times partialTick; from 20 toward 100
            // at partialTick 1 it reaches 37.6.
            tabIndicatorX += (targetIX - tabIndicatorX) * 0.22f * partialTick;
            tabIndicatorWidth += (targetIW - tabIndicatorWidth) * 0.22f * partialTick;
        }

        int tabTop = startY + (barHeight - tabHeight) / 2;

        // Labels and indicator are bounded to the bar, inset 4 px, so tabs scrolled off either
        // side are cut.
        gui.m_280588_(x + 4, startY, x + width - 4, startY + barHeight);

        for (int i = 0; i < totalPages; i++) {
            boolean isActive = (i == (isAnimating ? targetPageIndex : currentPageIndex));
            boolean isHovered = (i == hoveredTabIndex);

            // Hover tints are drawn before the indicator, and only for tabs that are not active.
            if (!isActive && isHovered) {
                SDFRenderUtils.fillRoundedGradient(gui, tabX[i], tabTop, tabWidths[i], tabHeight, 6f, 0x1FFFFFFF, 0x0FFFFFFF);
            }
        }

        SDFRenderUtils.fillRoundedGradient(gui, Math.round(tabIndicatorX), tabTop, Math.round(tabIndicatorWidth), tabHeight, 6f,
            0xFF8FB0FF, 0xFF4F6EF7);
        SDFRenderUtils.fillRoundedSheen(gui, Math.round(tabIndicatorX), tabTop, Math.round(tabIndicatorWidth), tabHeight, 6f, 0x10FFFFFF, 0.5f);

        for (int i = 0; i < totalPages; i++) {
            int tw = tabWidths[i];
            int tx = tabX[i];
            boolean isActive = (i == (isAnimating ? targetPageIndex : currentPageIndex));
            boolean isHovered = (i == hoveredTabIndex);
            int textColor = isActive ? 0xFFFFFFFF : (isHovered ? ConfigOptionPagedContainer.this.textColor : textMuted);

            Component title = pageTitles.get(i);
            // Labels are centred within their tab using the same width that sized the tab.
            int textX = tx + (tw - font.m_92852_(title)) / 2;
            // 9 为字体行高
            int textY = tabTop + (tabHeight - 9) / 2;
            gui.m_280614_(font, title, textX, textY, textColor, false);
        }

        gui.m_280618_();

        // The scrollbar runs along the bottom of the bar, 4 px above its edge, across the same 12
        // px insets as the tabs.
        if (maxScroll > 0) {
            int sbX = x + 12;
            int sbW = width - 24;
            int sbY = startY + barHeight - 4;
            SDFRenderUtils.fill(gui, sbX, sbY, sbX + sbW, sbY + 2, 0x22FFFFFF);

            // The thumb is proportional to the visible fraction, floored at 24; a 126 px track and
            // 192 px of tabs give 82.
            int thumbW = Math.max(24, (int)((sbW / (float) tabsWidth) * sbW));
            int thumbX = sbX + (int)((sbW - thumbW) * (navScrollOffset / maxScroll));

            boolean isHovered = mouseX >= thumbX && mouseX <= thumbX + thumbW
                            && mouseY >= sbY - 2 && mouseY <= sbY + 4;

            int thumbColor = isDraggingScrollbar || isHovered ? primaryColor : 0x88FFFFFF;

            SDFRenderUtils.drawRoundedRect(gui, thumbX, sbY - 0.5f, thumbW, 3, 1.5f, thumbColor);
        }
    }

    /**
     * Unlike the tabs, the active dot follows currentPageIndex, so it changes only when the slide
     * finishes.
     */
    private void renderDots(GuiGraphics gui, int startY, int barHeight) {
        int totalPages = pages.size();
        int totalDotsWidth = (totalPages - 1) * dotSpacing;
        int startX = x + (width - totalDotsWidth) / 2;
        int dotY = startY + barHeight / 2;

        for (int i = 0; i < totalPages; i++) {
            int dotX = startX + i * dotSpacing;
            boolean isActive = (i == currentPageIndex);
            boolean isHovered = (i == hoveredTabIndex);

            float size = isActive ? dotSizeActive : dotSizeNormal;
            float scale = isHovered ? dotHoverScale : 1f;

            int color = isActive ? primaryColor : (isHovered ? 0xCCFFFFFF : 0x66FFFFFF);

            gui.m_280168_().m_85836_();
            gui.m_280168_().m_252880_(dotX, dotY, 0.0F);
            // Translating first means the hover scale grows each dot around its own centre.
            gui.m_280168_().m_85841_(scale, scale, 1f);

            if (isActive) {
                // The halo keeps primaryColor's RGB with alpha 0x30 and is 3.5 px wider than the
                // dot.
                SDFRenderUtils.drawCircle(gui, 0, 0, size + 3.5f, (0x30 << 24) | (primaryColor & 0x00FFFFFF));
            }

            SDFRenderUtils.drawCircle(gui, 0, 0, size, color);

            gui.m_280168_().m_85849_();
        }
    }

    // ==================== 交互逻辑 ====================

    public void switchPage(int targetIndex) {
        // Out-of-range targets and the page already shown are ignored.
        if (targetIndex < 0 || targetIndex >= pages.size() || targetIndex == currentPageIndex) return;
        // Focus must be cleared before the page changes, since m_7522_ forwards to whichever page
        // is current and is ignored during a slide.
        m_7522_(null);

        if (navStyle == NavStyle.SIDEBAR) {
            currentPageIndex = targetIndex;
            isAnimating = false;
            pageAnimProgress = 1.0f;
            ensureSidebarItemVisible(targetIndex);
            return;
        }

        // A second request during a slide is dropped rather than queued.
        if (isAnimating) return;
        targetPageIndex = targetIndex;
        isAnimating = true;
        pageAnimProgress = 0f;
        ensureTabVisible(targetIndex);
    }

    /**
     * Positions here are measured from the tab strip start, without the x + 12 used for drawing. A
     * tab is brought at least 20 px from the left and kept before width - 36 on the right. At
     * width 150 with a 60 px tab at 132 and target 0, the end 192 exceeds 114, so the target
     * becomes min(maxScroll, 132 + 60 - 150 + 36 = 78).
     */
    private void ensureTabVisible(int tabIndex) {
        if (navStyle != NavStyle.TABS) return;
        int totalPages = pages.size();
        int[] tabWidths = new int[totalPages];
        int tabPadding = 12, tabGap = 6;

        int totalW = 0;
        for (int i = 0; i < totalPages; i++) {
            tabWidths[i] = font.m_92852_(pageTitles.get(i)) + tabPadding * 2;
            totalW += tabWidths[i];
        }
        totalW += tabGap * (totalPages - 1);

        int maxScroll = Math.max(0, totalW - (width - 24));
        if (maxScroll <= 0) return;

        int tabX = 0;
        for (int i = 0; i < tabIndex; i++) {
            tabX += tabWidths[i] + tabGap;
        }

        int tabW = tabWidths[tabIndex];
        float visibleStart = tabX - targetNavScrollOffset;
        float visibleEnd = visibleStart + tabW;

        if (visibleStart < 20) {
            targetNavScrollOffset = Math.max(0, tabX - 20);
            targetNavScrollOffset = Math.min(targetNavScrollOffset, maxScroll);
        } else if (visibleEnd > width - 36) {
            targetNavScrollOffset = Math.min(maxScroll, tabX + tabW - width + 36);
            targetNavScrollOffset = Math.max(0, targetNavScrollOffset);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button is handled; other buttons are not forwarded to pages.
        if (button != 0) return false;

        if (navStyle == NavStyle.SIDEBAR) {
            int sw = calculateSidebarWidth();
            // Any click inside the sidebar strip is consumed, even one between items.
            if (mouseX >= x && mouseX <= x + sw && mouseY >= y && mouseY <= y + height) {
                int[] geom = new int[6];
                if (getSidebarScrollbarGeometry(geom)) {
                    int maxScroll = geom[0], sbX = geom[1], sbY = geom[2], trackH = geom[3], thumbH = geom[4], thumbY = geom[5];
                    // The scrollbar hit area runs from 3 px left of the track to the sidebar's
                    // right edge.
                    if (mouseX >= sbX - 3 && mouseX <= x + sw && mouseY >= sbY && mouseY <= sbY + trackH) {
                        if (mouseY >= thumbY && mouseY <= thumbY + thumbH) {
                            isDraggingSidebarScrollbar = true;
                            sidebarDragStartMouseY = mouseY;
                            sidebarDragStartScroll = sidebarScrollOffset;
                        } else {
                            // A click on the track jumps so the thumb centres on the mouse, with
                            // no easing: percent = (mouseY - sbY - thumbH / 2) / (trackH -
                            // thumbH), then clamped.
                            float percent = (float)(mouseY - sbY - thumbH / 2.0) / (trackH - thumbH);
                            targetSidebarScrollOffset = Mth.m_14036_(percent * maxScroll, 0.0F, maxScroll);
                            sidebarScrollOffset = targetSidebarScrollOffset;
                        }
                        return true;
                    }
                }
                int idx = getSidebarItemIndexAt(mouseX, mouseY);
                if (idx >= 0 && idx != currentPageIndex) switchPage(idx);
                return true;
            } else if (!pages.isEmpty()) {
                // Clicks right of the sidebar go straight to the page, since the sidebar style
                // never slides.
                return pages.get(currentPageIndex).m_6375_(mouseX, mouseY, button);
            }
            return false;
        }

        int controlHeight = calculateAdaptiveControlBarHeight();
        int navY = y + height - controlHeight;

        if (showControlBar && navStyle == NavStyle.TABS && mouseY >= navY && mouseY <= navY + controlHeight) {
            int totalPages = pages.size();
            int tabPadding = 12;
            int tabGap = 6;

            int totalW = 0;
            for (int i = 0; i < totalPages; i++) {
                totalW += font.m_92852_(pageTitles.get(i)) + tabPadding * 2;
            }
            totalW += tabGap * (totalPages - 1);

            int maxScroll = Math.max(0, totalW - (width - 24));
            if (maxScroll > 0) {
                int sbX = x + 12;
                int sbW = width - 24;
                int sbY = navY + controlHeight - 4;

                // The scrollbar accepts clicks from 4 px above the track to 6 px below it.
                if (mouseY >= sbY - 4 && mouseY <= sbY + 6 && mouseX >= sbX && mouseX <= sbX + sbW) {
                    int thumbW = Math.max(24, (int)((sbW / (float) totalW) * sbW));
                    int thumbX = sbX + (int)((sbW - thumbW) * (navScrollOffset / maxScroll));

                    if (mouseX >= thumbX && mouseX <= thumbX + thumbW) {
                        isDraggingScrollbar = true;
                        dragStartMouseX = mouseX;
                        dragStartScrollOffset = navScrollOffset;
                        return true;
                    } else {
                        // Track clicks centre the thumb on the mouse; with sbW 126 and thumb 82, a
                        // click 104 px in gives (104 - 41) / 44 ≈ 1.43, clamped to maxScroll.
                        float offset = (float)(mouseX - sbX - thumbW / 2.0) / (sbW - thumbW);
                        targetNavScrollOffset = Mth.m_14036_(offset * maxScroll, 0.0F, maxScroll);
                        navScrollOffset = targetNavScrollOffset;
                        return true;
                    }
                }
            }
        }

        // Tab and dot clicks use hoveredTabIndex from the last render and are ignored during a
        // slide.
        if (showControlBar && navStyle != NavStyle.NONE && mouseY >= navY && mouseY <= navY + controlHeight
                && hoveredTabIndex >= 0 && hoveredTabIndex < pages.size()
                && hoveredTabIndex != currentPageIndex && !isAnimating) {
            switchPage(hoveredTabIndex);
            return true;
        }

        // While pages slide, clicks on page content are dropped.
        if (!pages.isEmpty() && !isAnimating) {
            return pages.get(currentPageIndex).m_6375_(mouseX, mouseY, button);
        }

        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing the primary button ends a scrollbar drag and is consumed, so the page never
        // sees that release.
        if (button == 0 && isDraggingScrollbar) {
            isDraggingScrollbar = false;
            return true;
        }
        if (button == 0 && isDraggingSidebarScrollbar) {
            isDraggingSidebarScrollbar = false;
            return true;
        }
        if (!pages.isEmpty() && !isAnimating) {
            return pages.get(currentPageIndex).m_6348_(mouseX, mouseY, button);
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Offsets come from the total distance since the drag started, so the thumb tracks the
        // mouse exactly. For example, with 44 px of travel and maxScroll 66, moving 22 px adds 33.
        if (isDraggingSidebarScrollbar) {
            int[] geom = new int[6];
            if (getSidebarScrollbarGeometry(geom)) {
                int maxScroll = geom[0], trackH = geom[3], thumbH = geom[4];
                int moveH = trackH - thumbH;
                if (moveH > 0) {
                    double deltaY = mouseY - sidebarDragStartMouseY;
                    sidebarScrollOffset = Mth.m_14036_(sidebarDragStartScroll + (float)(deltaY / moveH * maxScroll), 0.0F, maxScroll);
                    targetSidebarScrollOffset = sidebarScrollOffset;
                }
            }
            return true;
        }
        if (isDraggingScrollbar) {
            int totalPages = pages.size();
            int tabPadding = 12;
            int tabGap = 6;
            int totalW = 0;
            for (int i = 0; i < totalPages; i++) {
                totalW += font.m_92852_(pageTitles.get(i)) + tabPadding * 2;
            }
            totalW += tabGap * (totalPages - 1);
            int maxScroll = Math.max(0, totalW - (width - 24));
            if (maxScroll > 0) {
                int sbW = width - 24;
                int thumbW = Math.max(24, (int)((sbW / (float) totalW) * sbW));
                int moveableW = sbW - thumbW;
                if (moveableW > 0) {
                    // Same relation horizontally; a travel of zero or less leaves the offset
                    // unchanged but still consumes the event.
                    float deltaX = (float)((mouseX - dragStartMouseX) / moveableW * maxScroll);
                    navScrollOffset = Mth.m_14036_(dragStartScrollOffset + deltaX, 0.0F, maxScroll);
                    targetNavScrollOffset = navScrollOffset;
                }
            }
            return true;
        }
        if (!pages.isEmpty() && !isAnimating) {
            return pages.get(currentPageIndex).m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each scroll step moves the sidebar by one item height (30 px) in the opposite direction
        // of delta. Scrolling over the strip is consumed even when there is nothing to scroll.
        if (navStyle == NavStyle.SIDEBAR) {
            int sw = calculateSidebarWidth();
            if (mouseX >= x && mouseX <= x + sw && mouseY >= y && mouseY <= y + height) {
                int maxScroll = getSidebarMaxScroll();
                if (maxScroll > 0) {
                    targetSidebarScrollOffset = Mth.m_14036_(targetSidebarScrollOffset - (float)(delta * sidebarItemHeight), 0.0F, maxScroll);
                }
                return true;
            }
            if (!pages.isEmpty()) {
                return pages.get(currentPageIndex).m_6050_(mouseX, mouseY, delta);
            }
            return false;
        }

        int controlHeight = calculateAdaptiveControlBarHeight();
        int navY = y + height - controlHeight;

        if (showControlBar && navStyle == NavStyle.TABS && mouseY >= navY && mouseY <= navY + controlHeight) {
            int totalPages = pages.size();
            int tabPadding = 12;
            int tabGap = 6;
            int totalW = 0;
            for (int i = 0; i < totalPages; i++) {
                totalW += font.m_92852_(pageTitles.get(i)) + tabPadding * 2;
            }
            totalW += tabGap * (totalPages - 1);
            int maxScroll = Math.max(0, totalW - (width - 24));
            if (maxScroll > 0) {
                // Tabs move 24 px per step, truncated to whole pixels. The event is consumed only
                // when the tabs overflow; otherwise it falls through to the page.
                targetNavScrollOffset = (int) Mth.m_14008_(targetNavScrollOffset - delta * 24, 0.0, maxScroll);
                return true;
            }
        }

        if (!pages.isEmpty() && !isAnimating) {
            return pages.get(currentPageIndex).m_6050_(mouseX, mouseY, delta);
        }

        return false;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        if (!pages.isEmpty() && !isAnimating) {
            return pages.get(currentPageIndex).m_6702_();
        }
        return List.of();
    }

    @Override
    public boolean m_7282_() {
        // A scrollbar drag counts as dragging even while pages slide.
        return isDraggingScrollbar || isDraggingSidebarScrollbar || (!pages.isEmpty() && !isAnimating && pages.get(currentPageIndex).m_7282_());
    }

    @Override
    public void m_7897_(boolean dragging) {
        if (!pages.isEmpty() && !isAnimating) {
            pages.get(currentPageIndex).m_7897_(dragging);
        }
    }

    @Override
    public GuiEventListener m_7222_() {
        return (!pages.isEmpty() && !isAnimating) ? pages.get(currentPageIndex).m_7222_() : null;
    }

    @Override
    public void m_7522_(GuiEventListener focused) {
        // Ignored during a slide, which is why switchPage clears focus before starting one.
        if (!pages.isEmpty() && !isAnimating) {
            pages.get(currentPageIndex).m_7522_(focused);
        }
    }

    // ==================== Getters ====================

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * Jumps without a slide and cancels any running one; scroll positions are not adjusted and
     * out-of-range indices are ignored.
     */
    public void setCurrentPageIndex(int index) {
        if (index >= 0 && index < pages.size()) {
            this.currentPageIndex = index;
            this.targetPageIndex = index;
            this.isAnimating = false;
        }
    }

    public int getTotalPages() {
        return pages.size();
    }

    /**
     * Returns the live list, so changes made through it affect paging directly.
     */
    public List<ConfigOptionContainer> getPages() {
        return pages;
    }

    public ConfigOptionContainer getCurrentPageContainer() {
        return pages.isEmpty() ? null : pages.get(currentPageIndex);
    }

    /** 渲染当前页面所有条目的待渲染 tooltip */
    public void renderPendingTooltips(GuiGraphics gui) {
        // Only the shown page's tooltips are drawn, and none during a slide.
        if (pages.isEmpty() || isAnimating) return;
        ConfigOptionContainer page = pages.get(currentPageIndex);
        if (page == null) return;
        for (ConfigEntry entry : page.getChildrenEntries()) {
            entry.renderPendingTooltip(gui);
        }
    }

    // ==================== 条目遍历与键盘焦点 ====================

    /**
     * 遍历所有页面中的所有条目
     */
    public void forEachEntry(Consumer<ConfigEntry> consumer) {
        for (ConfigOptionContainer page : pages) {
            for (ConfigEntry entry : page.getChildrenEntries()) {
                consumer.accept(entry);
            }
        }
    }

    /**
     * 递归收集单个条目中所有可用的 EditBox
     */
    private void collectEntryEditBoxes(ConfigEntry entry, List<EditBox> result) {
        // Depth-first in child order, so boxes come out in the order entries list their children;
        // nested ConfigEntry children are searched recursively.
        for (GuiEventListener child : entry.m_6702_()) {
            if (child instanceof EditBox editBox) {
                result.add(editBox);
            } else if (child instanceof ConfigEntry nested) {
                collectEntryEditBoxes(nested, result);
            }
        }
    }

    /**
     * 收集所有页面中所有可用的 EditBox（用于 Tab 键循环）
     */
    public List<EditBox> collectAllEditBoxes() {
        List<EditBox> boxes = new ArrayList<>();
        for (ConfigOptionContainer page : pages) {
            for (ConfigEntry entry : page.getChildrenEntries()) {
                collectEntryEditBoxes(entry, boxes);
            }
        }
        return boxes;
    }

    /**
     * 递归判断条目是否（直接或间接）包含指定的 EditBox。
     */
    private boolean entryContainsBox(ConfigEntry entry, EditBox box) {
        for (GuiEventListener child : entry.m_6702_()) {
            if (child == box) return true;
            if (child instanceof ConfigEntry nested && entryContainsBox(nested, box)) return true;
        }
        return false;
    }

    /** 找到（直接或间接）包含指定 EditBox 的顶层配置条目（跨页遍历）。 */
    public ConfigEntry findEntryContaining(EditBox box) {
        // Returns the first top-level entry in page order whose tree holds the box, or null, for
        // example for extra boxes passed to cycleEditBoxFocus.
        for (ConfigOptionContainer page : pages) {
            for (ConfigEntry entry : page.getChildrenEntries()) {
                if (entryContainsBox(entry, box)) return entry;
            }
        }
        return null;
    }

    /**
     * 沿分组条目的嵌套链设置键盘焦点，使每一级分组都聚焦到包含该 EditBox 的子条目。
     */
    private void focusGroupChain(ConfigEntry entry, EditBox box) {
        // Only these two group types are walked; any other entry ends the chain, leaving focus at
        // the last group reached.
        if (entry instanceof CollapsibleGroupEntry group) {
            for (ConfigEntry child : group.getChildren()) {
                if (entryContainsBox(child, box)) {
                    group.m_7522_(child);
                    focusGroupChain(child, box);
                    return;
                }
            }
        } else if (entry instanceof DynamicGroupEntry dynamicGroup) {
            for (ConfigEntry child : dynamicGroup.getChildren()) {
                if (entryContainsBox(child, box)) {
                    dynamicGroup.m_7522_(child);
                    focusGroupChain(child, box);
                    return;
                }
            }
        }
    }

    /**
     * Tab 键在所有输入框之间循环切换焦点
     * @param modifiers 修饰键（最低位为 1 时反向，否则正向）
     * @param boxes 额外参与循环的输入框，排在所有条目输入框之前
     * @return 没有任何输入框时返回 false，否则返回 true
     */
    public boolean cycleEditBoxFocus(int modifiers, EditBox... boxes) {
        List<EditBox> list = new ArrayList<>();
        if (boxes != null) {
            for (EditBox b : boxes) {
                if (b != null) list.add(b);
            }
        }
        list.addAll(collectAllEditBoxes());
        if (list.isEmpty()) return false;

        // The first focused box in list order is the reference. If none is focused, the cycle
        // starts at index 0 in either direction.
        int currentIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).m_93696_()) {
                currentIndex = i;
                break;
            }
        }

        int nextIndex;
        if (currentIndex < 0) {
            nextIndex = 0;
        } else if ((modifiers & 1) != 0) {
            // With 5 boxes and the first focused, reverse goes to index 4 and forward to index 1.
            nextIndex = (currentIndex - 1 + list.size()) % list.size();
        } else {
            nextIndex = (currentIndex + 1) % list.size();
        }

        // Every box is unfocused first so exactly one remains focused afterwards.
        for (EditBox b : list) {
            b.m_93692_(false);
        }

        // 清除当前页容器的键盘焦点
        m_7522_(null);

        EditBox target = list.get(nextIndex);
        target.m_93692_(true);

        // Extra boxes live outside the pages, so no page switch or entry focus is done for them.
        boolean isCollectedExtra = false;
        if (boxes != null) {
            for (EditBox b : boxes) {
                if (b == target) { isCollectedExtra = true; break; }
            }
        }

        if (!isCollectedExtra) {
            ConfigEntry ownerEntry = findEntryContaining(target);
            if (ownerEntry != null) {
                // Every matching page is selected in turn, so the last match wins.
                // setCurrentPageIndex also cancels any slide, which lets the following m_7522_
                // reach the new page.
                for (int i = 0; i < pages.size(); i++) {
                    if (pages.get(i).getChildrenEntries().contains(ownerEntry)) setCurrentPageIndex(i);
                }
                m_7522_(ownerEntry);
                // After the top-level entry takes focus, each nested group is pointed at the child
                // holding the box.
                focusGroupChain(ownerEntry, target);
            }
        }

        return true;
    }

}
