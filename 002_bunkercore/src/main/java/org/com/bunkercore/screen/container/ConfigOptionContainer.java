/*
 * Lays out a vertical, scrollable list of config entries inside a rounded panel, draws it each
 * frame, and routes mouse input to the entries. Entry heights plus top and bottom padding give the
 * content height, and the scroll limit follows from it. render and m_6375_ both walk the children
 * in order from the same scrolled start row, so they agree on which entry sits under the mouse.
 * For entries that have a restore action and don't draw their own button, a reset column is drawn
 * and hit-tested here. Focus and the dragging flag are held here and used to forward drag and
 * release events to the focused entry.
 */
package org.com.bunkercore.screen.container;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.entry.DynamicGroupEntry;
import org.com.bunkercore.screen.widget.ButtonIcons;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 配置选项容器实现
 * <p>
 * 提供 SDF 圆角渐变背景与边框、内容裁剪、滚动条以及条目重置按钮。
 */
public class ConfigOptionContainer implements ContainerEventHandler {

    /**
     * Ordered entries; list order is both drawing order and hit-test order. getChildrenEntries and
     * m_6702_ hand out this same list, so changes made through them change the layout.
     */
    private final List<ConfigEntry> children = new ArrayList<>();

    // 容器位置与尺寸
    private int x;
    private int y;
    private int width;
    private int height;

    // 内边距配置
    private int paddingLeft = 12;
    private int paddingRight = 16;
    private int paddingTop = 6;

    // 默认条目高度
    private int itemHeight = 24;

    // 滚动状态
    private double scrollAmount = 0.0D;
    /**
     * Set by a press in the scrollbar strip and cleared on release; while set, m_7979_ turns
     * vertical drags into scrolling.
     */
    private boolean isScrolling = false;

    // 输入焦点追踪
    private GuiEventListener focused;
    private boolean isDragging;

    // 渲染配置开关
    private boolean drawBackground = true;
    private boolean drawBorder = true;

    // SDF 样式配置
    private float cornerRadius = 6.0F;
    private int backgroundColor = 0xCC121214;
    private int borderColorNormal = 0xFF27272A;
    private int borderColorHover = 0x663B82F6;

    // 自定义背景纹理
    private ResourceLocation bgTexture = null;
    private int textureU = 0;
    private int textureV = 0;
    private int textureWidth = 256;
    private int textureHeight = 256;

    /**
     * Eases toward 1 while hovered and toward 0 otherwise; it blends the two border colors.
     */
    private float borderHoverProgress = 0f;

    /**
     * Width of the reset column; a 2-pixel gap separates it from the entry.
     */
    private static final int RESTORE_COL_WIDTH = 16;

    public ConfigOptionContainer(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Also turns the background on, so a texture set after setBackgroundEnabled(false) is still
     * drawn.
     */
    public ConfigOptionContainer setBackgroundTexture(ResourceLocation texture) {
        this.bgTexture = texture;
        this.drawBackground = true;
        return this;
    }

    public ConfigOptionContainer setBackgroundTexture(ResourceLocation texture, int u, int v, int tw, int th) {
        this.bgTexture = texture;
        this.textureU = u;
        this.textureV = v;
        this.textureWidth = tw;
        this.textureHeight = th;
        this.drawBackground = true;
        return this;
    }

    /**
     * drawBackground is left as it is, so an enabled background falls back to the SDF gradient.
     */
    public ConfigOptionContainer removeBackgroundTexture() {
        this.bgTexture = null;
        return this;
    }

    public ConfigOptionContainer setBackgroundEnabled(boolean enabled) {
        this.drawBackground = enabled;
        return this;
    }

    public ConfigOptionContainer setBorderEnabled(boolean enabled) {
        this.drawBorder = enabled;
        return this;
    }

    public ConfigOptionContainer setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    public ConfigOptionContainer setBorderColor(int normal, int hover) {
        this.borderColorNormal = normal;
        this.borderColorHover = hover;
        return this;
    }

    /**
     * Negative radii become 0.
     */
    public ConfigOptionContainer setCornerRadius(float radius) {
        this.cornerRadius = Math.max(0f, radius);
        return this;
    }

    /**
     * Null and entries already in the list (by equals) are ignored, so no entry is laid out twice.
     */
    public void addChild(ConfigEntry entry) {
        if (entry != null && !this.children.contains(entry)) {
            this.children.add(entry);
        }
    }

    public void tick() {
        for (ConfigEntry entry : this.children) {
            entry.tick();
        }
    }

    /**
     * Scrolls back to the top and forgets the focused entry.
     */
    public void clear() {
        this.children.clear();
        this.focused = null;
        this.scrollAmount = 0.0D;
    }

    /**
     * 计算条目显示高度，未设置高度的条目使用默认条目高度。
     *
     * @param entry 配置条目
     * @return 条目实际渲染高度
     */
    private int getEntryHeight(ConfigEntry entry) {
        int h = entry.getHeight();
        return h > 0 ? h : this.itemHeight;
    }

    /**
     * Example: heights 30, 0 and 40 with paddingTop 6 give 12 + 30 + 24 + 40 = 106.
     */
    public int getContentHeight() {
        int totalHeight = this.paddingTop * 2;
        for (ConfigEntry entry : this.children) {
            totalHeight += getEntryHeight(entry);
        }
        return totalHeight;
    }

    /**
     * With the 106-pixel content above and a height of 100 this is 6; any content that fits gives
     * 0, which hides the scrollbar and turns wheel scrolling off.
     */
    public int getMaxScroll() {
        return Math.max(0, getContentHeight() - this.height);
    }

    public double getScrollAmount() {
        return this.scrollAmount;
    }

    public void setScrollAmount(double amount) {
        // The bounds are 0 and the current maximum scroll.
        this.scrollAmount = Mth.m_14008_(amount, 0.0D, (double) getMaxScroll());
    }

    private void clampScroll() {
        this.scrollAmount = Mth.m_14008_(this.scrollAmount, 0.0D, (double) getMaxScroll());
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Entry heights can change between frames (group animations, added or removed entries), so
        // scroll is checked against the new maximum before anything is drawn.
        clampScroll();

        boolean hovered = isMouseOverContainer(mouseX, mouseY);

        // 推进各个动态容器的动画状态
        for (ConfigEntry entry : this.children) {
            if (entry instanceof CollapsibleGroupEntry c) {
                c.tickAnimation();
            } else if (entry instanceof DynamicGroupEntry d) {
                d.tickAnimation();
            }
        }

        float targetProgress = hovered ? 1.0f : 0.0f;
        // Example: hovered from 0 with partialTick 1 gives 0.2, then 0.36, then 0.488; a small
        // partialTick slows the easing.
        this.borderHoverProgress += (targetProgress - this.borderHoverProgress) * 0.2f * partialTick;

        // 1. 绘制背景 (SDF 圆角)
        if (this.drawBackground) {
            if (this.bgTexture != null) {
                RenderSystem.setShaderTexture(0, this.bgTexture);
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                guiGraphics.m_280411_(this.bgTexture, this.x, this.y, this.width, this.height,
                        this.textureU, this.textureV, this.width, this.height, this.textureWidth, this.textureHeight);
                RenderSystem.disableBlend();
            } else {
                int gradientStart = 0xD9151520;
                int gradientEnd = 0xCC0F0F12;
                SDFRenderUtils.fillRoundedGradient(guiGraphics, x, y, width, height, cornerRadius, gradientStart, gradientEnd);
                SDFRenderUtils.fillRoundedSheen(guiGraphics, x, y, width, height, cornerRadius, 0x14000000, 0.35f);
            }
        }

        // 2. 绘制描边 (SDF 圆角边框)
        if (this.drawBorder) {
            int lineColor = interpolateColor(this.borderColorNormal, this.borderColorHover, this.borderHoverProgress);
            // The half-pixel offset and 1-pixel shrink keep the stroke inside the container
            // bounds.
            SDFRenderUtils.drawRoundedRect(guiGraphics, x + 0.5f, y + 0.5f, width - 1, height - 1, cornerRadius, lineColor);
        }

        // 3. 开始内容裁剪 (1像素偏移避免覆盖边框)
        boolean needsScrollbar = getMaxScroll() > 0;
        int scrollbarWidth = needsScrollbar ? 8 : 0;
        int contentWidth = width - paddingLeft - paddingRight - scrollbarWidth;

        guiGraphics.m_280588_(x + 1, y + 1, x + width - 1, y + height - 1);

        // The int cast drops fractional scroll, so rows move in whole pixels.
        int currentY = (int) (y + paddingTop - scrollAmount);

        for (int i = 0; i < this.children.size(); i++) {
            ConfigEntry entry = this.children.get(i);
            int entryHeight = getEntryHeight(entry);

            // Rows entirely above or below the panel are skipped, but currentY still advances so
            // later rows keep their place.
            if (currentY + entryHeight >= y && currentY <= y + height) {
                boolean showActionButton = entry.hasRestoreAction() && !entry.isRestoreButtonSelfDrawn();
                // Example: contentWidth 200 leaves 182 for the entry, and the reset column starts
                // at x + paddingLeft + 184.
                int currentContentWidth = showActionButton ? (contentWidth - RESTORE_COL_WIDTH - 2) : contentWidth;

                entry.m_6311_(guiGraphics, i, currentY, this.x + paddingLeft, currentContentWidth, entryHeight, mouseX, mouseY, false, partialTick);

                if (showActionButton) {
                    drawRestoreButton(guiGraphics, entry, this.x + paddingLeft + currentContentWidth + 2, currentY, entryHeight, mouseX, mouseY);
                }
            }
            currentY += entryHeight;
        }

        // The scrollbar is drawn after this call, outside the content region.
        guiGraphics.m_280618_();

        if (needsScrollbar) {
            renderScrollbar(guiGraphics, mouseX, mouseY);
        }
    }

    private void drawRestoreButton(GuiGraphics guiGraphics, ConfigEntry entry, int startX, int startY, int height, int mouseX, int mouseY) {
        boolean hovered = mouseX >= startX && mouseX <= startX + RESTORE_COL_WIDTH && mouseY >= startY && mouseY <= startY + height;
        int drawSize = 12;
        // Example: with a row height of 24 the 12-pixel icon sits at startX + 2, startY + 6, on a
        // 14 by 12 capsule centered in the column.
        int cx = startX + (RESTORE_COL_WIDTH - drawSize) / 2;
        int cy = startY + (height - drawSize) / 2;

        int bgCx = startX + RESTORE_COL_WIDTH / 2;
        float bgWidth = drawSize + 2;

        SDFRenderUtils.drawCapsule(guiGraphics, startX + (RESTORE_COL_WIDTH - bgWidth) / 2.0f, startY + (height - 12.0f) / 2.0f, bgWidth, 12.0f, hovered ? 0x336C8BFF : 0x14000000);

        ButtonIcons.RESET.render(guiGraphics, cx, cy, drawSize, hovered ? 0xFF8FB0FF : 0xFF8B8B94);
    }

    private void renderScrollbar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int maxScroll = getMaxScroll();
        int trackHeight = height - 8;
        int trackX = x + width - 8 + 1;
        int trackY = y + 4;

        // The thumb is proportional to the visible part, with at least 16 pixels. Example: height
        // 100 and content 200 give a track of 92 and a thumb of 42; at scroll 50 of 100 the thumb
        // sits 25 below trackY. Only called when the maximum scroll is above 0, so the division is
        // by a non-zero value.
        int thumbHeight = Math.max(16, (int) ((float) trackHeight * trackHeight / getContentHeight()));
        int thumbY = trackY + (int) (scrollAmount / maxScroll * (trackHeight - thumbHeight));

        // The hover zone is wider than the 3-pixel track so the thin bar is easier to hit.
        boolean isHover = mouseX >= trackX - 2 && mouseX <= trackX + 6 && mouseY >= trackY && mouseY <= trackY + trackHeight;

        SDFRenderUtils.drawCapsule(guiGraphics, trackX, trackY, 3, trackHeight, 0x22000000);

        int barColor = isScrolling || isHover ? 0xFF6C8BFF : 0xFF55555C;
        SDFRenderUtils.drawCapsule(guiGraphics, trackX, thumbY, 3, thumbHeight, barColor);

        if (isHover || isScrolling) {
            SDFRenderUtils.drawCapsule(guiGraphics, trackX, thumbY, 5, thumbHeight, 0x336C8BFF);
        }
    }

    public boolean isMouseOverContainer(double mouseX, double mouseY) {
        // Edges count as inside.
        return mouseX >= (double) x && mouseX <= (double) (x + width)
                && mouseY >= (double) y && mouseY <= (double) (y + height);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel step moves 16 pixels; positive delta scrolls toward the top. The event is
        // only consumed when there is something to scroll.
        if (isMouseOverContainer(mouseX, mouseY) && getMaxScroll() > 0) {
            this.scrollAmount -= delta * 16.0D;
            clampScroll();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!isMouseOverContainer(mouseX, mouseY)) {
            return false;
        }

        // The rightmost 12 pixels act as the scrollbar strip. A press there starts a drag without
        // moving the thumb to the pointer.
        if (getMaxScroll() > 0 && mouseX >= x + width - 12) {
            isScrolling = true;
            return true;
        }

        // This layout must match render, or clicks would land on a different row than the one
        // drawn.
        int currentY = (int) (y + paddingTop - scrollAmount);

        boolean needsScrollbar = getMaxScroll() > 0;
        int contentWidth = width - paddingLeft - paddingRight - (needsScrollbar ? 8 : 0);
        for (int i = 0; i < this.children.size(); i++) {
            ConfigEntry entry = this.children.get(i);
            int entryHeight = getEntryHeight(entry);

            if (mouseY >= currentY && mouseY <= currentY + entryHeight) {
                if (mouseX >= x + paddingLeft && mouseX <= x + paddingLeft + contentWidth) {
                    if (entry.hasRestoreAction() && !entry.isRestoreButtonSelfDrawn()) {
                        // Matches the column position used in render: x + paddingLeft +
                        // contentWidth - RESTORE_COL_WIDTH.
                        int buttonStartX = x + paddingLeft + (contentWidth - RESTORE_COL_WIDTH - 2) + 2;
                        if (mouseX >= buttonStartX && mouseX <= buttonStartX + RESTORE_COL_WIDTH) {
                            entry.runRestoreAction();
                            this.m_7522_(entry);
                            if (button == 0) this.m_7897_(true);
                            return true;
                        }
                    }

                    // A click the entry accepts focuses it, and a left click also starts
                    // forwarding drags to it.
                    if (entry.m_6375_(mouseX, mouseY, button)) {
                        this.m_7522_(entry);
                        if (button == 0) this.m_7897_(true);
                        return true;
                    }

                    // A click on a row the entry ignores still focuses that row and is consumed.
                    this.m_7522_(entry);
                    return true;
                }
            }
            currentY += entryHeight;
        }

        // Presses in the side padding or below the last row clear focus and are not consumed.
        this.m_7522_(null);
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Turns pointer pixels into scroll by the ratio of maxScroll to free track. Example: track
        // 92 with thumb 42 leaves 50, so with maxScroll 100 a 5-pixel drag scrolls 10.
        if (isScrolling && getMaxScroll() > 0) {
            int trackHeight = height - 8;
            int thumbHeight = Math.max(16, (int) ((float) trackHeight * trackHeight / getContentHeight()));
            double scaleFactor = (double) (trackHeight - thumbHeight);
            if (scaleFactor > 0) {
                scrollAmount += (dragY / scaleFactor) * getMaxScroll();
                clampScroll();
            }
            return true;
        }
        // Drags go to the focused entry only after it accepted a left press.
        if (this.m_7222_() != null && this.m_7282_() && button == 0) {
            return this.m_7222_().m_7979_(mouseX, mouseY, button, dragX, dragY);
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The release always ends scrollbar and entry drags, and it is passed to the focused entry
        // even when the pointer has left the container.
        isScrolling = false;
        this.m_7897_(false);
        if (this.m_7222_() != null) {
            return this.m_7222_().m_6348_(mouseX, mouseY, button);
        }
        return false;
    }

    private static int interpolateColor(int color1, int color2, float fraction) {
        // Each ARGB channel is blended separately with the fraction held to 0..1. Example:
        // 0xFF27272A and 0x663B82F6 at 0.5 give 0xB2315490.
        fraction = Math.max(0.0f, Math.min(1.0f, fraction));
        int a1 = (color1 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        int a2 = (color2 >> 24) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        int a = (int) (a1 + (a2 - a1) * fraction);
        int r = (int) (r1 + (r2 - r1) * fraction);
        int g = (int) (g1 + (g2 - g1) * fraction);
        int b = (int) (b1 + (b2 - b1) * fraction);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return this.children;
    }

    @Override
    public boolean m_7282_() {
        return this.isDragging;
    }

    @Override
    public void m_7897_(boolean isDragging) {
        this.isDragging = isDragging;
    }

    @Override
    public GuiEventListener m_7222_() {
        return this.focused;
    }

    @Override
    public void m_7522_(@Nullable GuiEventListener focused) {
        // Focus flags change only when the target changes, so setting the same listener again does
        // nothing.
        if (this.focused != null && this.focused != focused) {
            this.focused.m_93692_(false);
        }
        if (focused != null && focused != this.focused) {
            focused.m_93692_(true);
        }
        this.focused = focused;
    }

    /**
     * Scroll is not adjusted here; the next render brings it back within the new limit.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public List<ConfigEntry> getChildrenEntries() {
        return this.children;
    }
}
