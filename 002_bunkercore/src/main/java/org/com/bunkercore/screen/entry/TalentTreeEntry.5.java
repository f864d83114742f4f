package org.com.bunkercore.screen.entry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.screen.widget.PopupMenu;
import org.com.bunkercore.talent.TalentActionContext;
import org.com.bunkercore.talent.TalentCallback;
import org.com.bunkercore.talent.TalentCallbackRegistry;
import org.com.bunkercore.talent.TalentCostHandler;
import org.com.bunkercore.talent.TalentEditPermission;
import org.com.bunkercore.talent.TalentGraphIndex;
import org.com.bunkercore.talent.TalentNetwork;
import org.com.bunkercore.talent.TalentSpatialIndex;
import org.com.bunkercore.utils.FormattedTextUtils;
import org.com.bunkercore.utils.ModConstants;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 天赋树组件。
 */
public class TalentTreeEntry extends ConfigEntry implements PopupEntry {
    private List<TalentNode> nodes;
    private boolean popupVisible = false;
    private PopupEntry nestedPopup = null;
    private String treeId;

    private boolean editMode = false;

    private float panX = 0f;
    private float panY = 0f;
    private float zoom = 1.0f;
    private boolean isPanning = false;

    private float virtualBoardWidth = 3000f;
    private float virtualBoardHeight = 3000f;

    private final PopupMenu mainMenu = new PopupMenu();
    private final PopupMenu nodeMenu = new PopupMenu();
    private final PopupMenu canvasMenu = new PopupMenu();

    private boolean cameraJumping = false;
    private float targetPanX = 0f;
    private float targetPanY = 0f;

    /** 鼠标悬停的已激活节点。 */
    private TalentNode activatedPanelHoverNode = null;

    private TalentNode draggingNode = null;
    private TalentNode selectedNode = null;
    private TalentNode editingNode = null;
    private boolean isConnectingMode = false;
    private boolean connectBlankPress = false;
    private double connectPressX;
    private double connectPressY;
    private TalentNode connectionSourceNode = null;

    /** 上一次画布中心坐标，供相机定位换算使用。*/
    private float lastCanvasCenterX;
    private float lastCanvasCenterY;

    private long lastClickTime = 0;
    private TalentNode lastClickedNode = null;

    /** 已激活树状列表折叠状态。*/
    private boolean activatedPanelCollapsed = false;
    /** 已激活树状列表滚动位置。*/
    private float activatedListScroll = 0;

    private int popupX;
    private int popupY;
    private int popupWidth = 520;
    private int popupHeight = 380;
    private boolean isDraggingPopup = false;
    private int dragOffsetX = 0;
    private int dragOffsetY = 0;

    private static final int ACTIVATED_PANEL_W = 130;
    private static final int ACTIVATED_ROW_H = 12;

    /** 渲染已激活节点树状列表。*/
    private void renderActivatedPanel(GuiGraphics gg, int mouseX, int mouseY, Font font) {
        List<TalentNode> activated = activatedNodes();
        // Cleared every frame, so it only holds a row under the mouse in the latest expanded
        // render.
        activatedPanelHoverNode = null;
        if (activatedPanelCollapsed) {
            int[] header = activatedPanelHeaderRect();
            SDFRenderUtils.drawRoundedRect(gg, header[0], header[1], 40, header[3], 4, 0x60101418);
            gg.m_280137_(font, "◀ " + activated.size(), header[0] + 20, header[1] + 3, 0xFFFCD34D);
            return;
        }
        int[] header = activatedPanelHeaderRect();
        int px = header[0];
        int py = header[1];
        // At least 40 px tall, even when the canvas bottom is above the header.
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
        // If the content fits, maxScroll is 0 and the scroll is pinned to 0.
        float maxScroll = Math.max(0, contentH - listH);
        activatedListScroll = Mth.m_14036_(activatedListScroll, 0, maxScroll);
        gg.m_280588_(px + 2, listTop, px + ACTIVATED_PANEL_W - 2, listBottom);
        int rowY = listTop - (int) activatedListScroll;
        for (TalentNode node : activated) {
            // Off-screen rows still advance rowY, so later rows keep their positions.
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
            // The label falls back to the node id. Levels are grouped by callback id, falling back
            // to the node id.
            String name = node.getName() == null ? node.getId() : node.getName();
            Object props = TalentCallbackRegistry.group(node.getCallbackId() == null ? node.getId() : node.getCallbackId());
            String label = name + " LV " + activatedLevels.getOrDefault(props, 1);
            MutableComponent text = FormattedTextUtils.parse(label);
            // Over-wide labels are cut on the plain text, so colour codes are dropped for that
            // row.
            if (font.m_92852_(text) > ACTIVATED_PANEL_W - 20) {
                text = FormattedTextUtils.parse(font.m_92834_(FormattedTextUtils.stripCodes(label), ACTIVATED_PANEL_W - 20));
            }
            int color = node.isFunctionalNode() ? 0xFF6EE7B7 : 0xFFFCD34D;
            gg.m_280614_(font, text, px + 8, rowY + 2, color, false);
            rowY += ACTIVATED_ROW_H;
        }
        gg.m_280618_();
        if (maxScroll > 0) {
            int sbX = px + 2;
            int sbH = listH;
            SDFRenderUtils.fill(gg, sbX, listTop, sbX + 2, listTop + sbH, 0x40FFFFFF);
            // The thumb is scaled by the visible fraction, at least 12 px. With listH 120 and
            // contentH 480 it is 30.
            float thumbH = Math.max(12f, sbH * (listH / (float) contentH));
            // maxScroll is above zero here, so the ratio never divides by zero.
            float thumbY = listTop + (sbH - thumbH) * (activatedListScroll / maxScroll);
            SDFRenderUtils.fill(gg, sbX, (int) thumbY, sbX + 2, (int) (thumbY + thumbH), 0xFFFCD34D);
        }
    }

    /** 判断点击点是否位于已激活面板内。*/
    private boolean isMouseOverActivatedPanel(double mouseX, double mouseY) {
        if (activatedPanelCollapsed) {
            int[] header = activatedPanelHeaderRect();
            // The collapsed hit area is the 40 px wide header that is drawn when collapsed.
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
        // Non-left clicks over the panel are still consumed so they never reach the canvas.
        if (button != 0) return true;
        if (activatedPanelCollapsed) {
            activatedPanelCollapsed = false;
            return true;
        }
        int[] header = activatedPanelHeaderRect();
        // A click in the top 15 px of the header collapses the panel instead of selecting a row.
        if (mouseY >= header[1] && mouseY <= header[1] + 15) {
            activatedPanelCollapsed = true;
            return true;
        }
        List<TalentNode> activated = activatedNodes();
        // Row index uses the same list top (header + 18) as renderActivatedPanel. With header y
        // 100, mouse y 150 and scroll 24: (150 - 118 + 24) / 12 = 4, the fifth row.
        int idx = (int) ((mouseY - (header[1] + 18) + activatedListScroll) / ACTIVATED_ROW_H);
        if (idx >= 0 && idx < activated.size()) {
            TalentNode node = activated.get(idx);
            float centerX = node.getX() + node.getSize() / 2f;
            float centerY = node.getY() + node.getSize() / 2f;
            // Pan that puts the node centre at the canvas centre, the inverse of the click
            // mapping. With centre 600, canvas centre 400 and zoom 2, the pan is -400.
            targetPanX = -(centerX - lastCanvasCenterX) * zoom;
            targetPanY = -(centerY - lastCanvasCenterY) * zoom;
            cameraJumping = true;
            selectedNode = node;
        }
        return true;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && isMouseOverButton(mouseX, mouseY)) {
            showPopup();
            return true;
        }
        return false;
    }

    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        if (!popupVisible) return false;
        // While a nested popup is open it is modal. A click outside closes it and is still
        // consumed.
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handlePopupClick(mouseX, mouseY, button)) return true;
            if (!nestedPopup.isMouseOverPopup(mouseX, mouseY)) nestedPopup.closePopup();
            return true;
        }
        // Open menus get the click before anything else in the popup.
        if (mainMenu.isOpen() || nodeMenu.isOpen() || canvasMenu.isOpen()) {
            if (mainMenu.mouseClicked(mouseX, mouseY, button)) return true;
            if (nodeMenu.mouseClicked(mouseX, mouseY, button)) return true;
            if (canvasMenu.mouseClicked(mouseX, mouseY, button)) return true;
        }

        // 参数生成器面板激活时由其独占处理点击。
        if (isGeneratorActive()) {
            return handleGeneratorClick(mouseX, mouseY, button);
        }

        // 内部编辑器模态拦截: 编辑输入框时只处理编辑器本身。
        if (isTextEditing()) {
            handleTextEditorClick(mouseX, mouseY, button);
            return true;
        }

        // 已激活树状列表独立处理。
        if (isMouseOverActivatedPanel(mouseX, mouseY)) {
            return handleActivatedPanelClick(mouseX, mouseY, button);
        }

        int bh = 20;
        int by = popupY + (titleBarHeight() - bh) / 2;
        int beX = popupX + 10;
        // The 96 px main-menu button only responds when editing is allowed.
        if (button == 0 && TalentEditPermission.isAllowed() && mouseX >= beX && mouseX <= beX + 96
                && mouseY >= by && mouseY <= by + bh) {
            buildMainMenu();
            mainMenu.open(beX, by + bh + 2);
            return true;
        }

        // The title bar only drags the popup in edit mode. The grab offset keeps the popup from
        // snapping to the mouse.
        if (button == 0 && editMode && mouseX >= popupX && mouseX <= popupX + popupWidth
                && mouseY >= popupY && mouseY <= popupY + titleBarHeight()) {
            isDraggingPopup = true;
            dragOffsetX = (int) (mouseX - popupX);
            dragOffsetY = (int) (mouseY - popupY);
            return true;
        }

        int cTop = canvasTop();
        int cHeight = canvasHeightFor(popupHeight);
        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4
                && mouseY >= cTop && mouseY <= cTop + cHeight) {
            float anchorX = popupX + popupWidth / 2f;
            float anchorY = cTop + cHeight / 2f;
            // Keeps the divisor above zero so a zoom of 0 cannot produce infinite coordinates.
            float z = Math.max(0.0001f, zoom);
            // Screen to logic mapping around the canvas centre: logic = (screen - anchor - pan) /
            // zoom + anchor. With mouse 500, anchor 400, pan 20 and zoom 2, this gives 440.
            float logicX = (float) ((mouseX - anchorX - panX) / z + anchorX);
            float logicY = (float) ((mouseY - anchorY - panY) / z + anchorY);
            TalentNode hit = hitTestNode(logicX, logicY);

            // The first click on a node picks the source and a second click on another node links
            // them. Clicking the source again keeps it. A blank click pans and records the press
            // point.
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

            if (button == 0) {
                if (hit != null) {
                    selectedNode = hit;
                    editingNode = hit;
                    if (editMode) {
                        long now = System.currentTimeMillis();
                        // Two clicks on the same node within 350 ms open the editor. The reset
                        // stops a third click from counting as another double click.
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
                        // Teleport and jump nodes take their own paths. Item and entity nodes
                        // ignore clicks that fail the gate, while plain nodes show the denial
                        // message.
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
                    selectedNode = null;
                    if (editMode && !isConnectingMode) {
                        connectionSourceNode = null;
                    }
                    isPanning = true;
                    return true;
                }
            } else if (button == 1) {
                // In view mode right clicks are consumed and do nothing.
                if (!editMode) return true;
                if (hit != null) {
                    selectedNode = hit;
                    editingNode = hit;
                    buildNodeMenu(hit);
                    nodeMenu.open((int) mouseX, (int) mouseY);
                } else {
                    // The new node is placed 20 logic units up and left of the click.
                    buildCanvasMenu(logicX - 20, logicY - 20);
                    canvasMenu.open((int) mouseX, (int) mouseY);
                }
                return true;
            }
        }

        // Every click inside the visible popup is consumed.
        return true;
    }

    private TalentNode hitTestNode(float x, float y) {
        ensureIndexes();
        // The query box is a single point. The first indexed node whose real bounds contain it
        // wins.
        for (TalentNode node : spatialIndex.query(x, y, x, y, 4096)) {
            float w = imageNodeWidth(node);
            if (x >= node.getX() && x <= node.getX() + w && y >= node.getY() && y <= node.getY() + nodeHitHeight(node)) {
                return node;
            }
        }
        return null;
    }

    private List<TalentNode> indexedNodes;
    private int indexedSize = -1;
    private TalentGraphIndex graphIndex;
    private TalentSpatialIndex<TalentNode> spatialIndex;
    private TalentSpatialIndex<TalentNode[]> edgeIndex;
    private List<TalentNode> visibleNodes = List.of();
    private List<TalentNode> activatedCache;
    private final Map<String, Integer> activatedLevels = new HashMap<>();
    private List<TalentNode[]> visibleEdges = List.of();

    private void ensureIndexes() {
        // The cache is reused while it is the same list object with the same size. Edits that keep
        // the count, such as moving nodes or changing links, are not picked up unless indexedSize
        // or graphIndex is reset.
        if (indexedNodes == nodes && indexedSize == nodes.size() && graphIndex != null) return;
        graphIndex = new TalentGraphIndex(nodes);
        List<TalentSpatialIndex.Box<TalentNode>> boxes = new ArrayList<>();
        List<TalentSpatialIndex.Box<TalentNode[]>> edges = new ArrayList<>();
        for (TalentNode node : nodes) {
            float w = imageNodeWidth(node), h = nodeHitHeight(node);
            // The board grows to cover the farthest node on both sides of the origin, plus an 80
            // margin, and never shrinks. With x = -1700 and width 40: (1700 + 40 + 80) * 2 = 3640.
            virtualBoardWidth = Math.max(virtualBoardWidth, (Math.abs(node.getX()) + w + 80) * 2f);
            virtualBoardHeight = Math.max(virtualBoardHeight, (Math.abs(node.getY()) + h + 80) * 2f);
            // Boxes are padded by 16, so the index returns candidates slightly outside a node.
            // hitTestNode does the exact bounds check.
            boxes.add(new TalentSpatialIndex.Box<>(node.getX() - 16, node.getY() - 16,
                    node.getX() + w + 16, node.getY() + h + 16, node));
            for (String id : node.getConnectedNodeIds()) {
                TalentNode other = graphIndex.nodes.get(id);
                // Ids with no matching node are skipped, so dangling links never create an edge.
                if (other == null) continue;
                // The edge box spans both nodes' squares using getSize, not the image width.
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
        // Activation state is derived from the node list, so any rebuild drops it.
        activatedCache = null;
    }

    private TalentNode findNode(String id) {
        ensureIndexes();
        return graphIndex.nodes.get(id);
    }

    private void activateNodeWithCallback(TalentNode node) {
        if (node == null || node.isDecorNode() || node.isActivated()) return;
        // Activation always goes through the cost request, even for nodes with no cost bindings.
        requestCostActivation(node);
    }

    private void fireNodeClick(TalentNode node) {
        // The local click hook runs even when no registered callback exists.
        if (node.getOnClickCallback() != null) node.getOnClickCallback().run();
        ModConstants.info("[天赋] fireNodeClick node={} hasCallback={} callbackId={}", node.getId(), node.hasCallback(), node.getCallbackId());
        if (!node.hasCallback()) return;
        TalentCallback cb = TalentCallbackRegistry.get(node.getCallbackId());
        ModConstants.info("[天赋] 注册表查询 callbackId={} -> {}", node.getCallbackId(), cb != null ? "✔命中" : "✘null(未注册或id不一致)");
        if (cb == null) return;
        CompoundTag data = new CompoundTag();
        // The same tag goes to the client callback and to the server, carrying the current
        // activated flag.
        data.m_128379_("activated", node.isActivated());
        cb.onClientClick(new TalentActionContext(treeId, node.getId(), node.getCallbackId(),
                node.getNodeModeEnum(), data));
        TalentNetwork.sendNodeClick(treeId, node.getId(), node.getCallbackId(), node.getNodeModeEnum(), data);
    }

    private void jumpToNode(TalentNode node) {
        // A jump with cost bindings waits for the cost activation instead of moving the camera
        // now.
        if (TalentCostHandler.hasCostBindings(node)) {
            requestCostActivation(node);
            return;
        }
        performJump(node);
    }

    /** 执行跳转本体: 相机移动 + 自动激活目标节点。*/
    private void performJump(TalentNode node) {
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
        // Button 0 links only from to to, button 1 only to to from, and any other button adds
        // both.
        boolean forward = button != 1;
        boolean backward = button != 0;
        if (forward) addSingleLink(from, to);
        if (backward) addSingleLink(to, from);
        commitSave();
    }

    private void addSingleLink(TalentNode from, TalentNode to) {
        // Ids are checked first, so repeated linking never adds duplicates.
        if (!from.getConnectedNodeIds().contains(to.getId())) from.getConnectedNodeIds().add(to.getId());
        if (!to.getInputNodeIds().contains(from.getId())) to.getInputNodeIds().add(from.getId());
    }

    private void removeLink(TalentNode from, TalentNode to) {
        if (from == null || to == null) return;
        from.getConnectedNodeIds().remove(to.getId());
        to.getInputNodeIds().remove(from.getId());
    }

    private boolean isBidirectional(TalentNode a, TalentNode b) {
        return a.getConnectedNodeIds().contains(b.getId()) && b.getConnectedNodeIds().contains(a.getId());
    }

    // ---------- 激活门逻辑: 起点 / 可达性 ----------

    /** 邻接任一已激活节点 => 可激活。*/
    private boolean hasActivatedAdjacent(TalentNode node) {
        ensureIndexes();
        // Any neighbour the graph index reports counts, whatever the link direction stored on the
        // node.
        for (String id : graphIndex.neighbors(node.getId())) {
            TalentNode other = graphIndex.nodes.get(id);
            if (other != null && other.isActivated()) return true;
        }
        return false;
    }

    private boolean canActivateNow(TalentNode node) {
        // Entry nodes skip the adjacency gate.
        return node.isEntryNode() || hasActivatedAdjacent(node);
    }

    /** 该节点在图索引中是否存在邻居。*/
    private boolean hasReverseConnection(TalentNode node) {
        ensureIndexes();
        return !graphIndex.neighbors(node.getId()).isEmpty();
    }

    private void showGateDenied() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            mc.f_91074_.m_5661_(Component.m_237113_("§e[天赋] §7需先激活一个相邻连通节点（或把该节点设为入口节点）"), true);
        }
    }

    /** 传送节点: 不可激活时提示; 未激活时请求激活; 已激活则执行传送。*/
    private void useTeleportNode(TalentNode node) {
        // A locked, inactive teleport node only shows the denial message. An inactive but
        // reachable one requests activation, and only an activated one teleports.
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
        TalentNode t = findNode(node.getJumpTargetId());
        if (t != null) {
            float centerX = t.getX() + t.getSize() / 2f;
            float centerY = t.getY() + t.getSize() / 2f;
            targetPanX = -(centerX - lastCanvasCenterX) * zoom;
            targetPanY = -(centerY - lastCanvasCenterY) * zoom;
            cameraJumping = true;
        }
        // The teleport node itself is marked activated here without a cost request.
        if (!node.isActivated()) setNodeActivated(node, true);
        // 目的地自身是传送点且未激活: 请求其激活。
        if (t != null && t.isTeleportNode() && !t.isActivated() && !t.isActivated()) {
            requestCostActivation(t);
        }
        // 传送后顺带激活出口相连的节点。
        for (String id : (t != null ? t : node).getConnectedNodeIds()) {
            TalentNode other = findNode(id);
            if (other != null && !other.isDecorNode() && !other.isFunctionalNode() && !other.isActivated()) {
                activateNodeWithCallback(other);
            }
        }

    }

    /** 物品配置式节点被点击: 发送内置物品激活 payload。*/
    private void requestBuiltinItemActivation(TalentNode node) {
        CompoundTag p = new CompoundTag();
        p.m_128359_("builtin", "item");
        p.m_128359_("itemMode", node.getItemMode());
        // A null icon is sent as an empty string so the key is always present.
        p.m_128359_("item", node.getIconValue() == null ? "" : node.getIconValue());
        p.m_128405_("itemCount", node.getItemCount());
        TalentCostHandler.writeBindings(node, p);
        // The "__builtin__" callback id marks this as a built-in payload rather than a registered
        // callback.
        TalentNetwork.sendNodeClick(treeId, node.getId(), "__builtin__", p);
    }

}
