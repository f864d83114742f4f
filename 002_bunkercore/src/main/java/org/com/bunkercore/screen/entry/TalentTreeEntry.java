/*
 * Runs a talent-tree canvas inside a popup. A config row draws a button; clicking it opens a
 * full-window panel where players pan, zoom and click nodes to request activation. Players with
 * edit permission can also drag, link and configure nodes through context menus, an inline text
 * box and a random-generation dialog. Opening loads the stored UI record and the client's
 * activation state, and closing saves the view and releases textures. Edits go through commitSave,
 * which drops the cached indexes, writes a deactivated copy of the nodes and passes that copy to
 * the setter. Static dispatch methods send server replies and activation syncs to every open
 * instance whose tree id matches.
 */
package org.com.bunkercore.screen.entry;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.com.bunkercore.capability.BunkerCoreRegistry;
import org.com.bunkercore.client.TalentClientActivation;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.UiTheme;
import org.com.bunkercore.screen.talent.TalentIconRegistry;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.screen.talent.TalentParticlePresets;
import org.com.bunkercore.screen.talent.TalentShapeRegistry;
import org.com.bunkercore.screen.talent.TalentUiParticle;
import org.com.bunkercore.screen.widget.PopupMenu;
import org.com.bunkercore.talent.TalentActionContext;
import org.com.bunkercore.talent.TalentCallback;
import org.com.bunkercore.talent.TalentCallbackRegistry;
import org.com.bunkercore.talent.TalentCostBinding;
import org.com.bunkercore.talent.TalentCostHandler;
import org.com.bunkercore.talent.TalentEditPermission;
import org.com.bunkercore.talent.TalentGraphIndex;
import org.com.bunkercore.talent.TalentNetwork;
import org.com.bunkercore.talent.TalentNodeMode;
import org.com.bunkercore.talent.TalentSpatialIndex;
import org.com.bunkercore.talent.TalentTreeUiData;
import org.com.bunkercore.talent.TalentWebGenerator;
import org.com.bunkercore.utils.FormattedTextUtils;
import org.com.bunkercore.utils.ModConstants;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 天赋树条目
 * <p>
 * 编辑模式：拖拽节点、连线模式、右键节点/画布菜单。
 * 非编辑模式：平移/缩放视角，左键激活节点。
 * <p>
 * Popup entry that shows and edits one talent tree. The static OPEN_INSTANCES set is what the
 * static dispatch and sync methods walk to reach every open panel for a tree.
 * <p>
 * Editor entry for one talent tree. It holds the canvas nodes, the view pan and zoom, an inline
 * text editor and a random-generation dialog, all drawn inside a popup.
 */
public class TalentTreeEntry extends ConfigEntry implements PopupEntry {

    // ══════════════════════════════════════════════════════════
    // widget-level fields
    // ══════════════════════════════════════════════════════════

    private final Map<String, Integer> persistentTickCounters = new HashMap<>();
    /**
     * Supplier and consumer for the node list owned by the caller. The getter seeds nodes when the
     * store has no saved nodes. The setter receives the deactivated copy that commitSave builds,
     * not the live list.
     */
    private final Supplier<List<TalentNode>> getter;
    private final Consumer<List<TalentNode>>  setter;
    /**
     * Live working list that rendering, hit testing and editing all mutate. It is replaced by a
     * new list on open and on a tree-id change, and ensureIndexes detects that change by
     * reference.
     */
    private List<TalentNode> nodes;

    // ── popup state ──
    private boolean popupVisible     = false;
    /**
     * Host told when this popup opens or closes. It may be null, in which case showing and closing
     * only change local state.
     */
    private PopupHost popupHost;
    /**
     * Title drawn in the title bar. applyUiData replaces it whenever the stored title is
     * non-empty, while treeId keeps the value taken from the constructor title or from setTreeId.
     */
    private Component customTitle;

    // ── background ──
    public enum BackgroundMode { TILE, STRETCH }
    /**
     * Resource-pack background. It is used only when no file-based background has loaded, because
     * every draw checks bgFileLocation first.
     */
    private ResourceLocation backgroundTexture = null;
    private BackgroundMode   backgroundMode    = BackgroundMode.TILE;
    /**
     * ARGB overlay drawn over a custom background. Zero means no overlay is drawn.
     */
    private int              backgroundTint    = 0;

    // UI-defined background image (DynamicTexture loaded from local file)
    private String           bgFilePath = "";
    /**
     * Texture built from the image at bgFilePath. This entry owns it, and invalidateBgTexture
     * closes it.
     */
    private DynamicTexture   bgFileTexture;
    private ResourceLocation bgFileLocation;
    /**
     * Path of the last load attempt, successful or not, so the same file is not reread every
     * frame.
     */
    private String           bgLoadedPath;
    /**
     * Set when the attempt for bgLoadedPath failed. A retry happens only after the file appears on
     * disk.
     */
    private boolean          bgFileLoadFailed;

    // ── persistence keys ──
    private String treeId;
    /**
     * Together with configFileName and configSubDir, this selects the store location for reads and
     * writes. Empty means unset; the settings menu then shows bunkercore and the tree id as
     * placeholder labels.
     */
    private String targetModId    = "";   // 目标模组
    private String configFileName = "";
    /**
     * Subdirectory passed to every store call. setConfigSubDir restores this value when given null
     * or an empty string.
     */
    private String configSubDir   = "talent_trees";

    // ── UI data（从 Store.load 得到） ──
    private TalentTreeUiData uiData = new TalentTreeUiData();

    // ══════════════════════════════════════════════════════════
    // nested popup
    // ══════════════════════════════════════════════════════════

    private PopupEntry nestedPopup           = null;
    /**
     * Item picker built on first use and reused afterwards. Its callbacks read iconPickerTarget
     * when they run, so serving another node only needs the target field changed.
     */
    private ItemSelectEntry iconPicker       = null;
    private TalentNode iconPickerTarget      = null;
    /**
     * Entity picker built on first use. Its getter and consumer act on entityPickerTarget.
     */
    private EntityEntry entityPicker         = null;
    private TalentNode entityPickerTarget    = null;

    /**
     * Host given to both pickers, so their popups land in nestedPopup here instead of reaching the
     * outer host. While nestedPopup is visible, every input handler below forwards to it first.
     */
    private final PopupHost nestedPopupHost = new PopupHost() {
        @Override public void onPopupRequested(PopupEntry popup) { nestedPopup = popup; }
        @Override public void onPopupClosed(PopupEntry popup) {
            // Clears only when the popup closing is the current one, so a late close from one
            // picker cannot drop a newer picker's popup.
            if (nestedPopup == popup) nestedPopup = null;
        }
        @Override public PopupEntry getActivePopup() { return nestedPopup; }
    };

    // ══════════════════════════════════════════════════════════
    // view / edit runtime state
    // ══════════════════════════════════════════════════════════

    private boolean editMode     = false;
    /**
     * Blocks edit mode both when the popup opens and in enterEditMode, even for players who hold
     * edit permission.
     */
    private boolean editLocked   = false;
    /**
     * Pan is a screen-pixel offset added after zoom scales the board about the canvas centre.
     * Opening and scrolling keep zoom within 0.4..2.5.
     */
    private float   panX         = 0, panY = 0, zoom = 1f;
    /**
     * Set by a press on empty canvas and cleared on release. While set, drags move the pan by the
     * mouse delta.
     */
    private boolean isPanning    = false;

    /** 虚拟画布边长（像素） */
    private float virtualBoardWidth  = 3000f;
    /**
     * Both sides only grow after construction. ensureIndexes enlarges them to fit every node, and
     * clampPan and the stretched background depend on the result.
     */
    private float virtualBoardHeight = 3000f;

    /**
     * Three independent menus: the toolbar menu, the menu for a right-clicked node, and the menu
     * for a right click on empty canvas. Each is rebuilt just before it opens.
     */
    private final PopupMenu mainMenu   = new PopupMenu();
    private final PopupMenu nodeMenu   = new PopupMenu();
    private final PopupMenu canvasMenu = new PopupMenu();

    /** 通用文字编辑框 */
    private EditBox textField;
    /**
     * Key that tells applyTextEditor which field to write. Null means no editor is open. A
     * "costbind:" prefix followed by a component id selects the cost-binding branch.
     */
    private String  editKind = null;  // null=无
    /**
     * Node the open editor writes to. It is null for tree-level fields such as the tree title or
     * the ids.
     */
    private TalentNode editTargetNode = null;
    private String    editLabel = "";

    // ── 批量生成（随机生成器）状态 ──
    private boolean generatorActive = false;
    /**
     * Generator input boxes are created on the first startGenerator call and reused afterwards.
     * Their contents are reset each time the dialog opens.
     */
    private EditBox genSeedField;      // 随机种子
    private EditBox genCountField;     // 生成数量
    private EditBox genEntryField;
    private EditBox genTeleportField;
    private EditBox genBreakField;
    private EditBox genCallbackField;
    /**
     * Index 0..5 over the six generator boxes in the order seed, count, entry, teleport, break,
     * callback. Tab advances it modulo 6, so it wraps from the callback box back to the seed box.
     */
    private int genFocusedField = 0;   // 当前聚焦输入框

    /**
     * Fixed dialog size. handleGeneratorClick relies on the same absolute offsets inside these
     * bounds as renderGenerator.
     */
    private static final int GEN_W = 280;
    private static final int GEN_H = 178;

    /** 节点图片的 DynamicTexture 缓存 */
    private static final class NodeImageTex {
        /**
         * Holds the texture, its registered location, the source pixel size used for aspect ratio
         * and tiling, and the source path, so a changed icon path triggers a reload.
         */
        final DynamicTexture    texture;
        final ResourceLocation  location;
        final int               width;
        final int               height;
        final String            path;
        NodeImageTex(DynamicTexture t, ResourceLocation l, int w, int h, String p) {
            texture = t; location = l; width = w; height = h; path = p;
        }
    }
    /**
     * Cache keyed by node id, so two image nodes showing the same file still load separate
     * textures.
     */
    private final Map<String, NodeImageTex> nodeImageTextures = new HashMap<>();
    /**
     * Node ids whose last load failed. They are retried only after the file exists again.
     */
    private final Set<String> nodeImageLoadFailed = new HashSet<>();

    /** 镜头平移动画：朝 target* 逼近 */
    private boolean cameraJumping = false;
    /**
     * Pan values the camera eases toward each frame while cameraJumping is set. Manual panning or
     * resetting the view stops the ease.
     */
    private float   targetPanX    = 0f;
    private float   targetPanY    = 0f;

    /** "已激活节点" 面板 hover 项 */
    private TalentNode activatedPanelHoverNode = null;

    /**
     * Node that follows the cursor in edit mode every frame until the mouse is released. The
     * release then saves the new position.
     */
    private TalentNode draggingNode       = null;
    /**
     * Highlighted node. Activated-panel clicks also set it, which makes the node glow once the
     * camera reaches it.
     */
    private TalentNode selectedNode      = null;
    private TalentNode editingNode       = null;
    /**
     * In edit mode, clicks on nodes create links instead of selecting or dragging.
     */
    private boolean isConnectingMode     = false;
    /**
     * Marks a press on empty canvas in connect mode. A release within 3 px clears the link source,
     * while a longer drag only pans.
     */
    private boolean connectBlankPress    = false;
    private double  connectPressX, connectPressY;
    /**
     * First node picked in connect mode. A gold preview line runs from it to the cursor until the
     * second click or a cancel.
     */
    private TalentNode connectionSourceNode = null;

    /**
     * Reset before the node passes each frame and set by whichever hovered node draws last. Later
     * layers draw on top, so their nodes win the tooltip.
     */
    private TalentNode hoverTooltipNode  = null;
    private float hoverTooltipScreenX, hoverTooltipScreenY;
    /**
     * Screen-space canvas centre from the last rendered frame. Jumps, activated-panel clicks and
     * new-node positions convert board positions through it.
     */
    private float lastCanvasCenterX, lastCanvasCenterY;

    /**
     * Particles live in board coordinates and are updated inside the zoom transform, so they move
     * with pan and zoom.
     */
    private final List<TalentUiParticle> uiParticles = new ArrayList<>();
    /**
     * Hard cap. addParticle drops the oldest particle once the list holds this many.
     */
    private static final int MAX_PARTICLES = 800;

    // ── 双击检测 ──
    private long lastClickTime = 0L;
    /**
     * Double-click detection: a second click on the same node within 350 ms counts, and any other
     * click resets the pair.
     */
    private TalentNode lastClickedNode = null;

    /** 所有打开中的实例，按 identity 区分 */
    private static final Set<TalentTreeEntry> OPEN_INSTANCES =
            Collections.newSetFromMap(new IdentityHashMap<>());

    // ── 已激活节点面板 ──
    private static final int ACT_PANEL_W  = 130;
    /**
     * Row height for the activated list. Rendering, click mapping and scroll limits all use the
     * ACTIVATED_* copies declared further down.
     */
    private static final int ACT_ROW_H    = 12;   // 每行高度
    /**
     * When collapsed, only a 40 px tab showing the count is drawn and clickable.
     */
    private boolean activatedPanelCollapsed = false;
    /**
     * Scroll offset in pixels, clamped every frame between 0 and the content height minus the list
     * height.
     */
    private float   activatedListScroll     = 0f;

    // ── popup 几何 / 动画 ──
    private int   popupX, popupY, popupWidth = 520, popupHeight = 380;
    /**
     * Set by a left press on the title bar in edit mode. handleMouseDragged then moves the popup,
     * kept inside the window.
     */
    private boolean isDraggingPopup      = false;
    private int   dragOffsetX = 0, dragOffsetY = 0;
    /**
     * Eases from 0 toward 1 in renderPopup and snaps to 1 at 0.985. Particles, auto-centring and
     * tooltips each wait for it to pass their own threshold.
     */
    private float popupAnimProgress      = 0f;
    /**
     * Fraction of the remaining gap closed per frame at partial tick 1.
     */
    private static final float ANIM_SPEED = 0.22f;

    /**
     * Row bounds stored by the last row render. isMouseOverButton uses them, so before the first
     * render it tests against zeros.
     */
    private int cachedX, cachedY, cachedWidth, cachedHeight;

    // ── graph index ──
    private TalentGraphIndex graphIndex;
    /**
     * List the indexes were built from, compared by reference in ensureIndexes to detect that
     * nodes was replaced.
     */
    private List<TalentNode> indexedNodes;

    // ══════════════════════════════════════════════════════════
    // popup-layout helpers
    // ══════════════════════════════════════════════════════════

    private int titleBarHeight() { return Mth.m_14045_(Math.round(popupHeight * 0.05f), 28, 44); }
    /**
     * True only when the popup exactly covers the window from the origin. It selects the plain
     * full-width fill over the rounded panel style.
     */
    private boolean isFullscreenMode() {
        return popupX == 0 && popupY == 0
                && popupWidth == Minecraft.m_91087_().m_91268_().m_85445_()
                && popupHeight == Minecraft.m_91087_().m_91268_().m_85446_();
    }

    /** 节点命中区域高度（标题节点 / 图片节点 / 普通节点） */
    private float nodeHitHeight(TalentNode node) {
        // Title nodes report their own height, image nodes report the aspect-corrected height, and
        // all other nodes are square, so size doubles as height.
        if (node.isTitleNode()) return node.getTitleHeight();
        if (node.isImageNode()) return imageNodeDisplaySize(node)[1];
        return node.getSize();
    }

    /** 图片节点按贴图宽高比缩放后的显示尺寸 {宽, 高}；贴图未就绪时为正方形 */
    private float[] imageNodeDisplaySize(TalentNode node) {
        float size = node.getSize();
        NodeImageTex tex = nodeImageTextures.get(node.getId());
        // For a 200x100 texture at size 128, aspect 2 gives 128x64, and a 100x200 texture gives
        // 64x128. Until the texture is loaded, the hit box and drawn size stay square.
        if (tex != null && tex.location != null && tex.width > 0 && tex.height > 0) {
            float aspect = (float) tex.width / tex.height;
            if (aspect >= 1f) return new float[]{size, size / aspect};
            return new float[]{size * aspect, size};
        }
        return new float[]{size, size};
    }

    /**
     * Width counterpart of nodeHitHeight. Only image nodes differ from their plain size.
     */
    private float imageNodeWidth(TalentNode node) {
        return node.isImageNode() ? imageNodeDisplaySize(node)[0] : node.getSize();
    }

    /**
     * The canvas starts 8 px below the title bar and ends 22 px above the popup bottom, which
     * leaves room for the hint line.
     */
    private int canvasTop() { return popupY + titleBarHeight() + 8; }
    private int canvasBottom() { return popupY + popupHeight - 22; }
    /**
     * Takes the total height as a parameter, so the opening animation can pass its eased height.
     * The result never drops below 30.
     */
    private int canvasHeightFor(int totalHeight) { return Math.max(30, totalHeight - titleBarHeight() - 30); }

    // ══════════════════════════════════════════════════════════
    // 构造 & 流式 setter
    // ══════════════════════════════════════════════════════════

    public TalentTreeEntry(Component customTitle,
                           Supplier<List<TalentNode>> getter,
                           Consumer<List<TalentNode>> setter) {
        // treeId starts as the plain string of the title and can be replaced with setTreeId. The
        // node list is a new list built from the getter's, so adding or removing nodes does not
        // change the owner's list until a save.
        super(customTitle);
        this.getter = getter;
        this.setter = setter;
        // Without a getter the tree starts empty, unless the store later supplies nodes in
        // showPopup.
        this.nodes  = getter != null ? new ArrayList<>(getter.get()) : new ArrayList<>();
        this.customTitle = customTitle;
        this.treeId = customTitle.getString();
    }

    /** 自定义树标题，不影响 treeId */
    public TalentTreeEntry setCustomTitle(Component title) {
        // Null is ignored, and treeId is not touched, so the persistence key stays the same after
        // a title change.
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
        // Values below 64 are raised to 64. ensureIndexes may still enlarge the board later to fit
        // nodes, but never shrinks it.
        this.virtualBoardWidth  = Math.max(64f, w);
        this.virtualBoardHeight = Math.max(64f, h);
        return this;
    }
    public TalentTreeEntry setBackgroundTint(int argb) { this.backgroundTint = argb; return this; }
    public TalentTreeEntry setTreeId(String id) {
        // Null and empty ids are ignored, so the id taken from the constructor title stays.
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
        // Null or empty restores the default subdirectory instead of writing to the mod config
        // root.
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
        // A second call while visible is ignored, so it cannot reload nodes and throw away the
        // current pan and zoom.
        if (popupVisible) return;
        popupVisible = true;
        popupAnimProgress = 0f;
        // Per-node tick counts for persistent callbacks start again from 1 each time the popup
        // opens.
        persistentTickCounters.clear();

        // 全屏显示
        popupWidth  = Minecraft.m_91087_().m_91268_().m_85445_();
        popupHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        // Starts covering the whole window. In browse mode renderPopup reapplies the window size
        // every frame, so a resize is followed.
        popupX = 0; popupY = 0;

        connectionSourceNode = null;

        isConnectingMode = false;

        cameraJumping = false;

        uiParticles.clear();

        // 默认进入非编辑模式（纯浏览）
        editMode = false;

        // Menus and any inline editor from an earlier session close without applying their pending
        // text.
        closeAllMenus();
        cancelTextEditor(false);

        // 同步加载 UI 数据
        uiData = TalentTreeUiData.Store.load(treeId, targetModId, configFileName, configSubDir);
        // UI 内记录的 modId/configFileName 优先
        if (uiData.targetModId != null && !uiData.targetModId.isEmpty()) targetModId = uiData.targetModId;
        if (uiData.configFileName != null && !uiData.configFileName.isEmpty()) configFileName = uiData.configFileName;
        // 节点来源：UI 有数据 → 用 UI；否则通过 getter 获取
        if (uiData.nodes != null && !uiData.nodes.isEmpty()) {
            // Stored nodes take priority. The getter's list is used only when the store returns
            // none.
            nodes = new ArrayList<>(uiData.nodes);
        } else {
            nodes = (getter != null) ? new ArrayList<>(getter.get()) : new ArrayList<>();
        }
        // 打开时先清除所有节点的激活状态
        for (TalentNode n : nodes) {
            // Saved copies always have activation off, and this pass also clears flags on
            // getter-supplied nodes. The only activation shown therefore comes from the client
            // record applied next.
            if (n != null) n.setActivated(false);
        }
        // 再应用客户端记录的已激活节点
        TalentClientActivation.applyTo(treeId, nodes);
        // RELOAD callbacks fire after the client activation is applied, so their payload reports
        // the restored state.
        fireReloadNodes();
        // 把持久化的 UI 数据应用到运行时节点
        applyUiData();

        // Pan comes back as stored. clampPan below may still pull it inside the board when stretch
        // mode is on.
        panX = uiData.viewPanX;
        panY = uiData.viewPanY;
        // Stored zoom is clamped to 0.4..2.5, the same range the scroll wheel enforces.
        zoom = Math.max(0.4f, Math.min(2.5f, uiData.viewZoom));
        // 建立索引
        ensureIndexes();
        // 限制平移范围
        clampPan();

        // 仅当 UI 数据记录为编辑模式、有编辑权限且未被锁定时进入编辑模式
        if (uiData.editMode && TalentEditPermission.isAllowed() && !editLocked) {
            // Editing resumes only when the stored record says edit mode, the player still has
            // permission, and the entry is not locked.
            editMode = true;
            isConnectingMode = false;
            connectionSourceNode = null;
        }

        // Registration lets the static dispatchers and activation syncs reach this panel.
        // closePopup removes it again.
        OPEN_INSTANCES.add(this);
        if (popupHost != null) popupHost.onPopupRequested(this);
    }

    @Override
    public void closePopup() {
        // Closing an already hidden popup does nothing, so the view is not saved twice.
        if (!popupVisible) return;
        // A visible picker closes first, so it reports to nestedPopupHost before this popup goes
        // away.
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
        // Only pan and zoom are written here through saveView. Node edits rely on the commitSave
        // calls made as each edit happened.
        OPEN_INSTANCES.remove(this);
        // Background and node textures are released on every close and loaded again on demand
        // after the next open.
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
        // Host notification comes last, after all local state is reset.
        if (popupHost != null) popupHost.onPopupClosed(this);
    }

    @Override public boolean isPopupVisible() { return popupVisible; }
    /**
     * Inclusive bounds over the full popup rectangle. It returns false while hidden, so hover
     * tests fall through to the screen.
     */
    @Override public boolean isMouseOverPopup(double mx, double my) {
        if (!popupVisible) return false;
        return mx >= popupX && mx <= popupX + popupWidth && my >= popupY && my <= popupY + popupHeight;
    }
    /**
     * Must match the button layout in the row renderer. It reads the cached row bounds rather than
     * receiving them.
     */
    @Override public boolean isMouseOverButton(double mx, double my) {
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
        // Row bounds are cached so isMouseOverButton can test clicks outside a render pass.
        this.cachedX = left;
        this.cachedY = top;
        this.cachedWidth = width;
        this.cachedHeight = height;
        Font font = Minecraft.m_91087_().f_91062_;
        // Centres one line of text vertically in the row, assuming the usual 9 px text height.
        int labelY = top + (height - 9) / 2;
        // Label width leaves 130 px for the button and its margin, so a long label is cut instead
        // of running under the button.
        graphics.m_280056_(font, checkLabelTruncation(font, labelName.getString(), width - 130),
                left + 8, labelY, -1906448, false);

        // 右侧按钮位置与 isMouseOverButton 一致
        int btnW = 110, btnH = 20;
        int bx = left + width - btnW - 8;
        int by = top + (height - btnH) / 2;
        boolean btnHovered = mouseX >= bx && mouseX <= bx + btnW && mouseY >= by && mouseY <= by + btnH;
        SDFRenderUtils.drawRoundedRect(graphics, bx, by, btnW, btnH, 4.0f,
                btnHovered ? -9663489 : 872415231);
        // Button label ends with the current node count in parentheses.
        String text = "\ud83c\udf1f \u6253\u5f00\u5929\u8d4b\u6811 (" + nodes.size() + ")";
        graphics.m_280137_(font, text, bx + btnW / 2, by + (btnH - 9) / 2, -1);
        // The row's own hover handling is skipped while the popup is open, so it does not draw
        // through the overlay.
        if (!popupVisible) {
            postRenderHoverCheck(graphics, mouseX, mouseY, left, top, width, height);
        }
    }


    // 空间索引与每帧查询出的可见节点/连线
    private TalentSpatialIndex<TalentNode> spatialIndex;
    private TalentSpatialIndex<TalentNode[]> edgeIndex;
    private List<TalentNode> visibleNodes = List.of();
    private List<TalentNode[]> visibleEdges = List.of();

    // =========================================================================
    // 渲染弹窗 —— 全屏
    // =========================================================================

    @Override
    public void renderPopup(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Nothing is drawn while hidden. All per-frame state below, such as the camera ease and
        // particles, advances only while the popup is visible.
        if (!popupVisible) return;

        // ---- 进入动画 ----
        if (popupAnimProgress < 1f) {
            // Each frame closes 22% of the remaining gap, scaled by the partial tick clamped to
            // 0.5..2. Starting from 0 at partial tick 1, progress reads 0.22, 0.39, then 0.52.
            popupAnimProgress += (1f - popupAnimProgress) * ANIM_SPEED * Mth.m_14036_(partialTick, 0.5f, 2f);
            // Without this snap the update would approach 1 forever, and checks such as p >= 1f
            // that gate tooltips would never pass.
            if (popupAnimProgress >= 0.985f) popupAnimProgress = 1f;
        }

        // ---- 全屏窗口布局 ----
        if (!editMode) {
            // Browse mode resizes the panel to the whole window every frame. Edit mode leaves the
            // geometry alone, so a title-bar drag keeps its effect.
            int sw = Minecraft.m_91087_().m_91268_().m_85445_();
            int sh = Minecraft.m_91087_().m_91268_().m_85446_();
            popupX = 0; popupY = 0;
            popupWidth = sw; popupHeight = sh;
        }

        float p = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        // 使用 easeOutCubic 缓动让开屏效果更丝滑
        float eased = 1f - (float) Math.pow(1f - p, 3);
        // easeOutCubic: at p = 0.5 the eased value is 1 - 0.125 = 0.875, so the panel is already
        // 87.5% unrolled halfway through.
        int h = Math.round(popupHeight * eased);

        // 外层全屏遮罩
        SDFRenderUtils.fill(g, 0, 0, Minecraft.m_91087_().m_91268_().m_85445_(),
                Minecraft.m_91087_().m_91268_().m_85446_(),
                0x70000000);

        // 弹窗背景
        if (isFullscreenMode()) {
            // 全屏：从顶部向下展开
            SDFRenderUtils.fill(g, 0, 0, Minecraft.m_91087_().m_91268_().m_85445_(), Math.max(1, h), 0xEE1A1A22);
        } else {
            // 半透明圆角面板
            SDFRenderUtils.drawPanel(g, popupX, popupY, popupWidth, h, 8, 0xEE20202B, 0xEE16161E, 0xFF3F3F46, 0.45f);
        }

        // ---- 标题栏 ----
        Font font = Minecraft.m_91087_().f_91062_;
        // The title sits at the popup top and is vertically centred in the title bar using the
        // font's line height.
        int titleY = popupY;
        int titleBarH = titleBarHeight();
        // With edit permission the menu button sits on the left, so the title starts at 116
        // instead of 12 and reserves 170 px on the right instead of 20.
        boolean extraLeft = TalentEditPermission.isAllowed();
        int titleX = popupX + (extraLeft ? 116 : 12);
        String title = customTitle.getString();
        // The title is cut with an ellipsis when it would not fit. The available width never drops
        // below 40.
        int titleMaxW = Math.max(40, popupWidth - titleX - 8 - (extraLeft ? 170 : 20));
        String safeTitle = font.m_92895_(title) > titleMaxW
            ? font.m_92834_(title, titleMaxW - 3) + "…" : title;
        g.m_280056_(font, safeTitle, titleX, titleY + (titleBarH - font.f_92710_) / 2, 0xFFFFFFFF, false);

        // 工具栏按钮
        renderToolbar(g, mouseX, mouseY);

        // ---- 画布区 ----
        int canvasTop = canvasTop();
        // Canvas height uses the animated height, so the canvas stays hidden until the panel has
        // unrolled past the 30 px guard below.
        int canvasH = canvasHeightFor(h);
        // The bottom edge also follows the animated height, so the clip rectangle grows with the
        // opening animation.
        int canvasBottom = popupY + h - 22;

        // 镜头平滑移动，之后再做坐标/索引/剔除
        if (cameraJumping) {
            // The camera closes 18% of the remaining offset per frame, scaled like the opening
            // animation. Once it is within 0.6 px on both axes it snaps to the target and stops.
            panX += (targetPanX - panX) * 0.18f * Mth.m_14036_(partialTick, 0.5f, 2f);
            panY += (targetPanY - panY) * 0.18f * Mth.m_14036_(partialTick, 0.5f, 2f);
            if (Math.abs(targetPanX - panX) < 0.6f && Math.abs(targetPanY - panY) < 0.6f) {
                panX = targetPanX; panY = targetPanY; cameraJumping = false;
            }
        }
        // Indexes are refreshed before clamping because ensureIndexes may enlarge the board that
        // clampPan measures against.
        ensureIndexes();
        clampPan();

        if (canvasH > 30) {
            // Clips all canvas drawing to the area 4 px inside the popup sides. The clip is
            // switched off again after the pose stack is popped.
            g.m_280588_(popupX + 4, canvasTop, popupX + popupWidth - 4, canvasBottom);
            // 自定义背景优先于网格
            ensureBgTextureLoaded();
            // A custom background applies when a texture resolves and either a file path is set or
            // a resource background exists.
            boolean hasCustomBg = (bgFileLocation != null ? bgFileLocation : backgroundTexture) != null && (!bgFilePath.isEmpty() || backgroundTexture != null);
            // 拉伸模式：先在变换前铺底色，背景在缩放变换内绘制
            boolean bgQuadStretch = hasCustomBg && backgroundMode == BackgroundMode.STRETCH;
            // Without a custom background, the grid or a flat fill is drawn in screen space.
            // Stretch mode lays down a flat fill here and draws the image later inside the zoom
            // transform.
            if (!hasCustomBg) {
                if (uiData.gridVisible) renderGrid(g, popupX + 4, canvasTop, popupWidth - 8, canvasH - 6);
                else SDFRenderUtils.fill(g, popupX + 4, canvasTop, popupX + popupWidth - 4, canvasBottom, 0xFF141418);
            } else if (bgQuadStretch) {
                SDFRenderUtils.fill(g, popupX + 4, canvasTop, popupX + popupWidth - 4, canvasBottom, 0xFF141418);
            }

            // The zoom pivot is the canvas centre. Every screen-to-board conversion in the entry
            // uses this same point.
            float cx = popupX + popupWidth / 2f;
            float cy = canvasTop + canvasH / 2f;
            // 自动居中到首个入口节点（仅一次）
            if (uiData.centerOnEntries && p >= 0.99f) {
                // Runs once after the opening animation nearly finishes. It takes the centre of
                // the first entry node in list order, sets the pan from it, and clears the flag so
                // later frames leave the camera alone.
                double sumX = 0, sumY = 0; int cnt = 0;
                for (TalentNode n : nodes) {
                    if (n.isEntryNode()) { sumX = n.getX() + n.getSize()/2f; sumY = n.getY() + n.getSize()/2f; cnt = 1; break; }
                }
                if (cnt > 0) {
                    panX = (cx - (float)(sumX/cnt)) * zoom; panY = (cy - (float)(sumY/cnt)) * zoom;
                }
                uiData.centerOnEntries = false;
            }

            // Stored for code outside rendering: jumps, activated-panel clicks and new-node
            // placement read these values.
            lastCanvasCenterX = cx;
            lastCanvasCenterY = cy;

            // 把鼠标屏幕坐标转回虚拟画布坐标
            float zs = Math.max(0.0001f, zoom);
            // Inverse of the transform applied below: translate by centre plus pan, scale by zoom,
            // translate back. With centre 400, pan 0, zoom 2 and mouse 500, the board x is 400 +
            // 100 / 2 = 450.
            float vx = (mouseX - cx - panX) / zs + cx;
            float vy = (mouseY - cy - panY) / zs + cy;

            // The dragged node is centred on the cursor in board space every frame, so dragging
            // works from render-time mouse positions rather than drag deltas.
            if (draggingNode != null && editMode) {
                draggingNode.setX(vx - imageNodeWidth(draggingNode) / 2f);
                draggingNode.setY(vy - nodeHitHeight(draggingNode) / 2f);
            }

            // ---- CPU 剔除：用空间索引查可见节点/线段 ----
            ensureIndexes();
            // Visible rectangle in board coordinates through the same inverse mapping. The index
            // returns at most 4096 nodes or edges overlapping it.
            float viewLeft   = (popupX + 4 - cx - panX) / zs + cx;
            float viewTop    = (canvasTop - cy - panY) / zs + cy;
            float viewRight  = (popupX + popupWidth - 4 - cx - panX) / zs + cx;
            float viewBottom = (canvasBottom - cy - panY) / zs + cy;
            visibleNodes = spatialIndex.query(viewLeft, viewTop, viewRight, viewBottom, 4096);
            visibleEdges = edgeIndex.query(viewLeft, viewTop, viewRight, viewBottom, 4096);

            // ---- 已激活节点持续生成粒子（缩放 >= 0.5 时，最多 32 个可见节点） ----
            if (p > 0.9f && zoom >= 0.5f) {
                // The budget counts every visible node tried, activated or not. At most the first
                // 32 nodes in query order can emit an ambient particle each frame.
                int budget = 32;
                for (TalentNode node : visibleNodes) {
                    if (budget-- <= 0) break;
                    if (!node.isActivated() || !node.hasParticle()) continue;
                    TalentUiParticle ambient = TalentParticlePresets.ambient(
                        node.getParticleEffect(),
                        node.getX()+node.getSize()/2f, node.getY()+node.getSize()/2f);
                    if (ambient != null) addParticle(ambient);
                }
            }

            // 应用缩放和平移变换
            g.m_280168_().m_85836_();
            // Translate, scale, translate back: this zooms about the canvas centre, with the pan
            // added in screen pixels.
            g.m_280168_().m_252880_(cx + panX, cy + panY, 0);
            g.m_280168_().m_85841_(zoom, zoom, 1f);
            g.m_280168_().m_252880_(-cx, -cy, 0);

            // Tiled backgrounds are drawn inside the transform, so tiles scale and move with the
            // board.
            if (hasCustomBg && !bgQuadStretch) {
                float bgCullL = popupX + 4;
                float bgCullT = canvasTop;
                float bgCullR = popupX + popupWidth - 4;
                float bgCullB = canvasTop + canvasH - 6;
                // Cull rectangle converted to board space, so tiling covers only what is on screen
                // at the current zoom.
                float bvLeft = (bgCullL - cx - panX) / zs + cx;
                float bvTop = (bgCullT - cy - panY) / zs + cy;
                float bvW = (bgCullR - bgCullL) / zs;
                float bvH = (bgCullB - bgCullT) / zs;
                renderCustomBackground(g, bvLeft, bvTop, bvW, bvH);
            } else if (bgQuadStretch) {
                renderBoardStretchBackground(g);
            }

            // Links are drawn before nodes so node shapes sit on top of the line ends.
            renderConnections(g);
            renderJumpLinks(g);

            // 连线预览
            if (connectionSourceNode != null) {
                // While a link source is picked, a line runs from its centre to the cursor in
                // board space.
                float sx = connectionSourceNode.getX() + connectionSourceNode.getSize()/2f;
                float sy = connectionSourceNode.getY() + connectionSourceNode.getSize()/2f;
                SDFRenderUtils.drawLineWithShader(g, sx, sy, vx, vy, 2.5f, 0xFFFFD700);
            }

            // ---- 三层渲染：插画节点(底层) → 名称节点(中层) → 普通节点(顶层) ----
            hoverTooltipNode = null;
            // 第1层：插画节点
            for (TalentNode node : visibleNodes) {
                // Image nodes draw first, then titles, then regular nodes. Later passes draw on
                // top and also claim the hover tooltip.
                if (node.isImageNode()) renderNode(g, node, vx, vy, font);
            }
            // 第2层：名称节点
            for (TalentNode node : visibleNodes) {
                if (node.isTitleNode()) renderNode(g, node, vx, vy, font);
            }
            // 第3层：普通节点
            for (TalentNode node : visibleNodes) {
                // Decor nodes are left out of the top pass, so titles and images are not drawn a
                // second time over regular nodes.
                if (!node.isDecorNode()) renderNode(g, node, vx, vy, font);
            }

            // Flushes queued canvas drawing while the zoom pose and clip still apply.
            g.m_280262_();   // flush 画布节点内容

            // ---- UI 粒子更新与绘制（虚拟画布坐标，仍在缩放变换与裁剪内） ----
            float dt = 0.05f * Mth.m_14036_(partialTick, 0.5f, 2f);
            // Particles advance by a step of 0.05 scaled by partial tick. A particle whose update
            // returns false is removed before drawing.
            uiParticles.removeIf(part -> !part.update(dt));
            for (TalentUiParticle part : uiParticles) {
                SDFRenderUtils.drawShapeSDF(g, part.x - part.size, part.y - part.size, part.size*2, part.size*2,
                    1, part.size, 0, 0, part.currentColor());
            }

            // Pop the zoom transform first, then turn off the clip. The panels and overlays below
            // draw in plain screen space.
            g.m_280168_().m_85849_();
            g.m_280618_();

            // ---- 已激活面板 + 数值面板（不受缩放影响） ----
            renderActivatedPanel(g, mouseX, mouseY, font);
            // Both side panels draw after the pose is popped, so zoom does not scale them.
            renderValuePanel(g, font);
            // 悬停浮窗（使用已缓存的 hoverTooltipNode）
            if (hoverTooltipNode != null && draggingNode == null && !isPanning && p >= 1f) {
                // Canvas hover takes priority over activated-panel hover. Both wait for the
                // animation to finish and for no node drag or pan to be in progress.
                renderNodeTooltip(g, hoverTooltipNode, mouseX, mouseY);
            } else if (activatedPanelHoverNode != null && draggingNode == null && !isPanning && !isGeneratorActive() && p >= 1f) {
                // 已激活面板悬停
                renderNodeTooltip(g, activatedPanelHoverNode, mouseX, mouseY);
            }
        }

        // ---- 底部快捷键提示 ----
        int hintY = popupY + h - 18;
        // Hint text carries section-sign colour codes and is chosen by edit mode, connect mode and
        // permission.
        String hintText;
        if (editMode) {
            hintText = isConnectingMode
                ? "§e[连线中] §b点源节点再点目标: 左键=输出§7(蓝)§b 右键=输入§7(绿)§b 中键=双向§7(紫) §7| 点空白取消"
                : "§a[编辑模式] §7拖拽移动 | 双击重命名 | 右键节点/画布打开菜单";
        } else if (org.com.bunkercore.talent.TalentEditPermission.isAllowed()) {
            hintText = "§e[浏览模式] §7左键激活节点(触发效果) | 已激活节点锁定 | 滚轮缩放 | 拖拽漫游 §8| ☰ 菜单可进入编辑";
        } else {
            hintText = "§e[浏览模式] §7左键点击节点即可激活 | 已激活节点锁定 | 滚轮缩放 | 拖拽漫游";
        }
        g.m_280056_(font, hintText, popupX + 12, hintY, 0xFFA1A1AA, false);

        // ---- 文本编辑器 ----
        if (isTextEditing()) {
            // Overlays draw after the canvas and panels, so the editor and the generator cover
            // everything beneath them.
            renderTextEditor(g, mouseX, mouseY, font);
        }

        // ---- 生成器 ----
        if (isGeneratorActive()) {
            renderGenerator(g, mouseX, mouseY, font);
        }

        // ---- 右键菜单 ----
        mainMenu.render(g, mouseX, mouseY);
        // Menus draw after the overlays so they sit above them.
        nodeMenu.render(g, mouseX, mouseY);
        canvasMenu.render(g, mouseX, mouseY);

        // ---- 嵌套弹窗 ----
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            // Pickers registered with nestedPopupHost are unknown to the outer host, so their
            // animation and rendering are driven from here.
            if (iconPicker != null && iconPicker.isPopupVisible()) iconPicker.tickPopupAnimation(partialTick);
            if (entityPicker != null && entityPicker.isPopupVisible()) entityPicker.tickPopupAnimation(partialTick);
            nestedPopup.renderPopup(g, mouseX, mouseY, partialTick);
        }
    }

    // =========================================================================
    // 背景渲染
    // =========================================================================

    /**
     * 渲染自定义背景：覆盖画布区
     */
    private void renderCustomBackground(GuiGraphics g, float vLeft, float vTop, float vW, float vH) {
        // A loaded file texture takes priority over the resource texture.
        ResourceLocation bg = bgFileLocation != null ? bgFileLocation : backgroundTexture;
        if (bg == null) return;
        try {
            // 从 128 对齐的边界开始平铺，只覆盖可见区域
            final int TILE = 128;
            // Tiling starts at a multiple of 128 below the visible edge, so tiles stay aligned
            // across pans. For example, vLeft -70 gives startX -128.
            int startX = (int)Math.floor(vLeft / TILE) * TILE;
            int startY = (int)Math.floor(vTop / TILE) * TILE;
            for (int tx = startX; tx < vLeft + vW; tx += TILE)
                for (int ty = startY; ty < vTop + vH; ty += TILE)
                    g.m_280163_(bg, tx, ty, 0.0f, 0.0f, TILE, TILE, TILE, TILE);
            // The tint covers only the visible rectangle. A tint of zero skips the extra fill.
            if (backgroundTint != 0) SDFRenderUtils.fill(g, (int) vLeft, (int) vTop, (int) (vLeft + vW), (int) (vTop + vH), backgroundTint);
        } catch (Exception ignored) {}
    }

    /**
     * 渲染拉伸背景 —— 虚拟画布坐标系（与节点同 pose），以画板中心为原点拉伸到整个虚拟画板大小。
     */
    private void renderBoardStretchBackground(GuiGraphics g) {
        // The board is centred on the board origin, so a 3000 px board spans -1500..1500 on each
        // axis and the image is stretched to that size.
        ResourceLocation bg = bgFileLocation != null ? bgFileLocation : backgroundTexture;
        if (bg == null) return;
        float vLeft = -virtualBoardWidth / 2f;
        float vTop = -virtualBoardHeight / 2f;
        float vW = virtualBoardWidth;
        float vH = virtualBoardHeight;
        try {
            int dw = Math.max(1, Math.round(vW));
            int dh = Math.max(1, Math.round(vH));
            // Destination size equals the texture size argument, so the whole image maps onto the
            // whole board.
            g.m_280163_(bg, (int) Math.floor(vLeft), (int) Math.floor(vTop), 0.0f, 0.0f, dw, dh, dw, dh);
            if (backgroundTint != 0)
                SDFRenderUtils.fill(g, (int) vLeft, (int) vTop, (int) (vLeft + vW), (int) (vTop + vH), backgroundTint);
        } catch (Exception ignored) {}
    }

    /** 按给定矩形拉伸绘制背景 */
    @Deprecated
    private void renderStretchBackground(GuiGraphics g, float vLeft, float vTop, float vW, float vH) {
        ResourceLocation bg = bgFileLocation != null ? bgFileLocation : backgroundTexture;
        if (bg == null) return;
        try {
            int dw = Math.max(1, Math.round(vW));
            int dh = Math.max(1, Math.round(vH));
            g.m_280163_(bg, (int) vLeft, (int) vTop, 0.0f, 0.0f, dw, dh, dw, dh);
            if (backgroundTint != 0)
                SDFRenderUtils.fill(g, (int) vLeft, (int) vTop, (int) (vLeft + vW), (int) (vTop + vH), backgroundTint);
        } catch (Exception ignored) {}
    }

    /** 关闭旧纹理，并清除「曾加载失败/曾加载过」标志，供切换路径后重新从硬盘读取 */
    private void invalidateBgTexture() {
        // Closing releases the image memory. Clearing bgLoadedPath makes the next
        // ensureBgTextureLoaded call try the current path from scratch.
        if (bgFileTexture != null) {
            try { bgFileTexture.close(); } catch (Exception ignored) {}
            bgFileTexture = null;
        }
        bgFileLocation = null;
        bgLoadedPath = null;
        bgFileLoadFailed = false;
    }

    /**
     * 尝试从 bgFilePath 加载图片为 DynamicTexture。
     * 加载失败后，只有文件存在时才会再次尝试。
     */
    private void ensureBgTextureLoaded() {
        // An empty path means no file background, and backgroundTexture remains the fallback.
        if (bgFilePath == null || bgFilePath.isEmpty()) {
            return;
        }
        // Same path as the last attempt: a success stays cached. A failure is retried only once
        // the file exists, so a missing file costs one existence check per frame.
        if (bgLoadedPath != null && bgLoadedPath.equals(bgFilePath)) {
            if (!bgFileLoadFailed) return;
            // 失败后：文件已存在时再尝试一次
            if (!resolveBgFile().exists()) return;
            invalidateBgTexture();
        }
        // The path is recorded before reading, so a failure below is remembered against it.
        bgLoadedPath = bgFilePath;
        bgFileLoadFailed = false;
        try {
            File f = resolveBgFile();
            // A missing path or a directory counts as a failure without throwing.
            if (!f.isFile()) {
                bgFileLoadFailed = true;
                return;
            }
            NativeImage img;
            try (var in = new java.io.FileInputStream(f)) {
                // try-with-resources closes the file stream. The decoded image is handed on and is
                // not closed here.
                img = NativeImage.m_85058_(in);
            }
            // A zero-sized image is closed and marked as failed instead of being uploaded.
            if (img.m_84982_() <= 0 || img.m_85084_() <= 0) {
                img.close();
                bgFileLoadFailed = true;
                return;
            }
            // The texture takes ownership of the image, uploads it, and is registered with the
            // texture manager under a generated location that the draw calls then use.
            bgFileTexture = new DynamicTexture(img);
            bgFileTexture.m_117985_();
            bgFileLocation = Minecraft.m_91087_().m_91097_()
                .m_118490_("bunkercore_talent_bg", bgFileTexture);
        } catch (Exception e) {
            // Any exception, including a decode error, releases a partly built texture and marks
            // the path as failed.
            if (bgFileTexture != null) {
                try { bgFileTexture.close(); } catch (Exception ignored) {}
                bgFileTexture = null;
            }
            bgFileLocation = null;
            bgFileLoadFailed = true;
        }
    }

    /** 解析 bgFilePath：相对路径 → 游戏目录/<path>；绝对路径直接用 */
    private File resolveBgFile() {
        // Relative paths resolve against the game directory and absolute paths are used as they
        // are. The file picker stores relative paths when it can.
        File f = new File(bgFilePath);
        if (!f.isAbsolute()) {
            f = new File(Minecraft.m_91087_().f_91069_, bgFilePath);
        }
        return f;
    }

    /**
     * Drops one node's cached texture and its failure mark, so the next render loads from the
     * node's current path.
     */
    private void invalidateNodeImage(TalentNode node) {
        if (node == null) return;
        NodeImageTex tex = nodeImageTextures.remove(node.getId());
        if (tex != null) {
            try { tex.texture.close(); } catch (Exception ignored) {}
        }
        nodeImageLoadFailed.remove(node.getId());
    }
    /**
     * Releases every node texture. closePopup calls this so textures do not outlive the open
     * panel.
     */
    private void invalidateNodeImages() {
        for (NodeImageTex tex : nodeImageTextures.values()) {
            try { tex.texture.close(); } catch (Exception ignored) {}
        }
        nodeImageTextures.clear();
        nodeImageLoadFailed.clear();
    }
    /** 按节点 ID 缓存从硬盘加载的节点图片纹理；路径变化时重新加载 */
    private void ensureNodeImageLoaded(TalentNode node) {
        // Nodes without a path never load. renderImageNode then shows the placeholder for an unset
        // image.
        if (node == null || node.getIconValue() == null || node.getIconValue().isEmpty()) return;
        String path = node.getIconValue();
        NodeImageTex tex = nodeImageTextures.get(node.getId());
        // A cache hit by node id counts only while the stored path still matches. A changed path
        // closes the old texture before loading the new one.
        if (tex != null) {
            if (tex.path.equals(path)) return;
            invalidateNodeImage(node);
        }
        // After a failure, nothing is attempted until the file exists, so a missing image costs
        // only one existence check per frame.
        if (nodeImageLoadFailed.contains(node.getId())) {
            if (!resolveNodeImageFile(path).exists()) return;
            nodeImageLoadFailed.remove(node.getId());
        }
        try {
            File f = resolveNodeImageFile(path);
            if (!f.isFile()) { nodeImageLoadFailed.add(node.getId()); return; }
            NativeImage img;
            try (var in = new java.io.FileInputStream(f)) { img = NativeImage.m_85058_(in); }
            if (img.m_84982_() <= 0 || img.m_85084_() <= 0) { img.close(); nodeImageLoadFailed.add(node.getId()); return; }
            DynamicTexture texture = new DynamicTexture(img);
            texture.m_117985_();
            // The location name uses the id hash with its sign bit masked off. For example, a hash
            // of -5 becomes 2147483643.
            ResourceLocation loc = Minecraft.m_91087_().m_91097_().m_118490_(
                "bunkercore_talent_nodeimg_" + (node.getId().hashCode() & 0x7fffffff), texture);
            // The source width and height are stored for aspect-ratio sizing and tiling.
            nodeImageTextures.put(node.getId(), new NodeImageTex(texture, loc, img.m_84982_(), img.m_85084_(), path));
        } catch (Exception e) {
            NodeImageTex old = nodeImageTextures.remove(node.getId());
            if (old != null) { try { old.texture.close(); } catch (Exception ign) {} }
            nodeImageLoadFailed.add(node.getId());
        }
    }

    // ────────────────────────────────────────────
    //  背景与节点图片文件选择
    // ────────────────────────────────────────────

    /** 将相对路径解析为绝对 File（相对路径相对于游戏目录） */
    private java.io.File resolveNodeImageFile(String path) {
        // Same resolution rule as the background: relative paths are taken from the game
        // directory.
        java.io.File file = new java.io.File(path);
        if (!file.isAbsolute()) {
            file = new java.io.File(net.minecraft.client.Minecraft.m_91087_().f_91069_, path);
        }
        return file;
    }

    /** 打开文件浏览器选择背景图片 */
    private void openBackgroundFilePicker() {
        // Menus close before the screen switches to the file browser.
        closeAllMenus();
        // The browser starts in config/<mod>/ui under the game directory and creates it when
        // missing. The mod part falls back to bunkercore.
        String modDir = (targetModId != null && !targetModId.isEmpty()) ? targetModId : "bunkercore";
        java.io.File baseDir = new java.io.File(net.minecraft.client.Minecraft.m_91087_().f_91069_, "config/" + modDir + "/ui");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        // The current screen is passed as the browser's parent.
        net.minecraft.client.gui.screens.Screen parent = net.minecraft.client.Minecraft.m_91087_().f_91080_;
        String[] extensions = {".png", ".jpg", ".jpeg"};
        org.com.bunkercore.packer.screen.FileBrowserScreen browser = new org.com.bunkercore.packer.screen.FileBrowserScreen(
                parent,
                org.com.bunkercore.packer.screen.FileBrowserScreen.Mode.OPEN,
                baseDir.toPath(),
                extensions,
                "选择背景图片",
                (java.nio.file.Path selected) -> {
                    // Stored relative to the game directory when possible, so the saved record
                    // resolves through resolveBgFile on another install.
                    String relativePath = relativizeToGameDir(selected.toFile());
                    uiData.backgroundTexture = relativePath;
                    applyUiData();
                    // Written at once, because the background path lives in uiData rather than on
                    // a node.
                    persistUiData();
                    // 重新请求宿主显示本弹窗
                    if (popupHost != null) {
                        popupHost.onPopupRequested(this);
                    }
                }
        );
        net.minecraft.client.Minecraft.m_91087_().m_91152_(browser);
    }

    /** 将绝对路径转换为相对于游戏目录的路径 */
    private String relativizeToGameDir(java.io.File file) {
        // Prefix test, then strip the leading separator and convert to forward slashes. For
        // example, <game>/config/x/ui/bg.png becomes config/x/ui/bg.png. Paths outside the game
        // directory stay absolute.
        String absPath = file.getAbsolutePath();
        String gameDir = net.minecraft.client.Minecraft.m_91087_().f_91069_.getAbsolutePath();
        if (absPath.startsWith(gameDir)) {
            String rel = absPath.substring(gameDir.length());
            if (rel.startsWith(java.io.File.separator)) {
                rel = rel.substring(1);
            }
            return rel.replace(java.io.File.separatorChar, '/');
        }
        return absPath;
    }

    /** 打开文件浏览器选择节点图片 */
    private void openNodeImagePicker(TalentNode node) {
        // A null node does nothing. Otherwise the flow matches the background picker, but the
        // result goes into the node's icon value.
        if (node == null) return;
        closeAllMenus();
        String modDir = (targetModId != null && !targetModId.isEmpty()) ? targetModId : "bunkercore";
        java.io.File baseDir = new java.io.File(net.minecraft.client.Minecraft.m_91087_().f_91069_, "config/" + modDir + "/ui");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        net.minecraft.client.gui.screens.Screen parent = net.minecraft.client.Minecraft.m_91087_().f_91080_;
        String[] extensions = {".png", ".jpg", ".jpeg"};
        org.com.bunkercore.packer.screen.FileBrowserScreen browser = new org.com.bunkercore.packer.screen.FileBrowserScreen(
                parent,
                org.com.bunkercore.packer.screen.FileBrowserScreen.Mode.OPEN,
                baseDir.toPath(),
                extensions,
                "选择节点图片",
                (java.nio.file.Path selected) -> {
                    // The chosen path is written to the node's icon value, which image nodes use
                    // as their file path.
                    node.setIconValue(relativizeToGameDir(selected.toFile()));
                    // 清除图片缓存以便下次渲染重新加载
                    invalidateNodeImage(node);
                    commitSave();
                    // 重新请求宿主显示本弹窗
                    if (popupHost != null) {
                        popupHost.onPopupRequested(this);
                    }
                }
        );
        net.minecraft.client.Minecraft.m_91087_().m_91152_(browser);
    }

    /**
     * The picker is built once. Its getter and consumer read iconPickerTarget when called, so each
     * later open only swaps the target.
     */
    private void openIconPicker(TalentNode target) {
        if (iconPicker == null) {
            iconPicker = new ItemSelectEntry(Component.m_237113_("选择节点图标"),
                    () -> iconPickerTarget != null ? iconPickerTarget.getIconItemStack() : ItemStack.f_41583_,
                    stack -> {
                        // Empty stacks are ignored. The chosen item's registry id becomes the icon
                        // value, and the icon type switches to ITEM.
                        if (iconPickerTarget != null && !stack.m_41619_()) {
                            iconPickerTarget.setIconType(TalentNode.IconType.ITEM);
                            iconPickerTarget.setIconValue(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
                            commitSave();
                        }
                    });
            // Routed through the nested host, so the picker's popup draws and takes input inside
            // this one.
            iconPicker.setPopupHost(nestedPopupHost);
            iconPicker.setPopupStyle(ItemSelectEntry.PopupStyle.RECTANGULAR)
                    .setColumns(8)
                    .setMaxVisibleRows(5)
                    .setSlotSize(20);
        }
        closeAllMenus();
        iconPickerTarget = target;
        // The preview shows the target's current icon item before the picker appears.
        iconPicker.previewStack(target.getIconItemStack());
        iconPicker.showPopup();
    }

    /**
     * Built once, like the icon picker. Its getter decodes the target's stored entity id on each
     * call.
     */
    private void openEntityPicker(TalentNode target) {
        if (entityPicker == null) {
            entityPicker = new EntityEntry(Component.m_237113_("选择生成实体"),
                    () -> entityFromNode(entityPickerTarget),
                    type -> {
                        // No target or no chosen type leaves the node unchanged and skips the
                        // save.
                        if (entityPickerTarget == null || type == null) return;
                        entityPickerTarget.setEntityId(net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(type).toString());
                        // When the entity has a spawn egg, the egg becomes the node's item icon.
                        // Otherwise the icon stays as it was.
                        net.minecraft.world.item.SpawnEggItem egg = net.minecraft.world.item.SpawnEggItem.m_43213_(type);
                        if (egg != null) {
                            entityPickerTarget.setIconType(TalentNode.IconType.ITEM);
                            entityPickerTarget.setIconValue(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(egg).toString());
                        }
                        commitSave();
                    });
            entityPicker.setPopupHost(nestedPopupHost);
        }
        closeAllMenus();
        entityPickerTarget = target;
        entityPicker.showPopup();
    }

    /**
     * Returns null for a null node, an empty id, an id not in the entity registry, or text the
     * ResourceLocation constructor rejects.
     */
    private EntityType<?> entityFromNode(TalentNode node) {
        String raw = node == null ? "" : node.getEntityId();
        if (raw.isEmpty()) return null;
        try {
            ResourceLocation id = new ResourceLocation(raw);
            return net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7804_(id)
                    ? net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7745_(id) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    // ────────────────────────────────────────────
    //  工具栏
    // ────────────────────────────────────────────

    private void renderToolbar(GuiGraphics g, int mouseX, int mouseY) {
        // Draws only the left menu button and, in edit mode, the mode label and node and zoom
        // info. Click handling lives in handlePopupClick.
        Font f = Minecraft.m_91087_().f_91062_;
        int x = popupX, y = popupY;
        int bh = 20, bx, by;

        // ── 模式指示 + 编辑模式切换按钮 ──
        by = y + (titleBarHeight() - bh) / 2;

        // Nothing is drawn without edit permission, matching the click handler, which also
        // requires permission.
        boolean canEdit = TalentEditPermission.isAllowed();
        if (!canEdit) {
            return;
        }

        // Button geometry of 10 px in and 96x20 must match the hit test in handlePopupClick.
        bx = x + 10;
        int bw = 96;
        boolean hovered = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh;
        int base = editMode ? 0xFFF59E0B : 0xFF3F3F46;
        // Gradient from the base colour lightened slightly, more when hovered, down to the base
        // darkened by 12%. Edit mode swaps the base colour.
        SDFRenderUtils.fillRoundedGradient(g, bx, by, bw, bh, 5f, UiTheme.mix(base, 0xFFFFFFFF, hovered ? 0.12F : 0.05F), UiTheme.mix(base, 0xFF000000, 0.12F));
        SDFRenderUtils.fillRoundedSheen(g, bx, by, bw, bh, 5f, 0x0AFFFFFF, 0.50f);
        if (hovered) {
            SDFRenderUtils.drawRoundedRect(g, bx + 0.5f, by + 0.5f, bw - 1, bh - 1, 5f, 0x668FB0FF);
        }
        g.m_280137_(f, editMode ? "☰ 编辑菜单" : "☰ 菜单", bx + bw / 2, by + 6, 0xFFFFFFFF);

        // ── 模式标签 ──
        if (editMode) {
            g.m_280614_(f, isConnectingMode
                            ? Component.m_237113_("⚡ 连线中").m_130940_(ChatFormatting.YELLOW)
                            : Component.m_237113_("✎ 编辑中").m_130940_(ChatFormatting.GREEN),
                    bx + bw + 8, by + 6, 0xFFA1A1AA, false);

            // ── 缩放和节点计数 ──
            String info = "节点: " + nodes.size() + "  缩放: " + String.format("%.0f%%", zoom * 100);
            int iw = f.m_92895_(info);
            int rx = popupX + popupWidth - iw - 8;
            // The info text is drawn only if it clears the mode label by 16 px, so a narrow popup
            // hides it rather than overlapping.
            if (rx > bx + bw + 8 + f.m_92895_("✎ 编辑中") + 16 && rx > popupX + 12) {
                g.m_280056_(f, info, rx, by + 6, 0xFF71717A, false);
            }
        }
    } // end renderToolbar

    // ────────────────────────────────────────────
    //  画布绘制
    // ────────────────────────────────────────────

    private void renderGrid(GuiGraphics g, int cx, int cy, int cw, int ch) {
        // Grid spacing is 28 px times zoom, never under 8, offset by pan modulo the spacing so
        // lines move with the canvas. Zoom 1.5 gives 42, and pan 100 then gives offset 16.
        int gs = Math.max(8, (int)(28 * zoom));
        int ox = (int)(panX % gs);
        int oy = (int)(panY % gs);
        // Starts one cell early and ends one cell late, so the shifted lines still reach both
        // edges.
        for (int x = cx + ox - gs; x < cx + cw + gs; x += gs) {
            SDFRenderUtils.fill(g, x, cy, x + 1, cy + ch, 0x18FFFFFF);
        }
        for (int y = cy + oy - gs; y < cy + ch + gs; y += gs) {
            SDFRenderUtils.fill(g, cx, y, cx + cw, y + 1, 0x18FFFFFF);
        }
    }

    private void renderConnections(GuiGraphics graphics) {
        // 只渲染视口可见的连线；双向连线只绘制一次
        for (TalentNode[] conn : visibleEdges) {
            // Each entry pairs a source with one of its outgoing targets, as ensureIndexes built
            // them.
            TalentNode from = conn[0], to = conn[1];
            // Links touching decor nodes are never drawn.
            if (from.isDecorNode() || to == null || to.isDecorNode()) continue;

            boolean isBidi = isBidirectional(from, to);
            // A two-way link appears as two index entries. Only the entry whose source id sorts
            // first is drawn, so each pair yields one line.
            if (isBidi && to.getId().compareTo(from.getId()) < 0) continue;

            // Centres use size on both axes, so lines meet square nodes at their middle.
            float fx = from.getX() + from.getSize() / 2f;
            float fy = from.getY() + from.getSize() / 2f;
            float tx = to.getX() + to.getSize() / 2f;
            float ty = to.getY() + to.getSize() / 2f;

            // Links with both ends active draw in the activated colour, and two-way links in their
            // own colour. One-way links split at the midpoint into a source half and a target
            // half, with a dot at the target.
            boolean activated = from.isActivated() && to.isActivated();
            int color = 0xFF6C8BFF;
            int arrowColor = 0xFF34D399;

            if (activated) {
                SDFRenderUtils.drawLineWithShader(graphics, fx, fy, tx, ty, 3f, 0xFFF59E0B);
            } else if (isBidi) {
                SDFRenderUtils.drawLineWithShader(graphics, fx, fy, tx, ty, 3f, 0xFFC084FC);
            } else {
                float mx = (fx + tx) / 2f, my = (fy + ty) / 2f;
                SDFRenderUtils.drawLineWithShader(graphics, fx, fy, mx, my, 3f, color);
                SDFRenderUtils.drawLineWithShader(graphics, mx, my, tx, ty, 3f, arrowColor);

                float arrowSize = 3f;
                SDFRenderUtils.drawShapeSDF(graphics, tx - arrowSize, ty - arrowSize, arrowSize * 2, arrowSize * 2, 1, arrowSize, 0, 0, arrowColor);
            }
        }
    }

    private void renderJumpLinks(GuiGraphics graphics) {
        // flow runs through 0..7 over each 1.6 s cycle and shifts which curve segments are
        // skipped, so the dashes appear to travel.
        float flow = (System.currentTimeMillis() % 1600L) / 200f;
        for (TalentNode source : visibleNodes) {
            if (!source.isJumpNode()) continue;
            TalentNode target = findNode(source.getJumpTargetId());
            // Missing targets, self-targets and decor targets are skipped.
            if (target == null || target == source || target.isDecorNode()) continue;

            float fx = source.getX() + source.getSize() / 2f;
            float fy = source.getY() + source.getSize() / 2f;
            float tx = target.getX() + target.getSize() / 2f;
            float ty = target.getY() + target.getSize() / 2f;

            if (source.isTeleportNode()) {
                // Teleport pairs point at each other. Only the side with the smaller id draws, so
                // a pair shows a single link.
                if (target.isTeleportNode() && source.getId().compareTo(target.getId()) >= 0) continue;
                renderTeleportLink(graphics, fx, fy, tx, ty);
                continue;
            }

            float mx = (fx + tx) / 2f;
            float my = (fy + ty) / 2f;
            float dx = tx - fx, dy = ty - fy;
            float length = Math.max(1f, (float)Math.sqrt(dx * dx + dy * dy));
            // The quadratic curve's control point sits off the midpoint, along the perpendicular,
            // by a quarter of the length capped at 50. Length 120 bends by 30, and length 400 by
            // 50.
            float bend = Math.min(50f, length * 0.25f);
            float nx = -dy / length, ny = dx / length;
            float cx = mx + nx * bend;
            float cy = my + ny * bend;
            int samples = 16;
            float px = fx, py = fy;
            for (int i = 1; i <= samples; i++) {
                float t = i / (float)samples;
                float one = 1f - t;
                float x = one * one * fx + 2f * one * t * cx + t * t * tx;
                float y = one * one * fy + 2f * one * t * cy + t * t * ty;
                // Every fourth of the 16 sampled segments is left out, and flow moves which one.
                if ((i + (int)flow) % 4 != 0) {
                    SDFRenderUtils.drawLineWithShader(graphics, px, py, x, y, 2f, 0xCCFFD700);
                }
                px = x;
                py = y;
            }
            // The target halo's radius pulses between 2.9 and 6.1 on a sine of the clock.
            float pulse = 4.5f + (float)Math.sin(System.currentTimeMillis() / 240.0) * 1.6f;
            SDFRenderUtils.drawShapeSDF(graphics, tx - pulse, ty - pulse, pulse * 2f, pulse * 2f, 1, pulse, 0, 0, 0x40FFD700);
        }
    }

    /**
     * Faint straight line plus moving dots. It is used only for teleport pairs.
     */
    private void renderTeleportLink(GuiGraphics g, float x0, float y0, float x1, float y1) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float)Math.sqrt(dx * dx + dy * dy);
        // Endpoints closer than 1 px draw nothing, which also avoids dividing by a zero length.
        if (len < 1f) return;
        int line = 0x3038BDF8;
        SDFRenderUtils.drawLineWithShader(g, x0, y0, x1, y1, 1f, line);

        // One dash per 16 px of length, at least 8. For length 200 that gives 12 dashes about
        // 16.67 px apart.
        int dashes = Math.max(8, (int)(len / 16f));
        float seg = len / dashes;
        float ux = dx / len, uy = dy / len;
        int phase = (int)((System.currentTimeMillis() % 1600L) / 100L);
        for (int i = 0; i <= dashes; i++) {
            // Only every fourth dot position is drawn, and phase advances each 100 ms to animate
            // the dots.
            if ((i + phase) % 4 != 0) continue;
            float sx = x0 + ux * i * seg;
            float sy = y0 + uy * i * seg;
            float s = 1.6f;
            int dot = 0xAA38BDF8;
            SDFRenderUtils.drawShapeSDF(g, sx - s, sy - s, s * 2f, s * 2f, 1, s, 0, 0, dot);
        }
    }

    /**
     * mx and my are the cursor in board space, used only for hover. Title and image nodes hand off
     * early to their own renderers.
     */
    private void renderNode(GuiGraphics graphics, TalentNode n, float mx, float my, Font f) {
        // LOD 模式：低缩放时只绘制简化色块
        if (zoom < 0.30f && !n.isDecorNode()) {
            // Below zoom 0.3, entry nodes become a ring whose screen radius stays 6 px because it
            // is divided by zoom. Zoom 0.2 gives radius 30 in board units.
            if (n.isEntryNode()) {
                float z = Math.max(zoom, 0.0001f);
                float size = 6f / z;
                float cx = n.getX() + n.getSize() / 2f;
                float cy = n.getY() + n.getSize() / 2f;
                SDFRenderUtils.drawShapeSDF(graphics, cx - size, cy - size, size * 2f, size * 2f, 1, size, 0, 0, 0xFF38BDF8);
                float inner = size * 0.58f;
                SDFRenderUtils.drawShapeSDF(graphics, cx - inner, cy - inner, inner * 2f, inner * 2f, 1, inner, 0, 0, 0xFF102A43);
                return;
            }
            // Other regular nodes collapse to a flat square. Negative takes priority over
            // activated when picking the colour.
            int color = n.isNegative() ? 0xFFEF4444 : n.isEntryNode() ? 0xFF38BDF8 : n.isActivated() ? 0xFFF59E0B : 0xFF64748B;
            graphics.m_280509_((int)n.getX(), (int)n.getY(),
                    (int)(n.getX() + n.getSize()), (int)(n.getY() + n.getSize()), color);
            return;
        }

        // Node top-left corner and side length in board units.
        float nx = n.getX(), ny = n.getY(), s = n.getSize();
        boolean hovered;
        // Image nodes test against their aspect-corrected box. Others use width equal to size and
        // the type's hit height.
        if (n.isImageNode()) {
            float[] drawSize = imageNodeDisplaySize(n);
            hovered = mx >= nx && mx <= nx + drawSize[0] && my >= ny && my <= ny + drawSize[1];
        } else {
            hovered = mx >= nx && mx <= nx + s && my >= ny && my <= ny + nodeHitHeight(n);
        }
        // A node counts as selected when it is the selection, the one being edited, or the current
        // link source.
        boolean isSelected = n == selectedNode || n == editingNode || n == connectionSourceNode;

        // Title and image nodes return after their own renderer, so badges, icons and the name
        // label below apply only to regular nodes.
        if (n.isTitleNode()) {
            renderTitleNode(graphics, n, nx, ny, s, f, hovered, isSelected);
            return;
        }

        if (n.isImageNode()) {
            renderImageNode(graphics, n, nx, ny, s, f, hovered, isSelected);
            return;
        }

        // 激活节点选中时增强光效
        if (n.isActivated() && isSelected) {
            // Glow alpha pulses between 0.10 and 0.40 of full with a period of about 2 s, and
            // spread swings between 1.0 and 2.5 on the same sine.
            float pulse = 0.25f + 0.15f * (float)Math.sin(System.currentTimeMillis() / 320.0);
            int glowAlpha = (int)(pulse * 255) << 24;
            float spread = 1.0f + 1.5f * (0.5f + 0.5f * (float)Math.sin(System.currentTimeMillis() / 320.0));
            TalentShapeRegistry.renderGlow(graphics, n.getShape(), nx, ny, s, spread, glowAlpha | (n.isNegative() ? 0xEF4444 : 0xF5A623));
        }

        // Default fill and border by state, in priority order: selected, activated, hovered, idle.
        int fill, border;
        if (isSelected) {
            fill = 0xFF6C8BFF;
            border = 0xFF3F3F46;
        } else if (n.isActivated()) {
            fill = 0xCC2E2410;
            border = 0xFFF59E0B;
        } else if (hovered) {
            fill = 0x66FFFFFF;
            border = 0xFF52525B;
        } else {
            fill = 0xCC1A1A22;
            border = 0xFF3F3F46;
        }
        // Non-zero custom colours replace the state colours. The negative branch below then
        // replaces the fill again and always sets its own border.
        if (n.getFillColor() != 0) fill = n.getFillColor();
        if (n.getBorderColor() != 0) border = n.getBorderColor();
        // Negative nodes keep the same state order with their own palette, and their border
        // depends only on activation.
        if (n.isNegative()) {
            if (isSelected) {
                fill = 0xFF9F2438;
            } else if (n.isActivated()) {
                fill = 0xEE7F1D1D;
            } else if (hovered) {
                fill = 0xEE752535;
            } else {
                fill = 0xEE451A24;
            }
            border = n.isActivated() ? 0xFFFF8A8A : 0xFFEF4444;
        }

        // 形状绘制（交给注册表统一渲染）
        TalentShapeRegistry.get(n.getShape()).render(graphics, nx, ny, s, fill, border);

        // Entry nodes get the animated dashed ring around their shape.
        if (n.isEntryNode()) {
            renderEntryRing(graphics, nx, ny, s);
        }

        // 跳转节点标记
        if (n.isJumpNode() && !n.isTeleportNode()) {
            // Jump nodes get a badge at the top right. Teleport nodes get their own badge below
            // instead.
            float badge = 3.4f;
            SDFRenderUtils.drawShapeSDF(graphics, nx + s - 8.4f, ny + 1.6f, badge * 2f, badge * 2f, 1, badge, 0, 0, 0xFFFFD700);
        }

        // 传送节点标记
        if (n.isTeleportNode()) {
            // Teleport badge drawn as a four-sided polygon shape at the top-right corner.
            float size = 3.8f;
            SDFRenderUtils.drawShapeSDF(graphics, nx + s - 9.2f, ny + 2f, size * 2f, size * 2f, 2, size, 4f, 0, 0xFF06B6D4);
        }

        // 物品节点标记
        if (n.isItemNode()) {
            // Item and entity nodes share the bottom-right dot position with different colours.
            float dot = 3f;
            SDFRenderUtils.drawShapeSDF(graphics, nx + s - 7.5f, ny + s - 7.5f, dot * 2f, dot * 2f, 0, 2f, 0, 0, 0xFF22C55E);
        }
        // 实体节点标记
        if (n.isEntityNode()) {
            float dot = 3f;
            SDFRenderUtils.drawShapeSDF(graphics, nx + s - 7.5f, ny + s - 7.5f, dot * 2f, dot * 2f, 0, 2f, 0, 0, 0xFFA855F7);
        }

        // 图标
        renderNodeIcon(graphics, n, nx, ny, s);

        // 负向节点标记
        if (n.isNegative()) {
            // The minus badge scales with node size but is at least 8. Size 40 gives 11.2.
            float size = Math.max(8f, s * 0.28f);
            float ix = nx + s - size, iy = ny;
            SDFRenderUtils.drawShapeSDF(graphics, ix, iy, size, size, 1, size / 2f, 0, 0, 0xFFDC2626);
            graphics.m_280509_((int)(ix + size * .22f), (int)(iy + size * .42f), (int)(ix + size * .78f), (int)(iy + size * .60f), 0xFFFFEEEE);
        }

        // Entry nodes prefix their name with a fixed level-zero label. Formatting codes are parsed
        // before measuring, so the width matches the drawn text.
        MutableComponent tc = FormattedTextUtils.parse(n.isEntryNode() ? "入口 LV 0 · " + n.getName() : n.getName());
        int nw = f.m_92852_(tc);
        float ltx = nx + (s - nw) / 2f;
        float lty = ny + s + 3;
        // A dark strip behind the label keeps it readable over busy backgrounds.
        SDFRenderUtils.fill(graphics, (int)ltx - 2, (int)lty - 1, (int)ltx + nw + 2, (int)lty + 9 + 1, 0xAA000000);
        graphics.m_280614_(f, tc, (int)ltx, (int)lty,
                n.isNegative() ? 0xFFFF8A8A : n.isActivated() ? 0xFFFCD34D : 0xFFFFFFFF, false);

        // Hover registers only while no node is being dragged, which keeps tooltips off during
        // drags.
        if (hovered && draggingNode == null) hoverTooltipNode = n;
    }

    /** 入口环与节点边缘的间距 */
    private static final float SKILL_NODE_ENTRY_RING_BASE_GAP = 7f;

    /**
     * Two passes around the same circle: a faint full ring, then brighter dashes whose gaps rotate
     * over time.
     */
    private void renderEntryRing(GuiGraphics g, float x, float y, float size) {
        float cx = x + size / 2f;
        float cy = y + size / 2f;
        /* 环半径：节点半边长外加固定间距 */
        float radius = size * 0.5f + SKILL_NODE_ENTRY_RING_BASE_GAP;
        // The circle is drawn as 28 straight segments. A size-40 node gives radius 20 + 7 = 27.
        int segments = 28;
        float step = (float) (Math.PI * 2 / segments);
        long now = System.currentTimeMillis();
        // offset advances one segment every 100 ms over a 2.8 s cycle, which moves the gaps around
        // the ring.
        int offset = (int) ((now % 2800) / 100);

        // 底环：半透明细线
        float px = cx + radius, py = cy;
        for (int i = 1; i <= segments; i++) {
            float a = i * step;
            float cxNew = cx + radius * (float) Math.cos(a);
            float cyNew = cy + radius * (float) Math.sin(a);
            SDFRenderUtils.drawLineWithShader(g, px, py, cxNew, cyNew, 1.2f, 0x5038BDF8);
            px = cxNew; py = cyNew;
        }

        // 虚线环：每三段跳过一段，跳过位置随时间旋转
        px = cx + radius; py = cy;
        for (int i = 1; i <= segments; i++) {
            float a = i * step;
            float cxNew = cx + radius * (float) Math.cos(a);
            float cyNew = cy + radius * (float) Math.sin(a);
            // Every third segment is skipped, and offset shifts which ones.
            boolean skipDash = ((i + offset) % 3 == 0);
            if (!skipDash) {
                SDFRenderUtils.drawLineWithShader(g, px, py, cxNew, cyNew, 2.0f, 0xFF38BDF8);
            }
            px = cxNew; py = cyNew;
        }
    }

    // ==================== 节点渲染 ====================

    /**
     * 渲染标题节点
     */
    private void renderTitleNode(GuiGraphics g, TalentNode node, float x, float y,
                                  float w, net.minecraft.client.gui.Font font,
                                  boolean hovered, boolean selected) {
        // Draws a free-text block sized by size and titleHeight, optionally rotated and
        // font-scaled, with background and border switchable per node.
        String rawName = node.getName();
        // An empty name still shows a placeholder, so the title stays visible and clickable.
        if (rawName == null || rawName.isEmpty()) rawName = "(标题)";
        net.minecraft.network.chat.MutableComponent name =
                org.com.bunkercore.utils.FormattedTextUtils.parse(rawName);
        int textW = font.m_92852_(name);
        float nodeH = node.getTitleHeight();
        float rotation = node.getRotation();

        // 旋转
        float cx = x + w / 2f;
        float cy = y + nodeH / 2f;
        // Rotation pivots on the block centre. The push is popped at the end only when it was
        // applied.
        boolean transformed = rotation != 0f;
        if (transformed) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(rotation));
            g.m_280168_().m_252880_(-cx, -cy, 0);
        }

        // 背景
        if (!node.isTitleNoBackground()) {
            // With no custom fill, a translucent dark default is used.
            int fillColor = node.getFillColor() != 0 ? node.getFillColor() : 0x8C101418;
            // While selected, the highlight replaces any custom fill colour.
            if (selected) fillColor = 0xFF6C8BFF;
            drawTitleShape(g, x, y, w, nodeH, node.getShape(), fillColor, 0);
        }

        // 边框（选中时若无自定义边框，使用默认边框色）
        if (!node.isTitleNoBorder()) {
            int borderColor = node.getBorderColor();
            // The fallback border applies only while selected and only when the node has no border
            // colour of its own.
            if (selected && borderColor == 0) borderColor = 0xFF3F3F46;
            // A zero border colour after the fallback means no outline is drawn.
            if (borderColor != 0) {
                drawTitleShapeBorder(g, x, y, w, nodeH, node.getShape(), borderColor);
            }
        }

        // 绘制文字（支持缩放）
        float fontScale = node.getFontScale();
        // Font scale gets its own push around the block centre, nested inside the rotation push.
        // The pops run in reverse order below.
        boolean scaled = fontScale != 1.0f;
        if (scaled) {
            float sx = x + w / 2f;
            float sy = y + nodeH / 2f;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(sx, sy, 0);
            g.m_280168_().m_85841_(fontScale, fontScale, 1f);
            g.m_280168_().m_252880_(-sx, -sy, 0);
        }
        // 绘制文字（复用解析出的 FormattedText，避免二次解析）
        g.m_280614_(font, name, (int) (x + (w - textW) / 2f), (int) (y + (nodeH - 9) / 2f),
                0xFFFFFFFF, false);
        if (scaled) g.m_280168_().m_85849_();
        if (transformed) g.m_280168_().m_85849_();

        // 记录悬停节点
        if (hovered && draggingNode == null) hoverTooltipNode = node;
    }

    /** 标题形状填充 */
    private void drawTitleShape(GuiGraphics g, float x, float y, float w, float h, String shape, int fillColor, int borderColor) {
        // Radius is half the shorter side. Known shape ids map to SDF shape kinds, and any other
        // id falls back to a rounded rectangle with corner radius 6.
        float r = Math.min(w, h) / 2f;
        switch (shape) {
            case "circle" -> {
                SDFRenderUtils.drawShapeSDF(g, x, y, w, h, 1, r, 0, 0, fillColor);
                if (borderColor != 0) SDFRenderUtils.drawShapeSDF(g, x + 1f, y + 1f, w - 2f, h - 2f, 1, r - 1f, 0, 0, borderColor);
            }
            case "diamond" -> {
                SDFRenderUtils.drawShapeSDF(g, x, y, w, h, 2, r, 4, 0, fillColor);
                if (borderColor != 0) SDFRenderUtils.drawShapeSDF(g, x + 1.2f, y + 1.2f, w - 2.4f, h - 2.4f, 2, r - 1.2f, 4, 0, borderColor);
            }
            case "hexagon" -> {
                SDFRenderUtils.drawShapeSDF(g, x, y, w, h, 2, r, 6, 0, fillColor);
                if (borderColor != 0) SDFRenderUtils.drawShapeSDF(g, x + 1.2f, y + 1.2f, w - 2.4f, h - 2.4f, 2, r - 1.2f, 6, 0, borderColor);
            }
            case "star" -> {
                SDFRenderUtils.drawShapeSDF(g, x, y, w, h, 3, r, 0, 0.45f, fillColor);
                if (borderColor != 0) SDFRenderUtils.drawShapeSDF(g, x + 1.4f, y + 1.4f, w - 2.8f, h - 2.8f, 3, r - 1.4f, 0, 0.45f, borderColor);
            }
            default -> {
                SDFRenderUtils.drawShapeSDF(g, x, y, w, h, 0, 6f, 0, 0, fillColor);
                if (borderColor != 0) SDFRenderUtils.drawShapeSDF(g, x + 0.5f, y + 0.5f, w - 1f, h - 1f, 0, 5.5f, 0, 0, borderColor);
            }
        }
    }

    /** 标题形状边框 */
    private void drawTitleShapeBorder(GuiGraphics g, float x, float y, float w, float h, String shape, int color) {
        // Reuses the fill routine with fill 0 and the colour as the border, so borders follow the
        // same shape table.
        drawTitleShape(g, x, y, w, h, shape, 0, color);
    }

    /**
     * 渲染图片节点：圆角矩形加载贴图，失败时显示占位提示。
     */
    private void renderImageNode(GuiGraphics g, TalentNode node, float x, float y,
                                  float nodeW, net.minecraft.client.gui.Font font,
                                  boolean hovered, boolean selected) {
        // 节点显示尺寸 {w, h}
        float[] size = imageNodeDisplaySize(node);
        // Display size comes from the loaded texture's aspect ratio, so it can change the first
        // frame after the image finishes loading.
        float w = size[0], h = size[1];
        float rotation = node.getRotation();

        float cx = x + w / 2f;
        float cy = y + h / 2f;
        boolean transformed = rotation != 0f;
        if (transformed) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(rotation));
            g.m_280168_().m_252880_(-cx, -cy, 0);
        }

        // Loading happens at draw time, so only image nodes that reach the screen create textures.
        ensureNodeImageLoaded(node);
        NodeImageTex tex = nodeImageTextures.get(node.getId());

        // A missing texture or a null location goes to the placeholder branch.
        if (tex != null && tex.location != null) {
            // 按图片模式绘制贴图
            try {
                String mode = node.getImageMode();
                if ("TILE".equals(mode)) {
                    // 将原图按像素平铺；tile 基准 = 贴图原始像素尺寸
                    int tileW = Math.max(1, tex.width);
                    int tileH = Math.max(1, tex.height);
                    int cols = (int) Math.ceil(w / tileW);
                    int rows = (int) Math.ceil(h / tileH);
                    for (int col = 0; col < cols; col++) {
                        for (int row = 0; row < rows; row++) {
                            int dx = (int) (x + col * tileW);
                            int dy = (int) (y + row * tileH);
                            int dw = (int) Math.min(tileW, w - col * tileW);
                            int dh = (int) Math.min(tileH, h - row * tileH);
                            if (dw > 0 && dh > 0) {
                                g.m_280411_(tex.location,
                                        dx, dy, dw, dh,
                                        0, 0, dw, dh,
                                        tileW, tileH);
                            }
                        }
                    }
                } else if ("CENTER".equals(mode)) {
                    // 按比例缩放至节点区域内并居中显示原图
                    float orig_w = tex.width, orig_h = tex.height;
                    // CENTER fits the whole image inside while keeping aspect. A 64x64 image in a
                    // 128x64 area scales by 1 and is centred 32 px from the left.
                    float scale = Math.min(w / orig_w, h / orig_h);
                    float dw = orig_w * scale, dh = orig_h * scale;
                    g.m_280411_(tex.location,
                            (int) (x + (w - dw) / 2f),
                            (int) (y + (h - dh) / 2f),
                            (int) dw, (int) dh,
                            0, 0, (int) orig_w, (int) orig_h,
                            (int) orig_w, (int) orig_h);
                } else {
                    // 其他模式：铺满节点区域
                    g.m_280411_(tex.location, (int) x, (int) y, (int) w, (int) h,
                            0, 0, tex.width, tex.height,
                            tex.width, tex.height);
                }
            } catch (Exception renderEx) {
                // 纹理生命周期异常：显示占位框而不是崩溃
                drawImagePlaceholder(g, font, x, y, w, h, "加载失败");
            }

            // 边框取节点边框色（0 表示无边框）；
            // 选中时若节点无自定义边框，回退到 #FFFF6C8B 高亮，便于在画布中识别。
            if (selected) {
                // When selected, a node without its own border gets a highlight outline. A custom
                // border is drawn whether selected or not.
                if (node.getBorderColor() == 0) {
                    SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, w - 1f, h - 1f, 6f, 0xFFFF6C8B);
                } else {
                    SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, w - 1f, h - 1f, 6f, node.getBorderColor());
                }
            } else if (node.getBorderColor() != 0) {
                SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, w - 1f, h - 1f, 6f, node.getBorderColor());
            }
        } else {
            // 无贴图：占位框 + 文字提示
            drawImagePlaceholder(g, font, x, y, w, h,
                    node.getIconValue() == null || node.getIconValue().isEmpty() ? "未设置图片" : "加载失败");
        }

        if (transformed) g.m_280168_().m_85849_();
        if (hovered && draggingNode == null) hoverTooltipNode = node;
    }

    /**
     * Two translucent rounded rectangles with a centred label, drawn in place of a missing or
     * broken image.
     */
    private void drawImagePlaceholder(GuiGraphics g, net.minecraft.client.gui.Font font,
                                       float x, float y, float w, float h, String label) {
        SDFRenderUtils.drawRoundedRect(g, x, y, w, h, 6f, 0x66101418);
        SDFRenderUtils.drawRoundedRect(g, x + 0.5f, y + 0.5f, w - 1f, h - 1f, 6f, 0x663F3F46);
        g.m_280137_(font, label, (int) (x + w / 2f),
                (int) (y + h / 2f - 4f), 0xFF9A9AA2);
    }

    /**
     * 渲染节点图标。
     */
    private void renderNodeIcon(GuiGraphics g, TalentNode node, float x, float y, float maxSize) {
        // Icon type decides the source: an item stack, a texture resource, or a renderer
        // registered under the icon value. NONE and any other type draw nothing.
        switch (node.getIconType()) {
            case ITEM -> {
                net.minecraft.world.item.ItemStack stack = node.getIconItemStack();
                if (!stack.m_41619_()) {
                    g.m_280168_().m_85836_();
                    // The 16 px item is scaled by size / 32, so it fills half the node. Size 40
                    // gives scale 1.25 and a 20 px icon placed 10 px in, nudged up 2.
                    float scale = maxSize / 32f;
                    float ix = x + (maxSize - 16 * scale) / 2f;
                    float iy = y + (maxSize - 16 * scale) / 2f;
                    g.m_280168_().m_252880_(ix, iy - 2f, 0);
                    g.m_280168_().m_85841_(scale, scale, 1f);
                    org.com.bunkercore.client.PreviewItemRenderer.render(g, stack, 0, 0);
                    g.m_280168_().m_85849_();
                }
            }
            case TEXTURE -> {
                String tex = node.getIconValue();
                if (tex != null && !tex.isEmpty()) {
                    try {
                        // Texture icons are inset by 18% on each side and sample the full 256x256
                        // sheet. An invalid id throws and is silently skipped.
                        net.minecraft.resources.ResourceLocation loc =
                                org.com.bunkercore.utils.ModConstants.getResourceLocation(tex);
                        float pad = maxSize * 0.18f;
                        g.m_280411_(loc, (int) (x + pad),
                                (int) (y + pad), (int) (maxSize - pad * 2f), (int) (maxSize - pad * 2f),
                                0, 0, 256, 256, 256, 256);
                    } catch (Exception ignored) {}
                }
            }
            case CUSTOM -> {
                // Custom renderers get a box inset by 15% and the node itself.
                TalentIconRegistry.NodeIconRenderer renderer = TalentIconRegistry.get(node.getIconValue());
                if (renderer != null) {
                    float offset = maxSize * 0.15f;
                    renderer.render(g, x + offset, y + offset, maxSize - offset * 2f, node);
                }
            }
            default -> {}
        }
    }

    // ─────────────────────────── 悬浮提示 ───────────────────────────

    /**
     * 渲染节点悬浮提示。
     */
    private void renderNodeTooltip(GuiGraphics g, TalentNode node, int mx, int my) {
        // Builds text lines, trims them to the screen height, then draws a box placed near the
        // cursor and clamped on screen.
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        int scrW = net.minecraft.client.Minecraft.m_91087_().m_91268_().m_85445_();
        int scrH = net.minecraft.client.Minecraft.m_91087_().m_91268_().m_85446_();

        java.util.List<String> lines = new java.util.ArrayList<>();
        String hoverTitle = node.getHoverTitle();
        // First line: the hover title when set, otherwise the node name.
        lines.add(hoverTitle != null && !hoverTitle.isEmpty() ? hoverTitle : node.getName());
        lines.addAll(node.getHoverDescription());
        // Lines before this index are title and description. Later lines use the dimmer meta
        // colour.
        int descLineCount = lines.size();

        java.util.List<String> meta = new java.util.ArrayList<>();
        // Decor nodes show only their kind. Browse mode shows run state and requirements. Edit
        // mode lists links, targets, callbacks, mode and shape.
        if (node.isDecorNode()) {
            meta.add(node.isTitleNode() ? "标题节点" : "图片节点");
        } else if (!editMode) {
            // 预览模式：仅显示运行状态，不暴露节点连接关系/坐标/尺寸等编辑期信息。
            meta.add(node.isActivated() ? "已激活" : "未激活");
            // Callback nodes other than teleports show the total level the client tracks for their
            // callback id.
            if (node.hasCallback() && !node.isTeleportNode()) {
                meta.add("同类累计 LV " + org.com.bunkercore.client.TalentClientActivation.level(node.getCallbackId()));
            }
            if (!node.isActivated()) {
                if (node.isTeleportNode()) {
                    // The teleport line changes with whether the activation gate currently passes.
                    meta.add(canActivateNow(node)
                            ? "传送 §7(⚭ 成对)"
                            : "§c传送: 需先激活配对端或相邻节点");
                } else if (node.isItemNode()) {
                    meta.add("物品");
                } else if (node.isEntityNode()) {
                    meta.add("实体");
                } else if (!canActivateNow(node)) {
                    meta.add("§c需先激活相邻节点/连接入口节点");
                }
                // Costs are shown only for inactive nodes in browse mode. Edit mode always shows
                // them.
                appendCostMeta(node, meta);
            }
        } else {
            if (node.isActivated()) meta.add("已激活");
            if (node.isEntryNode()) meta.add("入口");
            // Arrows give outgoing and incoming link counts separately.
            if (node.getLinkCount() > 0) meta.add("连线:→" + node.getConnectedNodeIds().size() + " ←" + node.getInputNodeIds().size());
            if (node.isTeleportNode()) meta.add("传送 → " + node.getJumpTargetId());
            if (node.isItemNode()) {
                meta.add("物品:" + node.getIconValue() + " x" + node.getItemCount());
                meta.add("模式:" + node.getItemMode());
            }
            if (node.isEntityNode()) meta.add("实体:" + node.getEntityId());
            appendCostMeta(node, meta);
            if (node.isJumpNode()) meta.add("跳跃 → " + node.getJumpTargetId());
            if (node.hasParticle()) meta.add("粒子:" + node.getParticleEffect());
            if (node.hasCallback()) meta.add("回调:" + node.getCallbackId());
            if (node.getNodeModeEnum() != org.com.bunkercore.talent.TalentNodeMode.NORMAL)
                meta.add(node.getNodeModeEnum() == org.com.bunkercore.talent.TalentNodeMode.PERSISTENT ?
                        "模式:常驻" : "模式:重载");
            meta.add("形状:" + node.getShape());
        }
        // All meta entries are joined into a single grey line with separators.
        if (!meta.isEmpty()) lines.add("§7" + String.join(" §8|§7 ", meta));

        // 限制可见行数，避免底部 lines 渲染到屏幕外
        int maxVisible = Math.max(2, (scrH - 16) / 11);
        // Rows are 11 px tall and must fit the screen height minus 16. Extra rows are cut and the
        // last kept row becomes an ellipsis, so a 240 px screen fits 20 rows.
        if (lines.size() > maxVisible) {
            descLineCount = Math.min(descLineCount, maxVisible - 1);
            lines = new java.util.ArrayList<>(lines.subList(0, maxVisible - 1));
            lines.add("§7…");
        }

        // Width is measured after parsing formatting codes, so colour codes add no width.
        int maxW = 0;
        for (int i = 0; i < lines.size(); i++) {
            maxW = Math.max(maxW, font.m_92852_(org.com.bunkercore.utils.FormattedTextUtils.parse(lines.get(i))));
        }
        int tw = Math.min(maxW + 16, scrW - 8);
        int th = lines.size() * 11 + 10;
        // Placed to the right of the cursor, moved to the left if it would overflow, then clamped
        // inside a 4 px screen margin.
        int tx = mx + 14;
        int ty = my - 10;
        if (tx + tw > scrW - 4) tx = mx - tw - 8;
        tx = Math.max(4, Math.min(tx, scrW - tw - 4));
        if (ty + th > scrH - 4) ty = scrH - th - 4;
        if (ty < 4) ty = 4;

        SDFRenderUtils.drawRoundedRect(g, tx, ty, tw, th, 6f, 0xF0101014);
        SDFRenderUtils.drawRoundedRect(g, tx + 0.5f, ty + 0.5f, tw - 1, th - 1, 6f, 0xFF3F3F46);
        int y = ty + 6;
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i);
            // The first row is brighter when activated, description rows are mid-grey, and meta
            // rows are dim.
            int color = i == 0 ? (node.isActivated() ? 0xFFFCD34D : 0xFFFFF1A8)
                    : (i >= descLineCount ? 0xFFA1A1AA : 0xFFD4D4D8);
            g.m_280614_(font, org.com.bunkercore.utils.FormattedTextUtils.parse(s), tx + 8, y, color, false);
            y += 11;
        }
    }

    // ════════════════════════════════════════════════════════════════════════════
    //  已激活集合
    // ════════════════════════════════════════════════════════════════════════════

    private List<TalentNode> activatedCache;
    private final Map<String, Integer> activatedLevels = new HashMap<>();

    /**
     * Returns a cached list with one entry per callback group: the first activated node in list
     * order. activatedLevels counts how many activated nodes share each group, so three in one
     * group give one row at LV 3.
     */
    private List<TalentNode> activatedNodes() {
        // Runs first because a rebuild clears activatedCache. Calling it after filling the cache
        // would throw the new list away on the next call.
        ensureIndexes();
        if (activatedCache != null) return activatedCache;
        Map<String, TalentNode> byGroup = new LinkedHashMap<>();
        activatedLevels.clear();
        for (TalentNode n : nodes) {
            if (n.isDecorNode() || !n.isActivated()) continue;
            // The group key comes from the registry for the callback id, or for the node id when
            // there is no callback.
            String key = TalentCallbackRegistry.group(n.getCallbackId() == null ? n.getId() : n.getCallbackId());
            byGroup.putIfAbsent(key, n);
            activatedLevels.merge(key, 1, Integer::sum);
        }
        activatedCache = new java.util.ArrayList<>(byGroup.values());
        return activatedCache;
    }

    /** 右上透明面板标题区矩形 {x, y, w, h}。 */
    private int[] activatedPanelHeaderRect() {
        // Header strip 14 px tall, inset 6 px from the popup's right edge and 2 px below the
        // canvas top.
        int w = ACTIVATED_PANEL_W, h = 14;
        int x = popupX + popupWidth - w - 6;
        int y = canvasTop() + 2;
        return new int[]{x, y, w, h};
    }

    private static final int ACTIVATED_PANEL_W = 130;
    private static final int ACTIVATED_ROW_H = 12;

    /** 渲染已激活节点树状列表。*/
    private void renderActivatedPanel(GuiGraphics gg, int mouseX, int mouseY, Font font) {
        // Hover is reset every frame and set only by a row drawn under the cursor.
        List<TalentNode> activated = activatedNodes();
        activatedPanelHoverNode = null;
        // Collapsed state draws only a 40 px tab with the count. isMouseOverActivatedPanel uses
        // the same 40 px width.
        if (activatedPanelCollapsed) {
            int[] header = activatedPanelHeaderRect();
            SDFRenderUtils.drawRoundedRect(gg, header[0], header[1], 40, header[3], 4, 0x60101418);
            gg.m_280137_(font, "◀ " + activated.size(), header[0] + 20, header[1] + 3, 0xFFFCD34D);
            return;
        }
        int[] header = activatedPanelHeaderRect();
        int px = header[0];
        int py = header[1];
        // The panel runs down to the canvas bottom but is at least 40 tall.
        int ph = Math.max(40, canvasBottom() - py - 6);
        SDFRenderUtils.drawPanel(gg, px, py, ACTIVATED_PANEL_W, ph, 6,
                0x55101A26, 0x400E1418, 0x30FFFFFF, 0.50f);
        gg.m_280056_(font, "✦ 已激活 (" + activated.size() + ")", px + 6, py + 3, 0xFFFCD34D, false);
        gg.m_280056_(font, "▶", px + ACTIVATED_PANEL_W - 12, py + 3, 0xFFA1A1AA, false);
        SDFRenderUtils.fillRoundedGradient(gg, px + 4, py + 13.5f, ACTIVATED_PANEL_W - 8, 1.5f,
                0.75f, 0x66FFD75E, 0x22F59E0B);
        int listTop = py + 18;
        int listBottom = py + ph - 6;
        int listH = listBottom - listTop;
        int contentH = activated.size() * ACTIVATED_ROW_H;
        // Scroll is clamped every frame, so a shorter list or a resize cannot leave it past the
        // end. Thirty rows of 12 in a 200 px list allow up to 160.
        float maxScroll = Math.max(0, contentH - listH);
        activatedListScroll = Mth.m_14036_(activatedListScroll, 0, maxScroll);
        // Clips rows to the list area. The clip is switched off after the loop.
        gg.m_280588_(px + 2, listTop, px + ACTIVATED_PANEL_W - 2, listBottom);
        int rowY = listTop - (int) activatedListScroll;
        for (TalentNode node : activated) {
            // Rows outside the list still advance rowY, so row positions match the index math in
            // handleActivatedPanelClick.
            if (rowY + ACTIVATED_ROW_H < listTop || rowY > listBottom) {
                rowY += ACTIVATED_ROW_H;
                continue;
            }
            boolean hovered = mouseX >= px && mouseX <= px + ACTIVATED_PANEL_W
                    && mouseY >= rowY && mouseY < rowY + ACTIVATED_ROW_H;
            if (hovered) {
                SDFRenderUtils.drawRoundedRect(gg, px + 3, rowY + 1, ACTIVATED_PANEL_W - 6, ACTIVATED_ROW_H - 2,
                        3, 0x30FFFFFF);
                activatedPanelHoverNode = node;
            }
            String name = node.getName() == null ? node.getId() : node.getName();
            Object groupKey = TalentCallbackRegistry.group(node.getCallbackId() == null ? node.getId() : node.getCallbackId());
            // The level comes from the group count gathered in activatedNodes. It defaults to 1
            // when the group is missing.
            String label = name + " LV " + activatedLevels.getOrDefault(groupKey, 1);
            MutableComponent text = FormattedTextUtils.parse(label);
            // A label too wide for the panel is cut with its codes stripped, so it loses its
            // colours.
            if (font.m_92852_(text) > ACTIVATED_PANEL_W - 20) {
                text = FormattedTextUtils.parse(font.m_92834_(FormattedTextUtils.stripCodes(label), ACTIVATED_PANEL_W - 20));
            }
            int color = node.isFunctionalNode() ? 0xFF6EE7B7 : 0xFFFCD34D;
            gg.m_280614_(font, text, px + 8, rowY + 2, color, false);
            rowY += ACTIVATED_ROW_H;
        }
        gg.m_280618_();
        // A scrollbar appears only when content overflows. The thumb height is the visible
        // fraction of the track, at least 12, so 200 of 360 gives about 111.
        if (maxScroll > 0) {
            int sbX = px + 2;
            int sbH = listH;
            SDFRenderUtils.fill(gg, sbX, listTop, sbX + 2, listTop + sbH, 0x40FFFFFF);
            // The thumb moves in proportion to scroll over maxScroll.
            float thumbH = Math.max(12f, sbH * (listH / (float) contentH));
            float thumbY = listTop + (sbH - thumbH) * (activatedListScroll / maxScroll);
            SDFRenderUtils.fill(gg, sbX, (int) thumbY, sbX + 2, (int) (thumbY + thumbH), 0xFFFCD34D);
        }
    }

    /** 判断点击点是否位于已激活面板内。*/
    private boolean isMouseOverActivatedPanel(double mouseX, double mouseY) {
        // Bounds match what renderActivatedPanel draws in each state.
        if (activatedPanelCollapsed) {
            int[] header = activatedPanelHeaderRect();
            return mouseX >= header[0] && mouseX <= header[0] + 40
                    && mouseY >= header[1] && mouseY <= header[1] + header[3];
        }
        int[] header = activatedPanelHeaderRect();
        int ph = Math.max(40, canvasBottom() - header[1] - 6);
        return mouseX >= header[0] && mouseX <= header[0] + ACTIVATED_PANEL_W
                && mouseY >= header[1] && mouseY <= header[1] + ph;
    }

    /** 处理已激活面板点击。*/
    private boolean handleActivatedPanelClick(double mouseX, double mouseY, int button) {
        // Non-left buttons are still consumed, so they do not fall through to the canvas behind
        // the panel.
        if (button != 0) return true;
        // Any click on the collapsed tab expands the panel.
        if (activatedPanelCollapsed) {
            activatedPanelCollapsed = false;
            return true;
        }
        int[] header = activatedPanelHeaderRect();
        // A click in the top 15 px of the expanded panel collapses it.
        if (mouseY >= header[1] && mouseY <= header[1] + 15) {
            activatedPanelCollapsed = true;
            return true;
        }
        List<TalentNode> activated = activatedNodes();
        // Row index from a list top 18 px below the header, plus scroll. A click 30 px into the
        // list with scroll 24 gives (30 + 24) / 12 = row 4.
        int idx = (int) ((mouseY - (header[1] + 18) + activatedListScroll) / ACTIVATED_ROW_H);
        if (idx >= 0 && idx < activated.size()) {
            TalentNode node = activated.get(idx);
            float centerX = node.getX() + node.getSize() / 2f;
            float centerY = node.getY() + node.getSize() / 2f;
            // Pan that places the node centre at the canvas centre: the offset from the last
            // centre, scaled by zoom and negated. renderPopup then eases the camera there.
            targetPanX = -(centerX - lastCanvasCenterX) * zoom;
            targetPanY = -(centerY - lastCanvasCenterY) * zoom;
            cameraJumping = true;
            selectedNode = node;
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Row-level click: only a left click on the open button shows the popup, and everything
        // else is left to the list.
        if (button == 0 && isMouseOverButton(mouseX, mouseY)) {
            showPopup();
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        // Priority order below: nested picker, open menus, generator, text editor, activated
        // panel, toolbar button, title-bar drag, then canvas.
        if (!popupVisible) return false;
        // A visible picker gets the click first. A click outside it closes it, and the click is
        // consumed either way.
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handlePopupClick(mouseX, mouseY, button)) return true;
            if (!nestedPopup.isMouseOverPopup(mouseX, mouseY)) nestedPopup.closePopup();
            return true;
        }
        // A click that no open menu takes falls through to the checks below.
        if (mainMenu.isOpen() || nodeMenu.isOpen() || canvasMenu.isOpen()) {
            if (mainMenu.mouseClicked(mouseX, mouseY, button)) return true;
            if (nodeMenu.mouseClicked(mouseX, mouseY, button)) return true;
            if (canvasMenu.mouseClicked(mouseX, mouseY, button)) return true;
        }

        // 参数生成器面板激活时由其独占处理点击。
        if (isGeneratorActive()) {
            // The generator is modal, and every click goes to its handler.
            return handleGeneratorClick(mouseX, mouseY, button);
        }

        // 内部编辑器模态拦截: 编辑输入框时只处理编辑器本身。
        if (isTextEditing()) {
            // The editor is modal. Clicking outside its field applies the text and closes it.
            handleTextEditorClick(mouseX, mouseY, button);
            return true;
        }

        // 已激活树状列表独立处理。
        if (isMouseOverActivatedPanel(mouseX, mouseY)) {
            // Clicks over the panel never reach the canvas underneath.
            return handleActivatedPanelClick(mouseX, mouseY, button);
        }

        // Same geometry as the toolbar button. The menu is built just before opening, so its
        // labels reflect the current state.
        int bh = 20;
        int by = popupY + (titleBarHeight() - bh) / 2;
        int beX = popupX + 10;
        if (button == 0 && TalentEditPermission.isAllowed() && mouseX >= beX && mouseX <= beX + 96
                && mouseY >= by && mouseY <= by + bh) {
            buildMainMenu();
            mainMenu.open(beX, by + bh + 2);
            return true;
        }

        // Only edit mode starts a popup drag from the title bar, storing the grab offset.
        if (button == 0 && editMode && mouseX >= popupX && mouseX <= popupX + popupWidth
                && mouseY >= popupY && mouseY <= popupY + titleBarHeight()) {
            isDraggingPopup = true;
            dragOffsetX = (int) (mouseX - popupX);
            dragOffsetY = (int) (mouseY - popupY);
            return true;
        }

        // Converts the click to board space with the renderer's inverse mapping, but based on the
        // full popup height rather than the animated one.
        int cTop = canvasTop();
        int cHeight = canvasHeightFor(popupHeight);
        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4
                && mouseY >= cTop && mouseY <= cTop + cHeight) {
            float anchorX = popupX + popupWidth / 2f;
            float anchorY = cTop + cHeight / 2f;
            float z = Math.max(0.0001f, zoom);
            float logicX = (float) ((mouseX - anchorX - panX) / z + anchorX);
            float logicY = (float) ((mouseY - anchorY - panY) / z + anchorY);
            TalentNode hit = hitTestNode(logicX, logicY);

            // In connect mode, the first click on a non-decor node picks the source. A click on a
            // different node links the two, with direction set by the button, and a click on the
            // source itself keeps it. Empty space pans and records the press for the release
            // check.
            if (editMode && isConnectingMode) {
                if (hit != null && !hit.isDecorNode()) {
                    if (connectionSourceNode == null) {
                        connectionSourceNode = hit;
                    } else if (connectionSourceNode != hit) {
                        createDirectionalLink(connectionSourceNode, hit, button);
                        connectionSourceNode = null;
                    }
                } else {
                    isPanning = true;
                    connectBlankPress = true;
                    connectPressX = mouseX;
                    connectPressY = mouseY;
                }
                return true;
            }

            // A left click on a node both selects it and marks it as being edited.
            if (button == 0) {
                if (hit != null) {
                    selectedNode = hit;
                    editingNode = hit;
                    if (editMode) {
                        // Two clicks on the same node within 350 ms open the rename editor with a
                        // prompt that depends on the node kind. A single click starts a drag
                        // instead.
                        long now = System.currentTimeMillis();
                        boolean doubleClick = hit == lastClickedNode && now - lastClickTime < 350;
                        if (doubleClick) {
                            startTextEditor("name", hit,
                                    hit.isTitleNode() ? "标题文字 (支持 &a / #RRGGBB)"
                                            : hit.isImageNode() ? "图片路径或备注" : "节点名称",
                                    hit.getName());
                            lastClickedNode = null;
                            lastClickTime = 0;
                        } else {
                            lastClickTime = now;
                            lastClickedNode = hit;
                            draggingNode = hit;
                        }
                    } else {
                        // Browse-mode dispatch: teleport and jump nodes take their own paths even
                        // when already active, item and entity nodes send builtin requests, and
                        // other inactive nodes request activation when the gate passes.
                        if (hit.isTeleportNode()) {
                            useTeleportNode(hit);
                        } else if (hit.isJumpNode()) {
                            jumpToNode(hit);
                        } else if (!hit.isDecorNode()) {
                            if (hit.isItemNode()) {
                                if (!hit.isActivated() && canActivateNow(hit)) {
                                    requestBuiltinItemActivation(hit);
                                }
                            } else if (hit.isEntityNode()) {
                                if (!hit.isActivated() && canActivateNow(hit)) {
                                    requestBuiltinEntityActivation(hit);
                                }
                            } else if (!hit.isActivated()) {
                                if (canActivateNow(hit)) {
                                    // Both branches end in requestCostActivation, so every
                                    // activation here waits for the server reply.
                                    if (hit.hasCostBindings()) {
                                        requestCostActivation(hit);
                                    } else {
                                        activateNodeWithCallback(hit);
                                    }
                                } else {
                                    showGateDenied();
                                }
                            }
                        }
                    }
                    return true;
                } else {
                    // A left click on empty canvas clears the selection and starts panning. In
                    // edit mode outside connect mode it also drops any link source.
                    selectedNode = null;
                    if (editMode && !isConnectingMode) {
                        connectionSourceNode = null;
                    }
                    isPanning = true;
                    return true;
                }
            } else if (button == 1) {
                // In browse mode a right click is consumed without opening any menu.
                if (!editMode) return true;
                if (hit != null) {
                    selectedNode = hit;
                    editingNode = hit;
                    buildNodeMenu(hit);
                    nodeMenu.open((int) mouseX, (int) mouseY);
                } else {
                    // The canvas menu receives the board position shifted 20 up and left, which is
                    // where new nodes from it are placed.
                    buildCanvasMenu(logicX - 20, logicY - 20);
                    canvasMenu.open((int) mouseX, (int) mouseY);
                }
                return true;
            }
        }

        // Clicks inside the popup are always reported as handled, even when nothing reacted.
        return true;
    }

    private TalentNode hitTestNode(float x, float y) {
        // Index boxes are padded by 16, so each candidate is rechecked against its exact
        // rectangle. The first match in query order wins, which is not necessarily the node drawn
        // on top.
        ensureIndexes();
        for (TalentNode node : spatialIndex.query(x, y, x, y, 4096)) {
            float w = imageNodeWidth(node);
            if (x >= node.getX() && x <= node.getX() + w && y >= node.getY() && y <= node.getY() + nodeHitHeight(node)) {
                return node;
            }
        }
        return null;
    }
    /**
     * Node count at the last rebuild. It is -1 at first, so the first call always builds.
     */
    private int indexedSize = -1;

    private void ensureIndexes() {
        // Rebuilds only when the list object changes, its size changes, or commitSave dropped the
        // graph index. Moving a node alone does not rebuild; its box refreshes at the next save,
        // such as the drag release.
        if (indexedNodes == nodes && indexedSize == nodes.size() && graphIndex != null) return;
        graphIndex = new TalentGraphIndex(nodes);
        List<TalentSpatialIndex.Box<TalentNode>> boxes = new ArrayList<>();
        List<TalentSpatialIndex.Box<TalentNode[]>> edges = new ArrayList<>();
        for (TalentNode node : nodes) {
            float w = imageNodeWidth(node), h = nodeHitHeight(node);
            // The board grows to fit each node with an 80 px margin around the origin on both
            // sides. A node at x -1600 with width 40 needs (1600 + 40 + 80) * 2 = 3440.
            virtualBoardWidth = Math.max(virtualBoardWidth, (Math.abs(node.getX()) + w + 80) * 2f);
            virtualBoardHeight = Math.max(virtualBoardHeight, (Math.abs(node.getY()) + h + 80) * 2f);
            // Node boxes are padded by 16 so culling keeps labels and badges that stick out of the
            // shape.
            boxes.add(new TalentSpatialIndex.Box<>(node.getX() - 16, node.getY() - 16,
                    node.getX() + w + 16, node.getY() + h + 16, node));
            for (String id : node.getConnectedNodeIds()) {
                // One edge box per outgoing id that resolves, spanning both nodes. Ids of missing
                // nodes are skipped.
                TalentNode other = graphIndex.nodes.get(id);
                if (other == null) continue;
                edges.add(new TalentSpatialIndex.Box<>(Math.min(node.getX(), other.getX()),
                        Math.min(node.getY(), other.getY()),
                        Math.max(node.getX() + node.getSize(), other.getX() + other.getSize()),
                        Math.max(node.getY() + node.getSize(), other.getY() + other.getSize()),
                        new TalentNode[]{node, other}));
            }
        }
        spatialIndex = new TalentSpatialIndex<>(boxes);
        edgeIndex = new TalentSpatialIndex<>(edges);
        indexedNodes = nodes;
        indexedSize = nodes.size();
        // Any rebuild also invalidates the activated list, because the node set may have changed.
        activatedCache = null;
    }

    private TalentNode findNode(String id) {
        // Lookup by id through the graph index, refreshed first. Returns null for unknown ids.
        ensureIndexes();
        return graphIndex.nodes.get(id);
    }

    private void activateNodeWithCallback(TalentNode node) {
        // Decor and already active nodes are ignored. Nothing changes locally here; the activation
        // is only requested.
        if (node == null || node.isDecorNode() || node.isActivated()) return;
        requestCostActivation(node);
    }

    private void fireNodeClick(TalentNode node) {
        if (node.getOnClickCallback() != null) node.getOnClickCallback().run();
        ModConstants.info("[天赋] fireNodeClick node={} hasCallback={} callbackId={}", node.getId(), node.hasCallback(), node.getCallbackId());
        if (!node.hasCallback()) return;
        TalentCallback cb = TalentCallbackRegistry.get(node.getCallbackId());
        ModConstants.info("[天赋] 注册表查询 callbackId={} -> {}", node.getCallbackId(), cb != null ? "✔命中" : "✘null(未注册或id不一致)");
        if (cb == null) return;
        CompoundTag data = new CompoundTag();
        data.m_128379_("activated", node.isActivated());
        cb.onClientClick(new TalentActionContext(treeId, node.getId(), node.getCallbackId(),
                node.getNodeModeEnum(), data));
        TalentNetwork.sendNodeClick(treeId, node.getId(), node.getCallbackId(), node.getNodeModeEnum(), data);
    }

    private void jumpToNode(TalentNode node) {
        // Jump nodes with cost bindings ask the server first, and onCostResponse performs the jump
        // when it succeeds. Without bindings the jump happens at once.
        if (TalentCostHandler.hasCostBindings(node)) {
            requestCostActivation(node);
            return;
        }
        performJump(node);
    }

    /** 执行跳转本体: 相机移动 + 自动激活目标节点。*/
    private void performJump(TalentNode node) {
        // An unknown target does nothing. Otherwise the camera starts easing toward the target and
        // the target's activation is requested.
        TalentNode targetNode = findNode(node.getJumpTargetId());
        if (targetNode == null) return;
        float centerX = targetNode.getX() + targetNode.getSize() / 2f;
        float centerY = targetNode.getY() + targetNode.getSize() / 2f;
        targetPanX = -(centerX - lastCanvasCenterX) * zoom;
        targetPanY = -(centerY - lastCanvasCenterY) * zoom;
        cameraJumping = true;
        activateNodeWithCallback(targetNode);
    }

    private void createDirectionalLink(TalentNode from, TalentNode to, int button) {
        // Button 0 links forward only, button 1 backward only, and any other button both ways. The
        // middle button, 2, sets both flags.
        boolean forward = button != 1;
        boolean backward = button != 0;
        if (forward) addSingleLink(from, to);
        if (backward) addSingleLink(to, from);
        commitSave();
    }

    private void addSingleLink(TalentNode from, TalentNode to) {
        // Both sides keep mirrored lists: outgoing ids on the source and incoming ids on the
        // target. The contains checks keep duplicates out.
        if (!from.getConnectedNodeIds().contains(to.getId())) from.getConnectedNodeIds().add(to.getId());
        if (!to.getInputNodeIds().contains(from.getId())) to.getInputNodeIds().add(from.getId());
    }

    private void removeLink(TalentNode from, TalentNode to) {
        // Removes one direction from both mirrored lists. Null ends, such as an unresolved id, are
        // ignored.
        if (from == null || to == null) return;
        from.getConnectedNodeIds().remove(to.getId());
        to.getInputNodeIds().remove(from.getId());
    }

    private boolean isBidirectional(TalentNode a, TalentNode b) {
        // True only when each node lists the other as an outgoing target.
        return a.getConnectedNodeIds().contains(b.getId()) && b.getConnectedNodeIds().contains(a.getId());
    }

    // ---------- 激活门逻辑: 起点 / 可达性 ----------

    /** 邻接任一已激活节点 => 可激活。*/
    private boolean hasActivatedAdjacent(TalentNode node) {
        ensureIndexes();
        // Neighbours come from the graph index, which is rebuilt first if stale. A single active
        // neighbour is enough.
        for (String id : graphIndex.neighbors(node.getId())) {
            TalentNode other = graphIndex.nodes.get(id);
            if (other != null && other.isActivated()) return true;
        }
        return false;
    }

    private boolean canActivateNow(TalentNode node) {
        // Entry nodes always pass the gate. Any other node needs an active neighbour.
        return node.isEntryNode() || hasActivatedAdjacent(node);
    }

    /** 该节点在图索引中是否存在邻居。*/
    private boolean hasReverseConnection(TalentNode node) {
        ensureIndexes();
        return !graphIndex.neighbors(node.getId()).isEmpty();
    }

    private void showGateDenied() {
        Minecraft mc = Minecraft.m_91087_();
        // Shown in the action bar, and only while a player exists.
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§e[天赋] §7需先激活一个相邻连通节点（或把该节点设为入口节点）"), true);
        }
    }

    /** 传送节点: 不可激活时提示; 未激活时请求激活; 已激活则执行传送。*/
    private void useTeleportNode(TalentNode node) {
        // Three outcomes: blocked with a message, an activation request for an inactive node, or a
        // direct teleport for an active one.
        if (!node.isActivated() && !canActivateNow(node)) {
            showGateDenied();
            return;
        }
        if (!node.isActivated()) {
            requestCostActivation(node);
            return;
        }
        performTeleport(node);
    }

    /** 相机飞过去并完成传送点自身激活。*/
    private void performTeleport(TalentNode node) {
        // The camera moves to the paired node when it resolves. The source is then marked active
        // locally, without a server round trip.
        TalentNode t = findNode(node.getJumpTargetId());
        if (t != null) {
            float centerX = t.getX() + t.getSize() / 2f;
            float centerY = t.getY() + t.getSize() / 2f;
            targetPanX = -(centerX - lastCanvasCenterX) * zoom;
            targetPanY = -(centerY - lastCanvasCenterY) * zoom;
            cameraJumping = true;
        }
        if (!node.isActivated()) setNodeActivated(node, true);
        // 目的地自身是传送点且未激活: 请求其激活。
        if (t != null && t.isTeleportNode() && !t.isActivated() && !t.isActivated()) {
            // A destination teleport that is still inactive gets its own activation request
            // through the server.
            requestCostActivation(t);
        }
        // 传送后顺带激活出口相连的节点。
        for (String id : (t != null ? t : node).getConnectedNodeIds()) {
            // Outgoing neighbours of the destination, or of the source when no target resolves,
            // that are plain, inactive and non-functional each get an activation request.
            TalentNode other = findNode(id);
            if (other != null && !other.isDecorNode() && !other.isFunctionalNode() && !other.isActivated()) {
                activateNodeWithCallback(other);
            }
        }

    }

    /** 物品配置式节点被点击: 发送内置物品激活 payload。*/
    private void requestBuiltinItemActivation(TalentNode node) {
        // The payload marks the builtin item path with mode, item id (empty when unset), count and
        // cost bindings, sent under the reserved callback id __builtin__.
        CompoundTag p = new CompoundTag();
        p.m_128359_("builtin", "item");
        p.m_128359_("itemMode", node.getItemMode());
        p.m_128359_("item", node.getIconValue() == null ? "" : node.getIconValue());
        p.m_128405_("itemCount", node.getItemCount());
        TalentCostHandler.writeBindings(node, p);
        TalentNetwork.sendNodeClick(treeId, node.getId(), "__builtin__", p);
    }

    /** 请求服务端执行实体节点的内建激活。 */
    private void requestBuiltinEntityActivation(TalentNode node) {
        // Same reserved callback id as items, with the entity id in place of item fields.
        CompoundTag payload = new CompoundTag();
        payload.m_128359_("builtin", "entity");          // 服务端内建回调标记
        payload.m_128359_("entity", node.getEntityId()); // 实体 id
        TalentCostHandler.writeBindings(node, payload);  // 节点的消耗绑定
        TalentNetwork.sendNodeClick(treeId, node.getId(), "__builtin__", payload);
    }

    /** 请求带消耗的激活，结果由服务端返回。 */
    private void requestCostActivation(TalentNode node) {
        // Requests carry activated=true, the cost bindings, the node mode and the callback id,
        // which is empty when unset. Nothing changes locally until a reply arrives.
        CompoundTag payload = new CompoundTag();
        payload.m_128379_("activated", true);
        TalentCostHandler.writeBindings(node, payload);
        String callbackId = node.getCallbackId() == null ? "" : node.getCallbackId();
        TalentNetwork.sendNodeClick(treeId, node.getId(), callbackId, node.getNodeModeEnum(), payload);
    }

    /** 收到服务端花费判定后：预校验通过才真正激活/跳转/传送。 */
    public static void dispatchCostResponse(TalentActionContext response) {
        // Walks a copy of the open set and delivers the response to each entry whose tree id
        // matches. Several open panels of one tree all react.
        for (TalentTreeEntry entry : new java.util.ArrayList<>(OPEN_INSTANCES)) {
            if (entry.treeId == null || !entry.treeId.equals(response.getTreeId())) continue;
            entry.onCostResponse(response);
        }
    }

    private void onCostResponse(TalentActionContext response) {
        // Replies for nodes this panel no longer has are ignored.
        TalentNode node = findNode(response.getNodeId());
        if (node == null) return;
        CompoundTag payload = response.getPayload();
        // cost_ok decides the outcome. On success the node kind selects teleport, jump or plain
        // activation, mirroring the click paths.
        boolean ok = payload.m_128471_("cost_ok");
        if (ok) {
            if (node.isTeleportNode()) performTeleport(node);
            else if (node.isJumpNode()) performJump(node);
            else setNodeActivated(node, true);
        } else {
            // 预校验未通过：不激活，把原因提示给玩家。
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(
                        net.minecraft.network.chat.Component.m_237113_(
                                "§c[天赋] 激活失败: §7" + payload.m_128461_("cost_reason")),
                        true);
            }
        }
    }

    /** 把单个节点的激活状态同步到所有已打开的同树面板。 */
    public static void applyClientActivationKeyToOpen(String keys) {
        // 单节点同步：按分隔符 0x1F 分为 4 段，第 2 段为树 id，第 3 段为节点 id
        String[] parts = keys.split("\u001f", -1);
        // A key that does not split into exactly four parts falls back to a full resync of every
        // open entry.
        if (parts.length != 4) { applyClientActivationToOpen(); return; } // 段数不符时全量同步
        for (TalentTreeEntry entry : OPEN_INSTANCES) {
            // Part 1 is compared with the tree id and part 2 is looked up as the node id.
            if (!entry.treeId.equals(parts[1])) continue;
            TalentNode node = entry.findNode(parts[2]);
            if (node == null) continue;
            // The client store says whether this node is active. That value wins over the flag on
            // the node.
            boolean on = org.com.bunkercore.client.TalentClientActivation.isNodeActivated(entry.treeId, node);
            // Incremental cache upkeep: a new activation increments its group count and is
            // appended only when it is the first in its group. A deactivation drops the cache for
            // a full rebuild.
            if (on && !node.isActivated() && entry.activatedCache != null) {
                // 新激活：同组第一个激活的节点加入缓存。
                String gid = org.com.bunkercore.talent.TalentCallbackRegistry.group(
                        node.getCallbackId() != null ? node.getCallbackId() : node.getId());
                if (entry.activatedLevels.merge(gid, 1, Integer::sum) == 1)
                    entry.activatedCache.add(node);
            } else if (!on && node.isActivated()) {
                entry.activatedCache = null; // 取消激活：清空缓存
            }
            // Runs for every matching node, even when the state did not change.
            node.setActivated(on);
        }
    }

    public static void applyClientActivationToOpen() {
        // Full resync: reapplies the client store to each open entry's node list and drops the
        // activated cache so the groups are rebuilt.
        for (TalentTreeEntry entry : new java.util.ArrayList<>(OPEN_INSTANCES)) {
            if (entry.nodes == null) continue;
            org.com.bunkercore.client.TalentClientActivation.applyTo(entry.treeId, entry.nodes);
            entry.activatedCache = null; // 清空激活节点缓存
        }
    }

    // ==================== 全局变量面板（实时数值显示） ====================

    /**
     * 弹窗左下角的数值面板，列出客户端当前的全部数值；没有数值时不显示。
     */
    private void renderValuePanel(GuiGraphics g, Font font) {
        // Reads the client's value map. An empty map hides the panel.
        Map<String, Float> values = TalentCostHandler.getClientValues();
        if (values.isEmpty()) return;

        List<String> lines = new ArrayList<>();
        int maxW = 0;
        for (Map.Entry<String, Float> entry : values.entrySet()) {
            // Each line shows a display name and a formatted value. Width is measured on the text
            // with codes stripped.
            String line = "§e" + TalentCostHandler.getDisplayName(entry.getKey())
                    + "§7: §f" + TalentCostHandler.fmt(entry.getValue());
            lines.add(line);
            maxW = Math.max(maxW, font.m_92895_(FormattedTextUtils.stripCodes(line)));
        }

        float lineH = 11f;
        float padding = 4f;
        float panelW = maxW + padding * 2;
        float panelH = lineH * lines.size() + padding * 2;
        // 锚定在弹窗左下角
        float panelX = popupX + 8;
        // The panel rises from a point 30 px above the popup bottom. Three lines in a 400 px popup
        // at y 0 give top 337 and bottom 378.
        float panelY = popupY + popupHeight - 30 - lineH * lines.size();
        // Hidden when the top would reach into the title area.
        if (panelY < canvasTop() + 4) return; // 窗口太矮放不下时不显示

        SDFRenderUtils.fillRounded(g, panelX, panelY, panelW, panelH, 4f, 0x66101418);

        for (int i = 0; i < lines.size(); i++) {
            g.m_280614_(font, FormattedTextUtils.parse(lines.get(i)),
                    (int) (panelX + padding), (int) (panelY + padding + i * lineH), -1, false);
        }
    }

    /**
     * 把节点的每条有效消耗绑定写入悬停提示：
     * - 跳过空的或无效的绑定
     * - 已知余额时显示剩余量，余额不足时标红提示
     */
    private void appendCostMeta(TalentNode node, List<String> lines) {
        // A negative balance means unknown, and only the cost is shown. A known balance below the
        // amount, allowing 0.0001 of float error, shows a red shortfall line; a balance of 9.99995
        // against 10 counts as enough.
        if (!node.hasCostBindings()) return;
        for (TalentCostBinding b : node.getCostBindings()) {
            if (b == null || !b.isValid()) continue;
            String name = TalentCostHandler.getDisplayName(b.getComponentId());
            float balance = TalentCostHandler.getClientValue(b.getComponentId());
            if (balance >= 0f && balance + 0.0001f < b.getAmount()) {
                lines.add("§c" + name + "不足 §7(需" + TalentCostHandler.fmt(b.getAmount())
                        + " 剩" + TalentCostHandler.fmt(balance) + ")");
            } else {
                lines.add("消耗:" + name + " x" + TalentCostHandler.fmt(b.getAmount())
                        + (balance >= 0f ? " §8(剩" + TalentCostHandler.fmt(balance) + ")" : ""));
            }
        }
    }

    /** 收到内建回调的服务端结果：成功则激活节点，失败则向玩家提示原因。 */
    public static void dispatchBuiltinResponse(TalentActionContext response) {
        // Same routing as dispatchCostResponse, for builtin item and entity requests.
        for (TalentTreeEntry entry : new java.util.ArrayList<>(OPEN_INSTANCES)) {
            if (entry.treeId == null || !entry.treeId.equals(response.getTreeId())) continue;
            entry.onBuiltinResponse(response);
        }
    }

    private void onBuiltinResponse(TalentActionContext response) {
        TalentNode node = findNode(response.getNodeId());
        if (node == null) return;
        CompoundTag payload = response.getPayload();
        // The ok flag activates locally with particles. Otherwise the reason goes to the action
        // bar.
        if (payload.m_128471_("ok")) {
            setNodeActivated(node, true);
        } else {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(
                        net.minecraft.network.chat.Component.m_237113_(
                                "§c[天赋] 激活失败: §7" + payload.m_128461_("reason")),
                        true);
            }
        }
    }

    /**
     * 设置节点激活状态：激活时播放粒子，取消激活时通知服务端。
     */
    public void setNodeActivated(TalentNode node, boolean toActive) {
        // Clearing the cache makes activatedNodes regroup on next use. Deactivating a node with a
        // callback tells the server; activating sends nothing from here.
        node.setActivated(toActive);
        activatedCache = null;
        if (toActive) {
            if (node.hasParticle()) spawnBurst(node);
        } else if (node.hasCallback()) {
            TalentNetwork.sendNodeDeactivate(treeId, node.getId(), node.getCallbackId());
        }
    }

    /** 在节点中心播放一组粒子。 */
    public void spawnBurst(TalentNode node) {
        // The burst starts 2 px above the node centre, in board coordinates.
        if (!node.hasParticle()) return;
        float cx = node.getX() + node.getSize() / 2f;
        float cy = node.getY() + node.getSize() / 2f - 2f;
        for (TalentUiParticle p : TalentParticlePresets.burst(node.getParticleEffect(), cx, cy)) {
            addParticle(p);
        }
    }

    private void addParticle(TalentUiParticle p) {
        // At 800 particles the oldest is removed before adding, so the list never grows past 800.
        if (uiParticles.size() >= MAX_PARTICLES) uiParticles.remove(0);
        uiParticles.add(p);
    }

    /** 按 id 点亮/熄灭节点（走统一激活入口）。 */
    public boolean activateNodeById(String nodeId, boolean activate) {
        // Returns false for unknown ids. Known ids change state through setNodeActivated without
        // any cost check.
        TalentNode n = findNode(nodeId);
        if (n == null) return false;
        setNodeActivated(n, activate);
        return true;
    }

    private void clampPan() {
        // Clamping applies only when the stored background mode is STRETCH. In tile mode the
        // camera is free.
        if (uiData == null || !"STRETCH".equalsIgnoreCase(uiData.backgroundMode)) {
            return;
        }
        float l = this.popupX + 4;
        float t = this.canvasTop();
        float r = this.popupX + this.popupWidth - 4;
        float b = this.canvasBottom();
        // The camera centre in board space is cX - panX / zoom, and clamping happens on that value
        // rather than on pan.
        float cX = this.popupX + this.popupWidth / 2f, cY = t + (b - t) / 2f;
        float z = Math.max(0.0001f, zoom);

        // halfViewW is half the visible canvas width in board units, and halfViewH is half the
        // visible height. With popupWidth 520 and zoom 1, r - l = 512 gives 256, so on a 3000 board
        // the camera X stays within -1244..1244.
        float halfViewW = (r - l) / (2f * z);
        float halfViewH = (b - t) / (2f * z);
        float halfBoardW = virtualBoardWidth / 2f, halfBoardH = virtualBoardHeight / 2f;
        float minCamX = -halfBoardW + halfViewW, maxCamX = halfBoardW - halfViewW;
        float minCamY = -halfBoardH + halfViewH, maxCamY = halfBoardH - halfViewH;

        // When the view is larger than the board on an axis, the range inverts and pan on that
        // axis resets to 0.
        if (minCamX <= maxCamX) {
            float camX = cX - panX / z;
            camX = Mth.m_14036_(camX, minCamX, maxCamX);
            // The clamped camera converts back to pan. With cX 260, zoom 1 and panX -1500, camX is
            // 1760, clamped to 1244, so panX becomes -984.
            panX = z * (cX - camX);
        } else {
            panX = 0f;
        }

        if (minCamY <= maxCamY) {
            float camY = cY - panY / z;
            camY = Mth.m_14036_(camY, minCamY, maxCamY);
            panY = z * (cY - camY);
        } else {
            panY = 0f;
        }
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // A visible picker gets the drag first, and an unhandled drag continues below.
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handleMouseDragged(mouseX, mouseY, button, deltaX, deltaY)) return true;
        }
        // The generator dialog swallows drags, so the canvas stays still behind it.
        if (isGeneratorActive()) return true;
        if (editMode && isDraggingPopup && popupVisible) {
            // Popup drags are clamped so the panel stays inside the window.
            int newX = (int) (mouseX - dragOffsetX);
            int newY = (int) (mouseY - dragOffsetY);
            int maxX = Minecraft.m_91087_().m_91268_().m_85445_() - popupWidth;
            int maxY = Minecraft.m_91087_().m_91268_().m_85446_() - popupHeight;
            popupX = Math.max(0, Math.min(maxX, newX));
            popupY = Math.max(0, Math.min(maxY, newY));
            return true;
        }
        if (isPanning) {
            // Pan follows the raw mouse delta in screen pixels, so dragging feels the same at any
            // zoom. Any camera ease in progress is cancelled.
            panX += (float) deltaX;
            panY += (float) deltaY;
            ensureIndexes();
            clampPan();
            cameraJumping = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handleMouseReleased(mouseX, mouseY, button)) return true;
        }
        // 编辑模式连线时：在空白处按下松开（几乎没移动）→ 清除连线源节点
        if (connectBlankPress) {
            connectBlankPress = false;
            double dx = mouseX - connectPressX, dy = mouseY - connectPressY;
            // 9 is 3 px squared: a press and release closer than 3 px count as a click on blank
            // canvas and drop the link source.
            if (dx * dx + dy * dy < 9.0 && isConnectingMode && editMode) {
                connectionSourceNode = null;
            }
        }
        // Releasing a dragged node is when its new position is saved and the index refreshes.
        if (draggingNode != null) commitSave();
        draggingNode = null;
        isPanning = false;
        isDraggingPopup = false;
        // Returns false even after handling, so callers also see the release.
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double delta) {
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            // A visible picker receives scroll only when the cursor is over it.
            if (nestedPopup.isMouseOverPopup(mouseX, mouseY)) {
                if (nestedPopup.handleMouseScrolled(mouseX, mouseY, delta)) return true;
            }
        }
        // The generator dialog blocks scrolling, so zoom stays put while it is open.
        if (isGeneratorActive()) return true;
        if (popupVisible && isMouseOverPopup(mouseX, mouseY)) {
            // 已激活节点面板：滚轮用于滚动列表，而不是缩放
            if (isMouseOverActivatedPanel(mouseX, mouseY) && !activatedPanelCollapsed) {
                // Over the expanded list, the wheel scrolls one row per step. This list height
                // subtracts a 24 px header.
                int[] rect = activatedPanelHeaderRect();
                int headerH = 24;
                int listH = Math.max(1, Math.max(40, canvasBottom() - rect[1] - 6) - headerH);
                int rowH = ACTIVATED_ROW_H;
                int total = activatedNodes().size() * rowH;
                float maxScroll = Math.max(0, total - listH);
                activatedListScroll = Mth.m_14036_(activatedListScroll - (float) (delta * rowH), 0f, maxScroll);
                return true;
            }

            // Each wheel step changes zoom by 0.1 whatever the delta size, clamped to 0.4..2.5.
            // Zoom pivots on the canvas centre, not on the cursor.
            zoom = Mth.m_14036_(zoom + (delta > 0 ? 0.1f : -0.1f), 0.4f, 2.5f);
            ensureIndexes();
            clampPan();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        // Key priority: nested picker, open menus, generator, text editor, then Escape to close.
        if (!popupVisible) return false;

        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handleKeyPressed(keyCode, scanCode, modifiers)) return true;
            // With a picker open, every key is consumed, and Escape closes the picker when the
            // picker does not handle it.
            if (keyCode == 256) { nestedPopup.closePopup(); return true; }
            return true;
        }

        // Escape closes open menus before it can close the popup.
        if (keyCode == 256 && (mainMenu.isOpen() || nodeMenu.isOpen() || canvasMenu.isOpen())) {
            closeAllMenus();
            return true;
        }

        if (isGeneratorActive()) {
            // In the generator, Enter generates, Escape cancels, and Tab cycles the focused box.
            if (keyCode == 257 || keyCode == 335) { doGenerate(); return true; }
            if (keyCode == 256) { cancelGenerator(); return true; }
            if (keyCode == 258) { // Tab
                focusGenField((genFocusedField + 1) % 6);
                return true;
            }
            EditBox active = focusedGenField();
            // Other keys go to the focused box. Returning false passes unhandled keys on.
            if (active.m_7933_(keyCode, scanCode, modifiers)) return true;
            return false;
        }

        if (isTextEditing()) {
            // Enter applies the editor text and Escape discards it.
            if (keyCode == 257 || keyCode == 335) { cancelTextEditor(true); return true; }
            if (keyCode == 256) { cancelTextEditor(false); return true; }
            if (textField.m_7933_(keyCode, scanCode, modifiers)) return true;
            return false;
        }

        // Escape with nothing else open closes the whole popup, which saves the view.
        if (keyCode == 256) {
            closePopup();
            return true;
        }

        return false;
    }

    @Override
    public boolean handleCharTyped(char codePoint, int modifiers) {
        // Typed characters go to the picker, then the generator's focused box, then the editor.
        // They are dropped otherwise.
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            return nestedPopup.handleCharTyped(codePoint, modifiers);
        }
        if (popupVisible && isGeneratorActive()) {
            return focusedGenField().m_5534_(codePoint, modifiers);
        }
        if (popupVisible && isTextEditing()) {
            return textField.m_5534_(codePoint, modifiers);
        }
        return false;
    }

    /**
     * Starts at 1 so the first connected tick queries at once. After that the timer restarts at
     * 60.
     */
    private int valueQueryTimer = 1;

    @Override
    public void tick() {
        // 输入框光标闪烁
        if (popupVisible && isGeneratorActive()) focusedGenField().m_94120_();
        if (popupVisible && isTextEditing()) textField.m_94120_();

        // 每 60 tick 向服务端查询一次最新数值
        if (popupVisible && Minecraft.m_91087_().m_91403_() != null) {
            // Runs only while a connection to a server exists.
            if (--valueQueryTimer <= 0) {
                valueQueryTimer = 60;
                TalentCostHandler.queryServer();
            }
        }

        // 面板打开时逐 tick 触发持续节点的回调。
        tickPersistentNodes();
    }

    /**
     * 持续节点逐 tick 回调：已激活、有回调且模式为 PERSISTENT 的节点，
     * 每 tick 调用一次回调的 onTick，载荷带累计 tick 数。
     */
    private void tickPersistentNodes() {
        // Walks the grouped activated list, so only the first node of each callback group ticks,
        // even when several active nodes share the group.
        if (!popupVisible) return;
        for (TalentNode n : activatedNodes()) {
            if (n.isDecorNode() || n.isJumpNode()) continue; // 跳转不走回调循环
            if (!n.isActivated() || !n.hasCallback()) continue;
            if (n.getNodeModeEnum() != org.com.bunkercore.talent.TalentNodeMode.PERSISTENT) continue;
            org.com.bunkercore.talent.TalentCallback cb =
                    org.com.bunkercore.talent.TalentCallbackRegistry.get(n.getCallbackId());
            if (cb == null) continue;

            // The per-node count starts at 1 on the first tick after opening and grows each tick.
            // showPopup clears it.
            int tick = persistentTickCounters.merge(n.getId(), 1, Integer::sum);
            CompoundTag payload = new CompoundTag();
            payload.m_128379_("activated", true);
            payload.m_128405_("tickCount", tick);
            cb.onTick(new org.com.bunkercore.talent.TalentActionContext(
                    treeId, n.getId(), n.getCallbackId(),
                    org.com.bunkercore.talent.TalentNodeMode.PERSISTENT, payload));
        }
    }

    /**
     * 重载节点触发：对有回调且模式为 RELOAD 的节点逐个调用 onReload。
     */
    private void fireReloadNodes() {
        // Called on open for every non-decor, non-jump RELOAD node with a registered callback,
        // active or not. The activation state goes in the payload.
        for (TalentNode n : nodes) {
            if (n.isDecorNode() || n.isJumpNode()) continue; // 跳转不走回调循环
            if (!n.hasCallback()) continue;
            if (n.getNodeModeEnum() != org.com.bunkercore.talent.TalentNodeMode.RELOAD) continue;
            org.com.bunkercore.talent.TalentCallback cb =
                    org.com.bunkercore.talent.TalentCallbackRegistry.get(n.getCallbackId());
            if (cb == null) continue;

            CompoundTag payload = new CompoundTag();
            payload.m_128379_("activated", n.isActivated());
            org.com.bunkercore.talent.TalentActionContext ctx =
                    new org.com.bunkercore.talent.TalentActionContext(
                            treeId, n.getId(), n.getCallbackId(),
                            org.com.bunkercore.talent.TalentNodeMode.RELOAD, payload);
            ModConstants.info("[天赋] 重载节点触发 node={} callbackId={} activated={}",
                    n.getId(), n.getCallbackId(), n.isActivated());
            cb.onReload(ctx);
        }
    }

    private void buildMainMenu() {
        // Rebuilt on every open, so labels such as the connect-mode toggle match the current
        // state.
        mainMenu.clear();

        // 查看模式 → 只提供进入编辑模式和重置视图。
        if (!editMode) {
            // Browse mode offers only entering edit mode and resetting the view.
            mainMenu.item("✏ 进入编辑模式", this::enterEditMode);
            mainMenu.item("🎯 重置视图", this::resetView);
            return;
        }

        // 编辑模式 → 完整内容。
        mainMenu.item("➕ 添加技能节点", this::addNewNode);
        // New nodes go at the board point under the canvas centre, shifted up and left by a fixed
        // amount per node kind.
        mainMenu.item("📝 添加标题节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 100f, lastCanvasCenterY - panY / zoom - 10f, "title"));
        mainMenu.item("🖼 添加图片节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 64f, lastCanvasCenterY - panY / zoom - 64f, "image"));
        mainMenu.item("🌀 添加传送节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 20f, lastCanvasCenterY - panY / zoom - 20f, "teleport"));
        mainMenu.item("📦 添加物品节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 20f, lastCanvasCenterY - panY / zoom - 20f, "item"));
        mainMenu.item("👾 添加实体节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 20f, lastCanvasCenterY - panY / zoom - 20f, "entity"));
        mainMenu.item("🎲 随机生成天赋树...", this::startGenerator);
        // Toggling connect mode always drops a half-made link.
        mainMenu.item(isConnectingMode ? "⚡ 取消连线模式" : "🔗 连线模式", () -> {
            isConnectingMode = !isConnectingMode;
            connectionSourceNode = null;  // 切换模式时重置源节点
        });
        mainMenu.subItem("⚙ 树设置", buildTreeSettingsMenu());
        mainMenu.item("🎯 重置视图", this::resetView);
        mainMenu.item("💾 保存并应用", this::commitSave);
        mainMenu.separator();
        // Bulk flags change locally and are saved, but no server request or callback is sent, and
        // the saved copy stores activation off.
        mainMenu.item("✅ 一键全部激活", () -> {
            for (TalentNode n : nodes) if (!n.isDecorNode()) n.setActivated(true);
            commitSave();
        });
        mainMenu.item("🔕 一键全部取消激活", () -> {
            for (TalentNode n : nodes) if (!n.isDecorNode()) n.setActivated(false);
            commitSave();
        });
        mainMenu.separator();
        mainMenu.item("🚪 退出编辑模式", this::exitEditMode);
    }

    // ====== 树设置弹窗：每次改完立即 applyUiData / persistUiData 存盘 ======

    /** 构建树设置弹窗菜单：改名(标题/树 ID/模组 ID/文件名)+背景图(从文件选/手动输路径/清除)+背景模式/色调+网格 */
    private PopupMenu buildTreeSettingsMenu() {
        // Built anew each time a parent menu is built, so labels capture the current ids and
        // settings.
        PopupMenu menu = new PopupMenu();
        menu.item("✏ 树标题...", () -> startTextEditor("treeTitle", null, "树标题（弹窗顶部显示）", uiData.title));
        menu.item("🆔 树 ID...", () -> startTextEditor("treeId", null, "树 ID（回调上下文区分用）", treeId));
        // 目标模组 id：决定配置存盘路径
        String modLabel = (targetModId != null && !targetModId.isEmpty()) ? targetModId : "bunkercore";
        menu.item("🏷 模组 ID: " + modLabel + "...", () -> startTextEditor("modId", null,
                "目标模组 ID（配置存到 config/<此ID>/talent_trees/）", modLabel));
        String fileLabel = (configFileName != null && !configFileName.isEmpty()) ? configFileName : treeId;
        menu.item("📄 文件名: " + fileLabel + "...", () -> startTextEditor("fileName", null,
                "配置文件名（不含 .json，留空=用树ID）", fileLabel));
        menu.item("📁 从文件选择背景...", this::openBackgroundFilePicker);
        menu.item("✏ 手动输入背景路径...", () -> startTextEditor("bgTexture", null,
                "背景图片路径 (相对游戏目录, 如 config/bunkercore/ui/bg.png, 留空=网格)",
                uiData.backgroundTexture));
        // Clearing the path brings back the grid or the flat fill on the next frame.
        menu.item("❌ 清除背景", () -> { uiData.backgroundTexture = ""; applyUiData(); persistUiData(); });
        // 背景显示模式：在拉伸 / 平铺之间切换
        menu.item(uiData.isStretchMode() ? "🧩 背景模式：拉伸 (点击切平铺)" : "🧩 背景模式：平铺 (点击切拉伸)",
                () -> { uiData.backgroundMode = uiData.isStretchMode() ? "TILE" : "STRETCH"; applyUiData(); persistUiData(); });
        menu.subItem("🎨 背景色调", buildTintMenu());
        // The grid flag is read straight from uiData during rendering, so saving is enough without
        // applyUiData.
        menu.item(uiData.gridVisible ? "▦ 网格：显示 (点击隐藏)" : "▦ 网格：隐藏 (点击显示)",
                () -> { uiData.gridVisible = !uiData.gridVisible; persistUiData(); });
        return menu;
    }

    private PopupMenu buildTintMenu() {
        // Each entry sets an ARGB overlay. Entry zero removes the overlay.
        PopupMenu menu = new PopupMenu();
        menu.item("无 (0)", () -> setTint(0));
        menu.item("微暗 (25% 黑)", () -> setTint(0x40000000));
        menu.item("半暗 (50% 黑)", () -> setTint(0x80000000));
        menu.item("深暗 (75% 黑)", () -> setTint(0xC0000000));
        menu.item("暗蓝", () -> setTint(0x50101830));
        menu.item("暗紫", () -> setTint(0x50281040));
        menu.item("暗绿", () -> setTint(0x40103018));
        return menu;
    }

    /**
     * Tint lives in uiData, and applyUiData copies it to the field that rendering reads.
     */
    private void setTint(int tint) {
        uiData.backgroundTint = tint;
        applyUiData();
        persistUiData();
    }

    /** 物品节点的预设物品 id 候选。 */
    private static final String[] ICON_PRESETS = {
            "minecraft:diamond", "minecraft:nether_star", "minecraft:dragon_egg", "minecraft:emerald",
            "minecraft:totem_of_undying", "minecraft:gold_ingot", "minecraft:blaze_powder",
            "minecraft:ender_eye", "minecraft:netherite_ingot", "minecraft:heart_of_the_sea",
            "minecraft:fire_charge"
    };

    /** 颜色预设（ARGB，带 alpha）。 */
    private record ColorPreset(int color, String name) {}
    /**
     * The first entry of each colour menu is automatic (zero). These presets follow it in this
     * order.
     */
    private static final ColorPreset[] COLOR_PRESETS = {
            new ColorPreset(0xFFFFFFFF, "白"),
            new ColorPreset(0xFF6C8BFF, "蓝"),
            new ColorPreset(0xFFF59E0B, "金"),
            new ColorPreset(0xFFA855F7, "紫"),
            new ColorPreset(0xFF22C55E, "绿"),
            new ColorPreset(0xFFEF4444, "红"),
            new ColorPreset(0xFF06B6D4, "青"),
            new ColorPreset(0xCC1A1A22, "暗"),
            new ColorPreset(0xCC2E2410, "棕")
    };

    private void buildNodeMenu(TalentNode node) {
        // The type submenu marks the current type. A type change resets the fields that type does
        // not use and saves at once.
        nodeMenu.clear();

        // --- 节点类型子菜单（带 ✓ 标当前类型）---
        String curType = node.isTitleNode() ? "标题" : node.isImageNode() ? "图片"
                : node.isTeleportNode() ? "传送" : node.isItemNode() ? "物品"
                : node.isEntityNode() ? "实体" : "技能";
        // Switching to title or image clears callback, jump target, particle and activation.
        // Switching to teleport keeps the jump target, so an existing pairing survives.
        PopupMenu typeMenu = new PopupMenu();
        typeMenu.item("🟢 技能节点" + (!node.isDecorNode() && !node.isFunctionalNode() ? " ✓" : ""), () -> {
            node.setNodeType("skill"); commitSave();
        });
        typeMenu.item("📝 标题节点" + (node.isTitleNode() ? " ✓" : ""), () -> {
            node.setNodeType("title"); node.setCallbackId(null); node.setJumpTargetId(null); node.setParticleEffect(null); node.setActivated(false); commitSave();
        });
        typeMenu.item("🖼 图片节点" + (node.isImageNode() ? " ✓" : ""), () -> {
            node.setNodeType("image"); node.setCallbackId(null); node.setJumpTargetId(null); node.setParticleEffect(null); node.setActivated(false); commitSave();
        });
        typeMenu.item("🌀 传送节点" + (node.isTeleportNode() ? " ✓" : ""), () -> {
            node.setNodeType("teleport"); node.setCallbackId(null); node.setParticleEffect(null); commitSave();
        });
        typeMenu.item("📦 物品节点" + (node.isItemNode() ? " ✓" : ""), () -> {
            // Item nodes without an item icon get a chest as the default item.
            node.setNodeType("item"); node.setCallbackId(null); node.setJumpTargetId(null); node.setParticleEffect(null);
            // 物品节点若还没配置物品，给默认箱子，免得出来就是空图标
            if (node.getIconType() != TalentNode.IconType.ITEM || node.getIconValue() == null || node.getIconValue().isEmpty()) {
                node.setIconType(TalentNode.IconType.ITEM);
                node.setIconValue("minecraft:chest");
            }
            commitSave();
        });
        typeMenu.item("👾 实体节点" + (node.isEntityNode() ? " ✓" : ""), () -> {
            node.setNodeType("entity"); node.setCallbackId(null); node.setJumpTargetId(null); node.setParticleEffect(null); commitSave();
        });
        nodeMenu.subItem("📋 类型 [" + curType + "]", typeMenu);

        // --- 公共：负面节点开关；装饰节点不显示此项 ---
        if (!node.isDecorNode()) {
        // The negative flag is offered only for non-decor nodes.
        nodeMenu.item("负面节点：" + (node.isNegative() ? "自动激活" : "关闭"), () -> {
            node.setNegative(!node.isNegative()); commitSave();
        });
        }


        // --- 公共：重命名 ---
        nodeMenu.item("✏ 重命名...", () ->
                startTextEditor("name", node, "节点名称", node.getName()));

        // --- 公共：悬浮标题（空=用节点名）+ 悬浮描述（用 | 分行）---
        nodeMenu.item("💬 悬浮标题...", () ->
                startTextEditor("hoverTitle", node, "悬浮标题 (空=用名称)", node.getHoverTitle() == null ? "" : node.getHoverTitle()));
        // Description lines are joined with | for editing and split on | again when applied.
        nodeMenu.item("📄 悬浮描述... (用 | 分行)", () ->
                startTextEditor("hoverDesc", node, "悬浮描述 (用 | 分行)", String.join("|", node.getHoverDescription())));

        // The rest of the menu depends on the node kind. Duplicate and delete are appended for
        // every kind.
        if (node.isImageNode()) {
            // --- 图片节点：图片路径（存于 iconValue）、尺寸、旋转、显示模式、边框色 ---
            nodeMenu.item("📁 从文件选择图片...", () -> openNodeImagePicker(node));
            nodeMenu.item("✏ 手动输入图片路径...", () -> startTextEditor("imagePath", node,
                    "图片路径 (相对游戏目录, 如 config/bunkercore/ui/pic.png)", node.getIconValue()));
            nodeMenu.item("📐 图片尺寸... [" + Math.round(node.getSize()) + "]", () ->
                    startTextEditor("size", node, "图片尺寸·长边 (16~512)", String.valueOf(Math.round(node.getSize()))));
            nodeMenu.item("🔄 旋转角度... [" + Math.round(node.getRotation()) + "°]", () ->
                    startTextEditor("rotation", node, "旋转角度 (度, 0~360)", String.valueOf(Math.round(node.getRotation()))));

            PopupMenu modeMenu = new PopupMenu();
            // Image display modes are stored as the upper-case ids that renderImageNode compares
            // against.
            String[] modeIds = {"STRETCH", "TILE", "CENTER"};
            String[] modeLabels = {"拉伸铺满", "平铺重复", "居中保持比例"};
            for (int i = 0; i < modeIds.length; i++) {
                final String mid = modeIds[i];
                String mark = mid.equals(node.getImageMode()) ? " ✓" : "";
                modeMenu.item(modeLabels[i] + mark, () -> { node.setImageMode(mid); commitSave(); });
            }
            nodeMenu.subItem("🖼 显示模式 [" + node.getImageMode() + "]", modeMenu);
            nodeMenu.subItem("🎨 边框色" + (node.getBorderColor() != 0 ? " [自定义]" : " [无]"), buildBorderColorMenu(node));
        } else if (node.isTitleNode()) {
            // --- 标题节点：区域尺寸、字号、旋转、形状；背景/边框可按需隐藏 ---
            nodeMenu.item("📐 区域宽度... [" + Math.round(node.getSize()) + "]", () ->
                    startTextEditor("size", node, "标题区域宽度 (40~800)", String.valueOf(Math.round(node.getSize()))));
            nodeMenu.item("📏 区域高度... [" + Math.round(node.getTitleHeight()) + "]", () ->
                    startTextEditor("titleHeight", node, "标题区域高度 (12~200)", String.valueOf(Math.round(node.getTitleHeight()))));
            nodeMenu.item("🔠 字号缩放... [x" + String.format("%.2f", node.getFontScale()) + "]", () ->
                    startTextEditor("fontScale", node, "字号缩放 (0.25~6, 1=原始)", String.format("%.2f", node.getFontScale())));
            nodeMenu.item("🔄 旋转角度... [" + Math.round(node.getRotation()) + "°]", () ->
                    startTextEditor("rotation", node, "旋转角度 (度, 0~360)", String.valueOf(Math.round(node.getRotation()))));

            PopupMenu titleShapeMenu = new PopupMenu();
            String[] titleShapeLabels = {"圆角方", "圆形", "菱形", "六边形", "五角星"};
            // Labels pair with BUILTIN_SHAPES by index.
            for (int i = 0; i < TalentNode.BUILTIN_SHAPES.length; i++) {
                final String sid = TalentNode.BUILTIN_SHAPES[i];
                String mark = sid.equals(node.getShape()) ? " ✓" : "";
                titleShapeMenu.item(titleShapeLabels[i] + mark, () -> { node.setShape(sid); commitSave(); });
            }
            nodeMenu.subItem("◆ 形状 [" + node.getShape() + "]", titleShapeMenu);

            nodeMenu.item(node.isTitleNoBackground() ? "🎨 背景：隐藏 (点击显示)" : "🎨 背景：显示 (点击隐藏)", () -> {
                node.setTitleNoBackground(!node.isTitleNoBackground()); commitSave();
            });
            nodeMenu.item(node.isTitleNoBorder() ? "🖌 边框：隐藏 (点击显示)" : "🖌 边框：显示 (点击隐藏)", () -> {
                node.setTitleNoBorder(!node.isTitleNoBorder()); commitSave();
            });
            nodeMenu.subItem("🎨 底色" + (node.getFillColor() != 0 ? " [自定义]" : " [自动]"), buildFillColorMenu(node));
            nodeMenu.subItem("🖌 描边色" + (node.getBorderColor() != 0 ? " [自定义]" : " [自动]"), buildBorderColorMenu(node));
        } else if (node.isTeleportNode()) {
            // --- 传送节点 ---
            buildTeleportNodeMenu(node);
        } else if (node.isItemNode()) {
            // --- 物品节点 ---
            buildItemNodeMenu(node);
        } else if (node.isEntityNode()) {
            // --- 实体节点 ---
            buildEntityNodeMenu(node);
        } else {
            // --- 技能节点 ---
            buildSkillNodeMenu(node);
        }

        // --- 公共：复制/删除 ---
        nodeMenu.item("⧉ 复制节点", () -> duplicateNode(node));
        // The separator keeps delete apart from the other items.
        nodeMenu.separator();
        nodeMenu.item("🗑 删除节点", () -> deleteNode(node));
    }

    /** 构建传送节点主菜单：跳板目标 + 基础项 */
    private void buildTeleportNodeMenu(TalentNode node) {
        // 传送目标：无，或任选一个非装饰节点；存 jumpTargetId
        PopupMenu jumpMenu = new PopupMenu();
        // Choosing none also unpairs any teleport that points back at this node.
        jumpMenu.item("无 (点击后仅激活相连节点)" + (node.isJumpNode() ? "" : " ✓"), () -> {
            node.setJumpTargetId(null);
            // 同时解除指向本节点的传送节点配对
            for (TalentNode n : nodes) if (n != node && n.isTeleportNode() && node.getId().equals(n.getJumpTargetId())) n.setJumpTargetId(null);
            commitSave();
        });
        // Any non-decor node can be a target. Teleport nodes are tagged so pairs can be found in
        // the list.
        for (TalentNode t : nodes) {
            if (t == node || t.isDecorNode()) continue; // 只能选非装饰节点
            String mark = t.getId().equals(node.getJumpTargetId()) ? " ✓" : "";
            String typeTag = t.isTeleportNode() ? " ⚭" : ""; // ⚭ 标出传送节点
            jumpMenu.item(t.getName() + typeTag + mark, () -> {
                node.setJumpTargetId(t.getId());
                // Choosing another teleport sets the pairing in both directions.
                if (t.isTeleportNode()) t.setJumpTargetId(node.getId()); // 目标也是传送节点时双向配对
                commitSave();
            });
        }
        nodeMenu.subItem("➡ 传送目标 [成对]" + (node.isJumpNode() ? " [" + node.getJumpTargetId() + "]" : ""), jumpMenu);

        // 节点大小
        nodeMenu.item("📐 节点大小... [" + Math.round(node.getSize()) + "]", () -> startTextEditor("size", node, "节点大小 (16~128)", String.valueOf(Math.round(node.getSize()))));

        // 颜色 / 激活
        nodeMenu.subItem("🎨 填充色" + (node.getFillColor() != 0 ? " [自定义]" : " [自动]"), buildFillColorMenu(node));
        nodeMenu.subItem("🖌 描边色" + (node.getBorderColor() != 0 ? " [自定义]" : " [自动]"), buildBorderColorMenu(node));
        nodeMenu.item(node.isActivated() ? "🔕 取消激活" : "✅ 设为激活", () -> setNodeActivated(node, !node.isActivated()));
    }

    /** 构建物品节点主菜单：物品（预设/物品栏/手输 ID）、物品模式（给予/消耗/放置/掉落）、数量、节点大小、颜色、描边、激活 */
    private void buildItemNodeMenu(TalentNode node) {
        // 物品：从预设 / 物品栏 / 手输 ID 选取
        PopupMenu itemMenu = new PopupMenu();
        // Each preset's label is the part of its id after the colon.
        for (String id : ICON_PRESETS) {
            itemMenu.item(id.substring(id.indexOf(':') + 1), () -> {
                node.setIconType(TalentNode.IconType.ITEM);
                node.setIconValue(id);
                commitSave();
            });
        }
        itemMenu.item("📦 从物品栏选择...", () -> openIconPicker(node));
        itemMenu.item("输入物品 ID...", () -> startTextEditor("iconId", node,
                "物品 ID (如 minecraft:diamond)", node.getIconValue() == null ? "" : node.getIconValue()));
        nodeMenu.subItem("🎁 物品 [" + (node.getIconValue() == null ? "?" : node.getIconValue()) + "]", itemMenu);

        // 物品模式：给予 / 消耗 / 放置 / 掉落
        PopupMenu modeMenu = new PopupMenu();
        String[][] modes = {
                {"GIVE", "给予 (激活奖励物品)"},
                {"CONSUME", "消耗 (不足禁止激活)"},
                {"PLACE", "放置 (方块, 不可放则掉落)"},
                {"DROP", "掉落 (在脚下生成掉落物)"},
        };
        // The label shown in the submenu title. Unknown or unset modes read as give.
        String curMode = switch (node.getItemMode()) {
            case "CONSUME" -> "消耗";
            case "PLACE" -> "放置";
            case "DROP" -> "掉落";
            default -> "给予";
        };
        // Modes are stored as upper-case ids such as GIVE or CONSUME.
        for (String[] m : modes) {
            String mark = m[0].equals(node.getItemMode()) ? " ✓" : "";
            modeMenu.item(m[1] + mark, () -> { node.setItemMode(m[0]); commitSave(); });
        }
        nodeMenu.subItem("🎯 物品模式 [" + curMode + "]", modeMenu);

        // 数量（1~640）
        nodeMenu.item("🔢 数量... [" + node.getItemCount() + "]", () ->
                startTextEditor("itemCount", node, "物品数量 (1~640)", String.valueOf(node.getItemCount())));
        // 节点大小
        nodeMenu.item("📐 节点大小... [" + Math.round(node.getSize()) + "]", () ->
                startTextEditor("size", node, "节点大小 (16~128)", String.valueOf(Math.round(node.getSize()))));
        // 颜色 / 激活
        nodeMenu.subItem("🎨 填充色" + (node.getFillColor() != 0 ? " [自定义]" : " [自动]"), buildFillColorMenu(node));
        nodeMenu.subItem("🖌 描边色" + (node.getBorderColor() != 0 ? " [自定义]" : " [自动]"), buildBorderColorMenu(node));
        nodeMenu.item(node.isActivated() ? "🔕 取消激活" : "✅ 设为激活", () -> setNodeActivated(node, !node.isActivated()));
    }

    // ================================================================
    // 节点级菜单构建
    // ================================================================

    private void buildEntityNodeMenu(TalentNode node) {
        // Entity nodes get only their picker, id, size, colours and activation.
        nodeMenu.item("👾 从实体组件选择...", () -> openEntityPicker(node));
        nodeMenu.item("🆔 手动输入实体 ID...", () -> startTextEditor("entityId", node, "实体 ID (如 minecraft:zombie, 禁止玩家)", node.getEntityId()));
        nodeMenu.item("📐 节点大小... [" + Math.round(node.getSize()) + "]", () -> startTextEditor("size", node, "节点大小 (16~128)", String.valueOf(Math.round(node.getSize()))));
        nodeMenu.subItem("🎨 填充色" + (node.getFillColor() != 0 ? " [自定义]" : " [自动]"), buildFillColorMenu(node));
        nodeMenu.subItem("🖌 描边色" + (node.getBorderColor() != 0 ? " [自定义]" : " [自动]"), buildBorderColorMenu(node));
        nodeMenu.item(node.isActivated() ? "🔕 取消激活" : "✅ 设为激活", () -> setNodeActivated(node, !node.isActivated()));
    }

    /**
     * Skill nodes get the full editor: entry flag, icon, shape, particle, jump target, unlinking,
     * callback, trigger mode, cost bindings, size, colours and activation.
     */
    private void buildSkillNodeMenu(TalentNode node) {
        // 入口节点开关
        nodeMenu.item(node.isEntryNode() ? "🚪 入口节点：是 (点击关闭)" : "🚪 入口节点：否 (点击开启)", () -> { node.setEntryNode(!node.isEntryNode()); commitSave(); });
        // === 图标 ===
        PopupMenu iconMenu = new PopupMenu();
        for (String preset : ICON_PRESETS) {
            iconMenu.item(preset.substring(preset.indexOf(':') + 1), () -> { node.setIconType(TalentNode.IconType.ITEM); node.setIconValue(preset); commitSave(); });
        }
        iconMenu.item("无图标", () -> { node.setIconType(TalentNode.IconType.NONE); commitSave(); });
        iconMenu.item("📦 从物品栏选择...", () -> openIconPicker(node));
        iconMenu.item("输入物品 ID...", () -> startTextEditor("iconId", node, "物品 ID (如 minecraft:diamond)", node.getIconValue() == null ? "" : node.getIconValue()));
        nodeMenu.subItem("🖼 图标 [" + (node.getIconType() == TalentNode.IconType.NONE ? "无" : (node.getIconValue() == null ? "?" : node.getIconValue())) + "]", iconMenu);
        // === 形状 ===
        PopupMenu shapeMenu = new PopupMenu();
        String[] shapeLabels = {"圆角方", "圆形", "菱形", "六边形", "五角星"};
        for (int i = 0; i < TalentNode.BUILTIN_SHAPES.length; i++) {
            final String s = TalentNode.BUILTIN_SHAPES[i];
            String mark = s.equals(node.getShape()) ? " ✓" : "";
            shapeMenu.item(shapeLabels[i] + mark, () -> { node.setShape(s); commitSave(); });
        }
        nodeMenu.subItem("◆ 形状 [" + node.getShape() + "]", shapeMenu);
        // === 粒子 ===
        PopupMenu particleMenu = new PopupMenu();
        particleMenu.item("无" + (node.hasParticle() ? "" : " ✓"), () -> { node.setParticleEffect(null); commitSave(); });
        for (String p : TalentNode.BUILTIN_PARTICLES) {
            particleMenu.item(p + (p.equals(node.getParticleEffect()) ? " ✓" : ""), () -> { node.setParticleEffect(p); commitSave(); });
        }
        nodeMenu.subItem("✨ 粒子 [" + (node.hasParticle() ? node.getParticleEffect() : "无") + "]", particleMenu);
        // === 跳跃目标 ===
        PopupMenu jumpMenu = new PopupMenu();
        jumpMenu.item("无 (普通节点)" + (node.isJumpNode() ? "" : " ✓"), () -> { node.setJumpTargetId(null); commitSave(); });
        for (TalentNode other : nodes) {
            if (other != node && !other.isDecorNode()) {
                String mark = other.getId().equals(node.getJumpTargetId()) ? " ✓" : "";
                jumpMenu.item(other.getName() + mark, () -> { node.setJumpTargetId(other.getId()); commitSave(); });
            }
        }
        nodeMenu.subItem("➡ 跳跃目标" + (node.isJumpNode() ? " [" + node.getJumpTargetId() + "]" : ""), jumpMenu);
        // === 断开连线 ===
        if (node.getLinkCount() > 0) {
            // Outgoing links are listed first, and two-way ones are removed in both directions.
            // Incoming-only links follow. Ids that do not resolve still show and can be removed.
            PopupMenu unlinkMenu = new PopupMenu();
            for (String linkedId : new ArrayList<>(node.getConnectedNodeIds())) {
                TalentNode other = findNode(linkedId);
                boolean bi = other != null && isBidirectional(node, other);
                String arrow = bi ? "⇄ " : "→ ";
                final TalentNode to = other;
                unlinkMenu.item("✂ " + arrow + (to != null ? to.getName() : linkedId), () -> {
                    if (bi) removeLink(to, node);
                    removeLink(node, to);
                    commitSave();
                });
            }
            for (String inputId : new ArrayList<>(node.getInputNodeIds())) {
                // Inputs that are also outputs already appear above as two-way links.
                if (node.getConnectedNodeIds().contains(inputId)) continue;
                TalentNode from = findNode(inputId);
                unlinkMenu.item("✂ ← " + (from != null ? from.getName() : inputId), () -> {
                    removeLink(from, node);
                    commitSave();
                });
            }
            nodeMenu.subItem("✂ 断开连线 (" + node.getLinkCount() + ")", unlinkMenu);
        }
        // === 回调 ===
        nodeMenu.item("🔗 回调 ID...", () -> startTextEditor("callbackId", node, "回调 ID (TalentCallbackRegistry 注册, 空=无)", node.getCallbackId() == null ? "" : node.getCallbackId()));
        // === Mode ===
        var mode = node.getNodeModeEnum();
        String modeLabel = switch (mode) {
            case PERSISTENT -> "常驻";
            case RELOAD -> "重载";
            default -> "普通";
        };
        PopupMenu modeMenu = new PopupMenu();
        // Modes are stored as the strings "", "persistent" and "reload".
        modeMenu.item("普通 (激活一次性)" + (mode == TalentNodeMode.NORMAL ? " ✓" : ""), () -> { node.setNodeMode(""); commitSave(); });
        modeMenu.item("常驻 (激活后每 tick 触发)" + (mode == TalentNodeMode.PERSISTENT ? " ✓" : ""), () -> { node.setNodeMode("persistent"); commitSave(); });
        modeMenu.item("重载 (树打开/重启加载时触发)" + (mode == TalentNodeMode.RELOAD ? " ✓" : ""), () -> { node.setNodeMode("reload"); commitSave(); });
        nodeMenu.subItem("🔁 触发模式 [" + modeLabel + "]", modeMenu);
        // === 消耗绑定 ===
        if (!BunkerCoreRegistry.getValuedComponentIds().isEmpty()) {
            // One entry per valued component id showing the current amount. The editor starts at
            // 10 when unbound, and the prompt states that 0 removes the binding.
            PopupMenu costMenu = new PopupMenu();
            for (String id : BunkerCoreRegistry.getValuedComponentIds()) {
                float current = TalentCostBinding.amountOf(node, id);
                String name = TalentCostHandler.getDisplayName(id);
                costMenu.item(name + (current > 0 ? " [" + TalentCostHandler.fmt(current) + "]" : ""),
                    () -> startTextEditor("costbind:" + id, node, "激活消耗 · " + name + " (数值, 0=移除)",
                        current > 0 ? TalentCostHandler.fmt(current) : "10"));
            }
            if (node.hasCostBindings()) {
                costMenu.item("✖ 清除全部消耗绑定", () -> { node.getCostBindings().clear(); commitSave(); });
            }
            nodeMenu.subItem("💎 数值消耗绑定" + (node.hasCostBindings() ? " [" + node.getCostBindings().size() + "项]" : ""), costMenu);
        }
        // === 节点大小 ===
        nodeMenu.item("📐 节点大小... [" + Math.round(node.getSize()) + "]", () -> startTextEditor("size", node, "节点大小 (16~128)", String.valueOf(Math.round(node.getSize()))));
        // === 填充色 / 描边色 ===
        nodeMenu.subItem("🎨 填充色" + (node.getFillColor() != 0 ? " [自定义]" : " [自动]"), buildFillColorMenu(node));
        nodeMenu.subItem("🖌 描边色" + (node.getBorderColor() != 0 ? " [自定义]" : " [自动]"), buildBorderColorMenu(node));
        // === 激活/取消 ===
        nodeMenu.item(node.isActivated() ? "🔕 取消激活" : "✅ 设为激活", () -> setNodeActivated(node, !node.isActivated()));
    }

    // 填充色子菜单
    private PopupMenu buildFillColorMenu(TalentNode node) {
        // Zero means automatic, which lets the state colours show through.
        PopupMenu m = new PopupMenu();
        m.item("自动" + (node.getFillColor() == 0 ? " ✓" : ""), () -> { node.setFillColor(0); commitSave(); });
        for (ColorPreset cp : COLOR_PRESETS) {
            m.item(cp.name(), () -> { node.setFillColor(cp.color()); commitSave(); });
        }
        return m;
    }

    // 描边色子菜单
    private PopupMenu buildBorderColorMenu(TalentNode node) {
        PopupMenu m = new PopupMenu();
        m.item("自动/无" + (node.getBorderColor() == 0 ? " ✓" : ""), () -> { node.setBorderColor(0); commitSave(); });
        for (ColorPreset cp : COLOR_PRESETS) {
            m.item(cp.name(), () -> { node.setBorderColor(cp.color()); commitSave(); });
        }
        return m;
    }

    private void buildCanvasMenu(float cx, float cy) {
        // Nodes added from here go to the right-click position captured when the menu was built.
        canvasMenu.clear();
        PopupMenu add = new PopupMenu();
        add.item("🟢 技能节点", () -> addNodeAt(cx, cy, "skill"));
        add.item("📝 标题节点", () -> addNodeAt(cx, cy, "title"));
        add.item("🖼 图片节点", () -> addNodeAt(cx, cy, "image"));
        add.item("🌀 传送节点", () -> addNodeAt(cx, cy, "teleport"));
        add.item("📦 物品节点", () -> addNodeAt(cx, cy, "item"));
        add.item("👾 实体节点", () -> addNodeAt(cx, cy, "entity"));
        canvasMenu.subItem("➕ 添加节点", add);
        canvasMenu.item("🎲 随机生成天赋树...", this::startGenerator);
        canvasMenu.item("🎯 居中视图", this::resetView);
        canvasMenu.subItem("⚙ 树设置", buildTreeSettingsMenu());
        canvasMenu.item("💾 保存并应用", this::commitSave);
        canvasMenu.separator();
        canvasMenu.item("✅ 一键全部激活", () -> {
            for (TalentNode n : nodes) if (!n.isDecorNode()) n.setActivated(true);
            commitSave();
        });
        canvasMenu.item("🔕 一键全部取消激活", () -> {
            for (TalentNode n : nodes) if (!n.isDecorNode()) n.setActivated(false);
            commitSave();
        });
    }

    // ================================================================
    // 编辑模式 / 保存
    // ================================================================

    private void closeAllMenus() {
        // Closes all three menus. Other handlers call this before opening editors, pickers or the
        // generator.
        mainMenu.close();
        nodeMenu.close();
        canvasMenu.close();
    }

    private void enterEditMode() {
        // Permission and lock are checked again at click time. The choice is stored, so the next
        // open resumes editing.
        if (!TalentEditPermission.isAllowed() || editLocked) return;
        editMode = true;
        isConnectingMode = false;
        connectionSourceNode = null;
        uiData.editMode = true;
        persistUiData();
    }

    private void exitEditMode() {
        // Ends every edit-only activity, then saves the nodes with edit mode turned off.
        editMode = false;
        isConnectingMode = false;
        connectionSourceNode = null;
        draggingNode = null;
        closeAllMenus();
        cancelTextEditor(false);
        cancelGenerator();
        uiData.editMode = false;
        commitSave(); // commitSave 内部已调用 persistUiData
    }

    private void commitSave() {
        // Dropping graphIndex forces ensureIndexes to rebuild, which picks up moved nodes and
        // changed links. The setter gets uiData.nodes, the deactivated copy, not the live list.
        graphIndex = null;
        activatedCache = null;
        persistUiData();
        if (setter != null) setter.accept(uiData.nodes);
    }

    private void persistView() {
        // Writes only the view fields through saveView. Nodes and settings are left to
        // persistUiData.
        uiData.viewPanX = panX;
        uiData.viewPanY = panY;
        uiData.viewZoom = zoom;
        TalentTreeUiData.Store.saveView(targetModId, configFileName, treeId, uiData, configSubDir);
    }

    private void persistUiData() {
        // Copies view, ids and a deactivated node list into uiData, then writes the whole record.
        uiData.viewPanX = panX;
        uiData.viewPanY = panY;
        uiData.viewZoom = zoom;
        uiData.targetModId = targetModId;
        uiData.configFileName = configFileName;
        uiData.nodes = sanitizeNodesForPersist(nodes);
        TalentTreeUiData.Store.save(targetModId, configFileName, treeId, uiData, configSubDir);
    }

    private static List<TalentNode> sanitizeNodesForPersist(List<TalentNode> src) {
        // Null entries are dropped. Every copy has activation forced off, so the saved record
        // carries no activation while the live nodes keep theirs.
        if (src == null) return new ArrayList<>();
        List<TalentNode> out = new ArrayList<>(src.size());
        for (TalentNode n : src) {
            if (n == null) continue;
            TalentNode copy = copyNode(n);
            copy.setActivated(false);
            out.add(copy);
        }
        return out;
    }

    private static TalentNode copyNode(TalentNode src) {
        // Field-by-field copy into a new node. Link and description lists are new lists, while
        // cost binding objects are shared with the source.
        TalentNode n = new TalentNode(src.getId(), src.getName(), src.getX(), src.getY(), src.getIconValue());
        n.setNodeType(src.getNodeType());
        n.setIconType(src.getIconType());
        n.setShape(src.getShape());
        n.setHoverTitle(src.getHoverTitle());
        n.setHoverDescription(new ArrayList<>(src.getHoverDescription()));
        n.setParticleEffect(src.getParticleEffect());
        n.setActivated(src.isActivated());
        n.setFillColor(src.getFillColor());
        n.setBorderColor(src.getBorderColor());
        n.setSize(src.getSize());
        n.setCost(src.getCost());
        // The callback id is copied only when the source has one, so the copy keeps its
        // constructor default otherwise.
        if (src.hasCallback()) n.setCallbackId(src.getCallbackId());
        n.setNodeMode(src.getNodeMode());
        n.setTitleHeight(src.getTitleHeight());
        n.setRotation(src.getRotation());
        n.setTitleNoBackground(src.isTitleNoBackground());
        n.setTitleNoBorder(src.isTitleNoBorder());
        n.setImageMode(src.getImageMode()); // 图片节点显示模式
        n.setEntryNode(src.isEntryNode()); // 入口节点标记
        n.setFontScale(src.getFontScale());
        n.setItemMode(src.getItemMode());
        n.setItemCount(src.getItemCount());
        n.setEntityId(src.getEntityId());
        n.setJumpTargetId(src.getJumpTargetId());
        n.setConnectedNodeIds(new ArrayList<>(src.getConnectedNodeIds()));
        n.setInputNodeIds(new ArrayList<>(src.getInputNodeIds()));
        if (src.getCostBindings() != null) {
            n.setCostBindings(new java.util.ArrayList<>(src.getCostBindings()));
        }
        n.setNegative(src.isNegative());
        return n;
    }

    private void applyUiData() {
        // Title and ids are taken only when non-empty. The background path and tint are always
        // taken, and the background texture is invalidated so the next frame reloads it.
        if (uiData.title != null && !uiData.title.isEmpty()) customTitle = Component.m_237113_(uiData.title);
        if (uiData.targetModId != null && !uiData.targetModId.isEmpty()) targetModId = uiData.targetModId;
        if (uiData.configFileName != null && !uiData.configFileName.isEmpty()) configFileName = uiData.configFileName;
        bgFilePath = uiData.backgroundTexture != null ? uiData.backgroundTexture : "";
        // 背景纹理失效, 需重新构建
        invalidateBgTexture();
        backgroundMode = uiData.isStretchMode() ? BackgroundMode.STRETCH : BackgroundMode.TILE;
        backgroundTint = uiData.backgroundTint;
    }

    /**
     * Back to no pan and zoom 1, and any camera ease stops.
     */
    private void resetView() { panX = 0; panY = 0; zoom = 1f; cameraJumping = false; }
    private boolean isTextEditing() { return editKind != null && textField != null; }

    // ================================================================
    // 内联文本编辑
    // ================================================================

    private void startTextEditor(String kind, TalentNode node, String label, String initial) {
        // One box serves every field, allows up to 512 characters, and is created on first use.
        if (textField == null) {
            textField = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, 200, 18, Component.m_237113_("edit"));
            textField.m_94199_(512);
            textField.m_94182_(true);
        }
        editKind = kind;
        editTargetNode = node;
        editLabel = label;
        textField.m_94144_(initial == null ? "" : initial);
        textField.m_93692_(true);
        // The cursor goes to the end of the preset text.
        textField.m_94196_(textField.m_94155_().length());
        closeAllMenus();
    }

    private void cancelTextEditor(boolean apply) {
        // apply is true for Enter and outside clicks and false for Escape. Either way the editor
        // closes.
        if (isTextEditing() && apply) applyTextEditor();
        editKind = null;
        editTargetNode = null;
        if (textField != null) textField.m_93692_(false);
    }

    private void applyTextEditor() {
        if (!isTextEditing()) return;
        // Surrounding whitespace is trimmed before any branch reads the value.
        String val = textField.m_94155_().trim();
        TalentNode target = editTargetNode;

        // costbind:<id> sets that component's cost on the node. An unparsable number leaves the
        // binding unchanged and skips the save.
        if (editKind.startsWith("costbind:")) {
            String key = editKind.substring("costbind:".length());
            if (target != null && !key.isEmpty()) {
                try {
                    TalentCostBinding.set(target, key, Float.parseFloat(val));
                    commitSave();
                } catch (NumberFormatException ignored) {
                }
            }
            return;
        }

        switch (editKind) {
            case "name" -> {
                // Empty names are rejected, so a node always keeps a name.
                if (target != null && !val.isEmpty()) target.setName(val);
            }
            case "hoverTitle" -> {
                if (target != null) target.setHoverTitle(val.isEmpty() ? null : val);
            }
            case "iconId" -> {
                if (target != null && !val.isEmpty()) {
                    target.setIconType(TalentNode.IconType.ITEM);
                    target.setIconValue(val);
                }
            }
            case "hoverDesc" -> {
                if (target != null) {
                    List<String> lines = new ArrayList<>();
                    // Split on |, with blank pieces dropped: "a| |b" gives [a, b].
                    for (String s : val.split("\\|")) if (!s.isBlank()) lines.add(s.trim());
                    target.setHoverDescription(lines);
                }
            }
            case "callbackId" -> {
                if (target != null) target.setCallbackId(val.isEmpty() ? null : val);
            }
            case "size" -> {
                if (target != null) {
                    try {
                        // Size is clamped from 16 up to 512 for images, 800 for titles and 128
                        // otherwise. 600 on a skill node becomes 128.
                        float max = target.isImageNode() ? 512F : target.isTitleNode() ? 800F : 128F;
                        float v = Float.parseFloat(val);
                        target.setSize(Mth.m_14036_(v, 16F, max));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            case "treeTitle" -> {
                uiData.title = val;
                applyUiData();
            }
            case "treeId" -> {
                // The current tree is saved under the old id, then the new id's record is loaded.
                // Nodes are replaced only when that record has stored nodes; otherwise the current
                // nodes stay and are saved under the new id at the end.
                if (!val.isEmpty()) {
                    persistUiData(); // 切换前先保存当前数据
                    treeId = val;
                    uiData = TalentTreeUiData.Store.load(treeId, targetModId, configFileName, configSubDir);
                    applyUiData();
                    if (uiData.nodes != null && !uiData.nodes.isEmpty()) {
                        nodes = new ArrayList<>(uiData.nodes);
                        for (TalentNode n : nodes) {
                            if (n != null) n.setActivated(false);
                        }
                        TalentClientActivation.applyTo(treeId, nodes);
                    }
                }
            }
            case "modId" -> {
                // Saved at the old location, then the id changes and the record is written again
                // at the new one.
                if (!val.isEmpty()) {
                    persistUiData();
                    targetModId = val;
                    uiData.targetModId = targetModId;
                    persistUiData();
                }
            }
            case "fileName" -> {
                if (!val.isEmpty()) {
                    persistUiData();
                    configFileName = val;
                    uiData.configFileName = configFileName;
                    persistUiData();
                }
            }
            case "bgTexture" -> {
                uiData.backgroundTexture = val;
                applyUiData();
            }
            case "imagePath" -> {
                if (target != null) {
                    target.setIconValue(val.isEmpty() ? null : val);
                    invalidateNodeImage(target);
                }
            }
            case "titleHeight" -> {
                if (target != null) {
                    try {
                        target.setTitleHeight(Mth.m_14036_(Float.parseFloat(val), 12F, 200F));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            case "rotation" -> {
                if (target != null) {
                    try {
                        // The remainder keeps the sign: 400 becomes 40 and -30 stays -30.
                        target.setRotation(Float.parseFloat(val) % 360F);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            case "imageMode" -> {
                if (target != null) target.setImageMode(val.isEmpty() ? "STRETCH" : val);
            }
            case "fontScale" -> {
                if (target != null) {
                    try {
                        target.setFontScale(Mth.m_14036_(Float.parseFloat(val), 0.25F, 6F));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            case "itemCount" -> {
                if (target != null) {
                    try {
                        // Clamped to 1..640, so 0 becomes 1.
                        target.setItemCount(Mth.m_14045_(Integer.parseInt(val), 1, 640));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            case "entityId" -> {
                if (target != null && !val.isEmpty()) target.setEntityId(val);
            }
        }
        // Every branch ends in a save, even when its value was rejected.
        commitSave();
    }

    /** 内嵌文本编辑器面板定位 (内容区顶部居中) */
    private int[] textEditorBounds() {
        // Panel 240 wide, centred horizontally, 4 px below the canvas top. Its height of 52 is
        // fixed in the callers.
        int w = 240;
        int x = popupX + (popupWidth - w) / 2;
        int y = canvasTop() + 4;
        return new int[]{x, y, w};
    }

    private void renderTextEditor(GuiGraphics gui, int mouseX, int mouseY, Font font) {
        int[] b = textEditorBounds();
        int px = b[0], py = b[1], w = b[2], h = 52;
        SDFRenderUtils.fill(gui, px - 6, py - 6, px + w + 6, py + h + 6, 0x60000000);
        SDFRenderUtils.drawPanel(gui, px, py, w, h, 8F, 0xEA1A1A28, 0xE8121218, 0x306C8BFF, 0.5F);
        gui.m_280056_(font, editLabel, px + 10, py + 6, 0xFFE4E4E7, false);
        // The box is moved to the panel on every frame, because the panel follows the popup
        // geometry.
        textField.m_252865_(px + 10);
        textField.m_253211_(py + 20);
        textField.m_93674_(w - 20);
        textField.m_88315_(gui, mouseX, mouseY, 0);
        gui.m_280056_(font, "↵ Enter 确认", px + 10, py + h - 10, 0xFF6C8BFF, false);
        gui.m_280056_(font, "Esc 取消", px + 84, py + h - 10, 0xFF71717A, false);
    }

    private void handleTextEditorClick(double mouseX, double mouseY, int button) {
        int[] b = textEditorBounds();
        int px = b[0];
        int py = b[1];
        int w = b[2];

        // A left click inside the field band goes to the box. Any other click applies the text and
        // closes the editor.
        if (button == 0 && mouseY >= py + 20 && mouseY <= py + 40 && mouseX >= px && mouseX <= px + w) {
            textField.m_6375_(mouseX, mouseY, button);
            return;
        }
        cancelTextEditor(true); // 点击外部 = 取消编辑
    }

    private boolean isGeneratorActive() {
        return generatorActive;
    }

    private int[] generatorBounds() {
        // Centred in the popup. Every hit rectangle in handleGeneratorClick is measured from this
        // corner.
        int w = GEN_W;
        int h = GEN_H;
        int x = popupX + (popupWidth - w) / 2;
        int y = popupY + (popupHeight - h) / 2;
        return new int[]{x, y, w, h};
    }

    private void startGenerator() {
        var font = Minecraft.m_91087_().f_91062_;
        // Boxes are built once and reset to defaults on each open: seed from the clock modulo
        // 100000, 12 nodes, 1 entry, 1 teleport pair, 0% breaks and callback demo:gen.
        if (genSeedField == null) {
            genSeedField = new EditBox(font, 0, 0, 170, 16, Component.m_237113_("seed"));
            genSeedField.m_94199_(32);
            genSeedField.m_94182_(true);
        }
        if (genCountField == null) {
            genCountField = new EditBox(font, 0, 0, 50, 16, Component.m_237113_("count"));
            genCountField.m_94199_(4);
            genCountField.m_94182_(true);
        }
        if (genEntryField == null) {
            genEntryField = new EditBox(font, 0, 0, 50, 16, Component.m_237113_("entry"));
            genEntryField.m_94199_(3);
            genEntryField.m_94182_(true);
        }
        if (genTeleportField == null) {
            genTeleportField = new EditBox(font, 0, 0, 50, 16, Component.m_237113_("teleport"));
            genTeleportField.m_94199_(2);
            genTeleportField.m_94182_(true);
        }
        if (genBreakField == null) {
            genBreakField = new EditBox(font, 0, 0, 50, 16, Component.m_237113_("break"));
            genBreakField.m_94199_(3);
            genBreakField.m_94182_(true);
        }
        if (genCallbackField == null) {
            genCallbackField = new EditBox(font, 0, 0, 190, 16, Component.m_237113_("callback"));
            genCallbackField.m_94199_(64);
            genCallbackField.m_94182_(true);
        }
        genSeedField.m_94144_(String.valueOf(System.currentTimeMillis() % 100000L));
        genCountField.m_94144_("12");
        genEntryField.m_94144_("1");
        genTeleportField.m_94144_("1");
        genBreakField.m_94144_("0");
        genCallbackField.m_94144_("demo:gen");
        genFocusedField = 0;
        focusGenField(0);
        generatorActive = true;
        closeAllMenus(); // 互斥：打开生成器时关闭其他菜单
    }

    private void cancelGenerator() {
        // Clears focus on every box that exists, so no hidden box keeps receiving cursor ticks.
        generatorActive = false;
        if (genSeedField != null) genSeedField.m_93692_(false);
        if (genCountField != null) genCountField.m_93692_(false);
        if (genEntryField != null) genEntryField.m_93692_(false);
        if (genTeleportField != null) genTeleportField.m_93692_(false);
        if (genBreakField != null) genBreakField.m_93692_(false);
        if (genCallbackField != null) genCallbackField.m_93692_(false);
    }

    private void focusGenField(int idx) {
        // Focus goes to exactly one box, the one matching idx.
        genFocusedField = idx;
        if (genSeedField != null) genSeedField.m_93692_(idx == 0);
        if (genCountField != null) genCountField.m_93692_(idx == 1);
        if (genEntryField != null) genEntryField.m_93692_(idx == 2);
        if (genTeleportField != null) genTeleportField.m_93692_(idx == 3);
        if (genBreakField != null) genBreakField.m_93692_(idx == 4);
        if (genCallbackField != null) genCallbackField.m_93692_(idx == 5);
    }

    private EditBox focusedGenField() {
        // Maps the focus index to its box. Any value outside 1..5 returns the seed box.
        return switch (genFocusedField) {
            case 1 -> genCountField;
            case 2 -> genEntryField;
            case 3 -> genTeleportField;
            case 4 -> genBreakField;
            case 5 -> genCallbackField;
            default -> genSeedField;
        };
    }

    private void renderGenerator(GuiGraphics gui, int mouseX, int mouseY, Font font) {
        // Layout offsets here must match handleGeneratorClick exactly, because clicks are tested
        // against fixed numbers rather than widget bounds.
        int[] b = generatorBounds();
        int px = b[0];
        int py = b[1];
        int w = b[2];
        int h = b[3];
        SDFRenderUtils.fill(gui, px - 8, py - 8, px + w + 8, py + h + 8, 0x60000000);
        SDFRenderUtils.drawPanel(gui, px, py, w, h, 8F, 0xEA1A1A28, 0xE8121218, 0x306C8BFF, 0.5F);
        gui.m_280056_(font, "🎲 随机生成天赋树", px + 10, py + 6, 0xFFE4E4E7, false);
        gui.m_280056_(font, "种子:", px + 10, py + 28, 0xFFA1A1AA, false);
        genSeedField.m_252865_(px + 50);
        genSeedField.m_253211_(py + 25);
        genSeedField.m_93674_(170);
        genSeedField.m_88315_(gui, mouseX, mouseY, 0);
        // The dice button sits at 226 px, right of the seed box, and rerolls the seed from the
        // clock.
        int bx = px + 226;
        int by = py + 25;
        int bs = 16;
        boolean bHover = mouseX >= bx && mouseX <= bx + bs && mouseY >= by && mouseY <= by + bs;
        SDFRenderUtils.drawRoundedRect(gui, bx, by, bs, bs, 3F, bHover ? 0xFF6C8BFF : 0xFF3F3F46);
        gui.m_280137_(font, "🎲", bx + bs / 2, by + 4, 0xFFFFFFFF);
        gui.m_280056_(font, "数量:", px + 10, py + 54, 0xFFA1A1AA, false);
        genCountField.m_252865_(px + 50);
        genCountField.m_253211_(py + 51);
        genCountField.m_93674_(50);
        genCountField.m_88315_(gui, mouseX, mouseY, 0);
        gui.m_280056_(font, "入口数:", px + 120, py + 54, 0xFFA1A1AA, false);
        genEntryField.m_252865_(px + 162);
        genEntryField.m_253211_(py + 51);
        genEntryField.m_93674_(50);
        genEntryField.m_88315_(gui, mouseX, mouseY, 0);
        gui.m_280056_(font, "传送对:", px + 10, py + 80, 0xFFA1A1AA, false);
        genTeleportField.m_252865_(px + 56);
        genTeleportField.m_253211_(py + 77);
        genTeleportField.m_93674_(40);
        genTeleportField.m_88315_(gui, mouseX, mouseY, 0);
        gui.m_280056_(font, "断线率%:", px + 120, py + 80, 0xFFA1A1AA, false);
        genBreakField.m_252865_(px + 172);
        genBreakField.m_253211_(py + 77);
        genBreakField.m_93674_(40);
        genBreakField.m_88315_(gui, mouseX, mouseY, 0);
        gui.m_280056_(font, "回调基ID:", px + 10, py + 106, 0xFFA1A1AA, false);
        genCallbackField.m_252865_(px + 72);
        genCallbackField.m_253211_(py + 103);
        genCallbackField.m_93674_(190);
        genCallbackField.m_88315_(gui, mouseX, mouseY, 0);
        int btnW = 60;
        int btnH = 18;
        int btnY = py + h - 30;
        int genX = px + w / 2 - btnW - 6;
        boolean genHover = mouseX >= genX && mouseX <= genX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        SDFRenderUtils.drawRoundedRect(gui, genX, btnY, btnW, btnH, 4F, genHover ? 0xFF4A7DFF : 0xFF2563EB);
        gui.m_280137_(font, "生成", genX + btnW / 2, btnY + 5, 0xFFFFFFFF);
        int cancelX = px + w / 2 + 6;
        boolean cancelHover = mouseX >= cancelX && mouseX <= cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        SDFRenderUtils.drawRoundedRect(gui, cancelX, btnY, btnW, btnH, 4F, cancelHover ? 0xFF52525B : 0xFF3F3F46);
        gui.m_280137_(font, "取消", cancelX + btnW / 2, btnY + 5, 0xFFD4D4D8);
        gui.m_280056_(font, "↵ Enter 生成 | Tab 切换 | Esc 取消", px + 10, py + h - 12, 0xFF71717A, false);
    }

    private boolean handleGeneratorClick(double mouseX, double mouseY, int button) {
        // A right or middle click, or any click outside the panel, closes the dialog.
        if (button != 0) {
            cancelGenerator();
            return true;
        }
        int[] b = generatorBounds();
        int px = b[0];
        int py = b[1];
        int w = b[2];
        int h = b[3];

        if (mouseX < px || mouseX > px + w || mouseY < py || mouseY > py + h) {
            cancelGenerator();
            return true;
        }
        int bx = px + 226;
        int by = py + 25;
        int bs = 16;
        // The dice button is tested before the seed box.
        if (mouseX >= bx && mouseX <= bx + bs && mouseY >= by && mouseY <= by + bs) {
            genSeedField.m_94144_(String.valueOf(System.currentTimeMillis() % 100000L));
            focusGenField(0);
            return true;
        }
        // Each box band is 16 px tall at the same offsets renderGenerator uses. A click there
        // forwards to the box and moves focus.
        if (mouseY >= py + 25 && mouseY <= py + 41 && mouseX >= px + 50 && mouseX <= px + 220) {
            genSeedField.m_6375_(mouseX, mouseY, button);
            focusGenField(0);
            return true;
        }
        if (mouseY >= py + 51 && mouseY <= py + 67 && mouseX >= px + 50 && mouseX <= px + 100) {
            genCountField.m_6375_(mouseX, mouseY, button);
            focusGenField(1);
            return true;
        }
        if (mouseY >= py + 51 && mouseY <= py + 67 && mouseX >= px + 162 && mouseX <= px + 212) {
            genEntryField.m_6375_(mouseX, mouseY, button);
            focusGenField(2);
            return true;
        }
        if (mouseY >= py + 77 && mouseY <= py + 93 && mouseX >= px + 56 && mouseX <= px + 96) {
            genTeleportField.m_6375_(mouseX, mouseY, button);
            focusGenField(3);
            return true;
        }
        if (mouseY >= py + 77 && mouseY <= py + 93 && mouseX >= px + 172 && mouseX <= px + 212) {
            genBreakField.m_6375_(mouseX, mouseY, button);
            focusGenField(4);
            return true;
        }
        if (mouseY >= py + 103 && mouseY <= py + 119 && mouseX >= px + 72 && mouseX <= px + 262) {
            genCallbackField.m_6375_(mouseX, mouseY, button);
            focusGenField(5);
            return true;
        }
        int btnW = 60;
        int btnH = 18;
        int btnY = py + h - 30;
        int genX = px + w / 2 - btnW - 6;
        if (mouseX >= genX && mouseX <= genX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            doGenerate();
            return true;
        }
        int cancelX = px + w / 2 + 6;
        if (mouseX >= cancelX && mouseX <= cancelX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
            cancelGenerator();
            return true;
        }
        return true;
    }

    private void doGenerate() {
        // Unparsable numbers fall back to the dialog defaults. An empty seed uses the full current
        // time.
        String seedStr = genSeedField.m_94155_().trim();
        String countStr = genCountField.m_94155_().trim();
        String entryStr = genEntryField.m_94155_().trim();
        String teleportStr = genTeleportField.m_94155_().trim();
        String breakStr = genBreakField.m_94155_().trim();
        String callback = genCallbackField.m_94155_().trim();
        int count;
        int entryC;
        int teleC;
        int breakPct;
        try {
            count = Integer.parseInt(countStr);
        } catch (NumberFormatException e) {
            count = 12;
        }
        try {
            entryC = Integer.parseInt(entryStr);
        } catch (NumberFormatException e) {
            entryC = 1;
        }
        try {
            teleC = Integer.parseInt(teleportStr);
        } catch (NumberFormatException e) {
            teleC = 1;
        }
        try {
            breakPct = Integer.parseInt(breakStr);
        } catch (NumberFormatException e) {
            breakPct = 0;
        }
        if (callback.isEmpty()) callback = "demo:gen";
        if (seedStr.isEmpty()) seedStr = String.valueOf(System.currentTimeMillis());
        generateNodes(seedStr, count, entryC, teleC, breakPct, callback);
        cancelGenerator();
    }

    private void generateNodes(String seedStr, int count, int entry, int teleport, int breakPct, String callbackBase) {
        long seed;
        // Numeric seeds are used as they are. Other text is hashed, so a word gives a repeatable
        // tree.
        try {
            seed = Long.parseLong(seedStr);
        } catch (NumberFormatException e) {
            seed = seedStr.hashCode();
        }
        // Nodes are generated around the last canvas centre, within the current board size.
        List<TalentNode> generated = TalentWebGenerator.generate(
                seed, count, entry, teleport, breakPct, callbackBase,
                lastCanvasCenterX, lastCanvasCenterY, virtualBoardWidth, virtualBoardHeight,
                true, true);
        // ID 去重：已有节点的 ID 集合
        Set<String> existingIds = new HashSet<>();
        for (TalentNode n : nodes) {
            existingIds.add(n.getId());
        }
        Map<String, String> renamed = new HashMap<>();
        // Colliding ids get one shared random suffix, and every reference among the generated
        // nodes is rewritten the same way, keeping their links to each other consistent.
        String idSuffix = "_" + UUID.randomUUID().toString();
        for (TalentNode n : generated) {
            if (existingIds.contains(n.getId())) {
                renamed.put(n.getId(), n.getId() + idSuffix);
            }
        }
        // 将新节点的 ID 及其连线、跳转引用替换为去重后的 ID
        for (TalentNode n : generated) {
            n.setId(renamed.getOrDefault(n.getId(), n.getId()));
            n.getConnectedNodeIds().replaceAll(id -> renamed.getOrDefault(id, id));
            n.getInputNodeIds().replaceAll(id -> renamed.getOrDefault(id, id));
            n.setJumpTargetId(renamed.getOrDefault(n.getJumpTargetId(), n.getJumpTargetId()));
        }
        // Generated nodes are appended after the existing ones, and the save refreshes the
        // indexes.
        nodes.addAll(generated);
        commitSave();
    }

    private void addNewNode() {
        // Places the node under the canvas centre, shifted 20 up and left.
        float cx = lastCanvasCenterX - panX / zoom - 20;
        float cy = lastCanvasCenterY - panY / zoom - 20;
        addNodeAt(cx, cy, "skill");
    }

    private void addNodeAt(float x, float y, String type) {
        // The id comes from the current time in milliseconds. Names number from the list size plus
        // one.
        String nodeId = "node_" + System.currentTimeMillis();
        boolean isTitle = "title".equalsIgnoreCase(type);
        boolean isImage = "image".equalsIgnoreCase(type);
        boolean isTeleport = "teleport".equalsIgnoreCase(type);
        boolean isItem = "item".equalsIgnoreCase(type);
        boolean isEntity = "entity".equalsIgnoreCase(type);
        String name = isTitle ? "新标题 " + (nodes.size() + 1)
            : isImage ? "新图片 " + (nodes.size() + 1)
            : isTeleport ? "新传送 " + (nodes.size() + 1)
            : isItem ? "新物品节点 " + (nodes.size() + 1)
            : isEntity ? "新实体节点 " + (nodes.size() + 1)
            : "新天赋 " + (nodes.size() + 1);
        // Title and image nodes start with no icon value. The other kinds get a fixed item id
        // matching their kind.
        String icon = isTitle || isImage ? ""
            : isTeleport ? "minecraft:ender_pearl"
            : isItem ? "minecraft:chest"
            : isEntity ? "minecraft:zombie_spawn_egg"
            : "minecraft:emerald";
        TalentNode node = new TalentNode(nodeId, name, x, y, icon);
        node.setNodeType(type);
        // Titles start 200 wide and images start at 128. Other kinds keep the constructor's size.
        if (isTitle) node.setSize(200f);
        if (isImage) node.setSize(128f);
        nodes.add(node);

        if (isTeleport) {
            // Teleport nodes come as a pair 320 px apart, each pointing at the other. The
            // partner's id uses the clock plus one.
            String pairId = "node_" + (System.currentTimeMillis() + 1);
            TalentNode pairNode = new TalentNode(pairId, name + " (对端)", x + 320f, y, "minecraft:ender_eye");
            pairNode.setNodeType("teleport");
            node.setJumpTargetId(pairId);
            pairNode.setJumpTargetId(nodeId);
            nodes.add(pairNode);
        }

        commitSave();
    }

    private void duplicateNode(TalentNode node) {
        // The copy keeps look and behaviour but gets a new id, a 48 px offset, and no links or
        // jump target.
        TalentNode copy = copyNode(node);
        copy.setId("node_" + System.currentTimeMillis());
        copy.setName(node.getName() + " 副本");
        copy.setX(node.getX() + 48f);
        copy.setY(node.getY() + 48f);
        copy.setJumpTargetId(null);
        copy.setConnectedNodeIds(new ArrayList<>());
        copy.setInputNodeIds(new ArrayList<>());
        nodes.add(copy);
        commitSave();
    }

    private void deleteNode(TalentNode node) {
        // Removes the node, strips its id from every other node's link lists, releases its image
        // texture, and clears any selection that refers to it.
        nodes.remove(node);
        for (TalentNode other : nodes) {
            other.getConnectedNodeIds().remove(node.getId());
            other.getInputNodeIds().remove(node.getId());
        }
        node.getConnectedNodeIds().clear();
        node.getInputNodeIds().clear();
        NodeImageTex tex = nodeImageTextures.remove(node.getId());
        if (tex != null) {
            try { tex.texture.close(); } catch (Exception ignored) {}
        }
        nodeImageLoadFailed.remove(node.getId());
        if (editingNode == node) editingNode = null;
        if (connectionSourceNode == node) connectionSourceNode = null;
        if (selectedNode == node) selectedNode = null;
        commitSave();
    }

    @Override
    public void save() {
        // Passes the live list to the setter, unlike commitSave, which passes the deactivated
        // copy.
        if (setter != null) setter.accept(nodes);
        persistUiData();
    }

    @Override
    public void reset() {
        // Reloads from the getter and closes the popup. The close saves only the view.
        if (getter != null) nodes = new ArrayList<>(getter.get());
        closePopup();
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return Collections.emptyList();
    }
}
