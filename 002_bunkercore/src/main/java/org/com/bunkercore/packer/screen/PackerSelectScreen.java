/*
 * Client screen that lists each registered config structure with its templates and lets the user
 * enable, disable, edit, export, delete, import and create templates. refreshItems flattens the
 * structures into one list of ListItem rows (header, empty hint or template cards, create button,
 * summary) and records each structure's half-open index range, which the SIDEBAR layout uses to
 * show one structure at a time. m_7856_ derives every layout coordinate from uiScale and the two
 * screen-size fields, and the render and click paths walk the same rows with the same y
 * arithmetic, so heights and offsets must change together in both. Scale, view mode and navigation
 * style are static, loaded once when the class loads and written back through PackerUiSettings by
 * the setters. While the create-name dialog is open it takes every mouse click, key and character
 * event.
 */
package org.com.bunkercore.packer.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.com.bunkercore.packer.PackerAPI;
import org.com.bunkercore.packer.PackerManager;
import org.com.bunkercore.packer.model.ConfigStructure;
import org.com.bunkercore.packer.model.PackerTemplate;
import org.com.bunkercore.utils.SDFRenderUtils;
import org.lwjgl.glfw.GLFW;

/**
 * 配置模板管理主界面。
 *
 * <p>所有模组共用的核心管理界面。功能包括：</p>
 * <ul>
 *   <li>展示所有已注册的 {@link ConfigStructure}</li>
 *   <li>每个结构下的模板列表，支持启用/禁用/编辑/导出/删除</li>
 *   <li>导入外部模板文件到当前模板列表（{@link FileBrowserScreen}）</li>
 *   <li>导出单个模板或全部模板到外部目录（{@link FileBrowserScreen}）</li>
 *   <li>新建模板（弹出名称输入框后即可进入编辑界面，使用默认配置值）</li>
 * </ul>
 *
 * <p>列表背景使用 SDF 圆角卡片，启用模板显示发光左边条，
 * 滚动条使用 SDF 渐变滑块。</p>
 */
public class PackerSelectScreen extends Screen {

    // ——— 列表项（结构标题 / 空提示 / 模板卡片 / 创建按钮 / 汇总统计）———
    private interface ListItem {
        /**
         * Vertical space the row occupies; both the render loops and the click loops advance y by
         * exactly this amount, so it must not change between a frame and the click that follows
         * it.
         */
        int getHeight();
        /**
         * Draws the row with its top-left at (x, y) and width maxW; some implementations cache
         * their button geometry here, and their mouseClicked reads that cache, so a row must be
         * rendered before its clicks resolve correctly.
         */
        void render(GuiGraphics g, Font f, int x, int y, int maxW, int mouseX, int mouseY, float partialTick);
        /**
         * Returns true when the click is consumed; the parent screen is passed in so a row can
         * open the create dialog, rebuild the list, show a status line or switch screens.
         */
        boolean mouseClicked(double mx, double my, int btn, PackerSelectScreen parentScreen);
    }

    // ——— 布局视图模式 ———
    /** 界面布局模式：列表（单列滚动）/ 侧边栏（左右分栏） */
    private enum ViewMode { LIST, SIDEBAR }
    /**
     * Static, so the chosen layout survives closing and reopening the screen; the static
     * initializer replaces this default with the saved value, or LIST when the saved name is not a
     * ViewMode constant.
     */
    private static ViewMode viewMode = ViewMode.LIST;

    // ——— 侧边栏尺寸 ———
    /** 侧边栏标签行高 */
    private static final int SIDEBAR_ITEM_HEIGHT = 30;

    // ——— 布局参数 ———
    private final Screen parentScreen;
    /**
     * Rebuilt by refreshItems; rows belonging to one structure are contiguous and bounded by the
     * matching entry in structureRanges.
     */
    private final List<ListItem> items = new ArrayList<>();
    /**
     * Pixels scrolled from the top of the content; m_6050_ clamps it to [0, contentHeight -
     * listHeight], and switching sidebar tabs resets it to 0.
     */
    private int scrollOffset = 0;
    /**
     * Summed from scratch on every render pass, counting only the rows of the current view, then
     * read by the scroll bar and by scroll clamping; it is 0 until the first frame, so scrolling
     * does nothing before then.
     */
    private int contentHeight = 0;

    /**
     * List viewport in screen coordinates, set by m_7856_; list drawing happens inside a region
     * bounded by these values and row clicks outside its vertical span are ignored.
     */
    private int listX, listY, listWidth, listHeight;
    private int toolbarY;
    /**
     * Toolbar button geometry computed in m_7856_ and shared by renderToolbar and the toolbar hit
     * tests in m_6375_.
     */
    private int importBtnX, exportAllBtnX, toolbarBtnW, toolbarBtnH;
    private int scaleLabelX, scaleValueX, scaleMinusX, scalePlusX, scaleBtnW, scaleBtnH;
    /**
     * True when the full scale control would reach past the import button; the label and the
     * status message are then not drawn.
     */
    private boolean compactToolbar = false;
    private String statusMessage = null;
    /**
     * System.currentTimeMillis() at the moment showStatus ran; the fade in renderToolbar is timed
     * from it.
     */
    private long statusMessageTime = 0;

    // ——— 编辑界面导航样式切换按钮（右上角） ———
    /** 切换按钮的位置与尺寸 */
    private int viewBtnX, viewBtnY, viewBtnW, viewBtnH;
    /** 侧边栏宽度（仅 {@link ViewMode#SIDEBAR} 模式有效） */
    private int sidebarWidth;
    /** 当前选中的结构索引（仅 {@link ViewMode#SIDEBAR} 模式有效） */
    private int currentSidebarIndex = 0;
    /** 记录每个结构在 {@link #items} 中的起始/结束索引（SIDEBAR 用） */
    private final List<int[]> structureRanges = new ArrayList<>();
    /** 所有已渲染结构的缓存列表（SIDEBAR 用） */
    private final List<ConfigStructure> sidebarStructures = new ArrayList<>();

    /**
     * Replaced by a fresh, hidden EditBox every time m_7856_ runs, including the rerun from
     * changeUiScale.
     */
    private EditBox newNameField;
    /**
     * Structure the dialog will create a template for; set by CreateButtonItem and cleared on
     * confirm, cancel or Escape.
     */
    private ConfigStructure pendingCreateStructure;
    /**
     * While true, m_6375_, m_7933_ and m_5534_ send input only to the dialog, and m_6050_ leaves
     * scrollOffset untouched.
     */
    private boolean showCreateDialog = false;

    // ——— 颜色常量（深色主题） ———
    private static final int COLOR_BG           = 0xF0181820;
    /**
     * ARGB values with alpha in the top byte; the nested rows use these too, since static nested
     * classes can read the outer private constants.
     */
    private static final int COLOR_CARD         = 0xFF262629;
    private static final int COLOR_CARD_HOVER   = 0xFF323235;
    private static final int COLOR_HEADER       = 0xFF1E1E22;
    private static final int COLOR_TEXT         = 0xFFE2E8F0;
    private static final int COLOR_TEXT_MUTED   = 0xFF8B8B94;
    private static final int COLOR_ACCENT       = 0xFF6C8BFF;
    private static final int COLOR_ENABLED      = 0xFF22C55E;
    private static final int COLOR_ENABLED_GLOW = 0x6000E676; // 启用卡片左侧发光
    private static final int COLOR_DANGER       = 0xFFEF4444;
    private static final int COLOR_BORDER       = 0xFF3F3F46;
    private static final int COLOR_BORDER_ACTIVE= 0xFF22C55E;
    private static final int COLOR_DIALOG_BG    = 0xFF1A1A20;

    /**
     * The parent is stored as given, null included; m_7379_ hands it straight to m_91152_.
     */
    public PackerSelectScreen(@Nullable Screen parent) {
        super(Component.m_237113_("配置模板管理器"));
        this.parentScreen = parent;
    }

    // ——— 静态字段（整个会话保持） ———
    private static double uiScale = 1.0;

    // ——— 静态常量 ———
    private static final double[] SCALE_OPTIONS = {0.75, 1.0, 1.25, 1.5};

    /** 编辑界面导航样式（SIDEBAR / TABS） */
    private static String editNavStyle = "SIDEBAR";

    static {
        // Runs once when the class loads, before any instance exists, so the first screen opened
        // already uses the saved scale, view mode and navigation style.
        loadUiSettings();
    }

    /** 获取当前显示大小倍率 */
    public static double getUiScale() {
        return uiScale;
    }

    // ========== 配置持久化委托到 {@link PackerUiSettings} ==========

    /** 设置显示大小倍率 */
    public static void setUiScale(double v) {
        // Clamped to [0.5, 2.0]: starting at 1.5, two +0.25 steps give 1.75 then 2.0, and a third
        // still gives 2.0. Each call persists all three settings, not just the scale.
        uiScale = Math.max(0.5, Math.min(2.0, v));
        saveUiSettings();
    }

    /** 获取编辑界面导航样式名称 */
    public static String getEditNavStyleName() {
        return editNavStyle;
    }

    /** 设置并保存编辑界面导航样式，仅接受 SIDEBAR / TABS */
    public static void saveEditNavStyleName(String editNavStyle) {
        // Any other value, null included, is dropped without saving, so the stored style is always
        // one of the two accepted names when set through here.
        if ("SIDEBAR".equals(editNavStyle) || "TABS".equals(editNavStyle)) {
            PackerSelectScreen.editNavStyle = editNavStyle;
            saveUiSettings();
        }
    }

    /** 从配置文件加载全部参数（展示大小、视图模式、导航样式） */
    private static void loadUiSettings() {
        // 显示大小
        uiScale = PackerUiSettings.getUiScale();
        // 视图模式
        String vm = PackerUiSettings.getViewModeName();
        // valueOf throws for a null or unknown name, and catching Exception covers both, so a bad
        // saved value falls back to LIST instead of failing class loading.
        try {
            viewMode = ViewMode.valueOf(vm);
        } catch (Exception e) {
            viewMode = ViewMode.LIST;
        }
        // 导航样式
        editNavStyle = PackerUiSettings.getEditNavStyleName();
    }

    /** 保存展示大小、视图模式和导航样式到配置文件 */
    private static void saveUiSettings() {
        // All three values are written together, so saving one setting also rewrites the other two
        // with whatever is currently in memory.
        PackerUiSettings.setUiScale(uiScale);
        PackerUiSettings.setViewModeName(viewMode.name());
        PackerUiSettings.setEditNavStyleName(editNavStyle);
    }

    // ========== 界面初始化 ==========

    @Override
    protected void m_7856_() {
        // Rows are reloaded from PackerAPI on every call, so each layout rebuild also picks up
        // template changes made elsewhere.
        refreshItems();

        // Layout factor: the user scale, capped so the layout fits a 440 by 260 design size, with
        // a floor of 0.5. For example, f_96543_ 330, f_96544_ 520 and uiScale 1.25 give min(1.25,
        // min(0.75, 2.0)) = 0.75.
        double factor = Math.max(0.5, Math.min(getUiScale(), Math.min(f_96543_ / 440.0, f_96544_ / 260.0)));
        // At factor 0.75 this gives max(8, 12) = 12, and listY below becomes max(32, 21) = 32.
        int pad = Math.max(8, (int) (16 * factor));
        listX = pad;
        listY = Math.max(32, (int) (28 * factor));
        listWidth = Math.max(100, f_96543_ - pad * 2);
        // Reserves 32·factor of gap plus 36·factor of toolbar below the list; at factor 0.75 and
        // f_96544_ 520 that gives 520 - 32 - 24 - 27 = 437. The floor of 1 keeps the region from
        // inverting on tiny sizes.
        listHeight = Math.max(1, f_96544_ - listY - (int) (32 * factor) - (int) (36 * factor));

        toolbarY = f_96544_ - (int) (36 * factor);
        // 100·factor with a floor of 50, capped at half of (f_96543_ - 100) with its own floor of
        // 30, so both right-hand buttons shrink on narrow widths; with f_96543_ 200 and factor 1
        // the result is min(100, max(30, 50)) = 50.
        toolbarBtnW = Math.min(Math.max(50, (int) (100 * factor)), Math.max(30, (f_96543_ - 100) / 2));
        toolbarBtnH = Math.max(20, (int) (20 * factor));
        // Export-all is right-aligned with a 16·factor margin; import sits to its left with a
        // 6·factor gap.
        exportAllBtnX = f_96543_ - (int) (16 * factor) - toolbarBtnW;
        importBtnX = exportAllBtnX - toolbarBtnW - (int) (6 * factor);

        scaleBtnW = (int) (24 * factor);
        scaleBtnH = Math.max(20, (int) (20 * factor));
        int scaleGap = 6;
        int scaleLabelW = f_96547_.m_92895_("显示大小");
        // Measured from the current percentage text, so a wider value such as 125% moves the
        // buttons that follow it.
        int scaleValueW = f_96547_.m_92895_(String.format("%.0f%%", uiScale * 100));
        // Label, value, two buttons, three 6-pixel gaps, plus the 4-pixel gap between the minus
        // and plus buttons.
        int totalScaleW = scaleLabelW + scaleValueW + scaleBtnW * 2 + scaleGap * 3 + 4;
        int leftToolbarRight = listX + totalScaleW + 8;
        // The 8-pixel margin is the least space allowed between the scale control and the import
        // button.
        compactToolbar = leftToolbarRight > importBtnX;

        scaleLabelX = listX + 2;
        // Compact order is minus, plus, value with the label dropped; the normal order is label,
        // value, minus, plus.
        if (compactToolbar) {
            scaleMinusX = scaleLabelX;
            scalePlusX = scaleMinusX + scaleBtnW + 4;
            scaleValueX = scalePlusX + scaleBtnW + scaleGap;
        } else {
            scaleValueX = scaleLabelX + scaleLabelW + scaleGap;
            scaleMinusX = scaleValueX + scaleValueW + scaleGap;
            scalePlusX = scaleMinusX + scaleBtnW + 4;
        }

        // —— 导航样式切换按钮（右上角）——
        // 按钮文字随当前导航样式变化
        String navLabel = "SIDEBAR".equals(getEditNavStyleName()) ? "幻灯片模式" : "侧边栏模式";
        viewBtnW = Math.max(64, f_96547_.m_92895_(navLabel) + 20);
        viewBtnH = 18;
        // Right-aligned with the same pad as the list, 6 pixels from the top beside the centred
        // title.
        viewBtnX = f_96543_ - pad - viewBtnW;
        viewBtnY = 6;

        // —— 侧边栏宽度（约占列表宽度 22%，夹在 110-180 之间） ——
        sidebarWidth = Math.max(110, Math.min(180, (int) (listWidth * 0.22)));

        // Position and width here are placeholders; renderCreateDialog places and sizes the field
        // from the dialog rectangle every frame.
        newNameField = new EditBox(f_96547_, 0, 0, 200, 20, Component.m_237113_("模板名称"));
        newNameField.m_94199_(64);
        newNameField.m_94194_(false);
    }

    /**
     * 从 PackerAPI 加载已注册的所有结构及其模板，重建列表项。
     * <p>每次编辑/新建/删除模板后调用此方法刷新显示。
     * 同时维护 {@link #structureRanges} 以供侧边栏标签切换使用。</p>
     */
    private void refreshItems() {
        // All three collections are cleared together so that the item indices recorded in
        // structureRanges keep matching items.
        items.clear();
        sidebarStructures.clear();
        structureRanges.clear();

        List<ConfigStructure> structures = PackerAPI.getInstance().getAllStructures();
        if (structures.isEmpty()) {
            // With no structures only this hint row exists and structureRanges stays empty; render
            // and click both test sidebarStructures for emptiness before touching the ranges and
            // fall back to the list path.
            items.add(new NoStructuresHintItem());
            currentSidebarIndex = 0;
            return;
        }

        // Per-refresh cache keyed by mod id, so structures of the same mod load that mod's
        // templates once; each structure then keeps only templates whose structure id equals its
        // own id.
        Map<String, List<PackerTemplate>> templateCache = new HashMap<>();
        for (ConfigStructure s : structures) {
            // Recorded before the header is added, so the range starts at the header row.
            int startIdx = items.size();

            // 结构标题（SIDEBAR 模式下由侧边栏标签代替显示）
            items.add(new StructureHeaderItem(s));

            List<PackerTemplate> templates = templateCache
                    .computeIfAbsent(s.getModId(), modId -> PackerManager.getInstance().loadTemplates(modId))
                    .stream()
                    .filter(t -> s.getId().equals(t.getStructureId()))
                    .toList();

            // A structure always produces at least one row between its header and its create
            // button: either the empty hint or its cards.
            if (templates.isEmpty()) {
                items.add(new EmptyHintItem());
            } else {
                for (PackerTemplate t : templates) {
                    items.add(new TemplateCardItem(t, s));
                }
            }

            // —— 新建模板按钮 ——
            items.add(new PackerSelectScreen.CreateButtonItem(s));
            // —— 模板数量汇总 ——
            items.add(new PackerSelectScreen.SummaryItem(s, templates));

            int endIdx = items.size();
            // Half-open range [startIdx, endIdx). A first structure with two templates yields
            // header 0, cards 1 and 2, create button 3, summary 4, so {0, 5}.
            structureRanges.add(new int[]{startIdx, endIdx});
            sidebarStructures.add(s);
        }
        // 确保侧边栏当前索引在有效范围内
        if (currentSidebarIndex >= sidebarStructures.size()) {
            currentSidebarIndex = 0;
        }
    }

    // ========== 渲染 ==========

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Uses the configured background image when PackerUiSettings reports it was drawn,
        // otherwise falls back to m_280273_.
        if (!PackerUiSettings.renderBackgroundImage(g, f_96543_, f_96544_)) m_280273_(g);

        // 标题
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, COLOR_TEXT);

        // — 导航样式切换按钮（自定义渲染）—
        renderNavToggleButton(g, mouseX, mouseY);

        // — 列表区域（SDF 背景 + 裁剪 + 滚动，按模式分发） —
        g.m_280588_(listX, listY, listX + listWidth, listY + listHeight);
        // SIDEBAR applies only when at least one structure exists; otherwise the list path draws
        // the no-structures hint.
        if (viewMode == ViewMode.SIDEBAR && !sidebarStructures.isEmpty()) {
            renderSidebar(g, mouseX, mouseY, partialTick);
        } else {
            renderList(g, mouseX, mouseY, partialTick);
        }
        // Ends the region opened before the list branch, so the toolbar and the dialog are drawn
        // outside it.
        g.m_280618_();

        // 已注册的控件
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // 底部工具栏
        renderToolbar(g, mouseX, mouseY, partialTick);

        // 覆盖层（新建弹窗）
        if (showCreateDialog && pendingCreateStructure != null) {
            // Drawn last so the overlay covers the list, the widgets and the toolbar.
            renderCreateDialog(g, mouseX, mouseY, partialTick);
        }
    }

    /**
     * LIST 模式：单列滚动渲染。
     * <p>所有结构标题、模板卡片、新建按钮、汇总统计垂直铺开显示。</p>
     */
    private void renderList(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Content starts at listY shifted up by scrollOffset, so scrolling down moves the rows up.
        int y = listY - scrollOffset;
        contentHeight = 0;
        for (PackerSelectScreen.ListItem item : items) {
            int h = item.getHeight();
            // Rows lying wholly outside the viewport are skipped but still advance y and
            // contentHeight, so the scroll range covers every row while only visible ones refresh
            // their cached click geometry.
            if (y + h > listY && y < listY + listHeight) {
                item.render(g, f_96547_, listX, y, listWidth, mouseX, mouseY, partialTick);
            }
            y += h;
            contentHeight += h;
        }
        // The bar sits 4 pixels inside the list's right edge, over the card margin.
        renderScrollBar(g, listX + listWidth - 4);
    }

    /**
     * SIDEBAR 模式：左右分栏渲染。
     * <p>左侧为垂直标签列表（每个已注册结构一个标签，高亮选中项），
     * 右侧为当前选中结构的内容（标题 + 模板卡片 + 新建按钮 + 汇总）。</p>
     */
    private void renderSidebar(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The content column takes the list width left over after the sidebar and starts right
        // after it.
        final int sw = sidebarWidth;
        final int contentX = listX + sw;
        final int contentW = listWidth - sw;

        // —————— 左侧：结构标签列表 ——————
        // 磨砂背景
        SDFRenderUtils.fill(g, listX + 1, listY + 1,
                listX + sw, listY + listHeight - 1, 0xE80E0E11);
        // 右边界光效
        SDFRenderUtils.fill(g, listX + sw, listY + 1,
                listX + sw + 1, listY + listHeight - 1, 0x22FFFFFF);

        // Tabs start 6 pixels below listY, each SIDEBAR_ITEM_HEIGHT tall; the tab hit test in
        // m_6375_ repeats this arithmetic and must match it.
        int ty = listY + 6;
        for (int i = 0; i < sidebarStructures.size(); i++) {
            ConfigStructure s = sidebarStructures.get(i);
            boolean selected = i == currentSidebarIndex;
            // Hover spans the whole sidebar width, and edges are inclusive, so a pixel on the
            // boundary between two tabs counts for both.
            boolean hovered = mouseX >= listX && mouseX <= listX + sw
                    && mouseY >= ty && mouseY <= ty + SIDEBAR_ITEM_HEIGHT;

            // Selected tab: tinted fill, faint outline and a 3-pixel accent bar inset 4 pixels
            // from top and bottom.
            if (selected) {
                SDFRenderUtils.fillRoundedGradient(g, listX + 3, ty,
                        sw - 6, SIDEBAR_ITEM_HEIGHT, 6, 0x3A6C8BFF, 0x2A4F6EF7);
                SDFRenderUtils.drawRoundedRect(g, listX + 3, ty,
                        sw - 6, SIDEBAR_ITEM_HEIGHT, 6, 0x206C8BFF);
                SDFRenderUtils.fillRoundedGradient(g, listX + 3, ty + 4,
                        3, SIDEBAR_ITEM_HEIGHT - 8, 1.5f, 0xFF8FB0FF, 0xFF4F6EF7);
            } else if (hovered) {
                SDFRenderUtils.fillRoundedGradient(g, listX + 3, ty,
                        sw - 6, SIDEBAR_ITEM_HEIGHT, 6, 0x1FFFFFFF, 0x0FFFFFFF);
            }

            // Falls back to the id when the structure has no name.
            String name = s.getName() != null ? s.getName() : s.getId();
            int maxLabelW = sw - 24;
            // Trimmed to 6 pixels under the limit to leave room for the ellipsis; with sw 132 the
            // limit is 108 and the kept text is at most 102 pixels.
            if (f_96547_.m_92895_(name) > maxLabelW) {
                name = f_96547_.m_92834_(name, maxLabelW - 6) + "…";
            }
            // 9 = 字体行高
            g.m_280056_(f_96547_, name, listX + 14,
                    ty + (SIDEBAR_ITEM_HEIGHT - 9) / 2,
                    selected ? 0xFFFFFFFF : COLOR_TEXT, false);
            // Advances exactly one tab height, so no gap separates the tabs.
            ty += SIDEBAR_ITEM_HEIGHT;
        }

        // —————— 右侧：当前选中结构的内容 ——————
        ConfigStructure cur = sidebarStructures.get(currentSidebarIndex);
        // refreshItems keeps currentSidebarIndex within sidebarStructures, and both lists grow
        // together, so this lookup stays in range.
        int[] range = structureRanges.get(currentSidebarIndex);
        int startIdx = range[0];
        int endIdx = range[1];

        // 跳过标题项（标题已在侧边栏标签显示）
        if (startIdx < endIdx && items.get(startIdx) instanceof StructureHeaderItem) {
            // The header row is skipped because the title bar below shows the same name; the click
            // handler skips it the same way so both walk identical rows.
            startIdx++;
        }

        // 小标题：当前结构名称条
        int titleH = 20;
        // 20-pixel title bar at listY + 2; together with a 4-pixel gap it accounts for the
        // 26-pixel offset the rows start at.
        SDFRenderUtils.fillRoundedGradient(g, contentX + 8, listY + 2,
                contentW - 16, titleH, 5, 0xFF23232A, 0xFF1B1B20);
        SDFRenderUtils.fillRoundedSheen(g, contentX + 8, listY + 2,
                contentW - 16, titleH, 5, 0x08000000, 0.5f);
        // Half-pixel offsets and one pixel less in width and height keep the 1-pixel outline
        // inside the filled shape.
        SDFRenderUtils.drawRoundedRect(g, contentX + 8.5f, listY + 2.5f,
                contentW - 17, titleH - 1, 5, COLOR_BORDER);
        // 左侧强调条
        SDFRenderUtils.fillRoundedGradient(g, contentX + 12, listY + 6,
                3, 12, 1.5f, 0xFF8FB0FF, 0xFF4F6EF7);
        // 结构名称
        String cName = cur.getName() != null ? cur.getName() : cur.getId();
        // Leaves 12 pixels for the accent bar and text inset and 20 pixels of right margin within
        // the content width.
        int maxCW = contentW - 32;
        if (f_96547_.m_92895_(cName) > maxCW) {
            cName = f_96547_.m_92834_(cName, maxCW - 6) + "…";
        }
        g.m_280056_(f_96547_, cName, contentX + 20, listY + 8, COLOR_TEXT, true);

        // —— 可滚动的项目区域 ——
        int itemY = listY + 26 - scrollOffset;
        // Only the selected structure's rows are counted, so the scroll range follows the chosen
        // tab.
        contentHeight = 0;
        for (int i = startIdx; i < endIdx; i++) {
            PackerSelectScreen.ListItem item = items.get(i);
            int h = item.getHeight();
            // Rows ending above the title bar's bottom or starting below the viewport are skipped;
            // rows only partly under the title bar are still drawn.
            if (itemY + h > listY + 26 && itemY < listY + listHeight) {
                item.render(g, f_96547_, contentX, itemY, contentW, mouseX, mouseY, partialTick);
            }
            itemY += h;
            contentHeight += h;
        }
        // Placed 4 pixels inside the content column's right edge.
        renderScrollBar(g, contentX + contentW - 4);
    }

    /** 在指定 X 坐标处渲染 SDF 渐变滚动条，内容超出可视区域时显示。 */
    private void renderScrollBar(GuiGraphics g, int barX) {
        // How far content exceeds the viewport; when everything fits, no bar is drawn and the
        // division below is never reached.
        int maxScroll = Math.max(0, contentHeight - listHeight);
        if (maxScroll > 0) {
            // Thumb height is proportional to the visible fraction with a 20-pixel floor;
            // listHeight 200 and contentHeight 500 give 80.
            int barH = Math.max(20, listHeight * listHeight / contentHeight);
            // The thumb travels listHeight - barH; with scrollOffset 150 of maxScroll 300 and barH
            // 80 its top sits at listY + 60.
            int barY = listY + (int) ((float) scrollOffset / maxScroll * (listHeight - barH));
            SDFRenderUtils.fillRoundedGradient(g, barX, barY, 3, barH, 1.5f,
                    0xFF8FB0FF, COLOR_ACCENT);
        }
    }

    /**
     * 自定义渲染编辑界面导航样式切换按钮。
     * <p>采用与工具栏按钮一致的扁平渲染风格。</p>
     */
    private void renderNavToggleButton(GuiGraphics g, int mouseX, int mouseY) {
        // Inclusive bounds, matching the hit test in m_6375_.
        boolean hovered = mouseX >= viewBtnX && mouseX <= viewBtnX + viewBtnW
                && mouseY >= viewBtnY && mouseY <= viewBtnY + viewBtnH;
        // Top of the gradient is the base colour moved 5% toward white and the bottom 10% toward
        // black, the same bevel the toolbar icon buttons use.
        int bgColor = hovered ? 0xFF3D3D44 : 0xFF2C2C2E;
        SDFRenderUtils.fillRoundedGradient(g, viewBtnX, viewBtnY, viewBtnW, viewBtnH,
                5, interpolate(bgColor, 0xFFFFFFFF, 0.05f), interpolate(bgColor, 0xFF000000, 0.10f));
        SDFRenderUtils.fillRoundedSheen(g, viewBtnX, viewBtnY, viewBtnW, viewBtnH, 5, 0x08000000, 0.5f);
        SDFRenderUtils.drawRoundedRect(g, viewBtnX + 0.5f, viewBtnY + 0.5f,
                viewBtnW - 1, viewBtnH - 1, 5, hovered ? 0x668FB0FF : COLOR_BORDER);

        // 按钮文字随当前导航样式变化
        String label = "SIDEBAR".equals(getEditNavStyleName()) ? "幻灯片模式" : "侧边栏模式";
        // Text is accent-coloured at rest and white when hovered.
        int textColor = hovered ? 0xFFFFFFFF : COLOR_ACCENT;
        g.m_280137_(f_96547_, label, viewBtnX + viewBtnW / 2,
                viewBtnY + (viewBtnH - 9) / 2 + 1, textColor);
    }

    /**
     * 切换编辑界面导航样式：SIDEBAR ↔ TABS。
     * <p>切换后自动保存到配置文件。</p>
     */
    private void toggleEditNavStyle() {
        // SIDEBAR becomes TABS, and any other stored value becomes SIDEBAR; saving happens inside
        // saveEditNavStyleName.
        saveEditNavStyleName("SIDEBAR".equals(getEditNavStyleName()) ? "TABS" : "SIDEBAR");
    }

    /** 渲染新建模板弹窗：半透明遮罩 + 面板 + 名称输入框 + 确认/取消按钮。 */
    private void renderCreateDialog(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Depth testing and depth writing are off while the dialog draws so earlier drawing cannot
        // hide it; both are restored at the end, after the closing m_280168_() call that pairs
        // with the two here.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0f, 0f, 400f);

        // 遮罩
        SDFRenderUtils.fill(g, 0, 0, f_96543_, f_96544_, 0x90000000);

        // Centred box up to 280 wide with at least 20 pixels each side; f_96543_ 300 gives 260.
        // The height 110 is repeated in handleCreateDialogClick and in the Enter key path.
        int dw = Math.min(280, f_96543_ - 40);
        int dh = 110;
        int dlgX = (f_96543_ - dw) / 2;
        int dlgY = (f_96544_ - dh) / 2;
        SDFRenderUtils.drawPanel(g, dlgX, dlgY, dw, dh, 8, 0xFF22222C, 0xFF18181E, COLOR_BORDER, 0.5f);

        g.m_280137_(f_96547_, "新建模板", f_96543_ / 2, dlgY + 10, COLOR_TEXT);
        g.m_280056_(f_96547_, "模板名称：", dlgX + 14, dlgY + 36, COLOR_TEXT_MUTED, false);

        // 名称输入框
        newNameField.m_252865_(dlgX + 80);
        // Field geometry is reapplied every frame from the dialog rectangle: 80 pixels left for
        // the label and a 10-pixel right margin.
        newNameField.m_253211_(dlgY + 32);
        newNameField.m_93674_(dw - 90);
        newNameField.setHeight(20);
        newNameField.m_88315_(g, mouseX, mouseY, partialTick);

        // The caller only draws the dialog when pendingCreateStructure is set, so the empty
        // component is a fallback only.
        MutableComponent hint = pendingCreateStructure != null
                ? Component.m_237113_("· 创建后可立即编辑，将读取 " + pendingCreateStructure.getName() + " 的默认值")
                : Component.m_237119_();
        g.m_280653_(f_96547_, hint, f_96543_ / 2, dlgY + 60, COLOR_TEXT_MUTED);

        // Buttons sit 78 pixels below the dialog top; bw is min(100, (dw - 16) / 2 - 4), so dw 280
        // gives 100 and dw 160 gives 68.
        int btnY = dlgY + 78;
        int bw = Math.min(100, (dw - 16) / 2 - 4);
        int bh = 22;

        // 确认按钮
        boolean confirmHover = mouseX >= f_96543_ / 2 - bw - 4 && mouseX <= f_96543_ / 2 - 4
                && mouseY >= btnY && mouseY <= btnY + bh;
        // Confirm spans [f_96543_/2 - bw - 4, f_96543_/2 - 4], left of centre;
        // handleCreateDialogClick tests the same bounds.
        int confirmBg = confirmHover ? 0xFF16A34A : COLOR_ENABLED;
        SDFRenderUtils.fillRoundedGradient(g, f_96543_ / 2 - bw - 4, btnY, bw, bh, 5, 0xFF34D399, confirmBg);
        SDFRenderUtils.fillRoundedSheen(g, f_96543_ / 2 - bw - 4, btnY, bw, bh, 5, 0x08FFFFFF, 0.5f);
        g.m_280137_(f_96547_, "确认创建", f_96543_ / 2 - bw / 2 - 4, btnY + (bh - 8) / 2 + 1, 0xFFFFFFFF);

        // 取消按钮
        boolean cancelHover = mouseX >= f_96543_ / 2 + 4 && mouseX <= f_96543_ / 2 + bw + 4
                && mouseY >= btnY && mouseY <= btnY + bh;
        // Cancel mirrors confirm on the right of centre, spanning [f_96543_/2 + 4, f_96543_/2 + bw
        // + 4].
        int cancelBg = cancelHover ? COLOR_BORDER : 0xFF27272A;
        SDFRenderUtils.fillRoundedGradient(g, f_96543_ / 2 + 4, btnY, bw, bh, 5,
                interpolate(cancelBg, 0xFFFFFFFF, 0.05f), interpolate(cancelBg, 0xFF000000, 0.10f));
        SDFRenderUtils.fillRoundedSheen(g, f_96543_ / 2 + 4, btnY, bw, bh, 5, 0x08000000, 0.5f);
        g.m_280137_(f_96547_, "取消", f_96543_ / 2 + bw / 2 + 4, btnY + (bh - 8) / 2 + 1, COLOR_TEXT);

        // Closes the m_280168_() pair opened at the start, before depth state is restored.
        g.m_280168_().m_85849_();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * 渲染底部工具栏：显示大小控制 / 导入 / 导出全部 / 状态消息。
     * <p>所有按钮使用磨砂渐变填充的 SDF 样式，
     * 与列表卡片视觉一致。</p>
     */
    private void renderToolbar(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // 工具栏上方分隔线
        SDFRenderUtils.drawRoundedRect(g, listX, toolbarY - 4, listWidth, 1, 0.5f, COLOR_BORDER);

        // Text sits 6 pixels below the toolbar top, roughly centred against the 20-pixel buttons.
        int labelY = toolbarY + 6;
        String scaleStr = String.format("%.0f%%", uiScale * 100);
        // In compact mode only the percentage is drawn, at the position computed after the two
        // buttons.
        if (!compactToolbar) {
            g.m_280056_(f_96547_, "显示大小", scaleLabelX, labelY, COLOR_TEXT_MUTED, false);
            g.m_280056_(f_96547_, scaleStr, scaleValueX, labelY, COLOR_ACCENT, false);
        } else {
            g.m_280056_(f_96547_, scaleStr, scaleValueX, labelY, COLOR_ACCENT, false);
        }

        // — 缩小按钮 —
        boolean minusHover = mouseX >= scaleMinusX && mouseX <= scaleMinusX + scaleBtnW
                && mouseY >= toolbarY && mouseY <= toolbarY + scaleBtnH;
        // Hover here uses scaleBtnH, while the click test in m_6375_ uses toolbarBtnH for every
        // toolbar button.
        drawToolbarIconBtn(g, scaleMinusX, toolbarY, scaleBtnW, scaleBtnH, "−", minusHover);

        // — 放大按钮 —
        boolean plusHover = mouseX >= scalePlusX && mouseX <= scalePlusX + scaleBtnW
                && mouseY >= toolbarY && mouseY <= toolbarY + scaleBtnH;
        drawToolbarIconBtn(g, scalePlusX, toolbarY, scaleBtnW, scaleBtnH, "+", plusHover);

        // — 导入按钮 —
        boolean importHover = mouseX >= importBtnX && mouseX <= importBtnX + toolbarBtnW
                && mouseY >= toolbarY && mouseY <= toolbarY + toolbarBtnH;
        // Import is always drawn as active; its click opens the file browser regardless of the
        // list contents.
        int importBg = importHover ? 0xFF3D6CFF : COLOR_ACCENT;
        SDFRenderUtils.fillRoundedGradient(g, importBtnX, toolbarY, toolbarBtnW, toolbarBtnH, 5,
                interpolate(importBg, 0xFFFFFFFF, 0.08f), interpolate(importBg, 0xFF000000, 0.12f));
        SDFRenderUtils.fillRoundedSheen(g, importBtnX, toolbarY, toolbarBtnW, toolbarBtnH, 5, 0x08FFFFFF, 0.5f);
        g.m_280137_(f_96547_, "导入模板", importBtnX + toolbarBtnW / 2,
                toolbarY + (toolbarBtnH - 9) / 2 + 1, 0xFFFFFFFF);

        // — 导出全部按钮（存在模板时可用）—
        boolean hasTemplates = items.stream().anyMatch(item -> item instanceof TemplateCardItem);
        boolean exportHover = mouseX >= exportAllBtnX && mouseX <= exportAllBtnX + toolbarBtnW
                && mouseY >= toolbarY && mouseY <= toolbarY + toolbarBtnH;
        // hasTemplates scans every row, not just the selected sidebar structure; without any
        // template card the button takes the border colour with muted text, and the click handler
        // runs the same check.
        int exportBg = exportHover && hasTemplates ? COLOR_ENABLED
                : (hasTemplates ? 0xFF16A34A : COLOR_BORDER);
        SDFRenderUtils.fillRoundedGradient(g, exportAllBtnX, toolbarY, toolbarBtnW, toolbarBtnH, 5,
                interpolate(exportBg, 0xFFFFFFFF, hasTemplates ? 0.08f : 0.02f), interpolate(exportBg, 0xFF000000, 0.12f));
        SDFRenderUtils.fillRoundedSheen(g, exportAllBtnX, toolbarY, toolbarBtnW, toolbarBtnH, 5,
                hasTemplates ? 0x08FFFFFF : 0x04000000, 0.5f);
        g.m_280137_(f_96547_, "导出全部", exportAllBtnX + toolbarBtnW / 2,
                toolbarY + (toolbarBtnH - 9) / 2 + 1,
                hasTemplates ? 0xFFFFFFFF : COLOR_TEXT_MUTED);

        // — 临时状态消息（淡出） —
        if (statusMessage != null && !compactToolbar) {
            // Cleared once 3000 ms have passed; the check runs only while the message is drawn.
            long elapsed = System.currentTimeMillis() - statusMessageTime;
            if (elapsed > 3000) {
                statusMessage = null;
            } else {
                // Full opacity for 2000 ms, then a linear fade to zero at 3000 ms; elapsed 2500
                // gives 255 × 0.5 = 127.
                int alpha = elapsed > 2000 ? (int) (255 * (1.0f - (elapsed - 2000) / 1000.0f)) : 255;
                // Placed after the plus button, using the normal layout positions since this runs
                // only when compactToolbar is false.
                int msgX = scalePlusX + scaleBtnW + (int) (12 * getUiScale());
                // The faded alpha is shifted into the top byte and combined with the RGB part of
                // COLOR_TEXT.
                g.m_280056_(f_96547_, statusMessage, msgX, toolbarY + 3,
                        (alpha << 24) | 0xE2E8F0, true);
            }
        }
    }

    /** 绘制一个工具栏图标按钮（圆角渐变背景 + 悬停亮边）。 */
    private void drawToolbarIconBtn(GuiGraphics g, int x, int y, int w, int h, String label, boolean hovered) {
        // Same bevelled gradient as the navigation button, with a blue outline added only on
        // hover.
        int bg = hovered ? 0xFF3D3D44 : 0xFF2C2C2E;
        SDFRenderUtils.fillRoundedGradient(g, x, y, w, h, 5, interpolate(bg, 0xFFFFFFFF, 0.05f), interpolate(bg, 0xFF000000, 0.10f));
        SDFRenderUtils.fillRoundedSheen(g, x, y, w, h, 5, 0x08000000, 0.5f);
        if (hovered) {
            SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, w - 1, h - 1, 5, 0x668FB0FF);
        }
        // Label drawn 6 pixels below the top rather than centred from the height.
        g.m_280137_(f_96547_, label, x + w / 2, y + 6, COLOR_TEXT);
    }

    /** 在两个 ARGB 颜色之间按比例 t（夹在 0-1）线性插值。 */
    private static int interpolate(int c1, int c2, float t) {
        // t is clamped so out-of-range ratios cannot push a channel past either endpoint colour.
        t = Math.max(0f, Math.min(1f, t));
        // Each colour is split into 8-bit alpha, red, green and blue channels.
        int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
        int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
        // Each channel moves t of the way and is truncated by the cast; 0xFF2C2C2E toward white at
        // 0.05 gives red 44 + 211 × 0.05 = 54.55, so 54, with alpha staying 255.
        return ((int)(a1 + (a2 - a1) * t) << 24) |
                ((int)(r1 + (r2 - r1) * t) << 16) |
                ((int)(g1 + (g2 - g1) * t) << 8) |
                ((int)(b1 + (b2 - b1) * t));
    }

    // ========== 导入/导出 ==========

    /**
     * 打开文件浏览器选择模板文件进行导入。
     * <p>支持 {@code .json} / {@code .zip} 格式，zip 调用
     * {@link PackerAPI#importTemplates(Path, boolean)}，json 调用
     * {@link PackerAPI#importTemplate(Path, boolean)}。</p>
     */
    private void openImportFileDialog() {
        // Browsing starts in the exchange directory PackerManager reports for the bunkercore id.
        Path exchangeDir = PackerManager.getInstance().getExchangeDir("bunkercore");
        String[] exts = new String[]{".zip", ".json"};
        FileBrowserScreen browser = new FileBrowserScreen(
                this, FileBrowserScreen.Mode.OPEN, exchangeDir, exts, "导入模板",
                selected -> {
                    // Lower-cased so a .ZIP name takes the archive path as well.
                    String ext = selected.getFileName().toString().toLowerCase();
                    int imported;
                    // Any non-zip choice, including .json, goes through the single-template
                    // import.
                    if (ext.endsWith(".zip")) {
                        imported = PackerAPI.getInstance().importTemplates(selected, true);
                    } else {
                        imported = PackerAPI.getInstance().importTemplate(selected, true);
                    }
                    // A positive count is imported templates, zero means nothing new was added,
                    // and a negative value is reported as a failure.
                    if (imported > 0) {
                        showStatus("✓ 导入成功，共 " + imported + " 个模板");
                    } else if (imported == 0) {
                        showStatus(ext.endsWith(".zip")
                                ? "压缩包内没有有效模板 JSON，或全部重复"
                                : "导入跳过（同名模板已存在）");
                    } else {
                        showStatus("✗ 导入失败（检查文件格式）");
                    }
                    // Rows are rebuilt whatever the result, so cards for imported templates appear
                    // without reopening the screen.
                    refreshItems();
                });
        // The browser receives this screen as its parent.
        Minecraft.m_91087_().m_91152_(browser);
    }

    /**
     * 打开文件浏览器指定导出目录和文件名后导出模板。
     * <p>{@code structureId} 非 null 时仅导出该结构下的模板；
     * 为 null 时导出所有已注册结构的模板。</p>
     */
    private void openExportDialog(@Nullable String structureId) {
        Path exchangeDir = PackerManager.getInstance().getExchangeDir("bunkercore");
        // Default name is the structure id plus _templates.zip, or all_templates.zip when
        // exporting everything.
        String defaultName = structureId != null ?
                structureId + "_templates.zip" : "all_templates.zip";
        String[] exts = new String[]{".zip"};

        FileBrowserScreen browser = new FileBrowserScreen(
                this, FileBrowserScreen.Mode.SAVE, exchangeDir, exts, "导出模板",
                selected -> {
                    int exported;
                    // A given structure id goes through PackerAPI; otherwise templates of every
                    // registered structure are collected here and written as one archive.
                    if (structureId != null) {
                        exported = PackerAPI.getInstance().exportTemplates(structureId, selected);
                    } else {
                        // 导出所有结构的模板
                        List<PackerTemplate> all = new ArrayList<>();
                        for (ConfigStructure s : PackerAPI.getInstance().getAllStructures()) {
                            all.addAll(PackerManager.getInstance().loadTemplatesForStructure(s.getId()));
                        }
                        // An empty collection skips writing the archive and counts as zero
                        // exported.
                        exported = all.isEmpty() ? 0 : PackerManager.getInstance().exportTemplatesToZip(all, selected);
                    }
                    if (exported > 0) {
                        showStatus("✓ 导出成功，共 " + exported + " 个模板→ " + selected.getFileName());
                    } else {
                        showStatus("✗ 无可导出的模板");
                    }
                });
        // Set after construction and before the browser is shown, so it is in place when the
        // browser first appears.
        browser.setDefaultFileName(defaultName);
        Minecraft.m_91087_().m_91152_(browser);
    }

    /**
     * 打开文件浏览器保存单个模板为 zip 文件。
     */
    private void openExportSingleDialog(PackerTemplate template) {
        Path exchangeDir = PackerManager.getInstance().getExchangeDir("bunkercore");
        // Default archive name is the template id with .zip appended.
        String defaultName = template.getId() + ".zip";
        String[] exts = new String[]{".zip"};

        FileBrowserScreen browser = new FileBrowserScreen(
                this, FileBrowserScreen.Mode.SAVE, exchangeDir, exts, "导出模板",
                selected -> {
                    // Any count of zero or less is reported as a failed export.
                    int exported = PackerAPI.getInstance().exportTemplate(template, selected);
                    if (exported > 0) {
                        showStatus("✓ 导出成功→ " + selected.getFileName());
                    } else {
                        showStatus("✗ 导出失败");
                    }
                });
        browser.setDefaultFileName(defaultName);
        Minecraft.m_91087_().m_91152_(browser);
    }

    /**
     * 显示一条临时状态消息（2 秒后开始淡出，3 秒后消失），在工具栏缩放按钮右侧渲染。
     *
     * @param message 要显示的消息文本
     */
    private void showStatus(String message) {
        statusMessage = message;
        // The timestamp starts the 3-second display window that renderToolbar checks.
        statusMessageTime = System.currentTimeMillis();
    }

    /**
     * 调整界面显示大小倍率并重新初始化布局。
     * <p>范围为 [50%, 200%]，每次点击 ± 按钮调整 25%。
     * 调整后自动保存到配置文件。</p>
     *
     * @param delta 倍率变化量（正为放大，负为缩小）
     */
    private void changeUiScale(double delta) {
        // setUiScale clamps and persists; m_7856_ then reruns because the layout factor and the
        // measured percentage width both depend on the scale.
        setUiScale(uiScale + delta);
        m_7856_();  // 重建布局以响应新尺寸
    }

    // ========== 输入处理 ==========

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // While the dialog is open, every click goes to it, whichever button was pressed.
        if (showCreateDialog) {
            return handleCreateDialogClick(mx, my, btn);
        }

        // Only the left button is handled by this screen; other buttons go to the superclass.
        if (btn != 0) return super.m_6375_(mx, my, btn);

        // ——— 导航样式切换按钮（手动命中检测） ———
        if (mx >= viewBtnX && mx <= viewBtnX + viewBtnW
                && my >= viewBtnY && my <= viewBtnY + viewBtnH) {
            // The label drawn each frame switches at once, since it is read from the static style.
            toggleEditNavStyle();
            return true;
        }

        // ——— 工具栏按钮 ———
        if (my >= toolbarY && my <= toolbarY + toolbarBtnH) {
            // All toolbar hits share the toolbarBtnH band; each scale click steps by 0.25, so 1.0
            // becomes 0.75 or 1.25.
            if (mx >= scaleMinusX && mx <= scaleMinusX + scaleBtnW) {
                changeUiScale(-0.25); return true;
            }
            if (mx >= scalePlusX && mx <= scalePlusX + scaleBtnW) {
                changeUiScale(0.25); return true;
            }
            if (mx >= importBtnX && mx <= importBtnX + toolbarBtnW) {
                openImportFileDialog(); return true;
            }
            if (mx >= exportAllBtnX && mx <= exportAllBtnX + toolbarBtnW) {
                // The check matches the disabled look of the button; a click on it is consumed
                // even when there is nothing to export.
                if (items.stream().anyMatch(item -> item instanceof TemplateCardItem))
                    openExportDialog(null); // null = 导出所有结构
                return true;
            }
        }

        // ——— 侧边栏点击处理（SIDEBAR 模式） ———
        if (viewMode == ViewMode.SIDEBAR && !sidebarStructures.isEmpty()) {
            // Same column split as renderSidebar, so hit areas line up with what was drawn.
            final int sw = sidebarWidth;
            final int contentX = listX + sw;
            final int contentW = listWidth - sw;

            // —— 侧边栏标签点击 ——
            if (mx >= listX && mx <= listX + sw) {
                // Repeats the tab arithmetic of renderSidebar: the tab at index i spans listY + 6
                // + 30·i to 30 pixels below that.
                int ty = listY + 6;
                for (int i = 0; i < sidebarStructures.size(); i++) {
                    if (my >= ty && my <= ty + SIDEBAR_ITEM_HEIGHT) {
                        if (i != currentSidebarIndex) {
                            currentSidebarIndex = i;
                            scrollOffset = 0; // 切换结构时重置滚动偏移
                        }
                        // Clicking the already selected tab keeps the current scroll position.
                        return true;
                    }
                    ty += SIDEBAR_ITEM_HEIGHT;
                }
                return true; // 侧边栏区域内点击消化
            }

            // —— 右侧内容区域点击 ——
            // 获取当前选中结构的项目范围
            int[] range = structureRanges.get(currentSidebarIndex);
            // Same range and header skip as renderSidebar, so the clicked row is the one drawn at
            // that position.
            int startIdx = range[0];
            int endIdx = range[1];

            // 跳过标题项（SIDEBAR 模式下标题已在侧边栏标签显示）
            if (startIdx < endIdx && items.get(startIdx) instanceof StructureHeaderItem) {
                startIdx++;
            }

            int itemY = listY + 26 - scrollOffset; // 26 = 标题条偏移 2 + 高度 20 + 间距 4
            // Walks the selected structure's rows in draw order, advancing by each row height.
            for (int i = startIdx; i < endIdx; i++) {
                PackerSelectScreen.ListItem item = items.get(i);
                int h = item.getHeight();
                if (mx >= contentX && mx <= contentX + contentW
                        && my >= itemY && my <= itemY + h
                        && my >= listY && my <= listY + listHeight) {
                    // A row answers only inside its band and inside the viewport; it then resolves
                    // the exact button from geometry it cached when last rendered.
                    if (item.mouseClicked(mx, my, btn, this)) return true;
                }
                itemY += h;
            }
            // Clicks in the content column that no row consumes go to the superclass.
            return super.m_6375_(mx, my, btn);
        }

        // ——— LIST 模式：单列点击处理 ———
        int y = listY - scrollOffset;
        // The list path walks every row from listY - scrollOffset, as renderList does.
        for (PackerSelectScreen.ListItem item : items) {
            int h = item.getHeight();
            if (mx >= listX && mx <= listX + listWidth && my >= y && my <= y + h
                    && my >= listY && my <= listY + listHeight) {
                // The first row that consumes the click ends the search; boundary pixels can match
                // two adjacent rows, and the earlier one is tried first.
                if (item.mouseClicked(mx, my, btn, this)) return true;
            }
            y += h;
        }

        return super.m_6375_(mx, my, btn);
    }

    /**
     * 处理新建模板弹窗（CreateDialog）内的点击事件。
     * <p>包括名称输入框聚焦、确认按钮（创建模板并进入编辑）、取消按钮。</p>
     *
     * @param mx  鼠标 X
     * @param my  鼠标 Y
     * @param btn 鼠标按钮编号
     * @return 是否消费了此事件
     */
    private boolean handleCreateDialogClick(double mx, double my, int btn) {
        // Non-left buttons report unconsumed, though m_6375_ still returns that result without
        // reaching the list.
        if (btn != 0) return false;
        // Dialog geometry duplicated from renderCreateDialog; both must change together or the
        // click areas drift from the drawn buttons.
        int dw = Math.min(280, f_96543_ - 40);
        int dlgY = (f_96544_ - 110) / 2;
        int bw = Math.min(100, (dw - 16) / 2 - 4);
        int bh = 22;

        // 确认按钮
        if (mx >= f_96543_ / 2 - bw - 4 && mx <= f_96543_ / 2 - 4
                && my >= dlgY + 78 && my <= dlgY + 78 + bh) {
            // Surrounding whitespace is dropped and an empty name falls back to a default title.
            String name = newNameField.m_94155_().trim();
            if (name.isEmpty()) name = "新模板";
            // Captured before pendingCreateStructure is cleared below, so the editor still gets
            // the structure.
            ConfigStructure sRef = pendingCreateStructure;
            // 以当前玩家用户名作为作者
            PackerTemplate created = PackerAPI.getInstance().createTemplate(
                    sRef.getId(), name,
                    Minecraft.m_91087_().m_91094_().m_92546_()
            );
            // Dialog state is cleared whatever createTemplate returned; with null no screen opens
            // and no message is shown.
            showCreateDialog = false;
            newNameField.m_94194_(false);
            pendingCreateStructure = null;
            if (created != null) {
                // The editor gets this screen as its parent.
                Minecraft.m_91087_().m_91152_(new PackerEditScreen(this, sRef, created));
            }
            return true;
        }
        // 取消按钮
        if (mx >= f_96543_ / 2 + 4 && mx <= f_96543_ / 2 + bw + 4
                && my >= dlgY + 78 && my <= dlgY + 78 + bh) {
            // Cancel clears the same three pieces of state as confirm and Escape.
            showCreateDialog = false;
            newNameField.m_94194_(false);
            pendingCreateStructure = null;
            return true;
        }

        // 名称输入框
        if (newNameField.m_5953_(mx, my)) {
            // Clicks on the field go to it so it can place the cursor or take focus.
            return newNameField.m_6375_(mx, my, btn);
        }

        // Any other click, inside or outside the dialog, is swallowed so it cannot reach the rows
        // underneath.
        return true;
    }

    /**
     * Each scroll unit moves 20 pixels, clamped to the content range; offset 10 with scrollAmount
     * 1 gives max(0, -10) = 0. The event is still passed to the superclass afterwards.
     */
    @Override
    public boolean m_6050_(double mx, double my, double scrollAmount) {
        if (!showCreateDialog) {
            int maxScroll = Math.max(0, contentHeight - listHeight);
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollAmount * 20));
        }
        return super.m_6050_(mx, my, scrollAmount);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (showCreateDialog) {
            // Escape closes only the dialog and leaves this screen open.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showCreateDialog = false;
                newNameField.m_94194_(false);
                pendingCreateStructure = null;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                // Simulates a left click at the confirm button's top-right corner, inside its
                // inclusive bounds, so Enter runs the same creation path as the button.
                return handleCreateDialogClick(f_96543_ / 2 - 4, (f_96544_ - 110) / 2 + 78, 0);
            }
            // Every other key goes to the name field while the dialog is open.
            return newNameField.m_7933_(keyCode, scanCode, modifiers);
        }

        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Without the dialog, Escape returns to the parent through m_7379_.
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Typed characters go to the field only while the dialog is open.
        if (showCreateDialog) return newNameField.m_5534_(c, modifiers);
        return super.m_5534_(c, modifiers);
    }

    @Override
    public void m_7379_() {
        // Switches back to the screen passed to the constructor.
        this.f_96541_.m_91152_(parentScreen);
    }

    @Override
    public void m_86600_() {
        if (showCreateDialog && newNameField != null && newNameField.m_94213_()) {
            newNameField.m_94120_();
        }
    }

    // ——— 列表项定义 ———

    /**
     * 结构标题条。显示结构名称，使用 SDF 圆角效果。
     * <p>LIST 模式下作为结构分组的标题出现，SIDEBAR 模式下已在左侧标签显示（跳过不绘制）。</p>
     */
    private static class StructureHeaderItem implements ListItem {
        private final ConfigStructure structure;
        StructureHeaderItem(ConfigStructure s) { this.structure = s; }

        /**
         * 20 pixels of drawn bar plus a 4-pixel gap before the next row.
         */
        @Override public int getHeight() { return 24; }

        @Override
        public void render(GuiGraphics g, Font f, int x, int y, int w, int mouseX, int mouseY, float pt) {
            int h = 20;
            SDFRenderUtils.fillRoundedGradient(g, x, y, w, h, 5, 0xFF23232A, 0xFF1B1B20);
            SDFRenderUtils.fillRoundedSheen(g, x, y, w, h, 5, 0x08000000, 0.5f);
            SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, w - 1, h - 1, 5, COLOR_BORDER);
            // 左侧强调条
            SDFRenderUtils.fillRoundedGradient(g, x + 4, y + 4, 3, h - 8, 1.5f, 0xFF8FB0FF, 0xFF4F6EF7);
            // The name is cut to w - 20 pixels, at least 1, with no ellipsis added.
            g.m_280056_(f, f.m_92834_(structure.getName(), Math.max(1, w - 20)), x + 12, y + 6, COLOR_TEXT, true);
        }

        /**
         * Headers never consume clicks, so the loops keep testing the following rows.
         */
        @Override public boolean mouseClicked(double mx, double my, int btn, PackerSelectScreen s) { return false; }
    }

    /**
     * 空模板提示项。结构下没有模板时显示。
     */
    private static class EmptyHintItem implements ListItem {
        /**
         * A single text line of 18 pixels, indented 24 pixels to sit under the header.
         */
        @Override public int getHeight() { return 18; }

        @Override
        public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my, float pt) {
            g.m_280056_(f, "· 暂无模板", x + 24, y + 5, COLOR_TEXT_MUTED, true);
        }

        @Override public boolean mouseClicked(double mx, double my, int btn, PackerSelectScreen p) { return false; }
    }

    /**
     * 模板卡片项。显示单个模板的信息和操作按钮。
     * <p>包含启用状态绿色发光条、名称+作者标签、编辑/启用/禁用/导出/删除按钮。</p>
     */
    private static class TemplateCardItem implements ListItem {
        /**
         * Template and structure are fixed at construction; refreshItems builds new cards rather
         * than updating these.
         */
        private final PackerTemplate template;
        private final ConfigStructure structure;
        /**
         * Written during render and read by mouseClicked, so clicks land where the card was last
         * drawn.
         */
        private int editBtnX, enableBtnX, deleteBtnX, exportBtnX, btnY, btnW, btnH;
        private int cachedAbsY;

        TemplateCardItem(PackerTemplate t, ConfigStructure s) { this.template = t; this.structure = s; }

        /**
         * 32 pixels of card plus a 4-pixel gap.
         */
        @Override public int getHeight() { return 36; }

        @Override
        public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my, float pt) {
            this.cachedAbsY = y;
            int h = 32;
            // Hover covers only the 32-pixel card, not the gap below it.
            boolean hover = mx >= x && mx <= x + w && my >= y && my <= y + h;
            boolean enabled = template.isEnabled();

            // 卡片背景（渐变 + SDF 圆角）
            int bgColor = hover ? COLOR_CARD_HOVER : COLOR_CARD;
            // Card inset 8 pixels each side; hover lifts the top toward white by 5% instead of 2%.
            SDFRenderUtils.fillRoundedGradient(g, x + 8, y + 1, w - 16, h, 6,
                    interpolate(bgColor, 0xFFFFFFFF, hover ? 0.05f : 0.02f),
                    interpolate(bgColor, 0xFF000000, 0.10f));
            SDFRenderUtils.fillRoundedSheen(g, x + 8, y, w - 16, h, 6, 0x08000000, 0.5f);
            // When hovered this outline is fully transparent, and the translucent accent outline
            // below takes its place.
            SDFRenderUtils.drawRoundedRect(g, x + 8.5f, y + 0.5f, w - 17, h - 1, 6,
                    hover ? 0x006C8BFF : COLOR_BORDER);
            if (hover) SDFRenderUtils.drawRoundedRect(g, x + 8.5f, y + 0.5f, w - 17, h - 1, 6, 0x206C8BFF);

            // 左侧状态条：启用时显示绿色发光，禁用时显示暗色竖线
            if (enabled) {
                // Enabled: a translucent glow outline behind a 3-pixel green gradient bar.
                SDFRenderUtils.drawRoundedRect(g, x + 9, y + 3, 5, h - 6, 2.5f, COLOR_ENABLED_GLOW);
                SDFRenderUtils.fillRoundedGradient(g, x + 10, y + 3, 3, h - 6, 1.5f,
                        0xFF4ADE80, 0xFF15803D);
            } else {
                // Disabled: a short grey 2-pixel line inset 8 pixels top and bottom.
                SDFRenderUtils.drawRoundedRect(g, x + 11, y + 8, 2, h - 16, 1, 0xFF52525B);
            }

            // 启用状态小圆点
            int dotX = x + 22;
            // 6-pixel dot, green when enabled and border grey otherwise.
            SDFRenderUtils.drawRoundedRect(g, dotX, y + 13, 6, 6, 3, enabled ? COLOR_ENABLED : COLOR_BORDER);

            // 显示名称（无名称时使用 ID）
            String displayName = template.getName() != null ? template.getName() : template.getId();

            // 按钮区域：编辑 / 启用 / 导出 / 删除
            int btnGap = 3;
            // Buttons are 16 pixels tall and vertically centred in the 32-pixel card.
            btnH = 16;
            btnY = y + (h - btnH) / 2;

            // Buttons end 12 pixels before the card's right side.
            int rightEdge = x + w - 12;
            // 动态计算按钮宽度，以适应不同面板宽度
            int available = rightEdge - Math.max(x + 96, x + 32 + Math.min(150, f.m_92895_(displayName) + 8));
            // Four buttons share the space with three 3-pixel gaps, each 24 to 42 pixels. With x
            // 0, w 400 and a 60-pixel name: rightEdge 388, name end 100, available 288, (288 - 9)
            // / 4 = 69, capped to 42.
            btnW = Math.min(42, Math.max(24, (available - btnGap * 3) / 4));

            // Laid out right to left; in that example delete starts at 346, export at 301, enable
            // at 256, edit at 211.
            deleteBtnX  = rightEdge - btnW;
            exportBtnX  = deleteBtnX - btnGap - btnW;
            enableBtnX  = exportBtnX - btnGap - btnW;
            editBtnX    = enableBtnX - btnGap - btnW;

            // 名称文字
            int maxNameW = editBtnX - x - 36;
            // Trimming happens only when more than 24 pixels remain; otherwise the full name is
            // drawn and may run under the buttons.
            if (maxNameW > 24) {
                if (f.m_92895_(displayName) > maxNameW) {
                    displayName = f.m_92834_(displayName, maxNameW - 6) + "…";
                }
                g.m_280056_(f, displayName, x + 32, y + 6, COLOR_TEXT, true);
            } else {
                g.m_280056_(f, displayName, x + 32, y + 6, COLOR_TEXT, true);
            }

            // 第二行：状态标签 + 作者
            String statusText;
            // Enabled cards show the active label with the author appended; disabled cards show
            // the author or, without one, the inactive label.
            if (enabled) {
                statusText = "● 启用中";
                String author = template.getAuthor();
                if (author != null && !author.isEmpty()) {
                    statusText += "  ·  " + author;
                }
            } else {
                String author = template.getAuthor();
                statusText = (author != null && !author.isEmpty()) ? "by " + author : "○ 未启用";
            }
            // The status line uses the same width limit as the name.
            if (f.m_92895_(statusText) > maxNameW) {
                statusText = f.m_92834_(statusText, maxNameW - 6) + "…";
            }
            g.m_280056_(f, statusText, x + 32, y + 18,
                    enabled ? COLOR_ENABLED : COLOR_TEXT_MUTED, true);

            // — 按钮（自定义渲染）—
            drawButton(g, f, editBtnX, btnY, btnW, btnH, "编辑", 0xFF3D3D44, mx, my);
            // The middle button flips meaning with the state: amber disable when enabled, green
            // enable otherwise.
            drawButton(g, f, enableBtnX, btnY, btnW, btnH,
                    enabled ? "禁用" : "启用",
                    enabled ? 0xFFB45309 : COLOR_ENABLED, mx, my);
            drawButton(g, f, exportBtnX, btnY, btnW, btnH, "导出", 0xFF2563EB, mx, my);
            drawButton(g, f, deleteBtnX, btnY, btnW, btnH, "删除", COLOR_DANGER, mx, my);
        }

        /**
         * 绘制自定义按钮：SDF 圆角渐变 + 悬浮亮边。
         *
         * @param bg 按钮基础背景色
         */
        private void drawButton(GuiGraphics g, Font f, int bx, int by, int bw, int bh,
                                 String label, int bg, int mx, int my) {
            // Inclusive bounds, matching mouseClicked.
            boolean hover = mx >= bx && mx <= bx + bw && my >= by && my <= by + bh;
            // Hover moves the base 18% toward white before the usual bevel is applied on top.
            int fillColor = hover ? interpolate(bg, 0xFFFFFFFF, 0.18f) : bg;
            SDFRenderUtils.fillRoundedGradient(g, bx, by, bw, bh, 4,
                    interpolate(fillColor, 0xFFFFFFFF, 0.08f),
                    interpolate(fillColor, 0xFF000000, 0.12f));
            SDFRenderUtils.fillRoundedSheen(g, bx, by, bw, bh, 4, 0x08000000, 0.5f);
            if (hover) {
                SDFRenderUtils.drawRoundedRect(g, bx + 0.5f, by + 0.5f, bw - 1, bh - 1, 4, 0x668FB0FF);
            }
            String shown = label;
            int maxTextW = bw - 4;
            if (f.m_92895_(shown) > maxTextW) {
                // Text wider than the button keeps at least 4 pixels before the ellipsis.
                shown = f.m_92834_(shown, Math.max(4, maxTextW - 3)) + "…";
            }
            // Centred horizontally, with the vertical offset assuming 9-pixel text.
            g.m_280137_(f, shown, bx + bw / 2, by + (bh - 9) / 2 + 1, 0xFFFFFFFF);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int btn, PackerSelectScreen parent) {
            // Only the button band is tested; clicks elsewhere on the card return false and the
            // screen keeps looking for another row.
            if (my >= btnY && my <= btnY + btnH) {
                if (mx >= editBtnX && mx <= editBtnX + btnW) {
                    // The editor gets the parent screen so it can return there.
                    Minecraft.m_91087_().m_91152_(new PackerEditScreen(parent, structure, template));
                    return true;
                }
                // Disabling always refreshes; enabling may throw IllegalArgumentException, whose
                // message becomes the status line and the list is then left as it was.
                if (mx >= enableBtnX && mx <= enableBtnX + btnW) {
                    if (template.isEnabled()) {
                        PackerAPI.getInstance().disableTemplate(template);
                    } else {
                        try {
                            PackerAPI.getInstance().enableTemplate(template);
                        } catch (IllegalArgumentException e) {
                            parent.showStatus(e.getMessage());
                            return true;
                        }
                    }
                    // The rebuild discards this card and makes new ones that reflect the changed
                    // state.
                    parent.refreshItems();
                    return true;
                }
                if (mx >= exportBtnX && mx <= exportBtnX + btnW) {
                    parent.openExportSingleDialog(template);
                    return true;
                }
                if (mx >= deleteBtnX && mx <= deleteBtnX + btnW) {
                    // Deletion runs at once, keyed by mod id and template id, followed by a
                    // rebuild.
                    PackerAPI.getInstance().deleteTemplate(template.getModId(), template.getId());
                    parent.refreshItems();
                    return true;
                }
            }
            return false;
        }

        /**
         * Same channel-by-channel interpolation as the outer interpolate.
         */
        private static int interpolate(int c1, int c2, float t) {
            t = Math.max(0f, Math.min(1f, t));
            int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
            int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
            return ((int)(a1 + (a2 - a1) * t) << 24) |
                    ((int)(r1 + (r2 - r1) * t) << 16) |
                    ((int)(g1 + (g2 - g1) * t) << 8) |
                    ((int)(b1 + (b2 - b1) * t));
        }
    }

    /**
     * 新建模板按钮项。点击后弹出输入框让用户输入模板名称，确认后
     * 通过 PackerAPI 创建模板并直接进入编辑界面。
     */
    private static class CreateButtonItem implements ListItem {
        /**
         * Used for both the drawn height and the click band.
         */
        private static final int HEIGHT = 22;
        private final ConfigStructure structure;
        /**
         * Button position cached at render time; mouseClicked tests against it.
         */
        private int cachedAbsY, cachedBtnX, cachedBtnW;

        CreateButtonItem(ConfigStructure s) { this.structure = s; }

        @Override public int getHeight() { return HEIGHT; }

        @Override
        public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my, float pt) {
            // Button inset 8 pixels each side of the row width.
            this.cachedAbsY = y;
            this.cachedBtnX = x + 8;
            this.cachedBtnW = w - 16;
            int h = HEIGHT;
            // Inclusive hover bounds, the same ones mouseClicked tests.
            boolean hover = mx >= cachedBtnX && mx <= cachedBtnX + cachedBtnW && my >= y && my <= y + h;

            // SDF 渐变按钮
            int bg = hover ? 0xFF3D3D44 : 0xFF2C2C2E;
            SDFRenderUtils.fillRoundedGradient(g, cachedBtnX, y, cachedBtnW, h, 5,
                    interpolate(bg, 0xFFFFFFFF, 0.05f), interpolate(bg, 0xFF000000, 0.10f));
            SDFRenderUtils.fillRoundedSheen(g, cachedBtnX, y, cachedBtnW, h, 5, 0x08000000, 0.5f);
            SDFRenderUtils.drawRoundedRect(g, cachedBtnX + 0.5f, y + 0.5f, cachedBtnW - 1, h - 1, 5,
                    hover ? 0x668FB0FF : COLOR_BORDER);

            // Label centred on the full row width in the accent colour.
            g.m_280137_(f, "+  新建模板", x + w / 2, y + (h - 9) / 2 + 1, COLOR_ACCENT);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int btn, PackerSelectScreen parent) {
            if (mx >= cachedBtnX && mx <= cachedBtnX + cachedBtnW
                    && my >= cachedAbsY && my <= cachedAbsY + HEIGHT) {
                // Opening the dialog: the target structure is stored, the flag set, and the name
                // field emptied and prepared for typing.
                parent.pendingCreateStructure = this.structure;
                parent.showCreateDialog = true;
                if (parent.newNameField != null) {
                    parent.newNameField.m_94144_("");
                    parent.newNameField.m_94194_(true);
                    parent.newNameField.m_93692_(true);
                    parent.m_7522_(parent.newNameField);
                }
                return true;
            }
            return false;
        }

        /**
         * Same interpolation as the outer interpolate.
         */
        private static int interpolate(int c1, int c2, float t) {
            t = Math.max(0f, Math.min(1f, t));
            int a1 = (c1 >> 24) & 0xFF, r1 = (c1 >> 16) & 0xFF, g1 = (c1 >> 8) & 0xFF, b1 = c1 & 0xFF;
            int a2 = (c2 >> 24) & 0xFF, r2 = (c2 >> 16) & 0xFF, g2 = (c2 >> 8) & 0xFF, b2 = c2 & 0xFF;
            return ((int)(a1 + (a2 - a1) * t) << 24) |
                    ((int)(r1 + (r2 - r1) * t) << 16) |
                    ((int)(g1 + (g2 - g1) * t) << 8) |
                    ((int)(b1 + (b2 - b1) * t));
        }
    }

    /**
     * 汇总统计项。在每个结构的内容末尾显示模板总数和启用数量。
     * <p>没有模板时显示"未创建模板"提示文字。</p>
     */
    private static class SummaryItem implements ListItem {
        private final ConfigStructure structure;
        private final int totalCount;
        private final int enabledCount;
        /**
         * Counts are taken once here; a template's enabled state changed later shows only after
         * refreshItems builds a new summary.
         */
        SummaryItem(ConfigStructure s, List<PackerTemplate> tpls) {
            this.structure = s;
            this.totalCount = tpls.size();
            int ec = 0;
            for (PackerTemplate t : tpls) if (t.isEnabled()) ec++;
            this.enabledCount = ec;
        }

        /**
         * The text is drawn centred for this 16-pixel height.
         */
        @Override public int getHeight() { return 16; }

        @Override
        public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my, float pt) {
            String text;
            // Zero templates gives the not-created text; otherwise the total, with the enabled
            // count added only when above zero.
            if (totalCount == 0) {
                text = "· 未创建模板";
            } else {
                text = "· 共 " + totalCount + " 个模板";
                if (enabledCount > 0) text += "  ·  启用中 " + enabledCount;
            }
            // Vertical offset (16 - 9) / 2 + 1 = 4 assumes 9-pixel text.
            g.m_280137_(f, text, x + w / 2, y + (16 - 9) / 2 + 1, COLOR_TEXT_MUTED);
        }

        @Override
        public boolean mouseClicked(double mx, double my, int btn, PackerSelectScreen p) { return false; }
    }

    /**
     * 无结构提示项。当 {@link PackerAPI#getAllStructures()} 返回空时显示，
     * 引导模组开发者如何注册配置结构。
     */
    private static class NoStructuresHintItem implements ListItem {
        /**
         * Fixed 120-pixel height for the whole notice.
         */
        @Override public int getHeight() { return 120; }

        @Override
        public void render(GuiGraphics g, Font f, int x, int y, int w, int mx, int my, float pt) {
            // Every line is centred on the list's horizontal middle.
            int cx = x + w / 2;
            int startY = y + 20;

            // 边框容器
            SDFRenderUtils.drawRoundedRect(g, cx - 16, startY - 4, 32, 32, 8, COLOR_CARD);
            // A rounded fill with a half-pixel-inset outline around the icon.
            SDFRenderUtils.drawRoundedRect(g, cx - 15.5f, startY - 3.5f, 31, 31, 8, COLOR_BORDER);
            g.m_280137_(f, "📦", cx, startY + 4, COLOR_TEXT_MUTED);

            // Each following line moves down by a fixed step: 36, then 16, 12 and 20 pixels.
            startY += 36;
            g.m_280137_(f, "未注册配置结构", cx, startY, COLOR_TEXT);

            startY += 16;
            g.m_280137_(f, "模组需调用 PackerAPI.registerStructure() 注册配置结构后，",
                    cx, startY, COLOR_TEXT_MUTED);

            startY += 12;
            g.m_280137_(f, "才能在此界面创建、编辑、导入导出模板。",
                    cx, startY, COLOR_TEXT_MUTED);

            startY += 20;
            g.m_280137_(f, "按 ESC 返回，可通过命令 /packer reg 注册测试结构",
                    cx, startY, COLOR_TEXT_MUTED);
        }

        /**
         * The hint takes no clicks; Escape is handled by the screen's key handler.
         */
        @Override public boolean mouseClicked(double mx, double my, int btn, PackerSelectScreen p) { return false; }
    }
}
