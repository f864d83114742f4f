package org.com.bunkercore.screen.entry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import org.com.bunkercore.client.TalentClientActivation;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.screen.talent.TalentUiParticle;
import org.com.bunkercore.screen.widget.PopupMenu;
import org.com.bunkercore.talent.TalentEditPermission;
import org.com.bunkercore.talent.TalentGraphIndex;
import org.com.bunkercore.talent.TalentTreeUiData;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 天赋树条目
 */
public class TalentTreeEntry extends ConfigEntry implements PopupEntry {

    // ══════════════════════════════════════════════════════════
    // widget-level fields
    // ══════════════════════════════════════════════════════════

    private final Map<String, Integer> persistentTickCounters = new HashMap<>();
    private final Supplier<List<TalentNode>> getter;
    private final Consumer<List<TalentNode>>  setter;
    private List<TalentNode> nodes;

    // ── popup state ──
    private boolean popupVisible     = false;
    private PopupHost popupHost;
    private Component customTitle;

    // ── background ──
    public enum BackgroundMode { TILE, STRETCH }
    private ResourceLocation backgroundTexture = null;
    private BackgroundMode   backgroundMode    = BackgroundMode.TILE;
    private int              backgroundTint    = 0;

    // UI-defined background image (DynamicTexture loaded from local file)
    private String           bgFilePath = "";
    private DynamicTexture   bgFileTexture;
    private ResourceLocation bgFileLocation;
    private String           bgLoadedPath;
    private boolean          bgFileLoadFailed;

    // ── persistence keys ──
    private String treeId;
    private String targetModId    = "";   // 目标模组
    private String configFileName = "";
    private String configSubDir   = "talent_trees";

    // ── UI data（从 Store.load 得到） ──
    private TalentTreeUiData uiData = new TalentTreeUiData();

    // ══════════════════════════════════════════════════════════
    // nested popup
    // ══════════════════════════════════════════════════════════

    private PopupEntry nestedPopup           = null;
    private ItemSelectEntry iconPicker       = null;
    private TalentNode iconPickerTarget      = null;
    private EntityEntry entityPicker         = null;
    private TalentNode entityPickerTarget    = null;

    /**
     * Holds at most one nested popup. A close clears the slot only when it comes from the popup
     * currently held, so a late close from a replaced popup cannot drop the newer one.
     */
    private final PopupHost nestedPopupHost = new PopupHost() {
        @Override public void onPopupRequested(PopupEntry popup) { nestedPopup = popup; }
        @Override public void onPopupClosed(PopupEntry popup) {
            if (nestedPopup == popup) nestedPopup = null;
        }
        @Override public PopupEntry getActivePopup() { return nestedPopup; }
    };

    // ══════════════════════════════════════════════════════════
    // view / edit runtime state
    // ══════════════════════════════════════════════════════════

    private boolean editMode     = false;
    private boolean editLocked   = false;
    private float   panX         = 0, panY = 0, zoom = 1f;
    private boolean isPanning    = false;

    /** 虚拟画布边长（像素） */
    private float virtualBoardWidth  = 3000f;
    private float virtualBoardHeight = 3000f;

    private final PopupMenu mainMenu   = new PopupMenu();
    private final PopupMenu nodeMenu   = new PopupMenu();
    private final PopupMenu canvasMenu = new PopupMenu();

    /** 通用文字编辑框 */
    private EditBox textField;
    private String  editKind = null;  // null=无
    private TalentNode editTargetNode = null;
    private String    editLabel = "";

    // ── 批量生成（随机生成器）状态 ──
    private boolean generatorActive = false;
    private EditBox genSeedField;      // 随机种子
    private EditBox genCountField;     // 生成数量
    private EditBox genEntryField;
    private EditBox genTeleportField;
    private EditBox genBreakField;
    private EditBox genCallbackField;
    private int genFocusedField = 0;   // 当前聚焦输入框

    private static final int GEN_W = 280;
    private static final int GEN_H = 178;

    /** 节点图片的 DynamicTexture 缓存 */
    private static final class NodeImageTex {
        final DynamicTexture    texture;
        final ResourceLocation  location;
        final int               width;
        final int               height;
        final String            path;
        NodeImageTex(DynamicTexture t, ResourceLocation l, int w, int h, String p) {
            texture = t; location = l; width = w; height = h; path = p;
        }
    }
    private final Map<String, NodeImageTex> nodeImageTextures = new HashMap<>();
    private final Set<String> nodeImageLoadFailed = new HashSet<>();

    /** 镜头平移动画：朝 target* 逼近 */
    private boolean cameraJumping = false;
    private float   targetPanX    = 0f;
    private float   targetPanY    = 0f;

    /** "已激活节点" 面板 hover 项 */
    private TalentNode activatedPanelHoverNode = null;

    private TalentNode draggingNode       = null;
    private TalentNode selectedNode      = null;
    private TalentNode editingNode       = null;
    private boolean isConnectingMode     = false;
    private boolean connectBlankPress    = false;
    private double  connectPressX, connectPressY;
    private TalentNode connectionSourceNode = null;

    private TalentNode hoverTooltipNode  = null;
    private float hoverTooltipScreenX, hoverTooltipScreenY;
    private float lastCanvasCenterX, lastCanvasCenterY;

    private final List<TalentUiParticle> uiParticles = new ArrayList<>();
    private static final int MAX_PARTICLES = 800;

    // ── 双击检测 ──
    private long lastClickTime = 0L;
    private TalentNode lastClickedNode = null;

    /** 所有打开中的实例，按 identity 区分 */
    private static final Set<TalentTreeEntry> OPEN_INSTANCES =
            Collections.newSetFromMap(new IdentityHashMap<>());

    // ── 已激活节点面板 ──
    private static final int ACT_PANEL_W  = 130;
    private static final int ACT_ROW_H    = 12;   // 每行高度
    private boolean activatedPanelCollapsed = false;
    private float   activatedListScroll     = 0f;

    // ── popup 几何 / 动画 ──
    private int   popupX, popupY, popupWidth = 520, popupHeight = 380;
    private boolean isDraggingPopup      = false;
    private int   dragOffsetX = 0, dragOffsetY = 0;
    private float popupAnimProgress      = 0f;
    private static final float ANIM_SPEED = 0.22f;

    private int cachedX, cachedY, cachedWidth, cachedHeight;

    // ── graph index ──
    private TalentGraphIndex graphIndex;
    private List<TalentNode> indexedNodes;

    // ══════════════════════════════════════════════════════════
    // popup-layout helpers
    // ══════════════════════════════════════════════════════════

    private int titleBarHeight() { return Mth.m_14045_(Math.round(popupHeight * 0.05f), 28, 44); }
    private boolean isFullscreenMode() {
        return popupX == 0 && popupY == 0
                && popupWidth == Minecraft.m_91087_().m_91268_().m_85445_()
                && popupHeight == Minecraft.m_91087_().m_91268_().m_85446_();
    }

    /** 节点命中区域高度（标题节点 / 图片节点 / 普通节点） */
    private float nodeHitHeight(TalentNode node) {
        // Title nodes are tested before image nodes. A node that is both takes its hit height from
        // the title.
        if (node.isTitleNode()) return node.getTitleHeight();
        if (node.isImageNode()) return imageNodeDisplaySize(node)[1];
        return node.getSize();
    }

    /** 图片节点按贴图宽高比缩放后的显示尺寸 {宽, 高}；贴图未就绪时为正方形 */
    private float[] imageNodeDisplaySize(TalentNode node) {
        float size = node.getSize();
        NodeImageTex tex = nodeImageTextures.get(node.getId());
        if (tex != null && tex.location != null && tex.width > 0 && tex.height > 0) {
            // The longer side always equals the node size. For example, a 200x100 texture at size
            // 40 gives aspect 2 and shows as {40, 20}, while 100x200 gives aspect 0.5 and shows as
            // {20, 40}. The width and height checks above keep this division away from zero.
            float aspect = (float) tex.width / tex.height;
            if (aspect >= 1f) return new float[]{size, size / aspect};
            return new float[]{size * aspect, size};
        }
        return new float[]{size, size};
    }

    private float imageNodeWidth(TalentNode node) {
        return node.isImageNode() ? imageNodeDisplaySize(node)[0] : node.getSize();
    }

    private int canvasTop() { return popupY + titleBarHeight() + 8; }
    private int canvasBottom() { return popupY + popupHeight - 22; }
    /**
     * The canvas height never drops below 30, even for very short rows.
     */
    private int canvasHeightFor(int totalHeight) { return Math.max(30, totalHeight - titleBarHeight() - 30); }

    // ══════════════════════════════════════════════════════════
    // 构造 & 流式 setter
    // ══════════════════════════════════════════════════════════

    public TalentTreeEntry(Component customTitle,
                           Supplier<List<TalentNode>> getter,
                           Consumer<List<TalentNode>> setter) {
        super(customTitle);
        this.getter = getter;
        this.setter = setter;
        // The supplied list is copied, so adding or removing nodes here does not change the
        // getter's list. The nodes themselves are shared.
        this.nodes  = getter != null ? new ArrayList<>(getter.get()) : new ArrayList<>();
        this.customTitle = customTitle;
        // treeId is taken from the title once, at construction. setCustomTitle later changes only
        // the shown title, and setTreeId ignores null or empty ids.
        this.treeId = customTitle.getString();
    }

    /** 自定义树标题，不影响 treeId */
    public TalentTreeEntry setCustomTitle(Component title) {
        // A null title is ignored and the current title is kept.
        if (title != null) customTitle = title;
        return this;
    }

    public TalentTreeEntry setBackgroundTexture(ResourceLocation tex) {
        this.backgroundTexture = tex; this.backgroundMode = BackgroundMode.TILE; return this;
    }
    public TalentTreeEntry setBackgroundTexture(ResourceLocation tex, BackgroundMode mode) {
        this.backgroundTexture = tex; this.backgroundMode = mode; return this;
    }
    /** 设置虚拟画布尺寸（像素），最小 64 */
    public TalentTreeEntry setVirtualBoardSize(float w, float h) {
        // Each side is kept at 64 or more. For example, 10 x 5000 becomes 64 x 5000.
        this.virtualBoardWidth  = Math.max(64f, w);
        this.virtualBoardHeight = Math.max(64f, h);
        return this;
    }
    public TalentTreeEntry setBackgroundTint(int argb) { this.backgroundTint = argb; return this; }
    public TalentTreeEntry setTreeId(String id) {
        if (id != null && !id.isEmpty()) this.treeId = id;
        return this;
    }
    public String getTreeId() { return treeId; }

    /** 指定目标模组 id；null 视为空。 */
    public TalentTreeEntry setTargetModId(String modId) {
        this.targetModId = modId != null ? modId : ""; return this;
    }
    public String getTargetModId() { return targetModId; }

    /** 指定配置文件名；null 视为空。 */
    public TalentTreeEntry setConfigFileName(String name) {
        this.configFileName = name != null ? name : ""; return this;
    }
    public String getConfigFileName() { return configFileName; }

    /** 配置文件所在子目录，默认 "talent_trees"。 */
    public TalentTreeEntry setConfigSubDir(String subDir) {
        // A null or empty subdirectory falls back to the default rather than to the config root.
        this.configSubDir = (subDir == null || subDir.isEmpty()) ? "talent_trees" : subDir;
        return this;
    }
    public String getConfigSubDir() { return configSubDir; }


    /** 锁定后打开弹窗时不进入编辑模式 */
    public void setEditLocked(boolean locked) { this.editLocked = locked; }
    public boolean isEditLocked() { return editLocked; }

    @Override
    public void setPopupHost(PopupHost host) { this.popupHost = host; }

    // ══════════════════════════════════════════════════════════
    // popup 生命周期 （show → 加载数据；close → 保存）
    // ══════════════════════════════════════════════════════════

    @Override
    public void showPopup() {
        // Opening twice is a no-op, so the current view, particles and OPEN_INSTANCES registration
        // are not reset by a repeated call.
        if (popupVisible) return;
        popupVisible = true;
        popupAnimProgress = 0f;
        // Tick counters restart on every open.
        persistentTickCounters.clear();

        // 全屏显示
        popupWidth  = Minecraft.m_91087_().m_91268_().m_85445_();
        popupHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        popupX = 0; popupY = 0;

        connectionSourceNode = null;

        isConnectingMode = false;

        cameraJumping = false;

        uiParticles.clear();

        // 默认进入非编辑模式（纯浏览）
        editMode = false;

        closeAllMenus();
        cancelTextEditor(false);

        // 同步加载 UI 数据
        uiData = TalentTreeUiData.Store.load(treeId, targetModId, configFileName, configSubDir);
        // UI 内记录的 modId/configFileName 优先
        if (uiData.targetModId != null && !uiData.targetModId.isEmpty()) targetModId = uiData.targetModId;
        if (uiData.configFileName != null && !uiData.configFileName.isEmpty()) configFileName = uiData.configFileName;
        // 节点来源：UI 有数据 → 用 UI；否则通过 getter 获取
        if (uiData.nodes != null && !uiData.nodes.isEmpty()) {
            nodes = new ArrayList<>(uiData.nodes);
        } else {
            nodes = (getter != null) ? new ArrayList<>(getter.get()) : new ArrayList<>();
        }
        // 打开时先清除所有节点的激活状态
        for (TalentNode n : nodes) {
            if (n != null) n.setActivated(false);
        }
        // 再应用客户端记录的已激活节点
        TalentClientActivation.applyTo(treeId, nodes);
        fireReloadNodes();
        // 把持久化的 UI 数据应用到运行时节点
        applyUiData();

        panX = uiData.viewPanX;
        panY = uiData.viewPanY;
        // Stored zoom is limited to 0.4 through 2.5. For example, a saved 3.0 opens at 2.5 and a
        // saved 0.1 opens at 0.4.
        zoom = Math.max(0.4f, Math.min(2.5f, uiData.viewZoom));
        // 建立索引
        ensureIndexes();
        // 限制平移范围
        clampPan();

        // 仅当 UI 数据记录为编辑模式、有编辑权限且未被锁定时进入编辑模式
        if (uiData.editMode && TalentEditPermission.isAllowed() && !editLocked) {
            editMode = true;
            isConnectingMode = false;
            connectionSourceNode = null;
        }

        // Registration is by identity and is undone only in closePopup, so every show that gets
        // this far must be paired with a close.
        OPEN_INSTANCES.add(this);
        // The host is told last, after all state for the open popup is ready.
        if (popupHost != null) popupHost.onPopupRequested(this);
    }

    @Override
    public void closePopup() {
        // Closing an already closed popup is a no-op. This keeps the view from being persisted
        // twice and the host from getting a second close.
        if (!popupVisible) return;
        // Any nested popup closes before this popup tears down its own state.
        if (nestedPopup != null && nestedPopup.isPopupVisible()) nestedPopup.closePopup();

        // 关闭前退出编辑模式
        if (editMode) {
            editMode = false;
            isConnectingMode = false;
            connectionSourceNode = null;
            draggingNode = null;
        }
        // 关闭时保存视图状态
        persistView();
        // Textures for the background and node images are released on every close and must be
        // loaded again after the next open.
        OPEN_INSTANCES.remove(this);
        invalidateBgTexture();
        invalidateNodeImages();
        popupVisible = false;
        isDraggingPopup = false;
        editingNode = null;
        connectionSourceNode = null;
        isConnectingMode = false;
        cameraJumping = false;
        closeAllMenus();
        cancelTextEditor(false);
        cancelGenerator();
        // The host hears about the close only after persistence and cleanup are done.
        if (popupHost != null) popupHost.onPopupClosed(this);
    }

    @Override public boolean isPopupVisible() { return popupVisible; }
    @Override public boolean isMouseOverPopup(double mx, double my) {
        // All four edges count as inside the popup.
        if (!popupVisible) return false;
        return mx >= popupX && mx <= popupX + popupWidth && my >= popupY && my <= popupY + popupHeight;
    }
    @Override public boolean isMouseOverButton(double mx, double my) {
        // This geometry must stay identical to the button drawn in the row renderer. It reads the
        // bounds cached by the last render, which are all zero before the first render.
        int btnW = 110, btnH = 20;
        int bx = cachedX + cachedWidth - btnW - 8;
        int by = cachedY + (cachedHeight - btnH) / 2;
        return mx >= bx && mx <= bx + btnW && my >= by && my <= by + btnH;
    }

    // ══════════════════════════════════════════════════════════
    // 行内渲染（标签 + 打开按钮）
    // ══════════════════════════════════════════════════════════

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                        int mouseX, int mouseY, boolean hovered, float partialTick) {
        // These bounds are cached for isMouseOverButton, which has no other source of the row
        // position.
        this.cachedX = left;
        this.cachedY = top;
        this.cachedWidth = width;
        this.cachedHeight = height;
        Font font = Minecraft.m_91087_().f_91062_;
        int labelY = top + (height - 9) / 2;
        // The label width leaves room for the 110-pixel button and its 8-pixel right margin.
        graphics.m_280056_(font, checkLabelTruncation(font, labelName.getString(), width - 130),
                left + 8, labelY, -1906448, false);

        // 右侧按钮位置与 isMouseOverButton 一致
        int btnW = 110, btnH = 20;
        int bx = left + width - btnW - 8;
        int by = top + (height - btnH) / 2;
        boolean btnHovered = mouseX >= bx && mouseX <= bx + btnW && mouseY >= by && mouseY <= by + btnH;
        SDFRenderUtils.drawRoundedRect(graphics, bx, by, btnW, btnH, 4.0f,
                btnHovered ? -9663489 : 872415231);
        String text = "\ud83c\udf1f \u6253\u5f00\u5929\u8d4b\u6811 (" + nodes.size() + ")";
        graphics.m_280137_(font, text, bx + btnW / 2, by + (btnH - 9) / 2, -1);
        // The row hover check runs only while the popup is closed, so the open popup does not
        // compete with it.
        if (!popupVisible) {
            postRenderHoverCheck(graphics, mouseX, mouseY, left, top, width, height);
        }
    }
}
