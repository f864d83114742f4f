/*
 * Lets a config screen entry edit a map of attribute keys to double values through a one-line
 * summary button and a draggable, scrollable popup panel. Data moves from the getter into
 * attributeMap (syncFromSource), then into rows of EditBox pairs (rebuildRowsFromMap). The user
 * edits those rows, and readFromBoxesAndSave turns them back into attributeMap, which save hands
 * to the setter. The four builtin rows always come first: their keys can't be renamed or deleted,
 * while custom rows can be added, renamed and removed. showPopup and closePopup report to the
 * PopupHost. Most popup drawing and input methods return early while popupVisible is false.
 */
package org.com.bunkercore.screen.entry;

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
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * 实体属性编辑器条目 (Entity Attribute Entry)
 * 支持动态输入框（可编辑/删除），同时包含内置属性与自定义属性。
 *
 * <p>特性：</p>
 * <ul>
 *   <li>内置固定属性：生命上限、攻击伤害、护甲防御、移动速度（键名不可编辑，但数值可修改）</li>
 *   <li>自定义属性：动态增删，键名 & 数值双编辑，支持点击删除</li>
 *   <li>弹窗模式：独立可拖拽面板，可滚动查看</li>
 *   <li>实现弹窗协议：popupVisible + renderPopup + handle* 方法族</li>
 * </ul>
 */
public class EntityAttributeEntry extends ConfigEntry implements PopupEntry {

    // === 数据绑定 ===
    private final Supplier<Map<String, Double>> getter;
    /**
     * Called by save with attributeMap itself; if it is null, save does nothing.
     */
    private final Consumer<Map<String, Double>> setter;

    // === 属性行单元 ===
    public static class AttributeRow {
        public String actualKey; // 真实的属性注册表键名 (如 "generic.max_health")
        public EditBox keyBox;   // 键名输入框 (自定义属性才可编辑)
        public EditBox valBox;   // 属性值输入框
        public boolean isBuiltin; // 是否是不可删除的内置属性

        public AttributeRow(String actualKey, EditBox keyBox, EditBox valBox, boolean isBuiltin) {
            this.actualKey = actualKey;
            this.keyBox = keyBox;
            this.valBox = valBox;
            this.isBuiltin = isBuiltin;
        }
    }

    // === 数据模型 ===
    private final Map<String, Double> attributeMap = new LinkedHashMap<>();
    /**
     * The rows list is the live editing state. Adding or deleting changes only this list, and
     * attributeMap catches up only in readFromBoxesAndSave. After each rebuild, indexes 0 to 3
     * hold the builtin rows.
     */
    private final List<AttributeRow> rows = new ArrayList<>();

    // === 弹窗独立状态 ===
    private boolean popupVisible = false;
    /**
     * Set to a centred position by showPopup and moved by handleMouseDragged.
     */
    private int popupX, popupY;
    private int popupWidth = 300, popupHeight = 220;
    private boolean isDragging = false;
    /**
     * Distance from the popup's top-left corner to the grab point, so the panel moves with the
     * cursor without jumping to it.
     */
    private int dragOffsetX = 0, dragOffsetY = 0;
    private final int titleBarHeight = 22;

    // === 视图滚动 ===
    private int scrollOffset = 0;
    /**
     * Shared by row layout, row hit testing and both scroll limits, so changing it moves all three
     * together.
     */
    private final int rowHeight = 22;

    private PopupHost popupHost;
    /**
     * Taken once at construction and used for every label, width measurement and EditBox.
     */
    private final Font font = Minecraft.m_91087_().f_91062_;

    // === 按钮点击热区缓存 ===
    private int cachedBtnX, cachedBtnY, cachedBtnWidth, cachedBtnHeight;

    /**
     * 构造实体属性条目
     *
     * @param labelName 条目标签名称
     * @param getter    属性数据提供器 (Map<String, Double>)
     * @param setter    属性保存回调
     */
    public EntityAttributeEntry(Component labelName, Supplier<Map<String, Double>> getter, Consumer<Map<String, Double>> setter) {
        super(labelName);
        this.getter = getter;
        this.setter = setter;
        // Syncing here means rows exist before the first render and the summary count is correct
        // from the start.
        syncFromSource();
    }

    /** 从 Supplier 同步数据到界面列表 */
    private void syncFromSource() {
        // Cleared first so keys that have gone from the source don't linger.
        attributeMap.clear();
        Map<String, Double> data = getter.get();
        if (data != null) {
            data.forEach((k, v) -> {
                if (k != null && v != null) {
                    // Keys are trimmed, so two source keys that trim to the same text collapse
                    // into one entry, and the later one in the getter's iteration order wins.
                    attributeMap.put(k.trim(), v);
                }
            });
        }

        // 如果属性列表为空，放入四大默认基础属性
        if (attributeMap.isEmpty()) {
            // Used only when the source gives no usable entry. The values match
            // getDefaultBuiltinVal.
            attributeMap.put("generic.max_health", 20.0);
            attributeMap.put("generic.attack_damage", 2.0);
            attributeMap.put("generic.armor", 0.0);
            attributeMap.put("generic.movement_speed", 0.25);
        }

        rebuildRowsFromMap();
    }

    /** 根据数据模型重构输入框行UI列表 */
    private void rebuildRowsFromMap() {
        rows.clear();
        // The order of this array fixes the order of the builtin rows at the top of the list.
        String[] builtins = {"generic.max_health", "generic.attack_damage", "generic.armor", "generic.movement_speed"};

        // 1. 构建内置固定属性行
        for (String builtinKey : builtins) {
            // A builtin key missing from the map shows its default. For example, a map holding
            // only max_health still gets an attack_damage row showing 2.0.
            double val = attributeMap.getOrDefault(builtinKey, getDefaultBuiltinVal(builtinKey));
            // The key box holds the display label, not the registry key. That is why actualKey is
            // kept separately and why saving uses actualKey for builtin rows.
            EditBox kBox = createBox(getBuiltinLabel(builtinKey), false); // 键名永远禁用
            EditBox vBox = createBox(String.valueOf(val), true);
            rows.add(new AttributeRow(builtinKey, kBox, vBox, true));
        }

        // 2. 构建自定义扩展属性行
        attributeMap.forEach((k, v) -> {
            // Builtin keys are skipped because their rows were already added above. Custom rows
            // follow the LinkedHashMap insertion order.
            boolean isBuiltin = false;
            for (String builtinKey : builtins) {
                if (builtinKey.equals(k)) { isBuiltin = true; break; }
            }
            if (!isBuiltin) {
                // The return leaves the lambda for this entry only, so a blank key drops just that
                // one row.
                if (k == null || k.isBlank()) return;
                EditBox kBox = createBox(k, true);
                EditBox vBox = createBox(String.valueOf(v), true);
                rows.add(new AttributeRow(k, kBox, vBox, false));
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
     * Only builtin keys reach this method from rebuildRowsFromMap, so the 1.0 fallback is not used
     * there.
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

    /** 创建统一风格的 EditBox 文本框 */
    private EditBox createBox(String text, boolean editable) {
        // Every box starts at 0,0 with width 90. renderRowItem moves custom key boxes and all
        // value boxes each frame, but builtin key boxes are never repositioned.
        EditBox box = new EditBox(font, 0, 0, 90, 14, Component.m_237119_());
        box.m_94144_(text != null ? text : "");
        box.m_94182_(false);
        box.m_94199_(64);
        box.m_94186_(editable);
        return box;
    }

    @Override
    public void tick() {
        // Boxes are ticked only while the popup is open.
        if (popupVisible) {
            for (AttributeRow row : rows) {
                if (row.keyBox != null) row.keyBox.m_94120_();
                if (row.valBox != null) row.valBox.m_94120_();
            }
        }
    }

    /** 添加新的自定义属性 */
    private void addNewCustomAttribute() {
        // The number depends only on the current row count. With the four builtin rows and no
        // custom rows it gives custom.attr_1. After deletions it can repeat an existing key, and
        // when keys repeat, save keeps the later row's value. attributeMap is untouched until
        // save.
        String newKey = "custom.attr_" + (rows.size() - 3);
        EditBox kBox = createBox(newKey, true);
        EditBox vBox = createBox("1.0", true);
        rows.add(new AttributeRow(newKey, kBox, vBox, false));
    }

    // ────────────── 行元素主列表渲染 ──────────────

    @Override
    public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                        int mouseX, int mouseY, boolean hovered, float partialTicks) {
        // 渲染左侧标签 (9 为字体行高)
        int labelY = top + (height - 9) / 2;
        // 120 px of the row width is held back for the button on the right.
        String displayName = checkLabelTruncation(font, labelName.getString(), width - 120);
        graphics.m_280056_(font, displayName, left + 8, labelY, 0xFFE2E8F0, false);

        // 渲染卡片按钮："属性: N项 (点击编辑)"
        String btnText = String.format("属性: %d 项 (点击编辑)", rows.size());
        // The button width is the text width plus 8 px padding on each side. It sits right-aligned
        // 8 px from the row edge.
        int btnWidth = font.m_92895_(btnText) + 16;
        int btnHeight = 18;
        int btnX = left + width - btnWidth - 8;
        int btnY = top + (height - btnHeight) / 2;

        // The button position is known only while drawing, so it is cached here for the hit test
        // in m_6375_.
        this.cachedBtnX = btnX;
        this.cachedBtnY = btnY;
        this.cachedBtnWidth = btnWidth;
        this.cachedBtnHeight = btnHeight;

        boolean btnHovered = mouseX >= btnX && mouseX <= btnX + btnWidth &&
                             mouseY >= btnY && mouseY <= btnY + btnHeight;

        int btnColor = btnHovered ? 0xFF4F46E5 : 0xFF312E81;
        SDFRenderUtils.drawRoundedRect(graphics, btnX, btnY, btnWidth, btnHeight, 4, btnColor);
        graphics.m_280056_(font, btnText, btnX + 8, btnY + (btnHeight - 9) / 2, 0xFFFFFFFF, false);

        // 悬浮提示检查
        if (!popupVisible) {
            // The hover tooltip check is skipped while the popup is open.
            postRenderHoverCheck(graphics, mouseX, mouseY, left, top, width, height);
        }
    }

    // ────────────── 独立弹窗渲染实现 ──────────────

    @Override
    public void renderPopup(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (!popupVisible) return;

        // 1. 绘制面板背景
        SDFRenderUtils.drawPanel(graphics, popupX, popupY, popupWidth, popupHeight, 8,
                0xF022222C, 0xF017171D, 0xFF3F3F46, 0.45f);

        // 2. 绘制标题栏与关闭按钮
        int titleY = popupY + 4;
        // titleY is popupY + 4, so titleBottom is popupY + 26.
        int titleBottom = titleY + titleBarHeight;
        SDFRenderUtils.fillRoundedGradient(graphics, popupX + 1, titleY, popupWidth - 2, titleBarHeight,
                7, 0x14FFFFFF, 0x02000000);
        SDFRenderUtils.fill(graphics, popupX + 8, titleBottom, popupX + popupWidth - 8, titleBottom + 1, 0x2EFFFFFF);

        graphics.m_280056_(font, "⚡ 实体属性编辑器 (支持自增)", popupX + 10, titleY + (titleBarHeight - 9) / 2, 0xFFFFFFFF, false);

        // 关闭按钮
        int closeBtnX = popupX + popupWidth - 22;
        boolean closeHovered = mouseX >= closeBtnX && mouseX <= closeBtnX + 16 &&
                               mouseY >= titleY + 2 && mouseY <= titleY + titleBarHeight - 2;
        if (closeHovered) SDFRenderUtils.drawRoundedRect(graphics, closeBtnX - 1, titleY + 1, 18, 20, 3, 0x2EFF4444);
        graphics.m_280056_(font, "✕", closeBtnX + 4, titleY + (titleBarHeight - 9) / 2,
                closeHovered ? 0xFFFF4444 : 0xFF9A9AA3, false);

        // 3. 绘制属性条目滚动视图
        int contentTop = titleBottom + 2;
        SDFRenderUtils.fill(graphics, popupX + 8, contentTop, popupX + popupWidth - 8, contentTop + 1, 0x44FFFFFF);
        contentTop += 6;
        // contentTop ends up at popupY + 34, which matches titleBottom + 8 in handlePopupClick.
        // With popupHeight 220, contentBottom is popupY + 188, giving a 154 px list area.
        int contentBottom = popupY + popupHeight - 32; // 预留底部按钮区

        graphics.m_280588_(popupX + 4, contentTop, popupX + popupWidth - 4, contentBottom);
        // The largest allowed offset is rows*22 - 160. For 4 rows that is 88 - 160, which is
        // negative, so the offset becomes 0. For 10 rows it is 60. Clamping on every frame also
        // pulls the offset back after rows are deleted.
        scrollOffset = Math.max(0, Math.min(scrollOffset, rows.size() * rowHeight - (popupHeight - 60)));
        int currentY = contentTop - scrollOffset;

        for (int i = 0; i < rows.size(); i++) {
            AttributeRow row = rows.get(i);
            // Only rows that overlap the list area are drawn. Rows cut by the edge are bounded by
            // the rectangle given at 258.
            if (currentY + rowHeight >= contentTop && currentY <= contentBottom) {
                renderRowItem(graphics, row, i, popupX + 10, currentY, mouseX, mouseY, partialTicks);
            }
            currentY += rowHeight;
        }
        graphics.m_280618_();

        // 4. 底部操作栏按钮渲染 (添加属性、保存并关闭)
        int bottomBtnY = popupY + popupHeight - 26;

        // 4.1 添加属性按钮
        boolean addHovered = mouseX >= popupX + 10 && mouseX <= popupX + 100 && mouseY >= bottomBtnY && mouseY <= bottomBtnY + 18;
        // The hit range popupX+10 to popupX+100 must match the add-button test in
        // handlePopupClick.
        SDFRenderUtils.fillRoundedGradient(graphics, popupX + 10, bottomBtnY, 90, 18, 5,
                0x4D6C8BFF, 0x3D4F6EF7);
        if (addHovered) SDFRenderUtils.drawRoundedRect(graphics, popupX + 10.5f, bottomBtnY + 0.5f, 89, 17, 5, 0x668FB0FF);
        graphics.m_280056_(font, "✚ 添加属性", popupX + 18, bottomBtnY + 5, 0xFFFFFFFF, false);

        // 4.2 保存并关闭按钮
        boolean saveHovered = mouseX >= popupX + popupWidth - 64 && mouseX <= popupX + popupWidth - 10 && mouseY >= bottomBtnY && mouseY <= bottomBtnY + 18;
        // The save button spans popupX+W-64 to popupX+W-10. handlePopupClick tests the same range.
        SDFRenderUtils.fillRoundedGradient(graphics, popupX + popupWidth - 64, bottomBtnY, 54, 18, 5,
                0xFF34D399, 0xFF15803D);
        SDFRenderUtils.fillRoundedSheen(graphics, popupX + popupWidth - 64, bottomBtnY, 54, 18, 5, 0x08FFFFFF, 0.5f);
        graphics.m_280056_(font, "保存", popupX + popupWidth - 48, bottomBtnY + 5, 0xFFFFFFFF, false);
    }

    /** 渲染列表内单项行元素 */
    private void renderRowItem(GuiGraphics graphics, AttributeRow row, int index, int x, int y, int mouseX, int mouseY, float partialTicks) {
        // The key box is at x, the value box at x+120, and the delete icon at x+188.
        // handlePopupClick hardcodes popupX+198 for the delete icon, which equals this when x is
        // popupX+10.
        int kBoxWidth = 110;
        int vBoxWidth = 60;

        // 1. 渲染键名输入框 (自定义为输入框样式，系统内置渲染为固定标签)
        if (row.isBuiltin) {
            // Builtin rows draw only the label text from keyBox, so their key box is never
            // positioned or drawn.
            graphics.m_280056_(font, row.keyBox.m_94155_(), x, y + 3, 0xFFE2E8F0, false);
        } else {
            SDFRenderUtils.fill(graphics, x, y + 1, x + kBoxWidth, y + 17, row.keyBox.m_93696_() ? 0x666C8BFF : 0x22FFFFFF);
            // Boxes are repositioned every frame because scrolling and dragging move the rows. The
            // background colour follows the box's m_93696_ state.
            row.keyBox.m_252865_(x + 2);
            row.keyBox.m_253211_(y + 3);
            row.keyBox.m_88315_(graphics, mouseX, mouseY, partialTicks);
        }

        // 2. 渲染属性值输入框
        int vx = x + kBoxWidth + 10;
        SDFRenderUtils.fill(graphics, vx, y + 1, vx + vBoxWidth, y + 17, row.valBox.m_93696_() ? 0x666C8BFF : 0x22FFFFFF);
        row.valBox.m_252865_(vx + 2);
        row.valBox.m_253211_(y + 3);
        row.valBox.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // 3. 渲染删除按钮 (仅限自定义属性)
        if (!row.isBuiltin) {
            int delX = vx + vBoxWidth + 8;
            boolean delHovered = mouseX >= delX && mouseX <= delX + 16 && mouseY >= y + 1 && mouseY <= y + 17;
            graphics.m_280056_(font, "🗑", delX, y + 3, delHovered ? 0xFFFF4444 : 0xFF71717A, false);
        }
    }

    // ────────────── 鼠标／键盘交互拦截接管 ──────────────

    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        // Only button 0 is handled. Clicks with any other button fall through and leave focus
        // unchanged.
        if (!popupVisible || button != 0) return false;

        int titleY = popupY + 4;
        int titleBottom = titleY + titleBarHeight;

        // 1. 关闭按钮命中
        int closeBtnX = popupX + popupWidth - 22;
        // The close button lies inside the title-bar drag rectangle, so it must be tested before
        // the drag check or clicking it would start a drag.
        if (mouseX >= closeBtnX && mouseX <= closeBtnX + 16 && mouseY >= titleY + 2 && mouseY <= titleY + titleBarHeight - 2) {
            closePopup();
            return true;
        }

        // 2. 拖拽标题栏命中
        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4 && mouseY >= titleY && mouseY <= titleBottom) {
            isDragging = true;
            dragOffsetX = (int) (mouseX - popupX);
            dragOffsetY = (int) (mouseY - popupY);
            return true;
        }

        // 3. 底部按钮点击命中
        int bottomBtnY = popupY + popupHeight - 26;

        // 3.1 添加属性
        if (mouseX >= popupX + 10 && mouseX <= popupX + 100 && mouseY >= bottomBtnY && mouseY <= bottomBtnY + 18) {
            addNewCustomAttribute();
            return true;
        }

        // 3.2 保存并关闭
        if (mouseX >= popupX + popupWidth - 64 && mouseX <= popupX + popupWidth - 10 && mouseY >= bottomBtnY && mouseY <= bottomBtnY + 18) {
            // Saving runs before closing. Closing without saving discards edits, because showPopup
            // resyncs from the getter on the next open.
            readFromBoxesAndSave();
            closePopup();
            return true;
        }

        // 4. 列表内点击命中
        int contentTop = titleBottom + 8;
        int contentBottom = popupY + popupHeight - 32;
        if (mouseY >= contentTop && mouseY <= contentBottom) {
            int rowCurrentY = contentTop - scrollOffset;
            for (int i = 0; i < rows.size(); i++) {
                AttributeRow row = rows.get(i);
                // Both ends are inclusive, so a click on the boundary pixel between two rows goes
                // to the upper row, which is checked first.
                if (mouseY >= rowCurrentY && mouseY <= rowCurrentY + rowHeight) {
                    // 4.1 判断删除按钮命中 (仅自定义属性)
                    if (!row.isBuiltin) {
                        // Same x as renderRowItem's delX for rows drawn at popupX + 10.
                        int delX = popupX + 10 + 110 + 10 + 60 + 8;
                        if (mouseX >= delX && mouseX <= delX + 16) {
                            // Returning right after the removal keeps the loop from going on over
                            // the shifted list. attributeMap changes only on save.
                            rows.remove(i);
                            return true;
                        }
                    }
                    // 4.2 判断输入框焦点命中
                    focusRowBox(row, mouseX, mouseY);
                    // Returns true even when neither box accepted the click, so a click on an
                    // empty part of a row is still consumed.
                    return true;
                }
                rowCurrentY += rowHeight;
            }
        }

        // 清除所有输入框焦点
        clearAllFocus();
        return false;
    }

    private void focusRowBox(AttributeRow row, double mouseX, double mouseY) {
        // Focus is cleared first so at most one box ends up focused. The key box is tried before
        // the value box.
        clearAllFocus();
        if (row.keyBox.m_6375_(mouseX, mouseY, 0)) {
            row.keyBox.m_93692_(true);
        } else if (row.valBox.m_6375_(mouseX, mouseY, 0)) {
            row.valBox.m_93692_(true);
        }
    }

    private void clearAllFocus() {
        for (AttributeRow row : rows) {
            row.keyBox.m_93692_(false);
            row.valBox.m_93692_(false);
        }
    }

    /** 从输入框读取当前数据并向上回传保存 */
    private void readFromBoxesAndSave() {
        // The map is rebuilt from scratch so deleted rows disappear and renamed keys replace their
        // old names.
        this.attributeMap.clear();
        for (AttributeRow row : rows) {
            // Custom keys are trimmed and every character outside letters, digits, underscore, dot
            // and hyphen becomes an underscore. For example, "my attr!" becomes "my_attr_".
            String key = row.isBuiltin ? row.actualKey : row.keyBox.m_94155_().trim().replaceAll("[^a-zA-Z0-9_.-]", "_");
            // A custom key left empty after trimming is skipped, so that row is not saved.
            if (key.isBlank()) continue;

            double val = 0.0;
            try {
                // Text that Double.parseDouble rejects, such as "abc", leaves the value at 0.0.
                // Forms like "1e3" parse to 1000.0.
                val = Double.parseDouble(row.valBox.m_94155_().trim());
            } catch (Exception ignored) {}
            this.attributeMap.put(key, val);
        }
        // The setter receives the attributeMap field itself, which the next sync or save clears
        // and refills.
        this.save();
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDragging && popupVisible) {
            int newX = (int) (mouseX - dragOffsetX);
            int newY = (int) (mouseY - dragOffsetY);
            // sw and sh bound the position so the whole panel stays on screen.
            int sw = Minecraft.m_91087_().m_91268_().m_85445_();
            int sh = Minecraft.m_91087_().m_91268_().m_85446_();
            // For example, with sw 400 the largest popupX is 100. If the screen is narrower than
            // the panel, the min goes negative and the max pins the panel at 0.
            this.popupX = Math.max(0, Math.min(sw - popupWidth, newX));
            this.popupY = Math.max(0, Math.min(sh - popupHeight, newY));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        // Ends a drag on any button release, even after the popup was hidden.
        if (isDragging) {
            isDragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (popupVisible && isMouseOverPopup(mouseX, mouseY)) {
            // Uses the same limit as renderPopup. With 10 rows the maximum is 60, and with 7 or
            // fewer rows it is 0, so the scroll is not consumed.
            int maxScroll = Math.max(0, rows.size() * rowHeight - (popupHeight - 60));
            if (maxScroll > 0) {
                // Each scroll unit moves 12 px, and a positive scrollY lowers the offset. For
                // example, offset 24 with scrollY 1 becomes 12.
                scrollOffset = (int) Mth.m_14008_(scrollOffset - scrollY * 12, 0, maxScroll);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;
        if (keyCode == 256) { // ESC
            closePopup();
            return true;
        }

        // Escape, handled above, closes without saving. Otherwise the first focused box that
        // consumes the key wins.
        for (AttributeRow row : rows) {
            if (row.keyBox.m_93696_() && row.keyBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            if (row.valBox.m_93696_() && row.valBox.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean handleCharTyped(char c, int modifiers) {
        if (!popupVisible) return false;
        for (AttributeRow row : rows) {
            if (row.keyBox.m_93696_() && row.keyBox.m_5534_(c, modifiers)) return true;
            if (row.valBox.m_93696_() && row.valBox.m_5534_(c, modifiers)) return true;
        }
        return false;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Tests against the area cached by the last m_6311_ call, so it reflects where the button
        // was last drawn.
        if (button == 0 && mouseX >= cachedBtnX && mouseX <= cachedBtnX + cachedBtnWidth &&
            mouseY >= cachedBtnY && mouseY <= cachedBtnY + cachedBtnHeight) {
            showPopup();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    // ────────────── PopupEntry 移交管理协议 ──────────────

    @Override
    public void showPopup() {
        popupVisible = true;
        // Resyncing here drops unsaved edits from a previous opening. scrollOffset is kept, but
        // renderPopup clamps it again.
        syncFromSource(); // 打开前重新从数据源同步
        // Centres the panel. For example, a width of 400 gives popupX (400 - 300) / 2 = 50.
        popupX = (Minecraft.m_91087_().m_91268_().m_85445_() - popupWidth) / 2;
        popupY = (Minecraft.m_91087_().m_91268_().m_85446_() - popupHeight) / 2;
        if (popupHost != null) popupHost.onPopupRequested(this);
    }

    @Override
    public void closePopup() {
        popupVisible = false;
        // Clearing isDragging here means a drag can't continue into a later opening.
        isDragging = false;
        clearAllFocus();
        if (popupHost != null) popupHost.onPopupClosed(this);
    }

    @Override
    public boolean isPopupVisible() {
        return popupVisible;
    }

    @Override
    public boolean isMouseOverPopup(double mouseX, double mouseY) {
        return popupVisible && mouseX >= popupX && mouseX <= popupX + popupWidth &&
               mouseY >= popupY && mouseY <= popupY + popupHeight;
    }

    @Override
    public boolean isMouseOverButton(double mouseX, double mouseY) {
        // Always false, whatever the mouse position or popup state.
        return false;
    }

    @Override
    public void setPopupHost(PopupHost host) {
        this.popupHost = host;
    }

    @Override
    public void save() {
        if (setter != null) setter.accept(attributeMap);
    }

    @Override
    public void reset() {
        // Rebuilds the rows from the getter, then closes, so unsaved edits are lost and the setter
        // is not called.
        syncFromSource();
        closePopup();
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // Builds a new list on each call with both boxes of every row, builtin rows included.
        List<GuiEventListener> list = new ArrayList<>();
        for (AttributeRow row : rows) {
            list.add(row.keyBox);
            list.add(row.valBox);
        }
        return list;
    }
}
