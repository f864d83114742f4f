package org.com.bunkercore.screen.entry;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.GuiGraphics;
import org.com.bunkercore.screen.talent.TalentIconRegistry;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.talent.TalentCallbackRegistry;
import org.com.bunkercore.utils.SDFRenderUtils;

public class TalentTreeEntry extends ConfigEntry implements PopupEntry {
    private List<TalentNode> nodes;
    private boolean editMode = false;

    /**
     * 自定义图片节点绑定的 MC 纹理及其尺寸。
     */
    private static final class NodeImageTex {
        final net.minecraft.client.renderer.texture.DynamicTexture texture;
        final net.minecraft.resources.ResourceLocation location;
        final int width; final int height; final String path;
        NodeImageTex(net.minecraft.client.renderer.texture.DynamicTexture texture,
                     net.minecraft.resources.ResourceLocation location, int width, int height, String path) {
            this.texture = texture;
            this.location = location;
            this.width = width; this.height = height; this.path = path;
        }
    }
    /** nodeId -> registered texture */
    private final java.util.Map<String, NodeImageTex> nodeImageTextures = new java.util.HashMap<>();
    /** 正在拖拽的节点 */
    private TalentNode draggingNode = null;
    /** 鼠标悬停的节点，用于绘制悬浮提示 */
    private TalentNode hoverTooltipNode = null;
    private int popupX;
    private int popupWidth = 520;
    /** 入口环与节点边缘的间距 */
    private static final float SKILL_NODE_ENTRY_RING_BASE_GAP = 7f;

    private void renderEntryRing(GuiGraphics g, float x, float y, float size) {
        float cx = x + size / 2f;
        float cy = y + size / 2f;
        /* 环半径：节点半边长外加固定间距 */
        float radius = size * 0.5f + SKILL_NODE_ENTRY_RING_BASE_GAP;
        int segments = 28;
        float step = (float) (Math.PI * 2 / segments);
        long now = System.currentTimeMillis();
        // The dash phase advances one step every 100 ms and wraps after 2800 ms, so offset runs 0
        // to 27, one value per segment, and the ring turns once every 2.8 s.
        int offset = (int) ((now % 2800) / 100);

        // 底环：半透明细线
        float px = cx + radius, py = cy;
        // Segment i runs from angle (i-1)*step to i*step, starting at angle 0. With 28 segments
        // each step is about 12.9°, and i = 28 lands back on the start point, which closes the
        // ring.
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
            // Because 28 is not a multiple of 3, the skipped positions shift each step. With
            // offset 0 the skipped segments are i = 3, 6, …, 27; with offset 1 they are i = 2, 5,
            // …, 26, and so on.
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
                                  boolean hovered, boolean dragging) {
        String rawName = node.getName();
        if (rawName == null || rawName.isEmpty()) rawName = "(标题)";
        net.minecraft.network.chat.MutableComponent name =
                org.com.bunkercore.utils.FormattedTextUtils.parse(rawName);
        int textW = font.m_92852_(name);
        float nodeH = node.getTitleHeight();
        float rotation = node.getRotation();

        // 旋转
        float cx = x + w / 2f;
        float cy = y + nodeH / 2f;
        boolean transformed = rotation != 0f;
        // Every transform pushed here must be popped at the end of the method, in reverse order of
        // the pushes.
        if (transformed) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(rotation));
            g.m_280168_().m_252880_(-cx, -cy, 0);
        }

        // 背景
        if (!node.isTitleNoBackground()) {
            int fillColor = node.getFillColor() != 0 ? node.getFillColor() : 0x8C101418;
            // While dragging, the highlight replaces any custom fill colour.
            if (dragging) fillColor = 0xFF6C8BFF;
            drawTitleShape(g, x, y, w, nodeH, node.getShape(), fillColor, 0);
        }

        // 边框（拖拽时若无自定义边框，使用默认边框色）
        if (!node.isTitleNoBorder()) {
            int borderColor = node.getBorderColor();
            // The fallback border applies only while dragging and only when the node has no border
            // colour of its own.
            if (dragging && borderColor == 0) borderColor = 0xFF3F3F46;
            if (borderColor != 0) {
                drawTitleShapeBorder(g, x, y, w, nodeH, node.getShape(), borderColor);
            }
        }

        // 绘制文字（支持缩放）
        float fontScale = node.getFontScale();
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
        // Each outline pass is inset and its radius shrunk by the same amount: 1 for circle, 1.2
        // for diamond and hexagon, 1.4 for star, and 0.5 for the default rounded rectangle. This
        // keeps the outline concentric with the fill.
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
        // Passes a fill colour of 0, so only the outline branch is meaningful for the caller.
        drawTitleShape(g, x, y, w, h, shape, 0, color);
    }

    /**
     * 渲染图片节点：圆角矩形加载贴图，失败时显示占位提示。
     */
    private void renderImageNode(GuiGraphics g, TalentNode node, float x, float y,
                                  float nodeW, net.minecraft.client.gui.Font font,
                                  boolean hovered, boolean dragging) {
        // 节点显示尺寸 {w, h}
        float[] size = imageNodeDisplaySize(node);
        float w = size[0], h = size[1];
        float rotation = node.getRotation();

        // The rotation pivot uses the image display size, not the nodeW parameter.
        float cx = x + w / 2f;
        float cy = y + h / 2f;
        boolean transformed = rotation != 0f;
        if (transformed) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(cx, cy, 0);
            g.m_280168_().m_252781_(com.mojang.math.Axis.f_252403_.m_252977_(rotation));
            g.m_280168_().m_252880_(-cx, -cy, 0);
        }

        ensureNodeImageLoaded(node);
        NodeImageTex tex = nodeImageTextures.get(node.getId());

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
                    // The outer index walks horizontally, bounded by cols and stepping by tileW;
                    // the inner one walks vertically. Example: w = 100 with a 32 px tile gives 4
                    // columns, and the last column is min(32, 100 - 96) = 4 px wide.
                    for (int row = 0; row < cols; row++) {
                        for (int col = 0; col < rows; col++) {
                            int dx = (int) (x + row * tileW);
                            int dy = (int) (y + col * tileH);
                            int dw = (int) Math.min(tileW, w - row * tileW);
                            int dh = (int) Math.min(tileH, h - col * tileH);
                            if (dw > 0 && dh > 0) {
                                // The source UV starts at 0,0 with the same dw/dh, so edge tiles
                                // are cropped, not squashed.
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
                    // The image keeps its aspect ratio. Example: a 64x32 node with a 128x128
                    // texture gives scale 0.25, a 32x32 draw, and an x offset of 16.
                    float scale = Math.min(w / (float) orig_w, h / (float) orig_h);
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
                            0, 0, (int) tex.width, (int) tex.height,
                            (int) tex.width, (int) tex.height);
                }
            } catch (Exception renderEx) {
                // 纹理生命周期异常：显示占位框而不是崩溃
                drawImagePlaceholder(g, font, x, y, w, h, "加载失败");
            }

            // 边框取节点边框色（0 表示无边框）；
            // 拖拽时若节点无自定义边框，回退到 #FFFF6C8B 高亮，便于在画布中识别。
            if (dragging) {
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
        switch (node.getIconType()) {
            case ITEM -> {
                net.minecraft.world.item.ItemStack stack = node.getIconItemStack();
                if (!stack.m_41619_()) {
                    g.m_280168_().m_85836_();
                    // The item is drawn at 16*scale = maxSize/2, centred, and lifted 2 px.
                    // Example: maxSize 40 gives scale 1.25, a 20 px item, and a 10 px inset.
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
                        net.minecraft.resources.ResourceLocation loc =
                                org.com.bunkercore.utils.ModConstants.getResourceLocation(tex);
                        // An 18% inset on each side. Example: maxSize 40 gives a pad of 7.2 and a
                        // draw size of 25 px (cast down from 25.6). The whole 256x256 region is
                        // sampled.
                        float pad = maxSize * 0.18f;
                        g.m_280411_(loc, (int) (x + pad),
                                (int) (y + pad), (int) (maxSize - pad * 2f), (int) (maxSize - pad * 2f),
                                0, 0, 256, 256, 256, 256);
                    } catch (Exception ignored) {}
                }
            }
            case CUSTOM -> {
                TalentIconRegistry.NodeIconRenderer renderer = TalentIconRegistry.get(node.getIconValue());
                if (renderer != null) {
                    // Custom renderers get a square inset by 15% on each side.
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
        net.minecraft.client.gui.Font font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        int scrW = net.minecraft.client.Minecraft.m_91087_().m_91268_().m_85445_();
        int scrH = net.minecraft.client.Minecraft.m_91087_().m_91268_().m_85446_();

        java.util.List<String> lines = new java.util.ArrayList<>();
        String hoverTitle = node.getHoverTitle();
        lines.add(hoverTitle != null && !hoverTitle.isEmpty() ? hoverTitle : node.getName());
        lines.addAll(node.getHoverDescription());
        // This counts the title plus the description lines. Lines at or after this index are
        // coloured as metadata.
        int descLineCount = lines.size();

        java.util.List<String> meta = new java.util.ArrayList<>();
        if (node.isDecorNode()) {
            meta.add(node.isTitleNode() ? "标题节点" : "图片节点");
        } else if (!editMode) {
            // 预览模式：仅显示运行状态，不暴露节点连接关系/坐标/尺寸等编辑期信息。
            meta.add(node.isActivated() ? "已激活" : "未激活");
            // Teleport nodes never show the accumulated level line.
            if (node.hasCallback() && !node.isTeleportNode()) {
                meta.add("同类累计 LV " + org.com.bunkercore.client.TalentClientActivation.level(node.getCallbackId()));
            }
            if (!node.isActivated()) {
                if (node.isTeleportNode()) {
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
                appendCostMeta(node, meta);
            }
        } else {
            if (node.isActivated()) meta.add("已激活");
            if (node.isEntryNode()) meta.add("入口");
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
        if (!meta.isEmpty()) lines.add("§7" + String.join(" §8|§7 ", meta));

        // 限制可见行数，避免底部 lines 渲染到屏幕外
        int maxVisible = Math.max(2, (scrH - 16) / 11);
        if (lines.size() > maxVisible) {
            // Keeps maxVisible - 1 lines plus the ellipsis, so the total equals maxVisible. The
            // description count is clamped so the colour split stays within the kept lines.
            descLineCount = Math.min(descLineCount, maxVisible - 1);
            lines = new java.util.ArrayList<>(lines.subList(0, maxVisible - 1));
            lines.add("§7…");
        }

        int maxW = 0;
        for (int i = 0; i < lines.size(); i++) {
            maxW = Math.max(maxW, font.m_92852_(org.com.bunkercore.utils.FormattedTextUtils.parse(lines.get(i))));
        }
        // The width is capped at scrW - 8 so the 4 px clamp margin on each side can still hold.
        int tw = Math.min(maxW + 16, scrW - 8);
        // 11 px per line plus 10 px of padding; text starts 6 px below the top.
        int th = lines.size() * 11 + 10;
        int tx = mx + 14;
        int ty = my - 10;
        // If the tooltip overflows on the right, it flips to the left of the cursor, then is
        // clamped into a 4 px margin. The vertical position is pulled up from the bottom first,
        // then held at least 4 px from the top.
        if (tx + tw > scrW - 4) tx = mx - tw - 8;
        tx = Math.max(4, Math.min(tx, scrW - tw - 4));
        if (ty + th > scrH - 4) ty = scrH - th - 4;
        if (ty < 4) ty = 4;

        SDFRenderUtils.drawRoundedRect(g, tx, ty, tw, th, 6f, 0xF0101014);
        SDFRenderUtils.drawRoundedRect(g, tx + 0.5f, ty + 0.5f, tw - 1, th - 1, 6f, 0xFF3F3F46);
        int y = ty + 6;
        for (int i = 0; i < lines.size(); i++) {
            String s = lines.get(i);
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

    private List<TalentNode> activatedNodes() {
        ensureIndexes();
        // A cached list is returned as is; activatedLevels is rebuilt only when the cache is
        // rebuilt.
        if (activatedCache != null) return activatedCache;
        Map<String, TalentNode> byGroup = new LinkedHashMap<>();
        activatedLevels.clear();
        for (TalentNode n : nodes) {
            // Decor nodes and inactive nodes never count toward groups or levels.
            if (n.isDecorNode() || !n.isActivated()) continue;
            // A null callback id falls back to the node id, so nodes without a callback form their
            // own groups.
            String key = TalentCallbackRegistry.group(n.getCallbackId() == null ? n.getId() : n.getCallbackId());
            // The first activated node in list order represents its group, because LinkedHashMap
            // keeps insertion order. The level map counts all activated nodes in each group.
            byGroup.putIfAbsent(key, n);
            activatedLevels.merge(key, 1, Integer::sum);
        }
        activatedCache = new java.util.ArrayList<>(byGroup.values());
        return activatedCache;
    }

    /** 右上透明面板标题区矩形 {x, y, w, h}。 */
    private int[] activatedPanelHeaderRect() {
        int w = 130, h = 14;
        // The panel is 130x14, right-aligned 6 px inside the popup edge and 2 px below the canvas
        // top. With the default 520 width it starts at popupX + 384.
        int x = popupX + popupWidth - w - 6;
        int y = canvasTop() + 2;
        return new int[]{x, y, w, h};
    }
}
