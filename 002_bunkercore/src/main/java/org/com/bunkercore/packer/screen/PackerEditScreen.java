/*
 * Lets the user edit one PackerTemplate: a name field, a description field and a paged set of
 * config entries built from a ConfigStructure, with save, reset and cancel buttons along the
 * bottom. The screen owns one paged container that it draws and feeds input to by hand. Mouse and
 * key events go first to the open popup, then to the metadata fields or the container, and last to
 * the base Screen. Entries that open popups get this screen as their PopupHost, so activePopup
 * holds at most one popup. When the entry factory asks for a rebuild, the container is recreated
 * while its current page, scroll position and group expand states carry over. Saving writes the
 * field values into the template, persists it through PackerAPI and returns to the parent screen
 * unless a RuntimeException leaves its message on screen.
 */
package org.com.bunkercore.packer.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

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

import org.com.bunkercore.packer.PackerAPI;
import org.com.bunkercore.packer.PackerEntryFactory;
import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.PackerTemplate;
import org.com.bunkercore.screen.ConfigGroupBuilder;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.container.ConfigOptionContainer;
import org.com.bunkercore.screen.container.ConfigOptionPagedContainer;
import org.com.bunkercore.screen.entry.CollapsibleGroupEntry;
import org.com.bunkercore.screen.entry.ConfigEntry;
import org.com.bunkercore.screen.entry.DynamicGroupEntry;
import org.com.bunkercore.screen.entry.PopupEntry;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.screen.widget.ButtonIcons;
import org.com.bunkercore.utils.SDFRenderUtils;
import org.lwjgl.glfw.GLFW;

public class PackerEditScreen extends Screen implements PopupHost {

    /**
     * Screen shown again after a successful save or a cancel.
     */
    private final Screen parentScreen;
    private final ConfigStructure structure;
    /**
     * The object returned by copyForEditing in the constructor; all edits go into it, and it is
     * what gets saved and passed to savedListener.
     */
    private final PackerTemplate template;
    /**
     * Defaults to a no-op, so doSave can call accept without a null check.
     */
    private Consumer<PackerTemplate> savedListener = saved -> {};

    /**
     * Never added as a child widget. The render method and every input method below forward to it
     * explicitly, which is why a rebuild can swap in a new instance without touching the widget
     * list.
     */
    private ConfigOptionPagedContainer pagedContainer;
    private EditBox nameField;
    private EditBox descField;

    private PopupEntry activePopup;
    /**
     * Set only by doSave on failure and drawn above the buttons. Nothing in this class clears it
     * afterwards.
     */
    private String validationError;

    private static final int COLOR_TEXT        = 0xFFE2E8F0;
    private static final int COLOR_TEXT_MUTED  = 0xFF8B8B94;

    /**
     * Returns this so it can be chained onto the constructor. A later call replaces the earlier
     * listener.
     */
    public PackerEditScreen onSaved(Consumer<PackerTemplate> listener) {
        this.savedListener = listener;
        return this;
    }

    public PackerEditScreen(Screen parentScreen, ConfigStructure structure, PackerTemplate template) {
        // The title falls back to the template id when the name is null.
        super(Component.m_237113_("编辑模板: " + (template.getName() != null ? template.getName() : template.getId())));
        this.parentScreen = parentScreen;
        this.structure = structure;
        this.template = template.copyForEditing();
    }

    @Override
    public void onPopupRequested(PopupEntry popup) {
        // Keeps a single popup open: a request from a different popup closes the current one
        // first, and a repeat request from the same popup changes nothing.
        if (activePopup != null && activePopup != popup) activePopup.closePopup();
        activePopup = popup;
    }

    @Override
    public void onPopupClosed(PopupEntry popup) {
        // Clears only when the closing popup is the tracked one, so a late close from an older
        // popup cannot drop the newer one.
        if (activePopup == popup) activePopup = null;
    }

    @Override
    public PopupEntry getActivePopup() {
        return activePopup;
    }

    @Override
    protected void m_7856_() {
        // On a repeat call the old fields still exist, so their text is copied into the template
        // first; otherwise the new fields, filled from the template, would lose what was typed.
        if (nameField != null) template.setName(nameField.m_94155_());
        if (descField != null) template.setDescription(descField.m_94155_());
        // Drops a reference to a popup that has already hidden itself.
        if (activePopup != null && !activePopup.isPopupVisible()) activePopup = null;

        int headerY = 22;
        int headerH = 20;
        double sc = PackerSelectScreen.getUiScale();

        // 元数据输入框跟随编辑页 UI 缩放.
        int metaWidth = Math.max(120, Math.min((int)(300 * sc), f_96543_ - 90));
        int metaX = (f_96543_ - metaWidth) / 2;
        nameField = new CenteredEditBox(f_96547_, metaX, headerY, metaWidth, headerH,
                Component.m_237113_("模板名称"));
        nameField.m_94199_(64);
        nameField.m_94144_(template.getName() != null ? template.getName() : "");
        m_142416_(nameField);

        descField = new CenteredEditBox(f_96547_, metaX, headerY + headerH + 4, metaWidth, headerH,
                Component.m_237113_("描述说明"));
        descField.m_94199_(256);
        descField.m_94144_(template.getDescription() != null ? template.getDescription() : "");
        m_142416_(descField);

        // 分页容器从描述区块下方开始.
        int metaBlockBottom = headerY + headerH + 4 + headerH;
        int contentTop = metaBlockBottom + 12;
        // 底部为按钮预留的操作区高度.
        int bottomReserve = 38;
        // Only the first call builds the container. Later calls keep the same instance, with its
        // page, scroll and entry state, and only move and resize it.
        if (pagedContainer == null) {
            buildPagedContainer();
        } else {
            // 已有分页容器时只刷新边界, 保留其内部状态.
            int containerW = Math.max(1, Math.min((int)(560 * sc), f_96543_ - 16));
            // Example: height 240 leaves 240 - 78 - 38 = 124 px. Smaller heights are clamped to 1.
            int availableH = f_96544_ - contentTop - bottomReserve;
            int containerX = (f_96543_ - containerW) / 2;
            pagedContainer.setBounds(containerX, contentTop, containerW, Math.max(1, availableH));
        }

        int btnY = f_96544_ - 28;
        int btnW = (int)(95 * sc);
        int btnH = 20;
        int btnGap = (int)(6 * sc);
        // Caps each button so that all three plus two gaps fit inside width - 40. Example: width
        // 480, scale 1.0: min(95, (480 - 40 - 12) / 3 = 142) = 95, and centerX = (480 - 297) / 2 =
        // 91, so the buttons start at 91, 192 and 293.
        btnW = Math.max(1, Math.min(btnW, (f_96543_ - 40 - btnGap * 2) / 3));
        int centerX = (f_96543_ - (btnW * 3 + btnGap * 2)) / 2;

        m_142416_(new ModernButton(centerX, btnY, btnW, btnH,
                Component.m_237113_("保存模板"), 0xFF22C55E, 0xFF16A34A, 0xFFFFFFFF, btn -> doSave())
                .setIcon(ButtonIcons.SAVE));

        m_142416_(new ModernButton(centerX + btnW + btnGap, btnY, btnW, btnH,
                Component.m_237113_("重置改动"), 0xFFD97706, 0xFFB45309, 0xFFFFFFFF, btn -> {
            // Acts only on the container's entries; the name and description fields are left as
            // typed.
            if (pagedContainer != null) pagedContainer.resetAll();
        }).setIcon(ButtonIcons.RESET));

        m_142416_(new ModernButton(centerX + (btnW + btnGap) * 2, btnY, btnW, btnH,
                Component.m_237113_("取消"), 0xFF27272A, 0xFF3F3F46, COLOR_TEXT, btn -> m_7379_())
                .setIcon(ButtonIcons.CLOSE));
    }

    /**
     * Called both for the first build and through rebuildPagedContainer. All saved state is read
     * from the old container before the field is reassigned, so that read must stay ahead of the
     * new construction.
     */
    private void buildPagedContainer() {
        int savedPageIdx = pagedContainer != null ? pagedContainer.getCurrentPageIndex() : 0;
        double savedScroll = 0;
        // Expand flags of the current page only, in depth-first order; applyExpandStates replays
        // them in the same order.
        List<Boolean> savedExpanded = new ArrayList<>();
        if (pagedContainer != null) {
            ConfigOptionContainer old = pagedContainer.getCurrentPageContainer();
            if (old != null) {
                savedScroll = old.getScrollAmount();
                collectExpandStates(old.getChildrenEntries(), savedExpanded);
            }
        }

        double sc = PackerSelectScreen.getUiScale();
        // 主体内容位于信息区与底部操作区之间.
        int metaOffset = 22 + 20 + 4 + 20;
        int containerTop = metaOffset + 12;
        int buttonClearance = 38;

        // The rebuild callback is handed to the factory, so entries it creates can trigger a full
        // rebuild of this container.
        List<ConfigGroupBuilder> builders = PackerEntryFactory.buildEditor(
                structure, template, ComponentStyle.DARK_MODERN, this::rebuildPagedContainer).getGroupBuilders();

        // 编辑页主内容也跟随 UI 缩放变化.
        int pagedW = Math.max(1, Math.min((int)(560 * sc), f_96543_ - 16));
        int availH = f_96544_ - containerTop - buttonClearance;
        // The inner min/max pair always yields availH, so the height is availH floored at 1, and
        // pagedY stays at containerTop whenever availH is at least 1.
        int pagedH = Math.max(1, Math.min(Math.max(80, availH), availH));
        int pagedX = (f_96543_ - pagedW) / 2;
        int pagedY = containerTop + (availH - pagedH) / 2;

        pagedContainer = new ConfigOptionPagedContainer(pagedX, pagedY, pagedW, pagedH, 0);
        ConfigOptionPagedContainer.NavStyle navStyle;
        // Any failure, such as a null name or one that matches no constant, falls back to SIDEBAR.
        try { navStyle = ConfigOptionPagedContainer.NavStyle.valueOf(PackerSelectScreen.getEditNavStyleName()); }
        catch (Exception e) { navStyle = ConfigOptionPagedContainer.NavStyle.SIDEBAR; }
        pagedContainer.setNavStyle(navStyle);

        // Each builder becomes one page: the first reuses page 0, and each later one opens a new
        // page before its entries are added.
        for (int i = 0; i < builders.size(); i++) {
            ConfigGroupBuilder builder = builders.get(i);
            Component groupName = builder.getGroupName();

            if (i > 0) {
                try {
                    // createNewPage is looked up by reflection. If that fails, the group name is
                    // set as the title of index i instead, and a failure there is ignored as well.
                    Method m = ConfigOptionPagedContainer.class.getDeclaredMethod("createNewPage", Component.class);
                    m.setAccessible(true);
                    m.invoke(pagedContainer, groupName);
                } catch (Exception e) {
                    try { pagedContainer.setPageTitle(i, groupName); } catch (Exception ignored) {}
                }
            } else {
                pagedContainer.setPageTitle(0, groupName);
            }

            for (ConfigEntry entry : builder.getEntries()) {
                // An entry may match more than one type, and each match gets this screen as host
                // so its popups report to onPopupRequested and onPopupClosed.
                if (entry instanceof PopupEntry pe) pe.setPopupHost(this);
                if (entry instanceof CollapsibleGroupEntry cge) cge.setPopupHost(this);
                if (entry instanceof DynamicGroupEntry dge) dge.setPopupHost(this);
                pagedContainer.addChild(entry);
            }
        }

        // Page 0 is already current after construction, so only a later page needs restoring.
        if (savedPageIdx > 0) pagedContainer.setCurrentPageIndex(savedPageIdx);
        ConfigOptionContainer newPage = pagedContainer.getCurrentPageContainer();
        if (newPage != null) {
            newPage.setScrollAmount(savedScroll);
            // A one-element array so every recursive call of applyExpandStates advances the same
            // counter.
            int[] idx = {0};
            applyExpandStates(newPage.getChildrenEntries(), savedExpanded, idx);
        }
    }

    // ─── 展开状态保留 ─────────────────────────────────────────

    private static void collectExpandStates(List<? extends GuiEventListener> children,
                                             List<Boolean> out) {
        // Records one flag per collapsible or dynamic group in pre-order: a group, then its nested
        // groups, then its next sibling. Example: A (open) containing B (closed), followed by C
        // (open), gives [true, false, true]. Other entries add nothing and are not searched.
        for (GuiEventListener child : children) {
            if (child instanceof CollapsibleGroupEntry cge) {
                out.add(cge.isExpanded());
                collectExpandStates(cge.m_6702_(), out);
            } else if (child instanceof DynamicGroupEntry dge) {
                out.add(dge.isExpanded());
                collectExpandStates(dge.m_6702_(), out);
            }
        }
    }

    private static void applyExpandStates(List<? extends GuiEventListener> children,
                                           List<Boolean> states, int[] idx) {
        for (GuiEventListener child : children) {
            if (child instanceof CollapsibleGroupEntry cge) {
                // If the new tree has more groups than were saved, the extra ones keep their
                // default state. Leftover flags are ignored. The flags match by position only, so
                // a changed group order restores onto the wrong groups.
                if (idx[0] < states.size()) {
                    cge.setExpanded(states.get(idx[0]++));
                }
                // Recurses even when the flags have run out, which keeps the walk order identical
                // to collectExpandStates.
                applyExpandStates(cge.m_6702_(), states, idx);
            } else if (child instanceof DynamicGroupEntry dge) {
                if (idx[0] < states.size()) {
                    dge.setExpanded(states.get(idx[0]++));
                }
                applyExpandStates(dge.m_6702_(), states, idx);
            }
        }
    }

    // ─── 重建 ────────────────────────────────────

    private void rebuildPagedContainer() {
        buildPagedContainer();
    }

    // ─── 保存 ─────────────────────────────────────────────

    /**
     * 把分页容器中的字段值 + 名称/描述输入框同步到内部 PackerTemplate.
     * 与 {@link #doSave} 相区别: 这里<b>不</b>落盘.
     */
    public void captureDraftForChild() {
        // Values are written before the trimmed name and description, so fields and metadata land
        // in the template together.
        if (pagedContainer != null) pagedContainer.saveAll();
        if (nameField != null) template.setName(nameField.m_94155_().trim());
        if (descField != null) template.setDescription(descField.m_94155_().trim());
    }

    /**
     * A RuntimeException thrown by the capture, the save or the listener keeps the screen open
     * with the message shown. Only a clean run switches back to parentScreen.
     */
    private void doSave() {
        try {
            captureDraftForChild();
            PackerAPI.getInstance().saveTemplate(template);
            savedListener.accept(template);
        } catch (RuntimeException e) {
            // 校验失败时不关闭编辑页, 让用户根据错误提示修正.
            this.validationError = e.getMessage();
            return;
        }
        Minecraft.m_91087_().m_91152_(parentScreen);
    }

    // ─── 渲染 ─────────────────────────────────────────────

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // When no background image is drawn, the built-in background fill is used instead.
        if (!PackerUiSettings.renderBackgroundImage(graphics, f_96543_, f_96544_)) {
            // 未绘制背景图时使用 vanilla 背景填充.
            this.m_280273_(graphics);
        }
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFFFF);

        // 右上角显示缩放百分比
        String zoomText = String.format("显示: %.0f%%", PackerSelectScreen.getUiScale() * 100);
        graphics.m_280056_(f_96547_, zoomText, f_96543_ - 8 - f_96547_.m_92895_(zoomText), 8, COLOR_TEXT_MUTED, false);

        int headerY = 22;
        int headerH = 20;
        // Same formula as in m_7856_, so the labels and boxes line up with the edit boxes created
        // there.
        int metaWidth = Math.max(120, Math.min((int)(300 * PackerSelectScreen.getUiScale()), f_96543_ - 90));
        int metaX = (f_96543_ - metaWidth) / 2;
        graphics.m_280056_(f_96547_, "名称", metaX - 30, headerY + 6, COLOR_TEXT_MUTED, false);
        graphics.m_280056_(f_96547_, "描述", metaX - 30, headerY + headerH + 4 + 6, COLOR_TEXT_MUTED, false);

        // Reads nameField and descField without a null check, so m_7856_ must have run before the
        // first frame. The boxes are drawn before super so the field text lands on top of them.
        drawMetadataBox(graphics, metaX, headerY, metaWidth, nameField.m_93696_());
        drawMetadataBox(graphics, metaX, headerY + headerH + 4, metaWidth, descField.m_93696_());

        if (pagedContainer != null) {
            pagedContainer.render(graphics, mouseX, mouseY, partialTick);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        if (validationError != null) {
            // Wrapped to width - 24 and drawn at height - 48, just above the button row at height
            // - 28.
            graphics.m_280137_(f_96547_, f_96547_.m_92834_(validationError, f_96543_ - 24), f_96543_ / 2,
                    f_96544_ - 48, 0xFFFFA6A6);
        }

        if (pagedContainer != null) {
            // Tooltips and then the popup are pushed to z 400 with depth testing off, so they
            // cover the container and buttons. The popup comes last so it also covers tooltips.
            // Depth state is restored after each block.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0, 0, 400);
            pagedContainer.renderPendingTooltips(graphics);
            graphics.m_280168_().m_85849_();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }

        if (activePopup != null && activePopup.isPopupVisible()) {
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0, 0, 400);
            activePopup.renderPopup(graphics, mouseX, mouseY, partialTick);
            graphics.m_280168_().m_85849_();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    // ─── 输入事件 ─────────────────────────────────────────

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While a popup is visible, a click inside it goes only to the popup.
        if (activePopup != null && activePopup.isPopupVisible()) {
            if (activePopup.isMouseOverPopup(mouseX, mouseY)) {
                return activePopup.handlePopupClick(mouseX, mouseY, button);
            }
            // A click outside closes the popup and unfocuses its entry. A click on the entry's own
            // button is consumed so it does not reopen the popup at once.
            PopupEntry closedPopup = activePopup;
            activePopup.closePopup();
            activePopup = null;
            if (closedPopup instanceof ConfigEntry entry) entry.m_93692_(false);
            if (closedPopup.isMouseOverButton(mouseX, mouseY)) return true;
            // The bottom 38 px (the button bar) still receives the click, e.g. y >= 202 on a
            // 240-high screen, so Save and Cancel work with a popup open. Any other outside click
            // is swallowed.
            if (mouseY >= (f_96544_ - 38)) {
                return super.m_6375_(mouseX, mouseY, button);
            }
            return true;
        }
        if (nameField.m_5953_(mouseX, mouseY) || descField.m_5953_(mouseX, mouseY)) {
            // Clicking a metadata field takes focus away from the container so keys go to the
            // field alone.
            if (pagedContainer != null) pagedContainer.m_7522_(null);
            return super.m_6375_(mouseX, mouseY, button);
        }
        if (pagedContainer != null && pagedContainer.m_6375_(mouseX, mouseY, button)) {
            // When the container takes the click, a focused name or description field is unfocused
            // so typed text does not go to it.
            if (this.m_7222_() instanceof EditBox) this.m_7522_(null);
            return true;
        }
        if (pagedContainer != null) pagedContainer.m_7522_(null);
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Release, drag and scroll follow the same order: visible popup, then container, then base
        // screen.
        if (activePopup != null && activePopup.isPopupVisible()) {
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
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling reaches the popup only while the pointer is over it; otherwise the container
        // scrolls.
        if (activePopup != null && activePopup.isPopupVisible()
                && activePopup.isMouseOverPopup(mouseX, mouseY)
                && activePopup.handleMouseScrolled(mouseX, mouseY, delta)) return true;
        if (pagedContainer != null && pagedContainer.m_6050_(mouseX, mouseY, delta)) return true;
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (activePopup != null && activePopup.isPopupVisible() && activePopup.handleKeyPressed(keyCode, scanCode, modifiers)) return true;

        // While a metadata field is focused, Enter and Escape only unfocus it, so Escape does not
        // close the screen here.
        if (this.m_7222_() == nameField || this.m_7222_() == descField) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { this.m_7522_(null); return true; }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { this.m_7522_(null); return true; }
            if (this.m_7222_() instanceof EditBox editBox && editBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }

        // Tab cycles focus through the container's edit boxes together with the two metadata
        // fields, and only when no popup is tracked.
        if (keyCode == GLFW.GLFW_KEY_TAB && activePopup == null && pagedContainer != null
                && pagedContainer.cycleEditBoxFocus(modifiers, nameField, descField)) return true;

        // Escape with no popup leaves the screen through m_7379_.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && activePopup == null) { m_7379_(); return true; }

        if (activePopup == null && pagedContainer != null) {
            // The container's focus may be a group, so the keystroke goes to the entry focused
            // inside it.
            ConfigEntry fe = resolveFocusedEntry(pagedContainer.m_7222_());
            if (fe != null && fe.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char ch, int modifiers) {
        if (activePopup != null && activePopup.isPopupVisible() && activePopup.handleCharTyped(ch, modifiers)) return true;
        // A focused metadata field gets the character before any container entry.
        if (this.m_7222_() instanceof EditBox editBox && editBox.m_5534_(ch, modifiers)) return true;
        if (pagedContainer != null) {
            ConfigEntry fe = resolveFocusedEntry(pagedContainer.m_7222_());
            if (fe != null && fe.m_5534_(ch, modifiers)) return true;
        }
        return super.m_5534_(ch, modifiers);
    }

    @Override
    public void m_86600_() {
        if (nameField != null) nameField.m_94120_();
        if (descField != null) descField.m_94120_();
        if (pagedContainer != null) pagedContainer.tick();
        // Only a popup that is also a ConfigEntry is ticked here, in addition to the container
        // tick.
        if (activePopup instanceof ConfigEntry cfe) cfe.tick();
    }

    @Override
    public void m_7379_() {
        // With a popup tracked, the first call only closes it; a second call returns to
        // parentScreen.
        if (activePopup != null) { activePopup.closePopup(); activePopup = null; return; }
        f_96541_.m_91152_(parentScreen);
    }

    /**
     * A group yields its focused child, which may be null; a plain entry yields itself; anything
     * else yields null.
     */
    private @Nullable ConfigEntry resolveFocusedEntry(@Nullable GuiEventListener listener) {
        if (listener instanceof CollapsibleGroupEntry cge) return cge.getFocusedChild();
        if (listener instanceof DynamicGroupEntry dge) return dge.getFocusedChild();
        if (listener instanceof ConfigEntry ce) return ce;
        return null;
    }

    /**
     * The height is fixed at 20 to match headerH in m_7856_. Focus adds an accent border and a
     * narrow vertical bar at the left edge.
     */
    private void drawMetadataBox(GuiGraphics g, int x, int y, int width, boolean focused) {
        float radius = 4.0f;
        SDFRenderUtils.fillRoundedGradient(g, x, y, width, 20, radius, 0xFF33333A, 0xFF26262C);
        SDFRenderUtils.fillRoundedSheen(g, x, y, width, 20, radius, 0x08000000, 0.5f);
        if (focused) {
            SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, width - 1, 19, radius, 0xFF6C8BFF);
            SDFRenderUtils.fillRoundedGradient(g, x + 1.5f, y + 4, 2.5f, 12, 1.25f, 0xFF8FB0FF, 0xFF4F6EF7);
        } else {
            SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, width - 1, 19, radius, 0xFF3F3F46);
        }
    }

    private static class CenteredEditBox extends EditBox {
        private static final int TEXT_X_OFFSET = 4;
        private final int textYOffset;

        public CenteredEditBox(Font font, int x, int y, int width, int height, Component message) {
            super(font, x, y, width, height, message);
            // With height 20 this is (20 - 8) / 2 = 6, the vertical shift applied before the base
            // text drawing.
            this.textYOffset = (height - 8) / 2;
            this.m_94182_(false);
        }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            graphics.m_280168_().m_85836_();
            // Shifts everything the base class draws by TEXT_X_OFFSET and textYOffset, inside a
            // push/pop so later widgets are unaffected.
            graphics.m_280168_().m_252880_(TEXT_X_OFFSET, textYOffset, 0);
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
            graphics.m_280168_().m_85849_();
        }
        /**
         * Returns f_93618_ minus 4 px on each side, e.g. 300 becomes 292, matching the horizontal
         * shift.
         */
        public int m_94210_() { return f_93618_ - (TEXT_X_OFFSET * 2); }
    }

    private static class ModernButton extends AbstractButton {
        private final int normalColor;
        private final int hoverColor;
        private final int textColor;
        private final OnPress onPress;
        /**
         * Eased value between 0 and 1 that drives the hover color, highlight and rim.
         */
        private float hoverProgress = 0f;
        private ButtonIcons.Icon icon;

        public interface OnPress { void onPress(ModernButton button); }

        public ModernButton(int x, int y, int width, int height, Component message,
                            int normalColor, int hoverColor, int textColor, OnPress onPress) {
            super(x, y, width, height, message);
            this.normalColor = normalColor;
            this.hoverColor = hoverColor;
            this.textColor = textColor;
            this.onPress = onPress;
        }

        public ModernButton setIcon(ButtonIcons.Icon icon) { this.icon = icon; return this; }

        @Override
        public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            float target = f_93622_ ? 1.0f : 0.0f;
            // Moves 20% of the remaining distance per frame, scaled by partialTick. Example with
            // partialTick 1, starting from 0: 0.2, 0.36, 0.488.
            hoverProgress += (target - hoverProgress) * 0.2f * partialTick;
            int color = interpolateColor(normalColor, hoverColor, hoverProgress);

            float btnX = m_252754_();
            float btnY = m_252907_();
            float radius = 6.0f;

            SDFRenderUtils.drawRoundedRect(graphics, btnX, btnY + 1.5f, f_93618_, f_93619_, radius, 0x40000000);
            // The gradient top is lightened by 6% plus up to 5% more on hover, and the bottom is
            // darkened by 12%.
            SDFRenderUtils.fillRoundedGradient(graphics, btnX, btnY, f_93618_, f_93619_, radius,
                    interpolateColor(color, 0xFFFFFFFF, 0.06f + hoverProgress * 0.05f),
                    interpolateColor(color, 0xFF000000, 0.12f));
            SDFRenderUtils.fillRoundedSheen(graphics, btnX, btnY, f_93618_, f_93619_, radius, 0x0AFFFFFF, 0.55f);

            // The rim appears only once hover has eased past 0.01. Its alpha rises with
            // hoverProgress.
            if (hoverProgress > 0.01f) {
                int rim = interpolateColor(0x006C8BFF, 0x8A8FB0FF, hoverProgress);
                SDFRenderUtils.drawRoundedRect(graphics, btnX + 0.5f, btnY + 0.5f, f_93618_ - 1, f_93619_ - 1, radius, rim);
            }

            Font font = Minecraft.m_91087_().f_91062_;
            int textY = m_252907_() + (f_93619_ - 9) / 2;
            int textX;

            if (icon != null) {
                int textW = font.m_92852_(m_6035_());
                // Example: width 95, text width 24, height 20: (95 - 24 - 12) / 3 = 19, capped by
                // height at 19. The gaps are then max(2, 6) = 6, so the icon sits at x + 6 and the
                // text at x + 31, left-aligned instead of centered.
                int iconSize = Math.min(f_93619_, Math.max(6, (f_93618_ - textW - 12) / 3));
                if (iconSize >= 6) {
                    int leadingGap = Math.max(2, iconSize / 3);
                    int trailingGap = Math.max(2, iconSize / 3);
                    int iconX = m_252754_() + leadingGap;
                    int iconY = m_252907_() + (f_93619_ - iconSize) / 2;
                    icon.render(graphics, iconX, iconY, iconSize, textColor);
                    textX = iconX + iconSize + trailingGap;
                } else {
                    textX = m_252754_() + (f_93618_ - textW) / 2;
                }
            } else {
                int textW = font.m_92852_(m_6035_());
                textX = m_252754_() + (f_93618_ - textW) / 2;
            }

            graphics.m_280614_(font, m_6035_(), textX, textY, textColor, false);
        }

        @Override public void m_5691_() { if (onPress != null) onPress.onPress(this); }
        @Override protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }
        private static int interpolateColor(int c1, int c2, float p) {
            // Clamps p, then blends each ARGB channel linearly and truncates. Example: 0xFF000000
            // to 0xFFFFFFFF at 0.5 gives 127 per color channel, i.e. 0xFF7F7F7F.
            p = Math.max(0f, Math.min(1f, p));
            int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
            int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
            return (int)(a1 + (a2 - a1) * p) << 24 | (int)(r1 + (r2 - r1) * p) << 16
                    | (int)(g1 + (g2 - g1) * p) << 8 | (int)(b1 + (b2 - b1) * p);
        }
    }
}
