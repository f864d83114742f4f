package org.com.bunkercore.screen.entry;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.screen.talent.TalentParticlePresets;
import org.com.bunkercore.screen.talent.TalentUiParticle;
import org.com.bunkercore.screen.widget.PopupMenu;
import org.com.bunkercore.talent.TalentEditPermission;
import org.com.bunkercore.talent.TalentSpatialIndex;
import org.com.bunkercore.talent.TalentTreeUiData;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 天赋树条目 —— 弹出全屏天赋树弹窗，支持浏览模式与编辑模式。
 * <p>
 * 编辑模式：拖拽节点、连线模式、右键节点/画布菜单。
 * 非编辑模式：平移/缩放视角，左键激活节点。
 */
public class TalentTreeEntry extends ConfigEntry implements PopupEntry {

    // ---- 节点数据 ----
    private List<TalentNode> nodes;

    // ---- 内部状态 ----
    private boolean popupVisible = false;
    private PopupEntry nestedPopup = null;
    private ItemSelectEntry iconPicker = null;
    private EntityEntry entityPicker = null;
    private Component customTitle;

    // 背景模式 + 颜色
    public enum BackgroundMode { TILE, STRETCH }
    private ResourceLocation backgroundTexture = null;     // 内置背景纹理，null 表示无
    private BackgroundMode backgroundMode = BackgroundMode.TILE;
    private int backgroundTint = 0;

    // ---- 从硬盘读取的背景图片（优先于 backgroundTexture）----
    private String bgFilePath = "";                    // 图片路径，可为相对/绝对
    private DynamicTexture bgFileTexture;              // 运行时纹理
    private ResourceLocation bgFileLocation;           // 供渲染用的注册位置
    private String bgLoadedPath;                       // 已加载的路径
    private boolean bgFileLoadFailed;                  // 加载失败标志（避免每帧重试）

    // ---- UI 数据 ----
    private TalentTreeUiData uiData = new TalentTreeUiData();

    // ---- 弹窗内状态（运行时） ----
    private boolean editMode = false;
    private float panX = 0, panY = 0, zoom = 1.0f;
    private boolean isPanning = false;
    private float virtualBoardWidth = 3000f;
    private float virtualBoardHeight = 3000f;
    // 右键菜单
    private final PopupMenu mainMenu = new PopupMenu();       // 主菜单
    private final PopupMenu nodeMenu = new PopupMenu();       // 节点右键
    private final PopupMenu canvasMenu = new PopupMenu();     // 画布右键

    // 节点图片贴图（按节点缓存）
    private static final class NodeImageTex {
        final DynamicTexture texture;
        final ResourceLocation location;
        final int width, height;
        final String path;
        NodeImageTex(DynamicTexture t, ResourceLocation l, int w, int h, String p) {
            this.texture = t; this.location = l; this.width = w; this.height = h; this.path = p;
        }
    }
    private final Map<String, NodeImageTex> nodeImageTextures = new HashMap<>();
    private final Set<String> nodeImageLoadFailed = new HashSet<>();
    // 镜头移动动画
    private boolean cameraJumping = false;
    private float targetPanX = 0, targetPanY = 0;
    // 已激活面板悬停
    private TalentNode activatedPanelHoverNode = null;
    // 拖拽状态
    private TalentNode draggingNode = null;
    private boolean isConnectingMode = false;

    // 连线模式
    private TalentNode connectionSourceNode = null;
    // 悬停浮窗节点（每帧重置）
    private TalentNode hoverTooltipNode = null;

    // 画布中心（屏幕坐标）
    private float lastCanvasCenterX, lastCanvasCenterY;

    // 天赋节点 UI 粒子
    private final List<TalentUiParticle> uiParticles = new ArrayList<>();

    // 弹窗布局
    private int popupX, popupY, popupWidth = 520, popupHeight = 380;
    private float popupAnimProgress = 0f;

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
        if (!popupVisible) return;

        // ---- 进入动画 ----
        if (popupAnimProgress < 1f) {
            // Each frame closes 22% of the remaining gap, scaled by the clamped partialTick, so
            // progress only approaches 1. Snapping at 0.985 lets it finish. At factor 1: 0 → 0.22
            // → 0.39.
            popupAnimProgress += (1f - popupAnimProgress) * 0.22f * Mth.m_14036_(partialTick, 0.5f, 2f);
            if (popupAnimProgress >= 0.985f) popupAnimProgress = 1f;
        }

        // ---- 全屏窗口布局 ----
        if (!editMode) {
            int sw = Minecraft.m_91087_().m_91268_().m_85445_();
            int sh = Minecraft.m_91087_().m_91268_().m_85446_();
            popupX = 0; popupY = 0;
            popupWidth = sw; popupHeight = sh;
        }

        float p = Mth.m_14036_(popupAnimProgress, 0f, 1f);
        // 使用 easeOutCubic 缓动让开屏效果更丝滑
        float eased = 1f - (float) Math.pow(1f - p, 3);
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
        int titleY = popupY;
        int titleBarH = titleBarHeight();
        boolean extraLeft = TalentEditPermission.isAllowed();
        int titleX = popupX + (extraLeft ? 116 : 12);
        String title = customTitle.getString();
        // Leaves 170 px on the right for the toolbar when editing is allowed, 20 px otherwise, and
        // never less than 40 px. Three px are kept back for the ellipsis.
        int titleMaxW = Math.max(40, popupWidth - titleX - 8 - (extraLeft ? 170 : 20));
        String safeTitle = font.m_92895_(title) > titleMaxW
            ? font.m_92834_(title, titleMaxW - 3) + "…" : title;
        g.m_280056_(font, safeTitle, titleX, titleY + (titleBarH - font.f_92710_) / 2, 0xFFFFFFFF, false);

        // 工具栏按钮
        renderToolbar(g, mouseX, mouseY);

        // ---- 画布区 ----
        int canvasTop = canvasTop();
        int canvasH = canvasHeightFor(h);
        // Keeps 22 px at the bottom for the shortcut hint, which is drawn at h - 18.
        int canvasBottom = popupY + h - 22;

        // 镜头平滑移动，之后再做坐标/索引/剔除
        if (cameraJumping) {
            // Moves 18% of the remaining distance per frame and snaps once both axes are within
            // 0.6 px. This runs before clamping and culling so they use this frame's final pan.
            panX += (targetPanX - panX) * 0.18f * Mth.m_14036_(partialTick, 0.5f, 2f);
            panY += (targetPanY - panY) * 0.18f * Mth.m_14036_(partialTick, 0.5f, 2f);
            if (Math.abs(targetPanX - panX) < 0.6f && Math.abs(targetPanY - panY) < 0.6f) {
                panX = targetPanX; panY = targetPanY; cameraJumping = false;
            }
        }
        ensureIndexes();
        clampPan();

        // While the opening animation is still short, only the frame and title are drawn.
        if (canvasH > 30) {
            g.m_280588_(popupX + 4, canvasTop, popupX + popupWidth - 4, canvasBottom);
            // 自定义背景优先于网格
            ensureBgTextureLoaded();
            // A custom background needs a usable texture. If the file path failed and there is no
            // built-in texture, this is false and the grid or plain fill is used.
            boolean hasCustomBg = (bgFileLocation != null ? bgFileLocation : backgroundTexture) != null && (!bgFilePath.isEmpty() || backgroundTexture != null);
            // 拉伸模式：先在变换前铺底色，背景在缩放变换内绘制
            boolean bgQuadStretch = hasCustomBg && backgroundMode == BackgroundMode.STRETCH;
            if (!hasCustomBg) {
                if (uiData.gridVisible) renderGrid(g, popupX + 4, canvasTop, popupWidth - 8, canvasH - 6);
                else SDFRenderUtils.fill(g, popupX + 4, canvasTop, popupX + popupWidth - 4, canvasBottom, 0xFF141418);
            } else if (bgQuadStretch) {
                // The stretched image only spans the virtual board, so a base colour is laid down
                // first, before the transform, to cover the area beyond the board.
                SDFRenderUtils.fill(g, popupX + 4, canvasTop, popupX + popupWidth - 4, canvasBottom, 0xFF141418);
            }

            float cx = popupX + popupWidth / 2f;
            float cy = canvasTop + canvasH / 2f;
            // 自动居中到首个入口节点（仅一次）
            if (uiData.centerOnEntries && p >= 0.99f) {
                double sumX = 0, sumY = 0; int cnt = 0;
                for (TalentNode n : nodes) {
                    if (n.isEntryNode()) { sumX = n.getX() + n.getSize()/2f; sumY = n.getY() + n.getSize()/2f; cnt = 1; break; }
                }
                if (cnt > 0) {
                    // The transform maps a virtual point v to (v - cx)·zoom + cx + pan, so this
                    // pan puts the node centre at cx. Example: cx 400, centre 300, zoom 2 gives
                    // panX 200, and (300-400)·2 + 400 + 200 = 400.
                    panX = (cx - (float)(sumX/cnt)) * zoom; panY = (cy - (float)(sumY/cnt)) * zoom;
                }
                uiData.centerOnEntries = false;
            }

            lastCanvasCenterX = cx;
            lastCanvasCenterY = cy;

            // 把鼠标屏幕坐标转回虚拟画布坐标
            float zs = Math.max(0.0001f, zoom);
            float vx = (mouseX - cx - panX) / zs + cx;
            float vy = (mouseY - cy - panY) / zs + cy;

            // The dragged node is centred on the cursor using its hit width and height, not its
            // size, so image nodes follow correctly.
            if (draggingNode != null && editMode) {
                draggingNode.setX(vx - imageNodeWidth(draggingNode) / 2f);
                draggingNode.setY(vy - nodeHitHeight(draggingNode) / 2f);
            }

            // ---- CPU 剔除：用空间索引查可见节点/线段 ----
            ensureIndexes();
            // The visible canvas rectangle is converted to virtual coordinates with the same
            // inverse as the mouse. Each query returns at most 4096 entries.
            float viewLeft   = (popupX + 4 - cx - panX) / zs + cx;
            float viewTop    = (canvasTop - cy - panY) / zs + cy;
            float viewRight  = (popupX + popupWidth - 4 - cx - panX) / zs + cx;
            float viewBottom = (canvasBottom - cy - panY) / zs + cy;
            visibleNodes = spatialIndex.query(viewLeft, viewTop, viewRight, viewBottom, 4096);
            visibleEdges = edgeIndex.query(viewLeft, viewTop, viewRight, viewBottom, 4096);

            // ---- 已激活节点持续生成粒子（缩放 >= 0.5 时，最多 32 个可见节点） ----
            if (p > 0.9f && zoom >= 0.5f) {
                // The budget is spent on every visible node, activated or not, so only the first
                // 32 in query order can emit particles.
                int budget = 32;
                for (TalentNode node : visibleNodes) {
                    if (budget-- <= 0) break;
                    if (!node.isActivated() || !node.hasParticle()) continue;
                    TalentUiParticle p3 = TalentParticlePresets.ambient(
                        node.getParticleEffect(),
                        node.getX()+node.getSize()/2f, node.getY()+node.getSize()/2f);
                    if (p3 != null) addParticle(p3);
                }
            }

            // 应用缩放和平移变换
            g.m_280168_().m_85836_();
            // Translate to centre plus pan, scale, translate back: together these give (v -
            // cx)·zoom + cx + pan.
            g.m_280168_().m_252880_(cx + panX, cy + panY, 0);
            g.m_280168_().m_85841_(zoom, zoom, 1f);
            g.m_280168_().m_252880_(-cx, -cy, 0);

            // Tiling gets the visible area in virtual coordinates, so only on-screen tiles are
            // drawn. The height matches the grid's canvasH - 6.
            if (hasCustomBg && !bgQuadStretch) {
                float bgCullL = popupX + 4;
                float bgCullT = canvasTop;
                float bgCullR = popupX + popupWidth - 4;
                float bgCullB = canvasTop + canvasH - 6;
                float bvLeft = (bgCullL - cx - panX) / zs + cx;
                float bvTop = (bgCullT - cy - panY) / zs + cy;
                float bvW = (bgCullR - bgCullL) / zs;
                float bvH = (bgCullB - bgCullT) / zs;
                renderCustomBackground(g, bvLeft, bvTop, bvW, bvH);
            } else if (bgQuadStretch) {
                renderBoardStretchBackground(g);
            }

            renderConnections(g);
            renderJumpLinks(g);

            // 连线预览
            if (connectionSourceNode != null) {
                float sx = connectionSourceNode.getX() + connectionSourceNode.getSize()/2f;
                float sy = connectionSourceNode.getY() + connectionSourceNode.getSize()/2f;
                SDFRenderUtils.drawLineWithShader(g, sx, sy, vx, vy, 2.5f, 0xFFFFD700);
            }

            // ---- 三层渲染：插画节点(底层) → 名称节点(中层) → 普通节点(顶层) ----
            hoverTooltipNode = null;
            // 第1层：插画节点
            for (TalentNode node : visibleNodes) {
                if (node.isImageNode()) renderNode(g, node, vx, vy, font);
            }
            // 第2层：名称节点
            for (TalentNode node : visibleNodes) {
                if (node.isTitleNode()) renderNode(g, node, vx, vy, font);
            }
            // 第3层：普通节点
            for (TalentNode node : visibleNodes) {
                if (!node.isDecorNode()) renderNode(g, node, vx, vy, font);
            }

            g.m_280262_();   // flush 画布节点内容

            // ---- UI 粒子更新与绘制（虚拟画布坐标，仍在缩放变换与裁剪内） ----
            float dt = 0.05f * Mth.m_14036_(partialTick, 0.5f, 2f);
            uiParticles.removeIf(part -> !part.update(dt));
            for (TalentUiParticle part : uiParticles) {
                SDFRenderUtils.drawShapeSDF(g, part.x - part.size, part.y - part.size, part.size*2, part.size*2,
                    1, part.size, 0, 0, part.currentColor());
            }

            g.m_280168_().m_85849_();
            g.m_280618_();

            // ---- 已激活面板 + 数值面板（不受缩放影响） ----
            renderActivatedPanel(g, mouseX, mouseY, font);
            renderValuePanel(g, font);
            // 悬停浮窗（使用已缓存的 hoverTooltipNode）
            if (hoverTooltipNode != null && draggingNode == null && !isPanning && p >= 1f) {
                renderNodeTooltip(g, hoverTooltipNode, mouseX, mouseY);
            } else if (activatedPanelHoverNode != null && draggingNode == null && !isPanning && !isGeneratorActive() && p >= 1f) {
                // 已激活面板悬停
                renderNodeTooltip(g, activatedPanelHoverNode, mouseX, mouseY);
            }
        }

        // ---- 底部快捷键提示 ----
        int hintY = popupY + h - 18;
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
            renderTextEditor(g, mouseX, mouseY, font);
        }

        // ---- 生成器 ----
        if (isGeneratorActive()) {
            renderGenerator(g, mouseX, mouseY, font);
        }

        // ---- 右键菜单 ----
        mainMenu.render(g, mouseX, mouseY);
        nodeMenu.render(g, mouseX, mouseY);
        canvasMenu.render(g, mouseX, mouseY);

        // ---- 嵌套弹窗 ----
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            // The pickers' animations are advanced only while the nested popup is shown.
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
        ResourceLocation bg = bgFileLocation != null ? bgFileLocation : backgroundTexture;
        if (bg == null) return;
        try {
            // 从 128 对齐的边界开始平铺，只覆盖可见区域
            final int TILE = 128;
            // Floor keeps negative coordinates aligned to the 128 grid. For example, vLeft -50
            // starts at -128. Tiles continue until they pass the right or bottom edge.
            int startX = (int)Math.floor(vLeft / TILE) * TILE;
            int startY = (int)Math.floor(vTop / TILE) * TILE;
            for (int tx = startX; tx < vLeft + vW; tx += TILE)
                for (int ty = startY; ty < vTop + vH; ty += TILE)
                    g.m_280163_(bg, tx, ty, 0.0f, 0.0f, TILE, TILE, TILE, TILE);
            // A tint of 0 means no overlay.
            if (backgroundTint != 0) SDFRenderUtils.fill(g, (int) vLeft, (int) vTop, (int) (vLeft + vW), (int) (vTop + vH), backgroundTint);
        } catch (Exception ignored) {}
    }

    /**
     * 渲染拉伸背景 —— 虚拟画布坐标系（与节点同 pose），以画板中心为原点拉伸到整个虚拟画板大小。
     */
    private void renderBoardStretchBackground(GuiGraphics g) {
        ResourceLocation bg = bgFileLocation != null ? bgFileLocation : backgroundTexture;
        if (bg == null) return;
        // The board is centred on the virtual origin. At the 3000 default it spans -1500 to 1500
        // on each axis.
        float vLeft = -virtualBoardWidth / 2f;
        float vTop = -virtualBoardHeight / 2f;
        float vW = virtualBoardWidth;
        float vH = virtualBoardHeight;
        try {
            // At least 1 px so a tiny board still gives a valid draw size.
            int dw = Math.max(1, Math.round(vW));
            int dh = Math.max(1, Math.round(vH));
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
        // Clearing bgLoadedPath makes the next ensureBgTextureLoaded start a fresh load.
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
        if (bgFilePath == null || bgFilePath.isEmpty()) {
            return;
        }
        // A path already tried either stays loaded or, after failure, is retried only once the
        // file exists. This avoids reading a missing file every frame.
        if (bgLoadedPath != null && bgLoadedPath.equals(bgFilePath)) {
            if (!bgFileLoadFailed) return;
            // 失败后：文件已存在时再尝试一次
            if (!resolveBgFile().exists()) return;
            invalidateBgTexture();
        }
        // The path is recorded before loading so any failure below marks this path as tried.
        bgLoadedPath = bgFilePath;
        bgFileLoadFailed = false;
        try {
            File f = resolveBgFile();
            if (!f.isFile()) {
                bgFileLoadFailed = true;
                return;
            }
            NativeImage img;
            try (var in = new java.io.FileInputStream(f)) {
                img = NativeImage.m_85058_(in);
            }
            // A zero-sized image is closed here because no texture will take ownership of it.
            if (img.m_84982_() <= 0 || img.m_85084_() <= 0) {
                img.close();
                bgFileLoadFailed = true;
                return;
            }
            bgFileTexture = new DynamicTexture(img);
            bgFileTexture.m_117985_();
            // Every file background uses the same registration name, so there is one file
            // background at a time.
            bgFileLocation = Minecraft.m_91087_().m_91097_()
                .m_118490_("bunkercore_talent_bg", bgFileTexture);
        } catch (Exception e) {
            // On failure any half-built texture is closed and the location cleared, so rendering
            // falls back to backgroundTexture.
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
        File f = new File(bgFilePath);
        if (!f.isAbsolute()) {
            f = new File(Minecraft.m_91087_().f_91069_, bgFilePath);
        }
        return f;
    }

    /**
     * Also forgets a failed load, so the next ensureNodeImageLoaded tries again.
     */
    private void invalidateNodeImage(TalentNode node) {
        if (node == null) return;
        NodeImageTex tex = nodeImageTextures.remove(node.getId());
        if (tex != null) {
            try { tex.texture.close(); } catch (Exception ignored) {}
        }
        nodeImageLoadFailed.remove(node.getId());
    }
    private void invalidateNodeImages() {
        for (NodeImageTex tex : nodeImageTextures.values()) {
            try { tex.texture.close(); } catch (Exception ignored) {}
        }
        nodeImageTextures.clear();
        nodeImageLoadFailed.clear();
    }
    /** 按节点 ID 缓存从硬盘加载的节点图片纹理；路径变化时重新加载 */
    private void ensureNodeImageLoaded(TalentNode node) {
        // A null or empty icon value means there is no image to load.
        if (node == null || node.getIconValue() == null || node.getIconValue().isEmpty()) return;
        String path = node.getIconValue();
        NodeImageTex tex = nodeImageTextures.get(node.getId());
        if (tex != null) {
            // The cache is keyed by node id. A different path on the same id drops the old texture
            // first.
            if (tex.path.equals(path)) return;
            invalidateNodeImage(node);
        }
        // A failed id is retried only once its file exists, not every frame.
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
            ResourceLocation loc = Minecraft.m_91087_().m_91097_().m_118490_(
                "bunkercore_talent_nodeimg_" + (node.getId().hashCode() & 0x7fffffff), texture);
            // Stores the source pixel size alongside the texture.
            nodeImageTextures.put(node.getId(), new NodeImageTex(texture, loc, img.m_84982_(), img.m_85084_(), path));
        } catch (Exception e) {
            // Any failure leaves the id without a cached texture and marks it failed.
            NodeImageTex old = nodeImageTextures.remove(node.getId());
            if (old != null) { try { old.texture.close(); } catch (Exception ign) {} }
            nodeImageLoadFailed.add(node.getId());
        }
    }

}
