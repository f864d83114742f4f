package org.com.bunkercore.screen.entry;

import java.util.List;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.screen.widget.PopupMenu;
import org.com.bunkercore.talent.TalentTreeUiData;

// This file is one section of the TalentTreeEntry class. It builds the tree settings popup,
// the tint submenu, and the context menus for individual talent nodes.
// Members used here but declared in other parts of the class:
//   private void openBackgroundFilePicker()
//   private void openNodeImagePicker(TalentNode node)
//   private void openIconPicker(TalentNode iconPickerTarget)
//   public void setNodeActivated(TalentNode node, boolean z)
//   private void buildEntityNodeMenu(TalentNode node)
//   private void buildSkillNodeMenu(TalentNode node)
//   private PopupMenu buildFillColorMenu(TalentNode node)
//   private PopupMenu buildBorderColorMenu(TalentNode node)
//   private void commitSave()
//   private void persistUiData()
//   private void applyUiData()
//   private void startTextEditor(String editKind, TalentNode editTargetNode, String editLabel, String s)
//   private void duplicateNode(TalentNode node)
//   private void deleteNode(TalentNode node)
public class TalentTreeEntry extends ConfigEntry implements PopupEntry {

    private List<TalentNode> nodes;
    private String treeId;

    /** 目标模组 id：决定配置存到 config/<modId>/talent_trees/ 目录。可在菜单"🏷 模组 ID"中修改。 */
    private String targetModId = "";

    /** 配置文件名（不含 .json）。可在菜单"📄 文件名"中修改；空=用树 id 作文件名。 */
    private String configFileName = "";

    /** 树的 UI 数据（标题 title、背景 backgroundTexture 等）。 */
    private TalentTreeUiData uiData = new TalentTreeUiData();

    private final PopupMenu nodeMenu = new PopupMenu();

    // ====== 树设置弹窗：每次改完立即 applyUiData / persistUiData 存盘 ======

    /** 构建树设置弹窗菜单：改名(标题/树 ID/模组 ID/文件名)+背景图(从文件选/手动输路径/清除)+背景模式/色调+网格 */
    private PopupMenu buildTreeSettingsMenu() {
        PopupMenu menu = new PopupMenu();
        menu.item("✏ 树标题...", () -> startTextEditor("treeTitle", null, "树标题（弹窗顶部显示）", uiData.title));
        menu.item("🆔 树 ID...", () -> startTextEditor("treeId", null, "树 ID（回调上下文区分用）", treeId));
        // 目标模组 id：决定配置存盘路径
        String modLabel = (targetModId != null && !targetModId.isEmpty()) ? targetModId : "bunkercore";
        // The label and the editor's starting text show the effective value. An empty or null id
        // is shown as "bunkercore".
        menu.item("🏷 模组 ID: " + modLabel + "...", () -> startTextEditor("modId", null,
                "目标模组 ID（配置存到 config/<此ID>/talent_trees/）", modLabel));
        // An empty or null file name falls back to the tree id, both in the label and in the
        // editor's starting text.
        String fileLabel = (configFileName != null && !configFileName.isEmpty()) ? configFileName : treeId;
        menu.item("📄 文件名: " + fileLabel + "...", () -> startTextEditor("fileName", null,
                "配置文件名（不含 .json，留空=用树ID）", fileLabel));
        menu.item("📁 从文件选择背景...", this::openBackgroundFilePicker);
        menu.item("✏ 手动输入背景路径...", () -> startTextEditor("bgTexture", null,
                "背景图片路径 (相对游戏目录, 如 config/bunkercore/ui/bg.png, 留空=网格)",
                uiData.backgroundTexture));
        // Every tree-setting change calls applyUiData before persistUiData. The grid toggle below
        // only persists.
        menu.item("❌ 清除背景", () -> { uiData.backgroundTexture = ""; applyUiData(); persistUiData(); });
        // 背景显示模式：在拉伸 / 平铺之间切换
        menu.item(uiData.isStretchMode() ? "🧩 背景模式：拉伸 (点击切平铺)" : "🧩 背景模式：平铺 (点击切拉伸)",
                () -> { uiData.backgroundMode = uiData.isStretchMode() ? "TILE" : "STRETCH"; applyUiData(); persistUiData(); });
        menu.subItem("🎨 背景色调", buildTintMenu());
        menu.item(uiData.gridVisible ? "▦ 网格：显示 (点击隐藏)" : "▦ 网格：隐藏 (点击显示)",
                () -> { uiData.gridVisible = !uiData.gridVisible; persistUiData(); });
        return menu;
    }

    private PopupMenu buildTintMenu() {
        PopupMenu menu = new PopupMenu();
        menu.item("无 (0)", () -> setTint(0));
        // Tints are ARGB with the alpha in the top byte. For example, 0x40 is 64/255, about 25%
        // black. 0x80 (128) gives about 50% and 0xC0 (192) about 75%. 0 means no tint.
        menu.item("微暗 (25% 黑)", () -> setTint(0x40000000));
        menu.item("半暗 (50% 黑)", () -> setTint(0x80000000));
        menu.item("深暗 (75% 黑)", () -> setTint(0xC0000000));
        menu.item("暗蓝", () -> setTint(0x50101830));
        menu.item("暗紫", () -> setTint(0x50281040));
        menu.item("暗绿", () -> setTint(0x40103018));
        return menu;
    }

    /**
     * This is the shared path for all tint presets: store the value, apply it, then persist it.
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
     * ARGB colors. 0xFF is fully opaque, while the two dark presets use alpha 0xCC (204/255, about
     * 80%).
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
        // nodeMenu is one shared instance rebuilt for each node. Every lambda below captures this
        // node, so the menu must be rebuilt whenever the target node changes.
        nodeMenu.clear();

        // --- 节点类型子菜单（带 ✓ 标当前类型）---
        String curType = node.isTitleNode() ? "标题" : node.isImageNode() ? "图片"
                : node.isTeleportNode() ? "传送" : node.isItemNode() ? "物品"
                : node.isEntityNode() ? "实体" : "技能";
        PopupMenu typeMenu = new PopupMenu();
        // Skill is marked current only when the node is neither decor nor functional, which
        // mirrors the final else branch.
        typeMenu.item("🟢 技能节点" + (!node.isDecorNode() && !node.isFunctionalNode() ? " ✓" : ""), () -> {
            node.setNodeType("skill"); commitSave();
        });
        typeMenu.item("📝 标题节点" + (node.isTitleNode() ? " ✓" : ""), () -> {
            // Title and image nodes drop the callback, jump target, particle effect and activation
            // state. Teleport keeps its jumpTargetId, and item and entity nodes keep their
            // activation.
            node.setNodeType("title"); node.setCallbackId(null); node.setJumpTargetId(null); node.setParticleEffect(null); node.setActivated(false); commitSave();
        });
        typeMenu.item("🖼 图片节点" + (node.isImageNode() ? " ✓" : ""), () -> {
            node.setNodeType("image"); node.setCallbackId(null); node.setJumpTargetId(null); node.setParticleEffect(null); node.setActivated(false); commitSave();
        });
        typeMenu.item("🌀 传送节点" + (node.isTeleportNode() ? " ✓" : ""), () -> {
            node.setNodeType("teleport"); node.setCallbackId(null); node.setParticleEffect(null); commitSave();
        });
        typeMenu.item("📦 物品节点" + (node.isItemNode() ? " ✓" : ""), () -> {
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
        nodeMenu.item("📄 悬浮描述... (用 | 分行)", () ->
                startTextEditor("hoverDesc", node, "悬浮描述 (用 | 分行)", String.join("|", node.getHoverDescription())));

        // The branch order matches curType: image, title, teleport, item, entity, and otherwise
        // skill.
        if (node.isImageNode()) {
            // --- 图片节点：图片路径（存于 iconValue）、尺寸、旋转、显示模式、边框色 ---
            nodeMenu.item("📁 从文件选择图片...", () -> openNodeImagePicker(node));
            nodeMenu.item("✏ 手动输入图片路径...", () -> startTextEditor("imagePath", node,
                    "图片路径 (相对游戏目录, 如 config/bunkercore/ui/pic.png)", node.getIconValue()));
            // The value is shown rounded. The ranges in the prompts are only hint text and are not
            // enforced here.
            nodeMenu.item("📐 图片尺寸... [" + Math.round(node.getSize()) + "]", () ->
                    startTextEditor("size", node, "图片尺寸·长边 (16~512)", String.valueOf(Math.round(node.getSize()))));
            nodeMenu.item("🔄 旋转角度... [" + Math.round(node.getRotation()) + "°]", () ->
                    startTextEditor("rotation", node, "旋转角度 (度, 0~360)", String.valueOf(Math.round(node.getRotation()))));

            PopupMenu modeMenu = new PopupMenu();
            // modeIds and modeLabels are parallel arrays and must keep the same length and order.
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
            // Labels are indexed in parallel with TalentNode.BUILTIN_SHAPES. This array must be at
            // least as long and in the same order, or the loop throws
            // ArrayIndexOutOfBoundsException or labels the wrong shape.
            String[] titleShapeLabels = {"圆角方", "圆形", "菱形", "六边形", "五角星"};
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
        // The separator keeps delete apart from the other entries.
        nodeMenu.separator();
        nodeMenu.item("🗑 删除节点", () -> deleteNode(node));
    }

    /** 构建传送节点主菜单：跳板目标 + 基础项 */
    private void buildTeleportNodeMenu(TalentNode node) {
        // 传送目标：无，或任选一个非装饰节点；存 jumpTargetId
        PopupMenu jumpMenu = new PopupMenu();
        jumpMenu.item("无 (点击后仅激活相连节点)" + (node.isJumpNode() ? "" : " ✓"), () -> {
            node.setJumpTargetId(null);
            // 同时解除指向本节点的传送节点配对
            for (TalentNode n : nodes) if (n != node && n.isTeleportNode() && node.getId().equals(n.getJumpTargetId())) n.setJumpTargetId(null);
            commitSave();
        });
        for (TalentNode t : nodes) {
            // Targets exclude this node itself and all decor nodes. Teleport nodes are still
            // offered and get the ⚭ tag.
            if (t == node || t.isDecorNode()) continue; // 只能选非装饰节点
            String mark = t.getId().equals(node.getJumpTargetId()) ? " ✓" : "";
            String typeTag = t.isTeleportNode() ? " ⚭" : ""; // ⚭ 标出传送节点
            jumpMenu.item(t.getName() + typeTag + mark, () -> {
                node.setJumpTargetId(t.getId());
                // Picking a teleport node as the target links both sides, so each endpoint's
                // jumpTargetId names the other. Picking a non-teleport node sets only this node's
                // link.
                if (t.isTeleportNode()) t.setJumpTargetId(node.getId()); // 目标也是传送节点时双向配对
                commitSave();
            });
        }
        // The header shows the raw target id, not the target's name.
        nodeMenu.subItem("➡ 传送目标 [成对]" + (node.isJumpNode() ? " [" + node.getJumpTargetId() + "]" : ""), jumpMenu);

        // 节点大小
        nodeMenu.item("📐 节点大小... [" + Math.round(node.getSize()) + "]", () -> startTextEditor("size", node, "节点大小 (16~128)", String.valueOf(Math.round(node.getSize()))));

        // 颜色 / 激活
        nodeMenu.subItem("🎨 填充色" + (node.getFillColor() != 0 ? " [自定义]" : " [自动]"), buildFillColorMenu(node));
        nodeMenu.subItem("🖌 描边色" + (node.getBorderColor() != 0 ? " [自定义]" : " [自动]"), buildBorderColorMenu(node));
        // Activation goes through setNodeActivated, whereas the type switches above call
        // node.setActivated(false) directly.
        nodeMenu.item(node.isActivated() ? "🔕 取消激活" : "✅ 设为激活", () -> setNodeActivated(node, !node.isActivated()));
    }

    /** 构建物品节点主菜单：物品（预设/物品栏/手输 ID）、物品模式（给予/消耗/放置/掉落）、数量、节点大小、颜色、描边、激活 */
    private void buildItemNodeMenu(TalentNode node) {
        // 物品：从预设 / 物品栏 / 手输 ID 选取
        PopupMenu itemMenu = new PopupMenu();
        for (String id : ICON_PRESETS) {
            // The label is the part after the namespace. If there is no ':', indexOf returns -1,
            // so the whole id is shown.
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
        // getItemMode() must not be null, because a switch on a null String throws
        // NullPointerException. Any unrecognised mode is labelled as give.
        String curMode = switch (node.getItemMode()) {
            case "CONSUME" -> "消耗";
            case "PLACE" -> "放置";
            case "DROP" -> "掉落";
            default -> "给予";
        };
        for (String[] m : modes) {
            // The check mark needs an exact id match, so an unrecognised mode shows "给予" in the
            // header but ticks no entry.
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

}
