package org.com.bunkercore.screen.entry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.style.UiTheme;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.screen.talent.TalentShapeRegistry;
import org.com.bunkercore.talent.TalentEditPermission;
import org.com.bunkercore.talent.TalentTreeUiData;
import org.com.bunkercore.utils.FormattedTextUtils;
import org.com.bunkercore.utils.SDFRenderUtils;

public class TalentTreeEntry extends ConfigEntry implements PopupEntry {

    // ── 弹窗属性 ──
    private PopupHost popupHost;

    // ── 图标选择器 ──
    private ItemSelectEntry iconPicker = null;
    private TalentNode iconPickerTarget = null;

    // ── 实体选择器 ──
    private EntityEntry entityPicker = null;
    private TalentNode entityPickerTarget = null;

    // ── 数据源 ──
    private List<TalentNode> nodes;
    private String targetModId = "";
    private TalentTreeUiData uiData = new TalentTreeUiData();

    // ── 编辑状态 ──
    private boolean editMode = false;

    // ── 画布 ──
    private float panX = 0;
    private float panY = 0;
    private float zoom = 1.0f;

    // ── 交互 ──
    private TalentNode draggingNode = null;
    private TalentNode selectedNode = null;
    private TalentNode editingNode = null;
    private boolean isConnectingMode = false;
    private TalentNode connectionSourceNode = null;
    private TalentNode hoverTooltipNode = null;

    // ── 布局 ──
    private int popupX, popupY;
    private int popupWidth = 520;

    // ── 视口裁剪：当前已筛选出的可见节点 / 连线端点 ──
    private List<TalentNode> visibleNodes = List.of();
    private List<TalentNode[]> visibleEdges = List.of();

    // ────────────────────────────────────────────
    //  背景与节点图片文件选择
    // ────────────────────────────────────────────

    /** 将相对路径解析为绝对 File（相对路径相对于游戏目录） */
    private java.io.File resolveNodeImageFile(String path) {
        java.io.File file = new java.io.File(path);
        if (!file.isAbsolute()) {
            file = new java.io.File(net.minecraft.client.Minecraft.m_91087_().f_91069_, path);
        }
        return file;
    }

    /** 打开文件浏览器选择背景图片 */
    private void openBackgroundFilePicker() {
        closeAllMenus();
        // Images go under a folder named after the target mod. When no mod id is set, the fallback
        // name is used.
        String modDir = (targetModId != null && !targetModId.isEmpty()) ? targetModId : "bunkercore";
        java.io.File baseDir = new java.io.File(net.minecraft.client.Minecraft.m_91087_().f_91069_, "config/" + modDir + "/ui");
        // The folder is created up front so the browser always has an existing start directory.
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
                "选择背景图片",
                (java.nio.file.Path selected) -> {
                    String relativePath = relativizeToGameDir(selected.toFile());
                    // The new path is applied to the live view before persisting, so the
                    // background changes at once.
                    uiData.backgroundTexture = relativePath;
                    applyUiData();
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
        String absPath = file.getAbsolutePath();
        String gameDir = net.minecraft.client.Minecraft.m_91087_().f_91069_.getAbsolutePath();
        // Paths under the game directory are stored relative to it. Anything else is kept
        // absolute.
        if (absPath.startsWith(gameDir)) {
            String rel = absPath.substring(gameDir.length());
            // This drops the separator left after removing the prefix, so the result never starts
            // with one.
            if (rel.startsWith(java.io.File.separator)) {
                rel = rel.substring(1);
            }
            // Forward slashes are stored on every platform, so saved paths read the same
            // everywhere.
            return rel.replace(java.io.File.separatorChar, '/');
        }
        return absPath;
    }

    /** 打开文件浏览器选择节点图片 */
    private void openNodeImagePicker(TalentNode node) {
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

    private void openIconPicker(TalentNode target) {
        // The picker is built once and reused. Its callbacks read iconPickerTarget at call time,
        // which is why the target is reassigned on every open.
        if (iconPicker == null) {
            iconPicker = new ItemSelectEntry(Component.m_237113_("选择节点图标"),
                    () -> iconPickerTarget != null ? iconPickerTarget.getIconItemStack() : ItemStack.f_41583_,
                    stack -> {
                        // An empty stack is ignored, so closing without a choice leaves the
                        // current icon intact.
                        if (iconPickerTarget != null && !stack.m_41619_()) {
                            iconPickerTarget.setIconType(TalentNode.IconType.ITEM);
                            iconPickerTarget.setIconValue(net.minecraft.core.registries.BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
                            commitSave();
                        }
                    });
            iconPicker.setPopupHost(nestedPopupHost);
            iconPicker.setPopupStyle(ItemSelectEntry.PopupStyle.RECTANGULAR)
                    .setColumns(8)
                    .setMaxVisibleRows(5)
                    .setSlotSize(20);
        }
        closeAllMenus();
        iconPickerTarget = target;
        iconPicker.previewStack(target.getIconItemStack());
        iconPicker.showPopup();
    }

    private void openEntityPicker(TalentNode target) {
        if (entityPicker == null) {
            entityPicker = new EntityEntry(Component.m_237113_("选择生成实体"),
                    () -> entityFromNode(entityPickerTarget),
                    type -> {
                        // This ignores a cleared selection or a picker opened without a target.
                        if (entityPickerTarget == null || type == null) return;
                        entityPickerTarget.setEntityId(net.minecraft.core.registries.BuiltInRegistries.f_256780_.m_7981_(type).toString());
                        net.minecraft.world.item.SpawnEggItem egg = net.minecraft.world.item.SpawnEggItem.m_43213_(type);
                        // Entities without a spawn egg still get their id stored, but the node's
                        // icon stays as it was.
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

    private EntityType<?> entityFromNode(TalentNode node) {
        // A null node or an empty id yields no entity.
        String raw = node == null ? "" : node.getEntityId();
        if (raw.isEmpty()) return null;
        try {
            ResourceLocation id = new ResourceLocation(raw);
            // Unregistered ids give null instead of the registry's default entry. Malformed ids
            // throw and are caught below.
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
        Font f = Minecraft.m_91087_().f_91062_;
        int x = popupX, y = popupY;
        int bh = 20, bx, by;

        // ── 模式指示 + 编辑模式切换按钮 ──
        by = y + (titleBarHeight() - bh) / 2;

        // Players without edit permission get no toolbar at all, not even the menu button.
        boolean canEdit = TalentEditPermission.isAllowed();
        if (!canEdit) {
            return;
        }

        bx = x + 10;
        int bw = 96;
        boolean hovered = mouseX >= bx && mouseX <= bx + bw && mouseY >= by && mouseY <= by + bh;
        int base = editMode ? 0xFFF59E0B : 0xFF3F3F46;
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
            // Zoom and count info is shown only when it fits right of the mode label with a
            // 16-pixel gap and stays 12 pixels inside the popup's left edge.
            if (rx > bx + bw + 8 + f.m_92895_("✎ 编辑中") + 16 && rx > popupX + 12) {
                g.m_280056_(f, info, rx, by + 6, 0xFF71717A, false);
            }
        }
    } // end renderToolbar

    // ────────────────────────────────────────────
    //  画布绘制
    // ────────────────────────────────────────────

    private void renderGrid(GuiGraphics g, int cx, int cy, int cw, int ch) {
        // Grid spacing follows zoom but never drops below 8 pixels. Zoom 0.1 would give 2.8, which
        // is raised to 8. Zoom 2 gives 56.
        int gs = Math.max(8, (int)(28 * zoom));
        // Java's % keeps the sign of pan, so these offsets can be negative. Starting one cell
        // before the canvas edge and ending one cell past it covers both cases.
        int ox = (int)(panX % gs);
        int oy = (int)(panY % gs);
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
            TalentNode from = conn[0], to = conn[1];
            // Decor nodes and edges with a missing target are skipped.
            if (from.isDecorNode() || to == null || to.isDecorNode()) continue;

            boolean isBidi = isBidirectional(from, to);
            // Bidirectional edges would otherwise be drawn twice, once from each end. Only the
            // copy whose source id sorts first is drawn, so each pair appears once.
            if (isBidi && to.getId().compareTo(from.getId()) < 0) continue;

            float fx = from.getX() + from.getSize() / 2f;
            float fy = from.getY() + from.getSize() / 2f;
            float tx = to.getX() + to.getSize() / 2f;
            float ty = to.getY() + to.getSize() / 2f;

            // An edge is highlighted only when both of its ends are activated.
            boolean activated = from.isActivated() && to.isActivated();
            int color = 0xFF6C8BFF;
            int arrowColor = 0xFF34D399;

            if (activated) {
                SDFRenderUtils.drawLineWithShader(graphics, fx, fy, tx, ty, 3f, 0xFFF59E0B);
            } else if (isBidi) {
                SDFRenderUtils.drawLineWithShader(graphics, fx, fy, tx, ty, 3f, 0xFFC084FC);
            } else {
                // A one-way edge is split at its midpoint into two colours, with a dot marking the
                // target end.
                float mx = (fx + tx) / 2f, my = (fy + ty) / 2f;
                SDFRenderUtils.drawLineWithShader(graphics, fx, fy, mx, my, 3f, color);
                SDFRenderUtils.drawLineWithShader(graphics, mx, my, tx, ty, 3f, arrowColor);

                float arrowSize = 3f;
                SDFRenderUtils.drawShapeSDF(graphics, tx - arrowSize, ty - arrowSize, arrowSize * 2, arrowSize * 2, 1, arrowSize, 0, 0, arrowColor);
            }
        }
    }

    private void renderJumpLinks(GuiGraphics graphics) {
        // flow runs from 0 up to just under 8 over each 1600 ms cycle and steps every 200 ms. The
        // gap in the dash pattern below therefore moves one segment every 200 ms.
        float flow = (System.currentTimeMillis() % 1600L) / 200f;
        for (TalentNode source : visibleNodes) {
            if (!source.isJumpNode()) continue;
            TalentNode target = findNode(source.getJumpTargetId());
            // A jump is skipped when its target is missing, points back to the same node, or is a
            // decor node.
            if (target == null || target == source || target.isDecorNode()) continue;

            float fx = source.getX() + source.getSize() / 2f;
            float fy = source.getY() + source.getSize() / 2f;
            float tx = target.getX() + target.getSize() / 2f;
            float ty = target.getY() + target.getSize() / 2f;

            if (source.isTeleportNode()) {
                // A teleport pair pointing at each other is drawn only from the node whose id
                // sorts first. A teleport aimed at a non-teleport node is always drawn.
                if (target.isTeleportNode() && source.getId().compareTo(target.getId()) >= 0) continue;
                renderTeleportLink(graphics, fx, fy, tx, ty);
                continue;
            }

            float mx = (fx + tx) / 2f;
            float my = (fy + ty) / 2f;
            float dx = tx - fx, dy = ty - fy;
            // This is clamped to 1 so that coincident nodes do not divide by zero in the normal
            // below.
            float length = Math.max(1f, (float)Math.sqrt(dx * dx + dy * dy));
            // The curve bows out by a quarter of the distance, up to a cap of 50. A length of 100
            // gives a bend of 25, and a length of 400 gives 50.
            float bend = Math.min(50f, length * 0.25f);
            // This is the unit normal of the straight line. The control point is pushed along it,
            // so the curve always bends to the same side relative to the direction from source to
            // target.
            float nx = -dy / length, ny = dx / length;
            float cx = mx + nx * bend;
            float cy = my + ny * bend;
            int samples = 16;
            float px = fx, py = fy;
            for (int i = 1; i <= samples; i++) {
                float t = i / (float)samples;
                float one = 1f - t;
                // This is a quadratic Bezier from (fx,fy) through control point (cx,cy) to
                // (tx,ty), sampled at 16 even steps of t.
                float x = one * one * fx + 2f * one * t * cx + t * t * tx;
                float y = one * one * fy + 2f * one * t * cy + t * t * ty;
                // Every fourth segment is left out. Shifting which one by (int)flow makes the
                // dashes appear to travel toward the target.
                if ((i + (int)flow) % 4 != 0) {
                    SDFRenderUtils.drawLineWithShader(graphics, px, py, x, y, 2f, 0xCCFFD700);
                }
                px = x;
                py = y;
            }
            // The radius swings between 2.9 and 6.1 around the target centre.
            float pulse = 4.5f + (float)Math.sin(System.currentTimeMillis() / 240.0) * 1.6f;
            SDFRenderUtils.drawShapeSDF(graphics, tx - pulse, ty - pulse, pulse * 2f, pulse * 2f, 1, pulse, 0, 0, 0x40FFD700);
        }
    }

    private void renderTeleportLink(GuiGraphics g, float x0, float y0, float x1, float y1) {
        float dx = x1 - x0, dy = y1 - y0;
        float len = (float)Math.sqrt(dx * dx + dy * dy);
        // Endpoints closer than 1 unit draw nothing. This also keeps len safe as the divisor
        // below.
        if (len < 1f) return;
        int line = 0x3038BDF8;
        SDFRenderUtils.drawLineWithShader(g, x0, y0, x1, y1, 1f, line);

        // There is one dash slot per 16 units, with at least 8. A length of 320 gives 20 slots 16
        // apart. Because the loop is inclusive, there are 21 positions, counting both ends.
        int dashes = Math.max(8, (int)(len / 16f));
        float seg = len / dashes;
        float ux = dx / len, uy = dy / len;
        // The phase steps from 0 to 15 every 100 ms. A dot is lit on every fourth slot, so the lit
        // dots march along the line.
        int phase = (int)((System.currentTimeMillis() % 1600L) / 100L);
        for (int i = 0; i <= dashes; i++) {
            if ((i + phase) % 4 != 0) continue;
            float sx = x0 + ux * i * seg;
            float sy = y0 + uy * i * seg;
            float s = 1.6f;
            int dot = 0xAA38BDF8;
            SDFRenderUtils.drawShapeSDF(g, sx - s, sy - s, s * 2f, s * 2f, 1, s, 0, 0, dot);
        }
    }

    private void renderNode(GuiGraphics graphics, TalentNode n, float mx, float my, Font f) {
        // LOD 模式：低缩放时只绘制简化色块
        if (zoom < 0.30f && !n.isDecorNode()) {
            if (n.isEntryNode()) {
                // Zoom is clamped away from zero before dividing. The marker radius grows as zoom
                // falls: at zoom 0.2 it is 30 canvas units.
                float z = Math.max(zoom, 0.0001f);
                float size = 6f / z;
                float cx = n.getX() + n.getSize() / 2f;
                float cy = n.getY() + n.getSize() / 2f;
                SDFRenderUtils.drawShapeSDF(graphics, cx - size, cy - size, size * 2f, size * 2f, 1, size, 0, 0, 0xFF38BDF8);
                float inner = size * 0.58f;
                SDFRenderUtils.drawShapeSDF(graphics, cx - inner, cy - inner, inner * 2f, inner * 2f, 1, inner, 0, 0, 0xFF102A43);
                return;
            }
            int color = n.isNegative() ? 0xFFEF4444 : n.isEntryNode() ? 0xFF38BDF8 : n.isActivated() ? 0xFFF59E0B : 0xFF64748B;
            graphics.m_280509_((int)n.getX(), (int)n.getY(),
                    (int)(n.getX() + n.getSize()), (int)(n.getY() + n.getSize()), color);
            return;
        }

        float nx = n.getX(), ny = n.getY(), s = n.getSize();
        boolean hovered;
        if (n.isImageNode()) {
            float[] drawSize = imageNodeDisplaySize(n);
            hovered = mx >= nx && mx <= nx + drawSize[0] && my >= ny && my <= ny + drawSize[1];
        } else {
            // Non-image nodes are hit-tested against nodeHitHeight rather than their size, so the
            // hover area can differ from the drawn square.
            hovered = mx >= nx && mx <= nx + s && my >= ny && my <= ny + nodeHitHeight(n);
        }
        // A node counts as selected while it is selected, being edited, or being used as a
        // connection source.
        boolean isSelected = n == selectedNode || n == editingNode || n == connectionSourceNode;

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
            // Alpha pulses between 0.10 and 0.40 of full, roughly 25 to 102, while spread swings
            // from 1.0 to 2.5 in the same rhythm.
            float pulse = 0.25f + 0.15f * (float)Math.sin(System.currentTimeMillis() / 320.0);
            int glowAlpha = (int)(pulse * 255) << 24;
            float spread = 1.0f + 1.5f * (0.5f + 0.5f * (float)Math.sin(System.currentTimeMillis() / 320.0));
            TalentShapeRegistry.renderGlow(graphics, n.getShape(), nx, ny, s, spread, glowAlpha | (n.isNegative() ? 0xEF4444 : 0xF5A623));
        }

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
        // A non-zero custom colour replaces the state colour, so zero means unset. For negative
        // nodes, the block below still overrides both fill and border.
        if (n.getFillColor() != 0) fill = n.getFillColor();
        if (n.getBorderColor() != 0) border = n.getBorderColor();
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

        if (n.isEntryNode()) {
            renderEntryRing(graphics, nx, ny, s);
        }

        // 跳转节点标记
        if (n.isJumpNode() && !n.isTeleportNode()) {
            float badge = 3.4f;
            SDFRenderUtils.drawShapeSDF(graphics, nx + s - 8.4f, ny + 1.6f, badge * 2f, badge * 2f, 1, badge, 0, 0, 0xFFFFD700);
        }

        // 传送节点标记
        if (n.isTeleportNode()) {
            float size = 3.8f;
            SDFRenderUtils.drawShapeSDF(graphics, nx + s - 9.2f, ny + 2f, size * 2f, size * 2f, 2, size, 4f, 0, 0xFF06B6D4);
        }

        // 物品节点标记
        if (n.isItemNode()) {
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
            float size = Math.max(8f, s * 0.28f);
            float ix = nx + s - size, iy = ny;
            SDFRenderUtils.drawShapeSDF(graphics, ix, iy, size, size, 1, size / 2f, 0, 0, 0xFFDC2626);
            graphics.m_280509_((int)(ix + size * .22f), (int)(iy + size * .42f), (int)(ix + size * .78f), (int)(iy + size * .60f), 0xFFFFEEEE);
        }

        MutableComponent tc = FormattedTextUtils.parse(n.isEntryNode() ? "入口 LV 0 · " + n.getName() : n.getName());
        int nw = f.m_92852_(tc);
        // The label is centred under the node. A label wider than the node spills evenly past both
        // sides.
        float ltx = nx + (s - nw) / 2f;
        float lty = ny + s + 3;
        SDFRenderUtils.fill(graphics, (int)ltx - 2, (int)lty - 1, (int)ltx + nw + 2, (int)lty + 9 + 1, 0xAA000000);
        graphics.m_280614_(f, tc, (int)ltx, (int)lty,
                n.isNegative() ? 0xFFFF8A8A : n.isActivated() ? 0xFFFCD34D : 0xFFFFFFFF, false);

        // The tooltip target is only set here, never cleared, and is not set while a node is being
        // dragged.
        if (hovered && draggingNode == null) hoverTooltipNode = n;
    }

}
