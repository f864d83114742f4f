/*
 * Abstract base for one row of a configuration list. It holds the row's label, an optional
 * description and two-part hover text, its absolute bounds, visibility, enabled and dragging
 * flags, and an optional restore callback, while subclasses supply the controls, save() and
 * reset(). The hover tooltip works in two phases per frame: postRenderHoverCheck tests the mouse
 * against the row and caches the tooltip geometry, then renderPendingTooltip draws the cached box
 * with a fading alpha and clears the per-frame flag. Because the geometry stays cached, a tooltip
 * that is no longer hovered fades out at its last position.
 */
package org.com.bunkercore.screen.entry;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 配置条目基类.
 * 所有可展示、可编辑的配置条目都继承此类.
 * <p>
 * 每个条目拥有左侧标签和右侧控件（由子类实现）.
 * 支持：隐藏/显示、启用/禁用、绝对定位.
 * <p>
 * 鼠标悬停信息：
 * - title: 条目标题（主文本）
 * - remark: 补充备注
 * 当鼠标悬停时自动在条目上方（空间不足时在下方）显示浮动信息框.
 */
public abstract class ConfigEntry
        extends ContainerObjectSelectionList.Entry<ConfigEntry> {

    /**
     * Fixed at construction; it becomes the tooltip title when the label had to be shortened and
     * no hover title is set.
     */
    protected final Component labelName;
    protected Component description;
    protected Component hoverTitle;
    protected Component hoverRemark;
    /**
     * Overwritten by every checkLabelTruncation call, so it reflects the most recent width the
     * label was measured against.
     */
    protected boolean labelTruncated = false;

    // 延迟渲染 + 淡入浮动提示（跨条目统一）
    protected int cachedMouseX = -1;
    /**
     * Mouse position and row bounds are overwritten on each postRenderHoverCheck call; -1 marks a
     * mouse position not yet recorded.
     */
    protected int cachedMouseY = -1;
    protected int cachedLeft, cachedTop, cachedWidth, cachedHeight;
    /**
     * True only between postRenderHoverCheck finding a hover and the next renderPendingTooltip,
     * which always resets it.
     */
    protected boolean pendingHoverTooltip = false;
    /**
     * Current tooltip opacity in 0..1, moved toward the target by renderPendingTooltip and snapped
     * to exactly 0 or 1 near the ends.
     */
    protected float tooltipFadeAlpha = 0f;
    protected boolean tooltipTargetVisible = false;
    /**
     * Snapshot written by computeTooltipGeometry and read by renderHoverTooltipWithAlpha, so
     * drawing needs no remeasuring and can continue while fading out.
     */
    protected int cachedTipX, cachedTipY, cachedTipWidth, cachedTipHeight;
    protected Component cachedTipTitle, cachedTipRemark;
    protected boolean cachedHasTitle, cachedHasRemark;
    protected int cachedTitleWidth, cachedRemarkWidth;

    protected int x, y, width;
    protected int height = 24;

    // 还原默认值动作
    protected Runnable restoreAction;

    /** 设置还原默认值的动作 */
    public ConfigEntry setRestoreAction(Runnable action) {
        this.restoreAction = action;
        return this;
    }

    /** 是否有还原按钮 */
    public boolean hasRestoreAction() {
        return restoreAction != null;
    }

    /** 执行还原 */
    public void runRestoreAction() {
        // Does nothing when no action is set, so callers may invoke it even when hasRestoreAction
        // is false.
        if (restoreAction != null) restoreAction.run();
    }

    /** 是否由条目内部自行绘制还原按钮 */
    protected boolean restoreButtonSelfDrawn = false;

    public boolean isRestoreButtonSelfDrawn() { return restoreButtonSelfDrawn; }
    protected boolean visible = true;
    protected boolean enabled = true;
    protected boolean dragging = false;

    public ConfigEntry(Component labelName) {
        this.labelName = labelName;
    }

    public Component getLabelName() {
        return labelName;
    }

    // ===== 周期更新 =====

    /** 周期更新钩子，默认无操作 */
    public void tick() {}

    // ===== 鼠标悬停信息 =====

    /** 设置悬停标题 */
    public ConfigEntry setHoverTitle(Component title) {
        this.hoverTitle = title;
        return this;
    }

    /** 设置悬停标题（文本） */
    public ConfigEntry setHoverTitle(String title) {
        // A null string yields a null title, which clears the hover title rather than setting an
        // empty one.
        return setHoverTitle(title != null ? Component.m_237113_(title) : null);
    }

    /** 设置悬停备注 */
    public ConfigEntry setHoverRemark(Component remark) {
        this.hoverRemark = remark;
        return this;
    }

    /** 设置悬停备注（文本） */
    public ConfigEntry setHoverRemark(String remark) {
        return setHoverRemark(remark != null ? Component.m_237113_(remark) : null);
    }

    public Component getHoverTitle() {
        if (hoverTitle != null) return hoverTitle;
        return null;
    }

    public Component getHoverRemark() {
        return hoverRemark;
    }

    /** 有非空悬停标题或备注，或标签被截断时返回 true */
    public boolean hasHoverInfo() {
        // A truncated label counts as hover info even without a title or remark, matching
        // postRenderHoverCheck, which then falls back to the full label.
        return (hoverTitle != null && !hoverTitle.getString().isEmpty())
                || (hoverRemark != null && !hoverRemark.getString().isEmpty())
                || labelTruncated;
    }

    // ===== 描述文本 =====

    public ConfigEntry setDescription(Component description) {
        this.description = description;
        // 自动同步到 hoverTitle，确保描述出现在悬停框中
        if (description != null && this.hoverTitle == null) {
            // Only fills an unset hover title, so a setHoverTitle call made earlier wins, while
            // one made later replaces the description in the tooltip; passing null here leaves the
            // hover title unchanged.
            this.hoverTitle = description;
        }
        return this;
    }

    public ConfigEntry setDescription(String description) {
        return setDescription(description != null ? Component.m_237113_(description) : null);
    }

    public Component getDescription() {
        return description;
    }

    public boolean hasDescription() {
        return description != null && !description.getString().isEmpty();
    }

    // ===== 提示信息渲染 =====

    /**
     * 计算浮动提示框几何数据（位置 + 尺寸），供 postRenderHoverCheck() 调用
     */
    protected void computeTooltipGeometry(Component title, boolean hasTitle, boolean hasRemark,
                                           int left, int top, int width, int height) {
        Font font = Minecraft.m_91087_().f_91062_;
        int padH = 6;
        // 字体行高
        int lineH = 9;
        int lineGap = 2;

        // Measured from the title that was passed in, which may be the full label rather than
        // hoverTitle.
        int tw = hasTitle ? font.m_92895_(title.getString()) : 0;
        int rw = hasRemark ? font.m_92895_(hoverRemark.getString()) : 0;
        // Example: a 100 px title and a 60 px remark give 100 + 12 = 112 wide, and with both lines
        // the height is 12 + 9 + 2 + 9 = 32.
        int tipWidth = Math.max(tw, rw) + padH * 2;
        int tipHeight = padH * 2;
        if (hasTitle) tipHeight += lineH;
        if (hasTitle && hasRemark) tipHeight += lineGap;
        if (hasRemark) tipHeight += lineH;

        // Caps the box at screen width minus 20; the text is not wrapped, only the box width is
        // limited.
        int maxTipWidth = Minecraft.m_91087_().m_91268_().m_85445_() - 20;
        if (tipWidth > maxTipWidth) tipWidth = maxTipWidth;

        int scrW = Minecraft.m_91087_().m_91268_().m_85445_();
        int scrH = Minecraft.m_91087_().m_91268_().m_85446_();

        int tipX = left;
        // Keeps a 4 px margin on the right; the left clamp that follows takes precedence when both
        // cannot hold.
        if (tipX + tipWidth > scrW - 4) tipX = scrW - tipWidth - 4;
        if (tipX < 4) tipX = 4;

        // Prefers 4 px above the row; example: top 20 and height 32 give -16, which is under 4, so
        // with a 24 px row the box moves below to 20 + 24 + 4 = 48 and is then pulled up if it
        // would pass the bottom margin.
        int tipY = top - tipHeight - 4;
        if (tipY < 4) tipY = top + height + 4;
        if (tipY + tipHeight > scrH - 4) tipY = scrH - tipHeight - 4;

        this.cachedTipX = tipX;
        this.cachedTipY = tipY;
        this.cachedTipWidth = tipWidth;
        this.cachedTipHeight = tipHeight;
        this.cachedTipTitle = title;
        this.cachedTipRemark = hoverRemark;
        this.cachedHasTitle = hasTitle;
        this.cachedHasRemark = hasRemark;
        this.cachedTitleWidth = tw;
        this.cachedRemarkWidth = rw;
    }

    /**
     * 使用预计算的几何数据渲染浮动提示框，支持淡入淡出
     */
    protected void renderHoverTooltipWithAlpha(GuiGraphics g, float alpha) {
        if (alpha < 0.01f) return;

        Font font = Minecraft.m_91087_().f_91062_;
        int padH = 6;
        // 字体行高
        int lineH = 9;
        int lineGap = 2;

        // 几何动画偏移：从底部微调上滑
        int yOffset = (int)((1f - alpha) * 3f);

        int tx = this.cachedTipX;
        // The box sits lower by (1 - alpha) * 3 truncated: alpha 0 gives 3 px, 0.5 gives 1 px, 1
        // gives 0, so it slides up while fading in.
        int ty = this.cachedTipY + yOffset;
        int tw = this.cachedTipWidth;
        int th = this.cachedTipHeight;

        // Each color has its alpha scaled by the fade, so shadow, panel and text fade together.
        int ca = applyAlpha(Integer.MIN_VALUE, alpha);
        int cb = applyAlpha(-266330069, alpha);
        int cbr = applyAlpha(-267119589, alpha);
        int ch = applyAlpha(-12632250, alpha);
        int ct = applyAlpha(-1906448, alpha);
        int cr = applyAlpha(-6184534, alpha);

        // 阴影
        SDFRenderUtils.fill(g, tx - 2, ty - 2, tx + tw + 2, ty + th + 2, ca);
        // 背景
        SDFRenderUtils.drawPanel(g, tx, ty, tw, th, 6f,
                cb, cbr, ch, 0.5f);

        // 顶部高光渐变线（glassmorphism 风格）
        int shine = applyAlpha(-7360257, alpha * 0.55f);
        // The highlight line is fainter than the panel, at 55% and 25% of the fade alpha at its
        // two ends.
        int shineSoft = applyAlpha(-11571465, alpha * 0.25f);
        SDFRenderUtils.fillRoundedGradient(g, tx + 8, ty + 1.5f, tw - 16, 1.5f,
                0.75f, shine, shineSoft);

        // From here ty is the top of the first text line.
        ty += padH;

        // 标题（居中）
        if (cachedHasTitle) {
            // Centers by half the leftover width; example: a 112 px box with a 60 px line gives an
            // offset of 26.
            int titleX = tx + (tw - cachedTitleWidth) / 2;
            g.m_280614_(font, cachedTipTitle, titleX, ty, ct, false);
            // Steps past the title line and the 2 px gap so the remark sits beneath it.
            ty += lineH + lineGap;
        }

        // 备注（居中）
        if (cachedHasRemark) {
            int remarkX = tx + (tw - cachedRemarkWidth) / 2;
            g.m_280614_(font, cachedTipRemark, remarkX, ty, cr, false);
        }
    }

    /**
     * 对颜色的 ARGB 中的 alpha 分量乘以 factor
     */
    protected static int applyAlpha(int argb, float factor) {
        // The mask after the shift keeps only the top byte even though the shift fills with sign
        // bits; example: 0xFF112233 with factor 0.5 gives alpha 127, so 0x7F112233.
        int a = (int)(((argb >> 24) & 0xFF) * factor);
        return (a << 24) | (argb & 0x00FFFFFF);
    }

    // ===== 标签截断 =====

    /**
     * 检测标签是否因渲染宽度而被截断，设置 labelTruncated 标志.
     */
    protected String checkLabelTruncation(Font font, String text, int maxWidth) {
        // A result shorter than the input means the label did not fit in maxWidth.
        String truncated = font.m_92834_(text, maxWidth);
        boolean isLabelTruncated = truncated.length() < text.length();
        this.labelTruncated = isLabelTruncated;
        if (isLabelTruncated) {
            // Clips again with the width of "..." subtracted, so the text plus the ellipsis stays
            // within maxWidth.
            return font.m_92834_(truncated, maxWidth - font.m_92895_("...")) + "...";
        }
        return text;
    }

    /**
     * 标准悬停后处理：存储坐标、检测悬停状态并设置准备就绪标志.
     * 之后由 renderPendingTooltip() 在延迟渲染阶段绘制提示框.
     */
    protected void postRenderHoverCheck(GuiGraphics g, int mouseX, int mouseY,
                                         int left, int top, int width, int height) {
        this.cachedLeft = left;
        this.cachedTop = top;
        this.cachedWidth = width;
        this.cachedHeight = height;
        this.cachedMouseX = mouseX;
        this.cachedMouseY = mouseY;
        // Right and bottom edges are exclusive in this test.
        boolean hovered = mouseX >= left && mouseX < left + width
                && mouseY >= top && mouseY < top + height;
        Component title = hoverTitle;
        // Without an explicit hover title, a truncated label shows its full text as the title.
        if (title == null && labelTruncated) {
            title = labelName;
        }
        boolean hasTitle = title != null && !title.getString().isEmpty();
        boolean hasRemark = hoverRemark != null && !hoverRemark.getString().isEmpty();
        // Geometry is recomputed only while hovered with something to show; otherwise only the
        // target is cleared and the old geometry remains for the fade-out.
        if (hovered && (hasTitle || hasRemark)) {
            this.tooltipTargetVisible = true;
            computeTooltipGeometry(title, hasTitle, hasRemark, left, top, width, height);
            this.pendingHoverTooltip = true;
        } else {
            this.tooltipTargetVisible = false;
        }
    }

    /**
     * 延迟渲染：绘制浮动提示框（带淡入淡出动画）
     */
    public void renderPendingTooltip(GuiGraphics g) {
        // If no hover was reported since the last call, the target turns off, so the box fades
        // out.
        this.tooltipTargetVisible &= this.pendingHoverTooltip;

        float targetAlpha = this.tooltipTargetVisible ? 1.0f : 0.0f;
        // 淡入淡出 lerp
        this.tooltipFadeAlpha += (targetAlpha - this.tooltipFadeAlpha) * 0.3f;
        if (this.tooltipFadeAlpha < 0.005f) this.tooltipFadeAlpha = 0f;
        if (this.tooltipFadeAlpha > 0.995f) this.tooltipFadeAlpha = 1.0f;

        if (this.tooltipFadeAlpha > 0.01f) {
            renderHoverTooltipWithAlpha(g, this.tooltipFadeAlpha);
        }

        // 清除单帧 ready 标志
        this.pendingHoverTooltip = false;
    }

    // ===== 保存与重置 =====

    /** 保存当前值到配置（子类必须实现） */
    public abstract void save();

    /** 重置控件的值（子类必须实现） */
    public abstract void reset();

    // ===== 定位与尺寸 =====

    /**
     * 设置条目的绝对位置和尺寸
     * @param x 左上角 X
     * @param y 左上角 Y
     * @param width 宽度
     * @param height 高度
     */
    public ConfigEntry setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
    }

    public int getX() { return x; }
    public ConfigEntry setX(int x) { this.x = x; return this; }
    public int getY() { return y; }
    public ConfigEntry setY(int y) { this.y = y; return this; }
    public int getWidth() { return width; }
    public ConfigEntry setWidth(int width) { this.width = width; return this; }
    public int getHeight() { return height; }
    public ConfigEntry setHeight(int height) { this.height = height; return this; }

    // ===== 鼠标检测 =====

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        // Invisible entries never report the mouse over them; here the right and bottom edges
        // count as inside.
        return this.visible
                && mouseX >= this.x && mouseX <= this.x + this.width
                && mouseY >= this.y && mouseY <= this.y + this.height;
    }

    // ===== 可见性 =====

    public boolean isVisible() { return visible; }
    public ConfigEntry setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    // ===== 启用状态 =====

    public boolean isEnabled() { return enabled; }
    public ConfigEntry setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    // ===== 自定义样式 =====

    public ConfigEntry setStyle(ComponentStyle style) {
        return this;
    }

    // ===== 拖拽 =====

    public boolean m_7282_() {
        // Set through m_7897_ and cleared by m_6348_.
        return this.dragging;
    }

    public void m_7897_(boolean dragging) {
        this.dragging = dragging;
    }

    // ===== 事件转发 =====

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // While dragging, drag events are passed to the focused child and consumed here, but only
        // while the entry is both visible and enabled.
        if (this.visible && this.enabled && this.m_7282_()) {
            super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
            return true;
        }
        // Outside that case the parent's result is passed through unchanged.
        return super.m_7979_(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Clears the drag flag before delegating, so a button release ends dragging whatever the
        // parent returns.
        this.m_7897_(false);
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public void m_93692_(boolean focused) {
        // Losing focus is also pushed to every child from m_6702_; gaining focus goes to the
        // parent only.
        super.m_93692_(focused);
        if (!focused) {
            for (GuiEventListener child : this.m_6702_()) {
                child.m_93692_(false);
            }
        }
    }

    @Override
    public boolean m_93696_() {
        // True if the entry or any child reports it; with the default empty child list only the
        // parent's answer counts.
        if (super.m_93696_()) return true;
        for (GuiEventListener child : this.m_6702_()) {
            if (child.m_93696_()) return true;
        }
        return false;
    }

    // ===== 子组件 =====

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // 默认无子事件监听器；子类应重写以返回控件的事件监听列表
        return java.util.Collections.emptyList();
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return java.util.Collections.emptyList();
    }
}
