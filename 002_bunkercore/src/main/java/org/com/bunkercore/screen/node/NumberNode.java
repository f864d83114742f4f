/*
 * Provides a graph node holding a short editable number string, usable as a value-change event or
 * as a set/add step on a target. setModeOption and onModeChanged manage the form and ports the
 * same way as in the item and text nodes. onInteract starts editing the single box, after which
 * onCharTyped and onKeyPressed edit the string until Enter or Escape calls stopEditing. The hit
 * test, both input handlers and the renderer all compare the base class's editing zone id against
 * zone 0.
 */
package org.com.bunkercore.screen.node;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.utils.SDFRenderUtils;
import org.lwjgl.glfw.GLFW;

public class NumberNode extends GraphNode {
    /**
     * The raw typed text: only getNumber parses it, and generateCode writes it out unparsed.
     */
    private StringBuilder number = new StringBuilder("1.0");
    /** Set by the third mode option: the method form adds the number instead of setting it. */
    private boolean adding;

    public NumberNode(String id, float x, float y) {
        super(id, Component.m_237113_("数值"), x, y);
        onModeChanged();
    }

    @Override
    protected void onModeChanged() {
        clearPorts();
        if (getNodeMode() == NodeMode.EVENT) {
            setTitle(Component.m_237113_("数值改变"));
            addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
            addOutput(new NodePort("num_out", Component.m_237113_("数值"), NodePort.PortType.NUMBER, true));
        } else {
            setTitle(Component.m_237113_(adding ? "增加数值" : "设置数值"));
            addInput(new NodePort("target", Component.m_237113_("目标"), NodePort.PortType.FLOW, false));
            addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
        }
        // Width is fixed at 130 and height held at 82 or more so that the 18-unit edit box, which
        // starts 26 units above the bottom, fits below the ports.
        setWidth(130);
        recalculateSize();
        setHeight(Math.max(getHeight(), 82));
    }

    @Override
    public List<String> getModeOptions() {
        List<String> list = new ArrayList<>();
        list.add("数值改变");
        list.add("设置数值");
        list.add("增加数值");
        return list;
    }

    @Override
    public int getModeOptionIndex() {
        return getNodeMode() == NodeMode.EVENT ? 0 : adding ? 2 : 1;
    }

    @Override
    public void setModeOption(int index) {
        // Only index 0 selects EVENT. Indices 1 and 2 both select METHOD, so a switch between them
        // rebuilds the node here.
        NodeMode mode = index == 0 ? NodeMode.EVENT : NodeMode.METHOD;
        boolean switched = adding != (index == 2);
        adding = index == 2;
        if (switched && getNodeMode() == mode) onModeChanged(); else setNodeMode(mode);
    }

    public double getNumber() {
        // Any text parseDouble rejects, such as an empty string, a lone minus sign or 1.2.3, reads
        // as 0.0, while +5 reads as 5.0.
        try { return Double.parseDouble(number.toString()); } catch (NumberFormatException e) { return 0.0; }
    }

    @Override
    public boolean hasInteractable() { return true; }

    @Override
    public int getInteractableZoneAt(float mx, float my) {
        float bx = 6;
        // The box starts 6 units in and spans the width minus 12; with width 130 and height 82 it
        // covers 6 to 124 across and 56 to 74 down. These are node-local coordinates, unlike the
        // offset ones in renderInteractable.
        float by = getHeight() - 26;
        float bw = getWidth() - 12;
        float bh = 18;
        if (mx >= bx && mx <= bx + bw && my >= by && my <= by + bh) return 0;
        return -1;
    }

    @Override
    public void onInteract(int zoneId, int button) {
        if (zoneId == 0) setEditingZoneId(0);
    }

    @Override
    public boolean onCharTyped(char codePoint) {
        if (getEditingZoneId() != 0) return false;
        // At most 12 characters are kept, and only digits, the dot and the two signs are appended;
        // while editing, true is returned for every character, rejected ones included.
        if (number.length() < 12 && (Character.isDigit(codePoint) || codePoint == '.' || codePoint == '-' || codePoint == '+')) {
            number.append(codePoint);
        }
        return true;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (getEditingZoneId() != 0) return false;
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (number.length() > 0) number.deleteCharAt(number.length() - 1);
            return true;
        }
        // Enter and Escape both only end editing, so Escape keeps the typed text; any other key
        // returns false even while editing.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { stopEditing(); return true; }
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { stopEditing(); return true; }
        return false;
    }

    @Override
    public void renderInteractable(GuiGraphics g, Font font, float x, float y) {
        float bx = x + 6;
        float by = y + getHeight() - 26;
        float bw = getWidth() - 12;
        float bh = 18;

        boolean editing = getEditingZoneId() == 0;
        // While editing, the box takes a blue fill and a lighter border and the text turns white.
        int border = editing ? 0xFF2A2A35 : 0xFF1A1A24;
        int fill = editing ? 0xFF3B82F6 : 0xFF3F3F46;

        SDFRenderUtils.drawRoundedRect(g, bx, by, bw, bh, 3, border);
        SDFRenderUtils.drawRoundedRect(g, bx+0.5f, by+0.5f, bw-1, bh-1, 3, fill);

        String display = number.toString();
        if (editing) display += "_";
        // The 0 placeholder appears only outside editing, because the underscore cursor keeps the
        // string non-empty while editing.
        if (display.isEmpty()) display = "0";
        g.m_280056_(font, display, (int)(bx + 6), (int)(by + 5), editing ? 0xFFFFFFFF : 0xFF3B82F6, false);

        if (!editing) {
            String hint = "点击编辑数值";
            int hw = font.m_92895_(hint);
            g.m_280056_(font, hint, (int)(x + getWidth()/2 - hw/2), (int)(y + getHeight() - 12), 0x66A1A1AA, false);
        }
    }

    @Override
    public String generateCode(NodeGraph g) {
        String numStr = number.toString();
        if (numStr.isEmpty()) numStr = "0";
        if (getNodeMode() == NodeMode.EVENT)
            return "onValueChange(() -> { /* 数值: " + numStr + " */ });";
        // The event form carries the number only inside a comment; the method form passes the
        // target code and the number text, so with text 2.5 and the add option the line ends in ,
        // 2.5).
        return (adding ? "addValue(" : "setValue(") + g.getInputSourceValue(this, "target") + ", " + numStr + ");";
    }
}
