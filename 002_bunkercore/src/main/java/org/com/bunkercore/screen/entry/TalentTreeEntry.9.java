package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.talent.TalentCostBinding;
import org.com.bunkercore.talent.TalentTreeUiData;
import org.com.bunkercore.talent.TalentWebGenerator;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Editor entry for one talent tree. It holds the canvas nodes, the view pan and zoom, an inline
 * text editor and a random-generation dialog, all drawn inside a popup.
 */
public class TalentTreeEntry extends ConfigEntry implements PopupEntry {

    /** 画布上的全部节点 */
    private List<TalentNode> nodes;
    private String treeId;
    private String targetModId = "";
    private String configFileName = "";
    private String configSubDir = "talent_trees";
    private TalentTreeUiData uiData = new TalentTreeUiData();
    // 视图状态 (画布偏移量与缩放比例)
    private float panX = 0.0F;
    private float panY = 0.0F;
    private float zoom = 1.0F;
    // 虚拟画布大小
    private float virtualBoardWidth = 3000.0F;
    private float virtualBoardHeight = 3000.0F;
    // 内嵌文本编辑器
    private EditBox textField;
    private String editKind = null;
    private TalentNode editTargetNode = null;
    private String editLabel = "";
    // 随机生成树参数
    private boolean generatorActive = false;
    private EditBox genSeedField;
    private EditBox genCountField;
    private EditBox genEntryField;
    private EditBox genTeleportField;
    private EditBox genBreakField;
    private EditBox genCallbackField;
    private int genFocusedField = 0; // 0=seed,1=count,2=entry,3=teleport,4=break,5=callback
    // 视口中心，用于生成节点定位
    private float lastCanvasCenterX;
    private float lastCanvasCenterY;
    // 弹窗位置与尺寸
    private int popupX;
    private int popupY;
    private int popupWidth = 520;
    private int popupHeight = 380;

    /**
     * Applies the inline editor's text to the field named by editKind. A number that fails to
     * parse is ignored and the old value stays. Every path outside the costbind branch ends in
     * commitSave, including an editKind the switch does not match.
     */
    private void applyTextEditor() {
        if (!isTextEditing()) return;
        String val = textField.m_94155_().trim();
        TalentNode target = editTargetNode;

        // Cost bindings carry their key inside editKind, so they are matched by prefix before the
        // exact-string switch. "costbind:" on its own gives an empty key and changes nothing. This
        // branch saves only after a successful parse, and it returns so the save at the end does
        // not run a second time.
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
                    // Lines are split on '|', blank pieces are dropped and the rest are trimmed.
                    // "a | |b" gives [a, b], and empty input gives an empty list.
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
                        // The upper bound depends on the node kind: 512 for image nodes, 800 for
                        // title nodes, 128 for all others. The lower bound is 16 for every kind.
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
                if (!val.isEmpty()) {
                    persistUiData(); // 切换前先保存当前数据
                    treeId = val;
                    // The loaded data replaces uiData entirely, so the save above is what keeps
                    // edits made to the previous tree.
                    uiData = TalentTreeUiData.Store.load(treeId, targetModId, configFileName, configSubDir);
                    applyUiData();
                }
            }
            case "modId" -> {
                if (!val.isEmpty()) {
                    // persistUiData runs once with the old value, then again after both
                    // targetModId and uiData.targetModId hold the new one.
                    persistUiData();
                    targetModId = val;
                    uiData.targetModId = targetModId;
                    persistUiData();
                }
            }
            case "fileName" -> {
                if (!val.isEmpty()) {
                    // Same double save as for modId, applied to the file name.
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
                        // Java's % keeps the sign: 450 becomes 90, -450 becomes -90, and 720
                        // becomes 0.
                        target.setRotation(Float.parseFloat(val) % 360F);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            case "imageMode" -> {
                // Empty input resets the mode to "STRETCH" rather than null.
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
                        // Integer bounds 1 and 640 are passed. Text such as "2.5" fails to parse
                        // and the old count is kept.
                        target.setItemCount(Mth.m_14045_(Integer.parseInt(val), 1, 640));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
            case "entityId" -> {
                if (target != null && !val.isEmpty()) target.setEntityId(val);
            }
        }
        commitSave();
    }

    /** 内嵌文本编辑器面板定位 (内容区顶部居中) */
    private int[] textEditorBounds() {
        int w = 240;
        // With the default popup width of 520, the 240-wide panel starts 140 px in.
        int x = popupX + (popupWidth - w) / 2;
        int y = canvasTop() + 4;
        return new int[]{x, y, w};
    }

    private void renderTextEditor(GuiGraphics gui, int mouseX, int mouseY, Font font) {
        int[] b = textEditorBounds();
        // The height is fixed at 52 here and is not part of textEditorBounds. The click test in
        // handleTextEditorClick depends on the input row sitting at py + 20.
        int px = b[0], py = b[1], w = b[2], h = 52;
        SDFRenderUtils.fill(gui, px - 6, py - 6, px + w + 6, py + h + 6, 0x60000000);
        SDFRenderUtils.drawPanel(gui, px, py, w, h, 8F, 0xEA1A1A28, 0xE8121218, 0x306C8BFF, 0.5F);
        gui.m_280056_(font, editLabel, px + 10, py + 6, 0xFFE4E4E7, false);
        // The field is repositioned every frame because its place is derived from popupX and
        // canvasTop().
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

        // Only a left click in the input row, py+20 to py+40, reaches the field. Any other click
        // cancels the edit, even one on the label or the hints inside the panel.
        if (button == 0 && mouseY >= py + 20 && mouseY <= py + 40 && mouseX >= px && mouseX <= px + w) {
            textField.m_6375_(mouseX, mouseY, button);
            return;
        }
        cancelTextEditor(true); // 点击外部 = 取消编辑
    }

    private boolean isGeneratorActive() {
        return generatorActive;
    }

    /**
     * Centred in the popup: at 520x380, the 280x178 dialog sits 120 px in and 101 px down.
     */
    private int[] generatorBounds() {
        int w = 280;
        int h = 178;
        int x = popupX + (popupWidth - w) / 2;
        int y = popupY + (popupHeight - h) / 2;
        return new int[]{x, y, w, h};
    }

    /**
     * The input boxes are created once and then kept. Each opening resets their text to the
     * defaults and focuses the seed box.
     */
    private void startGenerator() {
        var font = Minecraft.m_91087_().f_91062_;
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
        // Modulo keeps the suggested seed to at most five digits; 123456789 gives 56789.
        genSeedField.m_94144_(String.valueOf(System.currentTimeMillis() % 100000L));
        genCountField.m_94144_("12");
        genEntryField.m_94144_("1");
        genTeleportField.m_94144_("1");
        genBreakField.m_94144_("0");
        // These defaults match the fallbacks in doGenerate.
        genCallbackField.m_94144_("demo:gen");
        genFocusedField = 0;
        focusGenField(0);
        generatorActive = true;
        closeAllMenus(); // 互斥：打开生成器时关闭其他菜单
    }

    private void cancelGenerator() {
        generatorActive = false;
        // Every box is unfocused so that none stays focused while the dialog is hidden.
        if (genSeedField != null) genSeedField.m_93692_(false);
        if (genCountField != null) genCountField.m_93692_(false);
        if (genEntryField != null) genEntryField.m_93692_(false);
        if (genTeleportField != null) genTeleportField.m_93692_(false);
        if (genBreakField != null) genBreakField.m_93692_(false);
        if (genCallbackField != null) genCallbackField.m_93692_(false);
    }

    /**
     * Focuses only the box at idx, in the order listed beside genFocusedField, and unfocuses all
     * the others. An idx outside 0..5 leaves no box focused.
     */
    private void focusGenField(int idx) {
        genFocusedField = idx;
        if (genSeedField != null) genSeedField.m_93692_(idx == 0);
        if (genCountField != null) genCountField.m_93692_(idx == 1);
        if (genEntryField != null) genEntryField.m_93692_(idx == 2);
        if (genTeleportField != null) genTeleportField.m_93692_(idx == 3);
        if (genBreakField != null) genBreakField.m_93692_(idx == 4);
        if (genCallbackField != null) genCallbackField.m_93692_(idx == 5);
    }

    private EditBox focusedGenField() {
        // Any index outside 1..5 maps to the seed box.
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
        // Positions are reapplied every frame from generatorBounds(). handleGeneratorClick repeats
        // these offsets as hit boxes, so the two must change together.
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
        // The buttons sit 6 px either side of the centre line. With w = 280, generate spans
        // px+74..px+134 and cancel spans px+146..px+206.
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

    /**
     * Always returns true, so every click is reported as handled while the dialog is open. A
     * non-left click, or any click outside the dialog, closes it.
     */
    private boolean handleGeneratorClick(double mouseX, double mouseY, int button) {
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
        // The dice button (px+226..242) is tested first. It lies to the right of the seed box's
        // range (px+50..220), so the two hit boxes never overlap.
        if (mouseX >= bx && mouseX <= bx + bs && mouseY >= by && mouseY <= by + bs) {
            genSeedField.m_94144_(String.valueOf(System.currentTimeMillis() % 100000L));
            focusGenField(0);
            return true;
        }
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
        // Clicks on empty space inside the dialog are still consumed.
        return true;
    }

    /**
     * Numbers that fail to parse fall back to the same defaults startGenerator fills in. An empty
     * seed uses the full millisecond clock, not the five-digit value the dice button gives.
     */
    private void doGenerate() {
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
        try {
            // A seed that is not a long, such as "abc" or 32 digits beyond Long's range, falls
            // back to its hashCode. The same text therefore always yields the same tree.
            seed = Long.parseLong(seedStr);
        } catch (NumberFormatException e) {
            seed = seedStr.hashCode();
        }
        List<TalentNode> generated = TalentWebGenerator.generate(
                seed, count, entry, teleport, breakPct, callbackBase,
                lastCanvasCenterX, lastCanvasCenterY, virtualBoardWidth, virtualBoardHeight,
                true, true);
        // ID 去重：已有节点的 ID 集合
        Set<String> existingNames = new HashSet<>();
        for (TalentNode n : nodes) {
            existingNames.add(n.getId());
        }
        Map<String, String> renamed = new HashMap<>();
        // One suffix serves the whole batch, so an id and every reference to it get the same new
        // name. Only ids that collide with existing nodes are renamed.
        String nameSuffix = "_" + UUID.randomUUID().toString();
        for (TalentNode n : generated) {
            if (existingNames.contains(n.getId())) {
                renamed.put(n.getId(), n.getId() + nameSuffix);
            }
        }
        // 将新节点的 ID 及其连线、跳转引用替换为去重后的 ID
        for (TalentNode n : generated) {
            n.setId(renamed.getOrDefault(n.getId(), n.getId()));
            n.getConnectedNodeIds().replaceAll(id -> renamed.getOrDefault(id, id));
            n.getInputNodeIds().replaceAll(id -> renamed.getOrDefault(id, id));
            // A null jump target stays null, because getOrDefault on a HashMap without a null key
            // returns the default.
            n.setJumpTargetId(renamed.getOrDefault(n.getJumpTargetId(), n.getJumpTargetId()));
        }
        // Existing nodes keep their ids; only the new batch is adjusted.
        nodes.addAll(generated);
        commitSave();
    }

    private void addNewNode() {
        // Converts the viewport centre into canvas coordinates, then shifts 20 toward the top
        // left. For example, centre 400, panX 100 and zoom 2 give 400 - 50 - 20 = 330.
        float cx = lastCanvasCenterX - panX / zoom - 20;
        float cy = lastCanvasCenterY - panY / zoom - 20;
        addNodeAt(cx, cy, "skill");
    }
}
