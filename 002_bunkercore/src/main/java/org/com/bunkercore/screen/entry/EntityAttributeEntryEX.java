/*
 * Edits a map of attribute names to numbers through a draggable popup opened from a button on a
 * config-list row. The popup shows editable key/value rows on the left, and a player-model preview
 * with stats worked out from those rows on the right. The supplier is read into attributeMap on
 * construction, on every showPopup and on reset. rebuildRowsFromMap then turns that map into
 * AttributeRow edit boxes, with four fixed builtin rows always first. Edits live only in the boxes
 * until Save, when readFromBoxesAndSave rebuilds attributeMap from the rows and hands it to the
 * consumer. A PopupHost, if one is set, is told when the popup opens and closes.
 */
package org.com.bunkercore.screen.entry;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * The popup is drawn in renderPopup and driven by the handle methods, separately from the list-row
 * render in m_6311_, which only draws the label and the opening button.
 */
public class EntityAttributeEntryEX extends ConfigEntry implements PopupEntry {
    /**
     * Read again on every sync, so each time the popup opens it starts from the source's current
     * values.
     */
    private final Supplier<Map<String, Double>> getter;
    /**
     * Receives attributeMap itself, not a copy, so the consumer holds the same map instance that
     * later syncs and saves clear and refill.
     */
    private final Consumer<Map<String, Double>> setter;

    /**
     * Represents a single attribute row in the popup editor.
     */
    public static class AttributeRow {
        public String actualKey; // Original skeleton key or user typed key
        public EditBox keyBox;
        public EditBox valBox;
        /**
         * Builtin rows show a fixed label instead of an editable key, have no delete icon, and are
         * saved under actualKey; custom rows are saved under their key box text.
         */
        public boolean isBuiltin;

        public AttributeRow(String actualKey, EditBox keyBox, EditBox valBox, boolean isBuiltin) {
            this.actualKey = actualKey;
            this.keyBox = keyBox;
            this.valBox = valBox;
            this.isBuiltin = isBuiltin;
        }
    }

    /**
     * Holds the last loaded or saved values, not live typing. Insertion order is kept, so custom
     * rows appear in the source's order.
     */
    private final Map<String, Double> attributeMap = new LinkedHashMap<>();
    /**
     * Indices 0 to 3 are always the four builtin rows in fixed order: rebuild adds them first,
     * adding appends, and deleting only removes custom rows. getRowDoubleValue depends on this.
     */
    private final List<AttributeRow> rows = new ArrayList<>();

    private boolean popupVisible = false;
    /**
     * The starting size is replaced by calculatePopupPosition each time the popup opens.
     */
    private int popupX, popupY, popupWidth = 420, popupHeight = 250;
    private boolean isDragging = false;
    /**
     * Cursor position minus popup origin at the moment of the press, so the window keeps its grip
     * point instead of jumping to the cursor.
     */
    private int dragOffsetX = 0, dragOffsetY = 0;
    private final int titleBarHeight = 22;

    // Scroll support
    private int scrollOffset = 0;
    /**
     * Shared by drawing, click hit-testing and scroll limits; all row maths assume this fixed
     * height.
     */
    private final int rowHeight = 22;

    // 3D Preview (Fake Entity renderer)
    private LivingEntity previewEntity;
    /**
     * Remembered so the preview entity can be rebuilt when the client's level instance changes.
     */
    private ClientLevel lastLevel;

    private PopupHost popupHost;
    private final Font font = Minecraft.m_91087_().f_91062_;

    // Cached button dimensions
    private int cachedBtnX, cachedBtnY, cachedBtnWidth, cachedBtnHeight;

    public EntityAttributeEntryEX(Component label, Supplier<Map<String, Double>> getter, Consumer<Map<String, Double>> setter) {
        super(label);
        this.getter = getter;
        this.setter = setter;
        // Loading now makes the row count in the button label correct before the popup is ever
        // opened.
        syncFromSource();
    }

    /**
     * Synchronizes internal attributeMap with external source.
     */
    private void syncFromSource() {
        // Clearing first means keys dropped from the source do not linger from an earlier sync.
        attributeMap.clear();
        Map<String, Double> value = getter.get();
        if (value != null) {
            value.forEach((k, v) -> {
                if (k != null && v != null) {
                    // Keys are trimmed, so two source keys that trim to the same text collapse
                    // into one, with the later one winning; null keys or values are dropped.
                    attributeMap.put(k.trim(), v);
                }
            });
        }

        // Default skeleton values if empty
        if (attributeMap.isEmpty()) {
            attributeMap.put("generic.max_health", 20.0);
            attributeMap.put("generic.attack_damage", 2.0);
            attributeMap.put("generic.armor", 0.0);
            attributeMap.put("generic.movement_speed", 0.25);
        }

        // Build EditBoxes
        rebuildRowsFromMap();
    }

    private void rebuildRowsFromMap() {
        // Boxes are recreated from scratch, so any unsaved typing, added or deleted rows, and
        // focus are lost.
        rows.clear();
        String[] builtinKeys = {
                "generic.max_health",
                "generic.attack_damage",
                "generic.armor",
                "generic.movement_speed"
        };

        // Add builtin rows (readonly keys)
        for (String key : builtinKeys) {
            // A builtin missing from the map still gets a row with its default. For example, a map
            // of only generic.armor=5 still shows 20.0 for max health.
            double val = attributeMap.getOrDefault(key, getDefaultBuiltinVal(key));
            // The key box is inactive and shows the display label, so builtin keys cannot be
            // renamed; saving uses actualKey instead of this text.
            EditBox kb = createBox(getBuiltinLabel(key), false);
            EditBox vb = createBox(String.valueOf(val), true);
            rows.add(new AttributeRow(key, kb, vb, true));
        }

        // Add custom/extended attributes
        attributeMap.forEach((key, val) -> {
            boolean isBuiltin = false;
            for (String b : builtinKeys) {
                if (b.equals(key)) {
                    isBuiltin = true;
                    break;
                }
            }
            if (!isBuiltin && key != null && !key.isBlank()) {
                EditBox kb = createBox(key, true);
                EditBox vb = createBox(String.valueOf(val), true);
                rows.add(new AttributeRow(key, kb, vb, false));
            }
        });
    }

    /**
     * Display labels for the builtin rows; any other key is returned unchanged.
     */
    private String getBuiltinLabel(String key) {
        return switch (key) {
            case "generic.max_health" -> "❤ 生命上限";
            case "generic.attack_damage" -> "⚔ 攻击伤害";
            case "generic.armor" -> "🛡 护甲防御";
            case "generic.movement_speed" -> "⚡ 移动速度";
            default -> key;
        };
    }

    /**
     * The 1.0 fallback is never reached from rebuildRowsFromMap, which only asks about the four
     * builtin keys.
     */
    private double getDefaultBuiltinVal(String key) {
        return switch (key) {
            case "generic.max_health" -> 20.0;
            case "generic.attack_damage" -> 2.0;
            case "generic.armor" -> 0.0;
            case "generic.movement_speed" -> 0.25;
            default -> 1.0;
        };
    }

    private EditBox createBox(String text, boolean active) {
        // Created at 0,0; renderRowItem moves each box to its row position every frame before
        // drawing it.
        EditBox box = new EditBox(font, 0, 0, 85, 14, Component.m_237119_());
        box.m_94144_(text != null ? text : "");
        box.m_94182_(false); // draw our custom SDF backgrounds instead
        box.m_94199_(64);
        box.m_94186_(active);
        return box;
    }

    // ────────────────────────────────────────────────────────────────────────
    // Ticking and Sync
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void tick() {
        // Boxes are only passed the tick while the popup is open.
        if (popupVisible) {
            for (AttributeRow row : rows) {
                if (row.keyBox != null) row.keyBox.m_94120_();
                if (row.valBox != null) row.valBox.m_94120_();
            }
        }
    }

    private void addNewCustomAttribute() {
        // Numbered from the row count minus three. With only the four builtins present, the first
        // added row is custom.attr_1 and the next is custom.attr_2. The row is not in attributeMap
        // until Save.
        String baseKey = "custom.attr_" + (rows.size() - 3);
        EditBox kb = createBox(baseKey, true);
        EditBox vb = createBox("1.0", true);
        rows.add(new AttributeRow(baseKey, kb, vb, false));
    }

    // ────────────────────────────────────────────────────────────────────────
    // Layout Rendering (Inner Entry list)
    // ────────────────────────────────────────────────────────────────────────

    private void calculatePopupPosition() {
        // Skipped during a drag so that a recalculation does not snap the window back to the
        // centre.
        if (isDragging) return;
        int sw = Minecraft.m_91087_().m_91268_().m_85445_();
        int sh = Minecraft.m_91087_().m_91268_().m_85446_();
        // Example: on a 1000x500 screen the width is min(440, 850) = 440 and the height is
        // min(250, 400) = 250, giving a centred origin of (280, 125).
        popupWidth = Math.min(440, (int) (sw * 0.85f));
        popupHeight = Math.min(250, (int) (sh * 0.8f));
        popupX = (sw - popupWidth) / 2;
        popupY = (sh - popupHeight) / 2;
    }

    @Override
    public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                        int mouseX, int mouseY, boolean hovered, float partialTick) {

        // Centres the font's line height inside the row height.
        int textY = top + (height - font.f_92710_) / 2;
        // Reserves 160 px on the right for the popup button.
        String truncLabel = checkLabelTruncation(font, labelName.getString(), width - 160);
        g.m_280056_(font, truncLabel, left + 8, textY, 0xFFE2E8F0, false);

        // Draw button to trigger popup
        String btnText = String.format("属性: %d 项 (3D 预览)", rows.size());
        int btnW = font.m_92895_(btnText) + 16;
        int btnH = 18;
        // Right-aligned with an 8 px margin; the bounds are cached just below for the click
        // handler.
        int btnX = left + width - btnW - 8;
        int btnY = top + (height - btnH) / 2;

        cachedBtnX = btnX;
        cachedBtnY = btnY;
        cachedBtnWidth = btnW;
        cachedBtnHeight = btnH;

        boolean btnHov = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        SDFRenderUtils.drawRoundedRect(g, btnX, btnY, btnW, btnH, 4f, btnHov ? 0xFF4F46E5 : 0xFF312E81);
        g.m_280056_(font, btnText, btnX + 8, btnY + (btnH - font.f_92710_) / 2, 0xFFFFFFFF, false);

        // Hover handling for the row is skipped while the popup is open, so it does not draw under
        // or over the popup.
        if (!popupVisible) {
            postRenderHoverCheck(g, mouseX, mouseY, left, top, width, height);
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    // Popup Render (List + Dynamic 3D Entity Preview & Real-time Metrics)
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public void renderPopup(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (!popupVisible) return;

        // Popup panel background
        SDFRenderUtils.drawPanel(g, popupX, popupY, popupWidth, popupHeight, 8f,
                0xF022222C, 0xF017171D, 0xFF3F3F46, 0.45f);

        // Header title bar
        int titleY = popupY + 4;
        // The same chain (title at popupY+4, content at +26, list at +34) is rebuilt in
        // handlePopupClick; both places must change together.
        int contentTopY = titleY + titleBarHeight;
        SDFRenderUtils.fillRoundedGradient(g, popupX + 1, titleY, popupWidth - 2, titleBarHeight, 7f, 0x14FFFFFF, 0x02000000);
        SDFRenderUtils.fill(g, popupX + 8, contentTopY, popupX + popupWidth - 8, contentTopY + 1, 0x2EFFFFFF);
        g.m_280056_(font, "⚡ 实体属性编辑器 & 3D 实时效果预览", popupX + 10, titleY + (titleBarHeight - font.f_92710_) / 2, 0xFFFFFFFF, false);

        // Close X panel button (Top Right)
        int closeX = popupX + popupWidth - 22;
        // The close hit box is 16 px wide and inset 2 px from the title bar's edges;
        // handlePopupClick tests the same bounds.
        boolean closeHov = mouseX >= closeX && mouseX <= closeX + 16 && mouseY >= titleY + 2 && mouseY <= titleY + titleBarHeight - 2;
        if (closeHov) SDFRenderUtils.drawRoundedRect(g, closeX - 1, titleY + 1, 18f, 20f, 3f, 0x2EFF4444);
        g.m_280056_(font, "✕", closeX + 4, titleY + (titleBarHeight - font.f_92710_) / 2, closeHov ? 0xFFFF4444 : 0xFF9A9AA3, false);

        // ── Divider HR
        int dividerY = contentTopY + 2;
        SDFRenderUtils.fill(g, popupX + 8, dividerY, popupX + popupWidth - 8, dividerY + 1, 0x44FFFFFF);

        // Render scrolling list on the left ~58% of popup window
        int listAreaY = dividerY + 6;
        // The list starts at popupY+34 and leaves 32 px for the footer, so a 250-tall popup gives
        // 184 px of list. The list takes 58% of the width, 255 px at width 440.
        int availableListHeight = (popupY + popupHeight) - listAreaY - 32;
        int listPanelWidth = (int) (popupWidth * 0.58f);

        // Enable strict scissor clipping for rows
        g.m_280588_(popupX + 4, listAreaY, popupX + listPanelWidth, listAreaY + availableListHeight);
        int currentRowY = listAreaY - scrollOffset;

        for (int i = 0; i < rows.size(); i++) {
            AttributeRow row = rows.get(i);
            // Rows wholly outside the visible band are not drawn but still advance Y, so later
            // rows keep their positions.
            if (currentRowY + rowHeight < listAreaY || currentRowY > listAreaY + availableListHeight) {
                currentRowY += rowHeight;
                continue;
            }

            // Rows start at popupX+10; the delete-icon position in handlePopupClick is derived
            // from this same origin.
            renderRowItem(g, row, i, popupX + 10, currentRowY, mouseX, mouseY, partialTick);
            currentRowY += rowHeight;
        }
        g.m_280618_(); // Disable scissor

        // ── Render Right Panel: Entity Dynamic Preview + Real Time Values HUD
        SDFRenderUtils.fill(g, popupX + listPanelWidth + 4, listAreaY, popupX + listPanelWidth + 5, listAreaY + availableListHeight + 20, 0x33FFFFFF);
        // The preview card is given popupHeight-70 of height, with its top aligned to the list.
        renderEntityPreviewAndHUD(g, popupX + listPanelWidth + 8, listAreaY, popupWidth - listPanelWidth - 16, popupHeight - 70, mouseX, mouseY);

        // ── Bottom Action Panels: Save / Add Attribute ──
        int footerY = popupY + popupHeight - 26;

        // Left: add attribute button
        boolean addHov = mouseX >= popupX + 10 && mouseX <= popupX + 90 && mouseY >= footerY && mouseY <= footerY + 18;
        SDFRenderUtils.fillRoundedGradient(g, popupX + 10, footerY, 80f, 18f, 5f, 0x4D6C8BFF, 0x3D4F6EF7);
        if (addHov) SDFRenderUtils.drawRoundedRect(g, popupX + 10.5f, footerY + 0.5f, 79f, 17f, 5f, 0x668FB0FF);
        g.m_280056_(font, "✚ 添加属性", popupX + 16, footerY + 5, 0xFFFFFFFF, false);

        // Right: save button
        boolean saveHov = mouseX >= popupX + popupWidth - 64 && mouseX <= popupX + popupWidth - 10 && mouseY >= footerY && mouseY <= footerY + 18;
        SDFRenderUtils.fillRoundedGradient(g, popupX + popupWidth - 64, footerY, 54f, 18f, 5f, 0xFF34D399, 0xFF15803D);
        SDFRenderUtils.fillRoundedSheen(g, popupX + popupWidth - 64, footerY, 54f, 18f, 5f, 0x08FFFFFF, 0.5f);
        g.m_280056_(font, "保存", popupX + popupWidth - 48, footerY + 5, 0xFFFFFFFF, false);
    }

    /**
     * Columns: key 90 px, 8 px gap, value 50 px, 6 px gap, then a 16 px delete icon.
     * handlePopupClick hard-codes this same sum to find the icon.
     */
    private void renderRowItem(GuiGraphics g, AttributeRow row, int index, int startX, int startY, int mouseX, int mouseY, float partialTick) {
        int kw = 90;
        int vw = 50;

        // A. Key Display / EditBox
        if (row.isBuiltin) {
            // Builtin keys are drawn as plain text from the box content; the builtin key box
            // itself is never positioned or drawn here.
            g.m_280056_(font, row.keyBox.m_94155_(), startX, startY + 3, 0xFFE2E8F0, false);
        } else {
            SDFRenderUtils.fill(g, startX, startY + 1, startX + kw, startY + 17, row.keyBox.m_93696_() ? 0x666C8BFF : 0x22FFFFFF);
            // Boxes are moved every frame, so their own click tests in focusRowBox use the last
            // drawn row position, including scroll.
            row.keyBox.m_252865_(startX + 2);
            row.keyBox.m_253211_(startY + 3);
            row.keyBox.m_88315_(g, mouseX, mouseY, partialTick);
        }

        // B. Editor Value Box
        int valStartX = startX + kw + 8;
        // The field background brightens while the box has focus.
        SDFRenderUtils.fill(g, valStartX, startY + 1, valStartX + vw, startY + 17, row.valBox.m_93696_() ? 0x666C8BFF : 0x22FFFFFF);
        row.valBox.m_252865_(valStartX + 2);
        row.valBox.m_253211_(startY + 3);
        row.valBox.m_88315_(g, mouseX, mouseY, partialTick);

        // C. Remove button for custom row
        if (!row.isBuiltin) {
            int delX = valStartX + vw + 6;
            boolean delHov = mouseX >= delX && mouseX <= delX + 16 && mouseY >= startY + 1 && mouseY <= startY + rowHeight - 5;
            g.m_280056_(font, "🗑", delX, startY + 3, delHov ? 0xFFFF4444 : 0xFF717179, false);
        }
    }

    /**
     * Draws the card background, then the model, then the stat HUD on top.
     */
    private void renderEntityPreviewAndHUD(GuiGraphics g, int boxX, int boxY, int boxW, int boxH, int mouseX, int mouseY) {
        // Draw Card Shape background
        SDFRenderUtils.drawRoundedRect(g, boxX, boxY, boxW, boxH, 6f, 0x33000000);
        SDFRenderUtils.drawRoundedRect(g, boxX + 0.5f, boxY + 0.5f, boxW - 1, boxH - 1, 6f, 0x22FFFFFF);

        // Check client world context to render entity dynamically
        Minecraft mc = Minecraft.m_91087_();
        // With no client level only the empty card is drawn: no model and no stats.
        if (mc.f_91073_ == null) return;

        // Lazy initialize or renew fake entity when world changes
        if (previewEntity == null || lastLevel != mc.f_91073_) {
            lastLevel = mc.f_91073_;
            previewEntity = new net.minecraft.client.player.RemotePlayer(mc.f_91073_, mc.m_91094_().m_92548_());
        }

        // extract current dynamic values from rows
        double maxHealth = getRowDoubleValue(0, 20.0);
        double attackDmg = getRowDoubleValue(1, 2.0);
        double armorVal = getRowDoubleValue(2, 0.0);
        double moveSpeed = getRowDoubleValue(3, 0.25);

        // Example: armor 10 gives 10/30 = 33.3%; armor 0 gives 0%.
        double dmgReductionPct = (armorVal / (armorVal + 20.0)) * 100.0; // rough survival formula

        // Draw The 3D Preview Model!
        int modelCenterX = boxX + boxW / 2;
        int modelCenterY = boxY + boxH - 15;
        // Example: a 180-tall box gives a model size of 46; small boxes are held at a minimum of
        // 20.
        int modelSize = (int) (boxH * 0.26f);
        modelSize = Math.max(20, modelSize); // minimum scaling limit

        // Render Entity Model
        if (previewEntity != null) {
            // Current and previous rotations are both zeroed each frame so interpolation adds no
            // turn; the model's facing comes only from the mouse offsets passed below.
            previewEntity.m_5618_(0); // reset body rotation
            previewEntity.m_146922_(0); // y rotation
            previewEntity.m_5616_(0); // head rotation
            previewEntity.f_20884_ = 0; // prev body
            previewEntity.f_19859_ = 0; // prev y
            previewEntity.f_20886_ = 0; // prev head
            previewEntity.m_146926_(0); // pitch
            previewEntity.f_19860_ = 0;

            // Pending 2D draws are flushed before depth testing is turned on for the model.
            // Afterwards they are flushed again and depth is turned off so the HUD drawn later is
            // not hidden behind the model.
            g.m_280262_(); // flush pending draws
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();

            // The look offsets are measured from the model's centre and from a point modelSize+15
            // above its base, so the model turns toward the cursor.
            InventoryScreen.m_274545_(g, modelCenterX, modelCenterY, modelSize,
                    (float)(modelCenterX - mouseX), (float)(modelCenterY - modelSize - 15 - mouseY),
                    previewEntity);

            g.m_280262_(); // flush pending draws
            RenderSystem.disableDepthTest();
        }

        // 6. Draw Floating Dynamic HUD parameters indicators
        int hudY = boxY + 6;

        // 7. Draw simulated Health Bar (SDF)
        SDFRenderUtils.drawRoundedRect(g, boxX + 6, hudY, boxW - 12, 14f, 3f, 0x88000000);
        SDFRenderUtils.drawRoundedRect(g, boxX + 7, hudY + 1, boxW - 14, 12f, 3f, 0xFF15803D);
        // Shows the max value on both sides, since the preview has no current health separate from
        // max.
        String hpText = String.format("❤ HP: %.0f/%.0f", maxHealth, maxHealth);
        g.m_280137_(font, hpText, boxX + boxW / 2, hudY + 3, 0xFFFFFFFF);

        // 8. Draw other metrics text list
        int textStartY = hudY + 18;
        String combatText = String.format("⚔ 攻击: %.1f", attackDmg);
        String armorText = String.format("🛡 减伤: %.1f%%", dmgReductionPct);
        String speedText = String.format("⚡ 速度: %.2f", moveSpeed);

        g.m_280056_(font, combatText, boxX + 8, textStartY, 0xFFF87171, false);
        g.m_280056_(font, armorText, boxX + 8, textStartY + 12, 0xFF60A5FA, false);
        g.m_280056_(font, speedText, boxX + 8, textStartY + 24, 0xFFFBBF24, false);

        // Show dynamic custom values activity indicators
        int extraCt = Math.max(0, rows.size() - 4);
        if (extraCt > 0) {
            g.m_280056_(font, "✨ 附加: +" + extraCt + " 项", boxX + 8, textStartY + 36, 0xFFA78BFA, false);
        }
    }

    /**
     * Returns the fallback for a missing index or text that does not parse: "" or "abc" gives the
     * fallback, while " 3.5 " gives 3.5.
     */
    private double getRowDoubleValue(int index, double fallback) {
        if (index < rows.size()) {
            try {
                return Double.parseDouble(rows.get(index).valBox.m_94155_().trim());
            } catch (Exception e) {
                return fallback;
            }
        }
        return fallback;
    }

    // ────────────────────────────────────────────────────────────────────────
    // Events & Visibility
    // ────────────────────────────────────────────────────────────────────────

    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        // Only left clicks are handled; anything else, or a closed popup, returns false without
        // touching focus.
        if (!popupVisible || button != 0) return false;

        int titleY = popupY + 4;
        int contentTopY = titleY + titleBarHeight;

        // 1. Exit cross close
        int closeX = popupX + popupWidth - 22;
        // Checked before the drag band because the close box lies inside the title bar; reversing
        // the order would start a drag instead of closing.
        if (mouseX >= closeX && mouseX <= closeX + 16 && mouseY >= titleY + 2 && mouseY <= titleY + titleBarHeight - 2) {
            closePopup();
            return true;
        }

        // 2. Popup Window Drag Command
        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4 && mouseY >= titleY && mouseY <= contentTopY) {
            isDragging = true;
            dragOffsetX = (int) (mouseX - popupX);
            dragOffsetY = (int) (mouseY - popupY);
            return true;
        }

        // 3. Bottom Action: Add Custom Attribute
        int footerY = popupY + popupHeight - 26;
        // Same bounds as the drawn add button.
        if (mouseX >= popupX + 10 && mouseX <= popupX + 90 && mouseY >= footerY && mouseY <= footerY + 18) {
            addNewCustomAttribute();
            return true;
        }

        // 4. Bottom Action: Global Map Save
        if (mouseX >= popupX + popupWidth - 64 && mouseX <= popupX + popupWidth - 10 && mouseY >= footerY && mouseY <= footerY + 18) {
            // Saves before closing. Closing alone keeps the typing in the boxes, but the next
            // showPopup re-syncs from the getter and drops it.
            readFromBoxesAndSave();
            closePopup();
            return true;
        }

        // 5. Scroll Row text selection or Delete Trigger
        int listAreaY = contentTopY + 8;
        int availableListHeight = (popupY + popupHeight) - listAreaY - 32;
        int listPanelWidth = (int) (popupWidth * 0.58f);

        if (mouseX >= popupX + 4 && mouseX <= popupX + listPanelWidth && mouseY >= listAreaY && mouseY <= listAreaY + availableListHeight) {
            int rowsY = listAreaY - scrollOffset;
            for (int i = 0; i < rows.size(); i++) {
                AttributeRow row = rows.get(i);
                // Rows are tested from listAreaY minus scrollOffset, the same origin renderPopup
                // draws from.
                if (mouseY >= rowsY && mouseY <= rowsY + rowHeight) {
                    // Check Del click
                    if (!row.isBuiltin) {
                        // popupX+10 is the row start, and 90+8+50+6 are the column widths and gaps
                        // from renderRowItem.
                        int delX = popupX + 10 + 90 + 8 + 50 + 6;
                        if (mouseX >= delX && mouseX <= delX + 16) {
                            // Only the row is removed; attributeMap and the source stay unchanged
                            // until Save.
                            rows.remove(i);
                            return true;
                        }
                    }
                    // focus correct EditBox
                    focusRowBox(row, mouseX, mouseY);
                    return true;
                }
                rowsY += rowHeight;
            }
        }

        // A click inside the popup that hits nothing clears all focus and still returns false.
        clearAllFocus();
        return false;
    }

    /**
     * Focus is cleared first so that at most one box is focused, then the key box and value box
     * are tested in that order.
     */
    private void focusRowBox(AttributeRow row, double mx, double my) {
        clearAllFocus();
        if (row.keyBox.m_6375_(mx, my, 0)) {
            row.keyBox.m_93692_(true);
        } else if (row.valBox.m_6375_(mx, my, 0)) {
            row.valBox.m_93692_(true);
        }
    }

    private void clearAllFocus() {
        for (AttributeRow row : rows) {
            row.keyBox.m_93692_(false);
            row.valBox.m_93692_(false);
        }
    }

    /**
     * Rebuilds attributeMap from the rows in row order, then hands it to the setter through save.
     */
    private void readFromBoxesAndSave() {
        attributeMap.clear();
        for (AttributeRow row : rows) {
            String key;
            if (row.isBuiltin) {
                key = row.actualKey;
            } else {
                // Clean spaces & sanitize input
                String raw = row.keyBox.m_94155_().trim();
                // Every character outside letters, digits, underscore, dot and hyphen becomes an
                // underscore: "my attr!" becomes "my_attr_". A key that is blank after trimming is
                // skipped.
                key = raw.replaceAll("[^a-zA-Z0-9_.-]", "_");
            }

            if (key.isBlank()) continue;

            // A value that does not parse is saved as 0.0, unlike the preview, which shows a
            // per-row fallback.
            double val = 0.0;
            try {
                val = Double.parseDouble(row.valBox.m_94155_().trim());
            } catch (Exception ignored) {}

            // When two rows share a key the later value wins, while the entry keeps the position
            // of the first.
            attributeMap.put(key, val);
        }
        save();
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDragging && popupVisible) {
            int nextX = (int) (mouseX - dragOffsetX);
            int nextY = (int) (mouseY - dragOffsetY);
            int sw = Minecraft.m_91087_().m_91268_().m_85445_();
            int sh = Minecraft.m_91087_().m_91268_().m_85446_();
            // Clamped to the screen: with a width of 1000 and a popup of 440, x stays between 0
            // and 560. If the popup is wider than the screen, the outer max gives 0.
            popupX = Math.max(0, Math.min(sw - popupWidth, nextX));
            popupY = Math.max(0, Math.min(sh - popupHeight, nextY));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        // Any button's release ends a drag; it returns true only when a drag was active.
        if (isDragging) {
            isDragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double delta) {
        // Scrolls when the cursor is anywhere over the popup, not only over the list.
        if (popupVisible && isMouseOverPopup(mouseX, mouseY)) {
            int totalRows = rows.size();
            int maxAreaHeight = (popupHeight - 60);
            // Example: 10 rows take 220 px against 250-60 = 190 px, so maxScroll is 30. When all
            // rows fit, the event is not consumed.
            int maxScroll = Math.max(0, totalRows * rowHeight - maxAreaHeight);
            if (maxScroll > 0) {
                // Each wheel step moves 12 px; a positive delta scrolls back toward the top.
                scrollOffset = (int) Mth.m_14008_(scrollOffset - delta * 12, 0, maxScroll);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;
        // 256 is GLFW's Escape key code; Escape closes without saving.
        if (keyCode == 256) {
            closePopup();
            return true;
        }

        // Delegate to focused boxes
        for (AttributeRow row : rows) {
            if (row.keyBox.m_93696_() && row.keyBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            if (row.valBox.m_93696_() && row.valBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean handleCharTyped(char codePoint, int modifiers) {
        if (!popupVisible) return false;
        for (AttributeRow row : rows) {
            if (row.keyBox.m_93696_() && row.keyBox.m_5534_(codePoint, modifiers)) return true;
            if (row.valBox.m_93696_() && row.valBox.m_5534_(codePoint, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Uses the bounds cached during the last row render.
        if (button == 0 && mouseX >= cachedBtnX && mouseX <= cachedBtnX + cachedBtnWidth
                && mouseY >= cachedBtnY && mouseY <= cachedBtnY + cachedBtnHeight) {
            showPopup();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override public void showPopup() {
        popupVisible = true;
        // Re-syncing on every open throws away any unsaved edits from the previous session.
        syncFromSource();
        calculatePopupPosition();
        if (popupHost != null) popupHost.onPopupRequested(this);
    }

    @Override public void closePopup() {
        popupVisible = false;
        isDragging = false;
        clearAllFocus();
        if (popupHost != null) popupHost.onPopupClosed(this);
    }

    @Override public boolean isPopupVisible() { return popupVisible; }

    @Override public boolean isMouseOverPopup(double x, double y) {
        // Bounds are inclusive on all four edges.
        return popupVisible && x >= popupX && x <= popupX + popupWidth && y >= popupY && y <= popupY + popupHeight;
    }

    /**
     * Always false; the button click is handled in m_6375_ instead.
     */
    @Override public boolean isMouseOverButton(double x, double y) { return false; }

    @Override public void setPopupHost(PopupHost host) { this.popupHost = host; }

    @Override public void save() {
        // Passes the internal map instance, not a copy.
        if (setter != null) setter.accept(attributeMap);
    }

    @Override public void reset() {
        // Reloads from the getter, then closes, which also clears focus and notifies the host.
        syncFromSource();
        closePopup();
    }

    @Override
    public List<? extends net.minecraft.client.gui.components.events.GuiEventListener> m_6702_() {
        List<net.minecraft.client.gui.components.events.GuiEventListener> list = new ArrayList<>();
        for (AttributeRow row : rows) {
            list.add(row.keyBox);
            list.add(row.valBox);
        }
        return list;
    }
}
