package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.screen.talent.TalentParticlePresets;
import org.com.bunkercore.screen.talent.TalentUiParticle;
import org.com.bunkercore.screen.widget.PopupMenu;
import org.com.bunkercore.talent.TalentActionContext;
import org.com.bunkercore.talent.TalentCostBinding;
import org.com.bunkercore.talent.TalentCostHandler;
import org.com.bunkercore.talent.TalentNetwork;
import org.com.bunkercore.talent.TalentTreeUiData;
import org.com.bunkercore.utils.FormattedTextUtils;
import org.com.bunkercore.utils.ModConstants;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Popup entry that shows and edits one talent tree. The static OPEN_INSTANCES set is what the
 * static dispatch and sync methods walk to reach every open panel for a tree.
 */
public class TalentTreeEntry extends ConfigEntry implements PopupEntry {
    private List<TalentNode> nodes;
    private boolean popupVisible = false;
    private PopupEntry nestedPopup = null;
    private String treeId; // 记录当前打开的是哪颗树
    private TalentTreeUiData uiData = new TalentTreeUiData();
    private boolean editMode;
    private float panX;
    private float panY;
    private float zoom = 1.0f;
    private boolean isPanning;
    private float virtualBoardWidth = 3000.0f;
    private float virtualBoardHeight = 3000.0f;
    private final PopupMenu mainMenu = new PopupMenu();
    private final PopupMenu nodeMenu = new PopupMenu();
    private final PopupMenu canvasMenu = new PopupMenu();
    private EditBox textField;
    private int genFocusedField;
    private boolean cameraJumping = false;

    private TalentNode draggingNode;
    private boolean isConnectingMode;
    private boolean connectBlankPress;
    private double connectPressX;
    private double connectPressY;
    private TalentNode connectionSourceNode;
    private float lastCanvasCenterX;
    private float lastCanvasCenterY;

    // ==================== 粒子系统 ====================
    private final List<TalentUiParticle> uiParticles = new ArrayList<>();
    // 粒子数量上限，超出时丢弃最早的粒子。
    private static final int MAX_PARTICLES = 800;
    // 已打开的面板实例，用于把服务端回包分发到对应面板。
    private static final java.util.Set<TalentTreeEntry> OPEN_INSTANCES =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    // ==================== 已激活节点面板（左侧折叠列表） ====================
    private boolean activatedPanelCollapsed = false;
    private float activatedListScroll = 0f;

    private int popupX, popupY;
    private int popupWidth = 520, popupHeight = 380;
    private boolean isDraggingPopup;
    private int dragOffsetX = 0, dragOffsetY = 0;

    private List<TalentNode> activatedCache;
    /** 按回调组统计的已激活节点数。 */
    private final Map<String, Integer> activatedLevels = new HashMap<>();

    /** 请求服务端执行实体节点的内建激活。 */
    private void requestBuiltinEntityActivation(TalentNode node) {
        CompoundTag payload = new CompoundTag();
        payload.m_128359_("builtin", "entity");          // 服务端内建回调标记
        payload.m_128359_("entity", node.getEntityId()); // 实体 id
        TalentCostHandler.writeBindings(node, payload);  // 节点的消耗绑定
        TalentNetwork.sendNodeClick(treeId, node.getId(), "__builtin__", payload);
    }

    /** 请求带消耗的激活，结果由服务端返回。 */
    private void requestCostActivation(TalentNode node) {
        CompoundTag payload = new CompoundTag();
        payload.m_128379_("activated", true);
        TalentCostHandler.writeBindings(node, payload);
        // A null callback id is sent as an empty string.
        String callbackId = node.getCallbackId() == null ? "" : node.getCallbackId();
        TalentNetwork.sendNodeClick(treeId, node.getId(), callbackId, node.getNodeModeEnum(), payload);
    }

    /** 收到服务端花费判定后：预校验通过才真正激活/跳转/传送。 */
    public static void dispatchCostResponse(TalentActionContext response) {
        // A copy is iterated so that changes to OPEN_INSTANCES during handling do not disturb the
        // loop.
        for (TalentTreeEntry entry : new java.util.ArrayList<>(OPEN_INSTANCES)) {
            if (entry.treeId == null || !entry.treeId.equals(response.getTreeId())) continue;
            entry.onCostResponse(response);
        }
    }

    private void onCostResponse(TalentActionContext response) {
        TalentNode node = findNode(response.getNodeId());
        if (node == null) return;
        CompoundTag payload = response.getPayload();
        boolean ok = payload.m_128471_("cost_ok");
        if (ok) {
            // Teleport is checked before jump. A node flagged as both only teleports, and only a
            // node that is neither gets activated.
            if (node.isTeleportNode()) performTeleport(node);
            else if (node.isJumpNode()) performJump(node);
            else setNodeActivated(node, true);
        } else {
            // 预校验未通过：不激活，把原因提示给玩家。
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
            // With no player, the failure reason is dropped silently.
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
        // The split uses limit -1, so trailing empty segments are kept and a well-formed key
        // always gives 4 parts. Any other count falls back to a full resync of every open panel.
        if (parts.length != 4) { applyClientActivationToOpen(); return; } // 段数不符时全量同步
        for (TalentTreeEntry entry : OPEN_INSTANCES) {
            if (!entry.treeId.equals(parts[1])) continue;
            TalentNode node = entry.findNode(parts[2]);
            if (node == null) continue;
            boolean on = org.com.bunkercore.client.TalentClientActivation.isNodeActivated(entry.treeId, node);
            // activatedLevels counts activated nodes per callback group. A node joins the cache
            // only when its group goes from 0 to 1, so the cache holds one node per group. If two
            // nodes of group g activate, the count is 2 and only the first is cached.
            if (on && !node.isActivated() && entry.activatedCache != null) {
                // 新激活：同组第一个激活的节点加入缓存。
                String gid = org.com.bunkercore.talent.TalentCallbackRegistry.group(
                        node.getCallbackId() != null ? node.getCallbackId() : node.getId());
                if (entry.activatedLevels.merge(gid, 1, Integer::sum) == 1)
                    entry.activatedCache.add(node);
            } else if (!on && node.isActivated()) {
                // Deactivation drops the whole cache rather than removing one entry.
                // activatedLevels is not decremented here.
                entry.activatedCache = null; // 取消激活：清空缓存
            }
            // Applied last because the branches above compare the new state with the node's
            // previous isActivated().
            node.setActivated(on);
        }
    }

    public static void applyClientActivationToOpen() {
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
        Map<String, Float> values = TalentCostHandler.getClientValues();
        if (values.isEmpty()) return;

        List<String> lines = new ArrayList<>();
        int maxW = 0;
        for (Map.Entry<String, Float> entry : values.entrySet()) {
            String line = "§e" + TalentCostHandler.getDisplayName(entry.getKey())
                    + "§7: §f" + TalentCostHandler.fmt(entry.getValue());
            lines.add(line);
            // Width is measured on text with format codes stripped, so the codes add no width.
            maxW = Math.max(maxW, font.m_92895_(FormattedTextUtils.stripCodes(line)));
        }

        float lineH = 11f;
        float padding = 4f;
        float panelW = maxW + padding * 2;
        float panelH = lineH * lines.size() + padding * 2;
        // 锚定在弹窗左下角
        float panelX = popupX + 8;
        // The panel's bottom edge lands 22 px above the popup's bottom (30 minus 2×padding). With
        // popupY 100, height 380 and 3 lines, panelY = 417 and the bottom is 458.
        float panelY = popupY + popupHeight - 30 - lineH * lines.size();
        // The panel is hidden entirely instead of being clipped when it would reach above the
        // canvas top.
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
        if (!node.hasCostBindings()) return;
        for (TalentCostBinding b : node.getCostBindings()) {
            if (b == null || !b.isValid()) continue;
            String name = TalentCostHandler.getDisplayName(b.getComponentId());
            float balance = TalentCostHandler.getClientValue(b.getComponentId());
            // A negative balance counts as unknown, so the remaining amount is hidden. The 0.0001
            // margin keeps float noise from flagging an exact match. With 5 needed, a balance of
            // 4.99995 shows as the normal cost line and 4.9 shows in red as insufficient.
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
        for (TalentTreeEntry entry : new java.util.ArrayList<>(OPEN_INSTANCES)) {
            if (entry.treeId == null || !entry.treeId.equals(response.getTreeId())) continue;
            entry.onBuiltinResponse(response);
        }
    }

    private void onBuiltinResponse(TalentActionContext response) {
        TalentNode node = findNode(response.getNodeId());
        if (node == null) return;
        CompoundTag payload = response.getPayload();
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
        // The state is set first. Only deactivation of a node with a callback notifies the server;
        // activation sends nothing here.
        node.setActivated(toActive);
        if (toActive) {
            if (node.hasParticle()) spawnBurst(node);
        } else if (node.hasCallback()) {
            TalentNetwork.sendNodeDeactivate(treeId, node.getId(), node.getCallbackId());
        }
    }

    /** 在节点中心播放一组粒子。 */
    public void spawnBurst(TalentNode node) {
        if (!node.hasParticle()) return;
        float cx = node.getX() + node.getSize() / 2f;
        // The burst starts at the node centre, lifted 2 px.
        float cy = node.getY() + node.getSize() / 2f - 2f;
        for (TalentUiParticle p : TalentParticlePresets.burst(node.getParticleEffect(), cx, cy)) {
            addParticle(p);
        }
    }

    private void addParticle(TalentUiParticle p) {
        // Once 800 particles exist, the oldest is dropped before the new one is added.
        if (uiParticles.size() >= MAX_PARTICLES) uiParticles.remove(0);
        uiParticles.add(p);
    }

    /** 按 id 点亮/熄灭节点（走统一激活入口）。 */
    public boolean activateNodeById(String nodeId, boolean activate) {
        TalentNode n = findNode(nodeId);
        if (n == null) return false;
        setNodeActivated(n, activate);
        return true;
    }

    private void clampPan() {
        // Pan is only bounded in STRETCH background mode. Any other mode leaves it free.
        if (uiData == null || !"STRETCH".equalsIgnoreCase(uiData.backgroundMode)) {
            return;
        }
        float l = this.popupX + 4;
        float t = this.canvasTop();
        float r = this.popupX + this.popupWidth - 4;
        float b = this.canvasBottom();
        float cX = this.popupX + this.popupWidth / 2f, cY = t + (b - t) / 2f;
        // The floor keeps the divisions below from dividing by zero.
        float z = Math.max(0.0001f, zoom);

        // minPanX is half the visible canvas width in board units, and maxPanX is half the visible
        // height. With popupWidth 520 and zoom 1, r - l = 512 gives 256, so on a 3000 board the
        // camera X stays within -1244..1244.
        float minPanX = (r - l) / (2f * z);
        float maxPanX = (b - t) / (2f * z);
        float halfBoardW = virtualBoardWidth / 2f, halfBoardH = virtualBoardHeight / 2f;
        float minCamX = -halfBoardW + minPanX, maxCamX = halfBoardW - minPanX;
        float minCamY = -halfBoardH + maxPanX, maxCamY = halfBoardH - maxPanX;

        // When the visible area is wider than the board, the range is empty and pan resets to 0.
        if (minCamX <= maxCamX) {
            // Pan is turned into the camera centre in board coordinates, clamped, then turned back
            // into pan at the same zoom.
            float bound = cX - panX / z;
            bound = Mth.m_14036_(bound, minCamX, maxCamX);
            panX = z * (cX - bound);
        } else {
            panX = 0f;
        }

        if (minCamY <= maxCamY) {
            float bound = cY - panY / z;
            bound = Mth.m_14036_(bound, minCamY, maxCamY);
            panY = z * (cY - bound);
        } else {
            panY = 0f;
        }
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handleMouseDragged(mouseX, mouseY, button, deltaX, deltaY)) return true;
        }
        if (isGeneratorActive()) return true;
        // Popup dragging is clamped to the window. If the popup is larger than the window, maxX
        // goes negative and Math.max pins it at 0.
        if (editMode && isDraggingPopup && popupVisible) {
            int newX = (int) (mouseX - dragOffsetX);
            int newY = (int) (mouseY - dragOffsetY);
            int maxX = Minecraft.m_91087_().m_91268_().m_85445_() - popupWidth;
            int maxY = Minecraft.m_91087_().m_91268_().m_85446_() - popupHeight;
            popupX = Math.max(0, Math.min(maxX, newX));
            popupY = Math.max(0, Math.min(maxY, newY));
            return true;
        }
        if (isPanning) {
            panX += (float) deltaX;
            panY += (float) deltaY;
            ensureIndexes();
            clampPan();
            // Manual panning clears cameraJumping.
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
            // 9.0 is 3 px squared. A press that moved less than that counts as a click on blank
            // space.
            if (dx * dx + dy * dy < 9.0 && isConnectingMode && editMode) {
                connectionSourceNode = null;
            }
        }
        // Release always ends node drag, panning and popup drag. It returns false so the release
        // is not consumed.
        draggingNode = null;
        isPanning = false;
        isDraggingPopup = false;
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double delta) {
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.isMouseOverPopup(mouseX, mouseY)) {
                if (nestedPopup.handleMouseScrolled(mouseX, mouseY, delta)) return true;
            }
        }
        if (isGeneratorActive()) return true;
        if (popupVisible && isMouseOverPopup(mouseX, mouseY)) {
            // 已激活节点面板：滚轮用于滚动列表，而不是缩放
            if (isMouseOverActivatedPanel(mouseX, mouseY) && !activatedPanelCollapsed) {
                int[] rect = activatedPanelHeaderRect();
                int headerH = 24;
                // The list height never drops below 16 (40 minus the 24 px header).
                int listH = Math.max(1, Math.max(40, canvasBottom() - rect[1] - 6) - headerH);
                int rowH = 12;
                int total = activatedNodes().size() * rowH;
                float maxScroll = Math.max(0, total - listH);
                // One scroll unit moves one 12 px row, and a positive delta scrolls toward the
                // top.
                activatedListScroll = Mth.m_14036_(activatedListScroll - (float) (delta * rowH), 0f, maxScroll);
                return true;
            }

            // Each notch changes zoom by a fixed 0.1 whatever the delta size, kept within
            // 0.4..2.5.
            zoom = Mth.m_14036_(zoom + (delta > 0 ? 0.1f : -0.1f), 0.4f, 2.5f);
            ensureIndexes();
            clampPan();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;

        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handleKeyPressed(keyCode, scanCode, modifiers)) return true;
            if (keyCode == 256) { nestedPopup.closePopup(); return true; }
            // While a nested popup is open, every key is consumed even if it ignored it.
            return true;
        }

        if (keyCode == 256 && (mainMenu.isOpen() || nodeMenu.isOpen() || canvasMenu.isOpen())) {
            closeAllMenus();
            return true;
        }

        if (isGeneratorActive()) {
            if (keyCode == 257 || keyCode == 335) { doGenerate(); return true; }
            if (keyCode == 256) { cancelGenerator(); return true; }
            if (keyCode == 258) { // Tab
                // Cycles through the 6 generator fields.
                focusGenField((genFocusedField + 1) % 6);
                return true;
            }
            EditBox active = focusedGenField();
            if (active.m_7933_(keyCode, scanCode, modifiers)) return true;
            return false;
        }

        if (isTextEditing()) {
            // Keys 257 and 335 call cancelTextEditor with true; key 256 calls it with false.
            if (keyCode == 257 || keyCode == 335) { cancelTextEditor(true); return true; }
            if (keyCode == 256) { cancelTextEditor(false); return true; }
            if (textField.m_7933_(keyCode, scanCode, modifiers)) return true;
            return false;
        }

        if (keyCode == 256) {
            closePopup();
            return true;
        }

        return false;
    }

    @Override
    public boolean handleCharTyped(char codePoint, int modifiers) {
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
     * Starts at 1 so the first tick with the popup open queries at once, then every 60 ticks.
     */
    private int valueQueryTimer = 1;

    @Override
    public void tick() {
        // 输入框光标闪烁
        if (popupVisible && isGeneratorActive()) focusedGenField().m_94120_();
        if (popupVisible && isTextEditing()) textField.m_94120_();

        // 每 60 tick 向服务端查询一次最新数值
        if (popupVisible && Minecraft.m_91087_().m_91403_() != null) {
            if (--valueQueryTimer <= 0) {
                valueQueryTimer = 60;
                TalentCostHandler.queryServer();
            }
        }

        // 面板打开时逐 tick 触发持续节点的回调。
        tickPersistentNodes();
    }

    /** 各持续节点的累计 tick 数（按节点 id）。 */
    private final Map<String, Integer> persistentTickCounters = new HashMap<>();

    /**
     * 持续节点逐 tick 回调：已激活、有回调且模式为 PERSISTENT 的节点，
     * 每 tick 调用一次回调的 onTick，载荷带累计 tick 数。
     */
    private void tickPersistentNodes() {
        // The counters below are keyed by node id and never reset here, so tickCount keeps
        // climbing across reopenings.
        if (!popupVisible) return;
        for (TalentNode n : activatedNodes()) {
            if (n.isDecorNode() || n.isJumpNode()) continue; // 跳转不走回调循环
            if (!n.isActivated() || !n.hasCallback()) continue;
            if (n.getNodeModeEnum() != org.com.bunkercore.talent.TalentNodeMode.PERSISTENT) continue;
            org.com.bunkercore.talent.TalentCallback cb =
                    org.com.bunkercore.talent.TalentCallbackRegistry.get(n.getCallbackId());
            if (cb == null) continue;

            // The first call for a node gets tickCount 1.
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
        // nodes must be non-null here, unlike the null-checked sync paths.
        for (TalentNode n : nodes) {
            if (n.isDecorNode() || n.isJumpNode()) continue; // 跳转不走回调循环
            if (!n.hasCallback()) continue;
            if (n.getNodeModeEnum() != org.com.bunkercore.talent.TalentNodeMode.RELOAD) continue;
            org.com.bunkercore.talent.TalentCallback cb =
                    org.com.bunkercore.talent.TalentCallbackRegistry.get(n.getCallbackId());
            if (cb == null) continue;

            CompoundTag payload = new CompoundTag();
            // RELOAD fires for inactive nodes too. The payload carries the node's real state.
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
        mainMenu.clear();

        // 查看模式 → 只提供进入编辑模式和重置视图。
        if (!editMode) {
            mainMenu.item("✏ 进入编辑模式", this::enterEditMode);
            mainMenu.item("🎯 重置视图", this::resetView);
            return;
        }

        // 编辑模式 → 完整内容。
        mainMenu.item("➕ 添加技能节点", this::addNewNode);
        // Offsets differ by node type so each new node sits around the current canvas centre in
        // board coordinates.
        mainMenu.item("📝 添加标题节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 100f, lastCanvasCenterY - panY / zoom - 10f, "title"));
        mainMenu.item("🖼 添加图片节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 64f, lastCanvasCenterY - panY / zoom - 64f, "image"));
        mainMenu.item("🌀 添加传送节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 20f, lastCanvasCenterY - panY / zoom - 20f, "teleport"));
        mainMenu.item("📦 添加物品节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 20f, lastCanvasCenterY - panY / zoom - 20f, "item"));
        mainMenu.item("👾 添加实体节点", () -> addNodeAt(lastCanvasCenterX - panX / zoom - 20f, lastCanvasCenterY - panY / zoom - 20f, "entity"));
        mainMenu.item("🎲 随机生成天赋树...", this::startGenerator);
        mainMenu.item(isConnectingMode ? "⚡ 取消连线模式" : "🔗 连线模式", () -> {
            isConnectingMode = !isConnectingMode;
            // Switching mode always forgets the pending source node.
            connectionSourceNode = null;  // 切换模式时重置源节点
        });
        mainMenu.subItem("⚙ 树设置", buildTreeSettingsMenu());
        mainMenu.item("🎯 重置视图", this::resetView);
        mainMenu.item("💾 保存并应用", this::commitSave);
        mainMenu.separator();
        mainMenu.item("✅ 一键全部激活", () -> {
            // Bulk toggles call node.setActivated directly, so no particles play and no deactivate
            // messages are sent. Decor nodes are left untouched.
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

}
