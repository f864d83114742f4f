package org.com.bunkercore.screen.entry;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.capability.BunkerCoreRegistry;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.screen.widget.PopupMenu;
import org.com.bunkercore.talent.TalentCostBinding;
import org.com.bunkercore.talent.TalentCostHandler;
import org.com.bunkercore.talent.TalentEditPermission;
import org.com.bunkercore.talent.TalentGraphIndex;
import org.com.bunkercore.talent.TalentNodeMode;
import org.com.bunkercore.talent.TalentTreeUiData;

public class TalentTreeEntry extends ConfigEntry implements PopupEntry {
    private final Consumer<List<TalentNode>> setter;
    private List<TalentNode> nodes;
    private Component customTitle;

    // 背景显示模式: 平铺 / 拉伸
    public enum BackgroundMode { TILE, STRETCH }
    private BackgroundMode backgroundMode = BackgroundMode.TILE;

    private int backgroundTint = 0x00000000; // 背景色调
    private String bgFilePath = "";
    private String treeId;
    private String targetModId = "";
    private String configFileName = "";
    private String configSubDir = "talent_trees";
    private TalentTreeUiData uiData = new TalentTreeUiData();
    private boolean editMode = false;
    private boolean editLocked = false;
    private float panX = 0.0f, panY = 0.0f, zoom = 1.0f;
    private final PopupMenu mainMenu = new PopupMenu();
    private final PopupMenu nodeMenu = new PopupMenu();
    private final PopupMenu canvasMenu = new PopupMenu();
    private EditBox textField;
    private String editKind = null;
    private TalentNode editTargetNode = null;
    private String editLabel = "";
    private boolean cameraJumping = false;
    private TalentNode draggingNode = null;
    private boolean isConnectingMode = false;
    private TalentNode connectionSourceNode = null;
    private TalentGraphIndex graphIndex;
    private List<TalentNode> activatedCache;

    // 颜色预设
    private record ColorPreset(int color, String name) {}

    // ================================================================
    // 节点级菜单构建
    // ================================================================

    private void buildEntityNodeMenu(TalentNode node) {
        nodeMenu.item("👾 从实体组件选择...", () -> openEntityPicker(node));
        nodeMenu.item("🆔 手动输入实体 ID...", () -> startTextEditor("entityId", node, "实体 ID (如 minecraft:zombie, 禁止玩家)", node.getEntityId()));
        nodeMenu.item("📐 节点大小... [" + Math.round(node.getSize()) + "]", () -> startTextEditor("size", node, "节点大小 (16~128)", String.valueOf(Math.round(node.getSize()))));
        nodeMenu.subItem("🎨 填充色" + (node.getFillColor() != 0 ? " [自定义]" : " [自动]"), buildFillColorMenu(node));
        nodeMenu.subItem("🖌 描边色" + (node.getBorderColor() != 0 ? " [自定义]" : " [自动]"), buildBorderColorMenu(node));
        nodeMenu.item(node.isActivated() ? "🔕 取消激活" : "✅ 设为激活", () -> setNodeActivated(node, !node.isActivated()));
    }

    private void buildSkillNodeMenu(TalentNode node) {
        // 入口节点开关
        nodeMenu.item(node.isEntryNode() ? "🚪 入口节点：是 (点击关闭)" : "🚪 入口节点：否 (点击开启)", () -> { node.setEntryNode(!node.isEntryNode()); commitSave(); });
        // === 图标 ===
        PopupMenu iconMenu = new PopupMenu();
        for (String preset : ICON_PRESETS) {
            // The label drops everything up to the first ':'. With no ':', indexOf gives -1 and
            // the whole string is kept, e.g. "a:b" shows "b".
            iconMenu.item(preset.substring(preset.indexOf(':') + 1), () -> { node.setIconType(TalentNode.IconType.ITEM); node.setIconValue(preset); commitSave(); });
        }
        iconMenu.item("无图标", () -> { node.setIconType(TalentNode.IconType.NONE); commitSave(); });
        iconMenu.item("📦 从物品栏选择...", () -> openIconPicker(node));
        iconMenu.item("输入物品 ID...", () -> startTextEditor("iconId", node, "物品 ID (如 minecraft:diamond)", node.getIconValue() == null ? "" : node.getIconValue()));
        nodeMenu.subItem("🖼 图标 [" + (node.getIconType() == TalentNode.IconType.NONE ? "无" : (node.getIconValue() == null ? "?" : node.getIconValue())) + "]", iconMenu);
        // === 形状 ===
        PopupMenu shapeMenu = new PopupMenu();
        String[] shapeLabels = {"圆角方", "圆形", "菱形", "六边形", "五角星"};
        // shapeLabels is indexed in step with BUILTIN_SHAPES, so it needs at least as many entries
        // or this throws.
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
            // A node cannot jump to itself or to a decor node.
            if (other != node && !other.isDecorNode()) {
                String mark = other.getId().equals(node.getJumpTargetId()) ? " ✓" : "";
                jumpMenu.item(other.getName() + mark, () -> { node.setJumpTargetId(other.getId()); commitSave(); });
            }
        }
        nodeMenu.subItem("➡ 跳跃目标" + (node.isJumpNode() ? " [" + node.getJumpTargetId() + "]" : ""), jumpMenu);
        // === 断开连线 ===
        if (node.getLinkCount() > 0) {
            PopupMenu unlinkMenu = new PopupMenu();
            // Iterates over a copy of the connected IDs, because the menu actions below remove
            // links from these lists.
            for (String linkedId : new ArrayList<>(node.getConnectedNodeIds())) {
                TalentNode other = findNode(linkedId);
                boolean bi = other != null && isBidirectional(node, other);
                String arrow = bi ? "⇄ " : "→ ";
                final TalentNode to = other;
                unlinkMenu.item("✂ " + arrow + (to != null ? to.getName() : linkedId), () -> {
                    // For a bidirectional link, the reverse edge is removed too, so neither
                    // direction is left behind.
                    if (bi) removeLink(to, node);
                    removeLink(node, to);
                    commitSave();
                });
            }
            for (String inputId : new ArrayList<>(node.getInputNodeIds())) {
                // Inputs that are also outgoing links were already listed above as bidirectional
                // entries, so they are skipped to avoid a duplicate item.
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
        // An empty mode string means NORMAL. Any value the switch does not match is also labelled
        // as normal.
        modeMenu.item("普通 (激活一次性)" + (mode == TalentNodeMode.NORMAL ? " ✓" : ""), () -> { node.setNodeMode(""); commitSave(); });
        modeMenu.item("常驻 (激活后每 tick 触发)" + (mode == TalentNodeMode.PERSISTENT ? " ✓" : ""), () -> { node.setNodeMode("persistent"); commitSave(); });
        modeMenu.item("重载 (树打开/重启加载时触发)" + (mode == TalentNodeMode.RELOAD ? " ✓" : ""), () -> { node.setNodeMode("reload"); commitSave(); });
        nodeMenu.subItem("🔁 触发模式 [" + modeLabel + "]", modeMenu);
        // === 消耗绑定 ===
        if (!BunkerCoreRegistry.getValuedComponentIds().isEmpty()) {
            PopupMenu costMenu = new PopupMenu();
            for (String id : BunkerCoreRegistry.getValuedComponentIds()) {
                // The amount is read when the menu is built. If there is no binding yet, the
                // editor starts at "10".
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
        PopupMenu m = new PopupMenu();
        // A color of 0 means automatic, so a preset whose color is 0 would show up as automatic.
        m.item("自动" + (node.getFillColor() == 0 ? " ✓" : ""), () -> { node.setFillColor(0); commitSave(); });
        for (ColorPreset cp : COLOR_PRESETS) {
            m.item(cp.name(), () -> { node.setFillColor(cp.color()); commitSave(); });
        }
        return m;
    }

    // 描边色子菜单
    private PopupMenu buildBorderColorMenu(TalentNode node) {
        PopupMenu m = new PopupMenu();
        // For borders, 0 means automatic or no border.
        m.item("自动/无" + (node.getBorderColor() == 0 ? " ✓" : ""), () -> { node.setBorderColor(0); commitSave(); });
        for (ColorPreset cp : COLOR_PRESETS) {
            m.item(cp.name(), () -> { node.setBorderColor(cp.color()); commitSave(); });
        }
        return m;
    }

    private void buildCanvasMenu(float cx, float cy) {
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
            // Bulk activation and deactivation skip decor nodes.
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
        mainMenu.close();
        nodeMenu.close();
        canvasMenu.close();
    }

    private void enterEditMode() {
        // Edit mode opens only with edit permission and while the entry is not locked. Otherwise
        // the call does nothing.
        if (!TalentEditPermission.isAllowed() || editLocked) return;
        editMode = true;
        // Any half-finished connection is dropped on entry so it cannot carry over into a new
        // session.
        isConnectingMode = false;
        connectionSourceNode = null;
        uiData.editMode = true;
        persistUiData();
    }

    private void exitEditMode() {
        editMode = false;
        isConnectingMode = false;
        connectionSourceNode = null;
        draggingNode = null;
        closeAllMenus();
        // Pending text is discarded rather than applied when leaving edit mode.
        cancelTextEditor(false);
        // The generator is cancelled before the final save so nothing it holds is left open after
        // exit.
        cancelGenerator();
        uiData.editMode = false;
        commitSave(); // commitSave 内部已调用 persistUiData
    }

    private void commitSave() {
        // The graph index and activation cache are cleared before saving because the edit that
        // triggered this may have changed nodes or links.
        graphIndex = null;
        activatedCache = null;
        persistUiData();
        // The setter receives uiData.nodes, the sanitized copies with activation cleared, not the
        // live nodes list.
        if (setter != null) setter.accept(uiData.nodes);
    }

    private void persistView() {
        uiData.viewPanX = panX;
        uiData.viewPanY = panY;
        uiData.viewZoom = zoom;
        // Saves only the view position and zoom through saveView, and leaves the stored nodes
        // untouched.
        TalentTreeUiData.Store.saveView(targetModId, configFileName, treeId, uiData, configSubDir);
    }

    private void persistUiData() {
        uiData.viewPanX = panX;
        uiData.viewPanY = panY;
        uiData.viewZoom = zoom;
        uiData.targetModId = targetModId;
        uiData.configFileName = configFileName;
        // Only copies are stored, and with activation cleared, so this save never writes
        // activation state while the live nodes keep theirs.
        uiData.nodes = sanitizeNodesForPersist(nodes);
        TalentTreeUiData.Store.save(targetModId, configFileName, treeId, uiData, configSubDir);
    }

    private static List<TalentNode> sanitizeNodesForPersist(List<TalentNode> src) {
        // A null list saves as an empty list, and null entries are dropped rather than copied.
        if (src == null) return new ArrayList<>();
        List<TalentNode> out = new ArrayList<>(src.size());
        for (TalentNode n : src) {
            if (n == null) continue;
            TalentNode copy = copyNode(n);
            // copyNode copies the activated flag, so it is cleared here afterwards; moving this
            // line before the copy would let it be overwritten.
            copy.setActivated(false);
            out.add(copy);
        }
        return out;
    }

    private static TalentNode copyNode(TalentNode src) {
        TalentNode n = new TalentNode(src.getId(), src.getName(), src.getX(), src.getY(), src.getIconValue());
        n.setNodeType(src.getNodeType());
        n.setIconType(src.getIconType());
        n.setShape(src.getShape());
        n.setHoverTitle(src.getHoverTitle());
        // List fields are copied so later edits to the live node cannot change the saved copy.
        n.setHoverDescription(new ArrayList<>(src.getHoverDescription()));
        n.setParticleEffect(src.getParticleEffect());
        n.setActivated(src.isActivated());
        n.setFillColor(src.getFillColor());
        n.setBorderColor(src.getBorderColor());
        n.setSize(src.getSize());
        n.setCost(src.getCost());
        // The callback ID is copied only when the source reports one.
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
        // When the source has no binding list, the copy keeps whatever the constructor set up.
        if (src.getCostBindings() != null) {
            n.setCostBindings(new java.util.ArrayList<>(src.getCostBindings()));
        }
        n.setNegative(src.isNegative());
        return n;
    }

    private void applyUiData() {
        // A null or empty stored title, mod ID or file name leaves the current value in place.
        if (uiData.title != null && !uiData.title.isEmpty()) customTitle = Component.m_237113_(uiData.title);
        if (uiData.targetModId != null && !uiData.targetModId.isEmpty()) targetModId = uiData.targetModId;
        if (uiData.configFileName != null && !uiData.configFileName.isEmpty()) configFileName = uiData.configFileName;
        // A missing background texture resets the path to "" instead of keeping the old one.
        bgFilePath = uiData.backgroundTexture != null ? uiData.backgroundTexture : "";
        // 背景纹理失效, 需重新构建
        invalidateBgTexture();
        backgroundMode = uiData.isStretchMode() ? BackgroundMode.STRETCH : BackgroundMode.TILE;
        backgroundTint = uiData.backgroundTint;
    }

    /**
     * cameraJumping is cleared together with the view reset.
     */
    private void resetView() { panX = 0; panY = 0; zoom = 1f; cameraJumping = false; }
    /**
     * Editing counts as active only when both an edit kind and a text field exist.
     */
    private boolean isTextEditing() { return editKind != null && textField != null; }

    // ================================================================
    // 内联文本编辑
    // ================================================================

    private void startTextEditor(String kind, TalentNode node, String label, String initial) {
        // The text field is created once, on first use, and reused for every later edit.
        if (textField == null) {
            textField = new EditBox(Minecraft.m_91087_().f_91062_, 0, 0, 200, 18, Component.m_237113_("edit"));
            // Input is capped at 512 characters.
            textField.m_94199_(512);
            textField.m_94182_(true);
        }
        editKind = kind;
        editTargetNode = node;
        editLabel = label;
        // A null initial value shows as an empty field.
        textField.m_94144_(initial == null ? "" : initial);
        textField.m_93692_(true);
        // The cursor is placed at the end of the initial text.
        textField.m_94196_(textField.m_94155_().length());
        // Menus are closed so the editor takes input instead of an open popup.
        closeAllMenus();
    }

    private void cancelTextEditor(boolean apply) {
        // Text is applied only when an edit is active and apply is true. Kind, target and focus
        // are cleared either way.
        if (isTextEditing() && apply) applyTextEditor();
        editKind = null;
        editTargetNode = null;
        if (textField != null) textField.m_93692_(false);
    }

}
