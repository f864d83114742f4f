/*
 * Shows a configuration screen that lays out each builder group as one page of a paged container,
 * with Save, Reset and Cancel buttons below it. The layout method m_7856_ recreates the container
 * and the buttons every time it runs, reusing the same entry objects and carrying over the current
 * page index and per-page scroll amounts. Popup-capable entries use this screen as their host,
 * which keeps at most one popup open at a time. Every input handler checks activePopup first and
 * gives the open popup the first chance at the event before the container or the buttons. Save
 * writes the entries and then each bound config object before returning to the parent screen.
 */
package org.com.bunkercore.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.config.ConfigManager;
import org.com.bunkercore.packer.screen.PackerSelectScreen;
import org.com.bunkercore.screen.container.ConfigOptionPagedContainer;
import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.entry.DynamicGroupEntry;
import org.com.bunkercore.screen.entry.PopupEntry;
import org.com.bunkercore.screen.widget.ButtonIcons;
import org.com.bunkercore.utils.SDFRenderUtils;

public class BunkerConfigScreen extends Screen implements PopupHost {
    private final Screen parentScreen;
    private final List<ConfigGroupBuilder> groupBuilders;
    private final List<Object> targetConfigsToSave;
    private final int itemsPerPage;
    /**
     * Replaced on every layout pass and null before the first one, which is why every handler
     * checks it.
     */
    private ConfigOptionPagedContainer pagedContainer;
    /**
     * The one popup currently shown. A request from a different entry closes this one first.
     */
    private PopupEntry activePopup;

    public BunkerConfigScreen(Screen parent, Component title, List<ConfigGroupBuilder> groupBuilders, List<Object> targetConfigsToSave, int itemsPerPage) {
        super(title);
        this.parentScreen = parent;
        this.groupBuilders = groupBuilders;
        this.targetConfigsToSave = targetConfigsToSave;
        this.itemsPerPage = itemsPerPage;
    }

    @Override
    public void onPopupRequested(PopupEntry entry) {
        // A repeat request from the entry that is already active keeps its popup open instead of
        // closing and reopening it.
        if (activePopup != null && activePopup != entry) {
            activePopup.closePopup();
        }
        activePopup = entry;
    }

    @Override
    public void onPopupClosed(PopupEntry entry) {
        // A close reported by an entry that is not the active one is ignored, so a stale close
        // cannot clear a newer popup.
        if (activePopup == entry) {
            activePopup = null;
        }
    }

    @Override
    public PopupEntry getActivePopup() {
        return activePopup;
    }

    @Override
    protected void m_7856_() {

        // 保存当前状态
        final int currentPageIdx = pagedContainer == null ? 0 : pagedContainer.getCurrentPageIndex();
        final List<Double> currentScrolls = pagedContainer == null ? List.of() : pagedContainer.getPages().stream().map(page -> page.getScrollAmount()).toList();

        // Nothing is saved here: the new container is filled with the same entry objects, which
        // keep their unsaved edits for Save, Reset or Cancel.

        if (activePopup != null && !activePopup.isPopupVisible()) {
            activePopup = null;
        }

        // --- 响应式布局计算 ---
        // 传入窗口宽度和高度（减去上下边距）来自适应计算
        double globalScale = PackerSelectScreen.getUiScale();
        int margin = 32; // 顶部边距
        int bottomSpace = 38; // 底部按钮区域高度

        // The width is capped at 560 scaled and at the window width minus 16, with a floor of 1.
        // For example, with scale 1.0 and a width of 427: min(560, 411) = 411, and px = (427 -
        // 411) / 2 = 8.
        int pageWidth = Math.max(1, Math.min((int) (560 * globalScale), this.f_96543_ - 16));
        int availableHeight = this.f_96544_ - margin - bottomSpace;
        // This works out to availableHeight floored at 1. With a window height of 240: 240 - 32 -
        // 38 = 170, so the page is 170 tall and py = 32 + 0 = 32.
        int pageHeight = Math.max(1, Math.min(Math.max(80, availableHeight), availableHeight));

        int px = (this.f_96543_ - pageWidth) / 2;
        int py = margin + (availableHeight - pageHeight) / 2;

        pagedContainer = new ConfigOptionPagedContainer(px, py, pageWidth, pageHeight, itemsPerPage);

        pagedContainer.setNavStyle(ConfigOptionPagedContainer.NavStyle.SIDEBAR);
        // 重建内容
        for (int i = 0; i < groupBuilders.size(); i++) {
            ConfigGroupBuilder groupBuilder = groupBuilders.get(i);
            Component groupName = groupBuilder.getGroupName();

            // Later groups get their own page through the reflective createNewPage, with
            // setPageTitle(i) as the fallback and any error there swallowed. Group 0 only retitles
            // the container's starting page.
            if (i > 0) {
                try {
                    Method createPageMethod = ConfigOptionPagedContainer.class.getDeclaredMethod("createNewPage", Component.class);
                    createPageMethod.setAccessible(true);
                    createPageMethod.invoke(pagedContainer, groupName);
                } catch (Exception e) {
                    try {
                        pagedContainer.setPageTitle(i, groupName);
                    } catch (Exception ignored) {}
                }
            } else {
                pagedContainer.setPageTitle(0, groupName);
            }

            List<ConfigEntry> entries = groupBuilder.getEntries();
            for (ConfigEntry entry : entries) {
                // Popup entries and both group entry types get this screen as their host. Routing
                // popups through onPopupRequested is what enforces a single open popup across the
                // rebuilt container.
                if (entry instanceof PopupEntry popupEntry) {
                    popupEntry.setPopupHost(this);
                }
                if (entry instanceof CollapsibleGroupEntry group) {
                    group.setPopupHost(this);
                }
                if (entry instanceof DynamicGroupEntry dynamic) {
                    dynamic.setPopupHost(this);
                }
                pagedContainer.addChild(entry);
            }
        }

        // 恢复状态
        pagedContainer.setCurrentPageIndex(Math.min(currentPageIdx, Math.max(0, pagedContainer.getPages().size() - 1)));
        // Scroll amounts are restored by position, only for pages present in both the old and the
        // new container.
        for (int i = 0; i < Math.min(currentScrolls.size(), pagedContainer.getPages().size()); i++) {
            pagedContainer.getPages().get(i).setScrollAmount(currentScrolls.get(i));
        }

        // Three equal buttons sit 28 pixels above the bottom edge, centred as a row. With width
        // 427 and scale 1: spacing is 6, the space available is 427 - 40 - 12 = 375, btnW =
        // min(95, 125) = 95, the row is 297 wide, and it starts at x = 65.
        int btnY = this.f_96544_ - 28;
        int maxButtonWidth = (int) (95 * globalScale);
        int btnHeight = 20;
        int btnSpacing = (int) (6 * globalScale);
        int availableWidth = this.f_96543_ - 40 - (btnSpacing * 2);
        int btnW = Math.max(1, Math.min(maxButtonWidth, availableWidth / 3));
        int totalBtnW = btnW * 3 + btnSpacing * 2;
        int btnStartX = (this.f_96543_ - totalBtnW) / 2;

        this.m_142416_(new ModernButton(btnStartX, btnY, btnW, btnHeight, Component.m_237113_("保存并应用"), 0xFF22C55E, 0xFF16A34A, 0xFFFFFFFF, b -> onSavePressed()) // 保存
                .setIcon(ButtonIcons.SAVE));

        this.m_142416_(new ModernButton(btnStartX + btnW + btnSpacing, btnY, btnW, btnHeight, Component.m_237113_("重置改动"), 0xFFD97706, 0xFFB45309, 0xFFFFFFFF, b -> {
            // Reset acts only on the current container and does not leave the screen.
            if (pagedContainer != null) pagedContainer.resetAll();
        }) // 重置
                .setIcon(ButtonIcons.RESET));

        // Cancel goes through m_7379_, which closes any popup and returns to the parent without
        // saving.
        this.m_142416_(new ModernButton(btnStartX + (btnW + btnSpacing) * 2, btnY, btnW, btnHeight, Component.m_237113_("取消"), 0xFF27272A, 0xFF3F3F46, 0xFFE2E8F0, b -> this.m_7379_())
                .setIcon(ButtonIcons.CLOSE));
    }

    protected void onSavePressed() {
        // Entry values are committed and the configs written before switching back to the parent
        // screen.
        saveChanges();
        f_96541_.m_91152_(parentScreen);
    }

    protected void saveChanges() {
        if (pagedContainer != null) {
            // The container is saved before the bound objects are written, so anything saveAll
            // pushes into them is included in what ConfigManager stores.
            pagedContainer.saveAll();
        }
        if (targetConfigsToSave != null) {
            for (Object config : targetConfigsToSave) {
                ConfigManager.saveConfig(config);
            }
        }
    }

    /**
     * 获取当前分类页索引
     */
    protected final int currentCategoryPage() {
        // Returns 0 when no layout has run yet.
        return pagedContainer == null ? 0 : pagedContainer.getCurrentPageIndex();
    }

    /**
     * 恢复分类页索引
     */
    protected final void restoreCategoryPage(int page) {
        if (pagedContainer != null) {
            // The page is clamped to the valid range. Page 7 with 3 pages becomes 2, a negative
            // page becomes 0, and with no pages min(page, -1) still clamps to 0.
            pagedContainer.setCurrentPageIndex(Math.max(0, Math.min(page, pagedContainer.getPages().size() - 1)));
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Draw order is background, title, container, then the screen's widgets through super.
        // Tooltips and the popup come last so they cover the buttons.
        m_280273_(guiGraphics);
        guiGraphics.m_280653_(this.f_96547_, f_96539_, this.f_96543_ / 2, 12, 0xFFFFFFFF);

        if (pagedContainer != null) {
            pagedContainer.render(guiGraphics, mouseX, mouseY, partialTicks);
        }

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);

        if (pagedContainer != null) {
            // Tooltips are drawn in a pushed pose shifted 400 along z, with depth testing and
            // depth writes off. The depth state is restored afterwards so later drawing is
            // unaffected.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0, 0, 400F);
            pagedContainer.renderPendingTooltips(guiGraphics);
            guiGraphics.m_280168_().m_85849_();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }

        // The popup is drawn after the tooltips with the same z shift and depth handling, so it
        // sits on top of them.
        if (activePopup != null && activePopup.isPopupVisible()) {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_252880_(0, 0, 400F);
            activePopup.renderPopup(guiGraphics, mouseX, mouseY, partialTicks);
            guiGraphics.m_280168_().m_85849_();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While a popup is visible, it receives the click only when the pointer is over it. Any
        // other click closes it and clears the entry's focus. A click on the entry's own button is
        // consumed, so it does not reopen the popup at once. Clicks in the bottom 38 pixels still
        // reach the buttons, and all other clicks are consumed.
        if (activePopup != null && activePopup.isPopupVisible()) {
            if (activePopup.isMouseOverPopup(mouseX, mouseY)) {
                return activePopup.handlePopupClick(mouseX, mouseY, button);
            }
            PopupEntry entryToClose = activePopup;
            activePopup.closePopup();
            activePopup = null;
            if (entryToClose instanceof ConfigEntry configEntry) {
                configEntry.m_93692_(false);
            }
            if (entryToClose.isMouseOverButton(mouseX, mouseY)) return true;
            if (mouseY >= f_96544_ - 38) return super.m_6375_(mouseX, mouseY, button);
            return true;
        }

        if (pagedContainer != null && pagedContainer.m_6375_(mouseX, mouseY, button)) {
            // When the container takes the click, focus on a screen-level edit box is dropped, so
            // keys stop going to it.
            if (this.m_7222_() instanceof EditBox) this.m_7522_(null);
            return true;
        }

        // A click outside the container clears the container's focus before the buttons get the
        // click.
        if (pagedContainer != null) pagedContainer.m_7522_(null);
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (activePopup != null && activePopup.isPopupVisible()) {
            // Release, drag and scroll go to a visible popup first and fall through only when it
            // declines. Scroll additionally requires the pointer to be over the popup.
            if (activePopup.handleMouseReleased(mouseX, mouseY, button)) return true;
        }
        if (pagedContainer != null && pagedContainer.m_6348_(mouseX, mouseY, button)) return true;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (activePopup != null && activePopup.isPopupVisible()) {
            if (activePopup.handleMouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        }

        if (pagedContainer != null && pagedContainer.m_7979_(mouseX, mouseY, button, dragX, dragY)) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double amount) {
        if (activePopup != null && activePopup.isPopupVisible()) {
            if (activePopup.isMouseOverPopup(mouseX, mouseY) && activePopup.handleMouseScrolled(mouseX, mouseY, amount)) return true;
        }

        if (pagedContainer != null && pagedContainer.m_6050_(mouseX, mouseY, amount)) return true;
        return super.m_6050_(mouseX, mouseY, amount);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (activePopup != null && activePopup.isPopupVisible()) {
            if (activePopup.handleKeyPressed(keyCode, scanCode, modifiers)) return true;
        }
        // TAB, ESC and forwarding to the focused entry all require activePopup to be null. While a
        // popup reference is held, any key it does not handle falls to Screen's default handling.
        if (keyCode == 258 && activePopup == null) { // TAB
            if (pagedContainer != null && pagedContainer.cycleEditBoxFocus(modifiers)) return true;
        }
        if (keyCode == 256 && activePopup == null) { // ESC
            this.m_7379_();
            return true;
        }

        if (activePopup == null && pagedContainer != null) {
            // Key presses go to the focused entry itself, or to the focused child inside a group,
            // rather than to the group.
            ConfigEntry focused = resolveFocusedEntry(pagedContainer.m_7222_());
            if (focused != null && focused.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char chr, int modifiers) {
        if (activePopup != null && activePopup.isPopupVisible()) {
            if (activePopup.handleCharTyped(chr, modifiers)) return true;
        }
        // Unlike key presses, typed characters still reach the focused entry when a popup is set
        // but declines the character.
        if (pagedContainer != null) {
            ConfigEntry focused = resolveFocusedEntry(pagedContainer.m_7222_());
            if (focused != null && focused.m_5534_(chr, modifiers)) return true;
        }
        return super.m_5534_(chr, modifiers);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (pagedContainer != null) pagedContainer.tick();
        // The popup is ticked separately, and only when it is also a ConfigEntry.
        if (activePopup instanceof ConfigEntry configEntry) configEntry.tick();
    }

    @Override
    public void m_7379_() {
        // The popup is closed before leaving, so its entry sees the close. Entry values are not
        // saved on this path.
        if (activePopup != null) {
            activePopup.closePopup();
            activePopup = null;
        }
        f_96541_.m_91152_(parentScreen);
    }

    @Nullable
    private ConfigEntry resolveFocusedEntry(@Nullable GuiEventListener listener) {
        if (listener instanceof CollapsibleGroupEntry group) return group.getFocusedChild();
        if (listener instanceof DynamicGroupEntry dynamicGroup) return dynamicGroup.getFocusedChild();
        if (listener instanceof ConfigEntry configEntry) return configEntry;
        return null;
    }

    /**
     * A rounded button with a hover fade between two fill colours, a shadow, a gradient, a sheen,
     * a hover border and an optional left icon.
     */
    private static class ModernButton extends AbstractButton {
        private final OnPress onPress;
        private final int normalColor;
        private final int hoverColor;
        private final int textColor;
        /**
         * Moves toward 1 while hovered and toward 0 otherwise, closing 20% of the gap times
         * partialTicks each frame. From 0 with partialTicks 0.5, it becomes 0.1.
         */
        private float hoverProgress = 0.0f;
        private ButtonIcons.Icon icon;

        public ModernButton(int x, int y, int width, int height, Component message, int normal, int hover, int textColor, OnPress onPress) {
            super(x, y, width, height, message);
            this.normalColor = normal;
            this.hoverColor = hover;
            this.textColor = textColor;
            this.onPress = onPress;
        }

        public ModernButton setIcon(ButtonIcons.Icon icon) {
            this.icon = icon;
            return this;
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
            float targetProgress = this.f_93622_ ? 1.0f : 0.0f;
            this.hoverProgress += (targetProgress - this.hoverProgress) * 0.2f * partialTicks;

            float p = this.hoverProgress;

            int fillColor = interpolateColor(normalColor, hoverColor, p);

            float x = m_252754_();
            float y = m_252907_();
            float r = 6.0f; // 圆角半径

            // 底阴影
            SDFRenderUtils.drawRoundedRect(guiGraphics, x, y + 1.5f, f_93618_, f_93619_, r, 0x40000000);

            // 主体填充：渐变 + 轻微高光（玻璃感）
            int top = interpolateColor(fillColor, 0xFFFFFFFF, 0.06f + p * 0.05f);
            int bottom = interpolateColor(fillColor, 0xFF000000, 0.12f);
            SDFRenderUtils.fillRoundedGradient(guiGraphics, x, y, f_93618_, f_93619_, r, top, bottom);
            SDFRenderUtils.fillRoundedSheen(guiGraphics, x, y, f_93618_, f_93619_, r, 0x0AFFFFFF, 0.55f);

            // 边框
            if (p > 0.01f) {
                int borderCol = interpolateColor(0x006C8BFF, 0x8A8FB0FF, p);
                SDFRenderUtils.drawRoundedRect(guiGraphics, x + 0.5f, y + 0.5f, f_93618_ - 1, f_93619_ - 1, r, borderCol);
            }

            Font font = Minecraft.m_91087_().f_91062_;
            int textWidth = font.m_92852_(this.m_6035_());
            int textY = m_252907_() + (this.f_93619_ - 9) / 2;

            // 检查是否有 Icon
            if (icon != null) {
                // 绘制图标
                int iconSize = Math.min(this.f_93619_, Math.max(6, (f_93618_ - textWidth - 12) / 3));

                // Because of the floor of 6, this fails only when the button is less than 6 tall.
                // In that case the text is centred with no icon.
                if (iconSize >= 6) {
                    int iconPadding = Math.max(2, iconSize / 3);
                    int iconX = m_252754_() + iconPadding;

                    // 左侧图标 (跟随文字颜色)
                    int iconY = m_252907_() + (this.f_93619_ - iconSize) / 2;
                    icon.render(guiGraphics, iconX, iconY, iconSize, textColor);

                    // 计算文字位置
                    int textX = iconX + iconSize + iconPadding;
                    guiGraphics.m_280614_(font, this.m_6035_(), textX, textY, textColor, false);

                    return;
                }
            }

            // 直接居中
            int textX = m_252754_() + (this.f_93618_ - textWidth) / 2;
            guiGraphics.m_280614_(font, this.m_6035_(), textX, textY, textColor, false);
        }

        @Override
        public void m_5691_() {
            // Without a handler, pressing the button does nothing.
            if (this.onPress != null) {
                this.onPress.onPress(this);
            }
        }

        @Override
        protected void m_168797_(NarrationElementOutput output) {
            this.m_168802_(output);
        }

        private static int interpolateColor(int color1, int color2, float factor) {
            // Blends each ARGB channel separately and linearly, with the factor clamped to 0 to 1
            // and results truncated. Blending 0x00 with 0xFF at 0.5 gives 127 for that channel.
            float f = Math.max(0, Math.min(1, factor));
            int a1 = (color1 >> 24) & 0xFF;
            int r1 = (color1 >> 16) & 0xFF;
            int g1 = (color1 >> 8) & 0xFF;
            int b1 = color1 & 0xFF;

            int a2 = (color2 >> 24) & 0xFF;
            int r2 = (color2 >> 16) & 0xFF;
            int g2 = (color2 >> 8) & 0xFF;
            int b2 = color2 & 0xFF;

            int a = (int) (a1 + (a2 - a1) * f);
            int r = (int) (r1 + (r2 - r1) * f);
            int g = (int) (g1 + (g2 - g1) * f);
            int b = (int) (b1 + (b2 - b1) * f);

            return (a << 24) | (r << 16) | (g << 8) | b;
        }

        public interface OnPress {
            void onPress(ModernButton button);
        }
    }
}
