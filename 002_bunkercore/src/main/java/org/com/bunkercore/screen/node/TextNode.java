/*
 * Provides a graph node holding up to 40 characters of editable text, usable as a chat-message
 * event or as a send/broadcast step on a target. The three mode options, the single edit box and
 * the editing flow work as in the number node, except that any character is accepted. The renderer
 * trims the start of long text so it fits the box. generateCode escapes the text before placing it
 * in a quoted string, and in the event form inside a block comment as well.
 */
package org.com.bunkercore.screen.node;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.utils.SDFRenderUtils;
import org.lwjgl.glfw.GLFW;

public class TextNode extends GraphNode {
    /**
     * Starts as Hello World; onCharTyped caps it at 40 characters without filtering which
     * characters are typed.
     */
    private StringBuilder text = new StringBuilder("Hello World");
    /** Set by the third mode option: the method form broadcasts the text instead of sending it. */
    private boolean broadcasting;

    public TextNode(String id, float x, float y) {
        super(id, Component.m_237113_("文本"), x, y);
        onModeChanged();
    }

    @Override
    protected void onModeChanged() {
        clearPorts();
        if (getNodeMode() == NodeMode.EVENT) {
            setTitle(Component.m_237113_("聊天消息"));
            addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
            addOutput(new NodePort("text_out", Component.m_237113_("文本"), NodePort.PortType.STRING, true));
        } else {
            setTitle(Component.m_237113_(broadcasting ? "广播文本" : "发送消息"));
            addInput(new NodePort("target", Component.m_237113_("目标"), NodePort.PortType.FLOW, false));
            addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
        }
        // Width 140 and a minimum height of 82 leave room for the edit box that starts 26 units
        // above the bottom edge.
        setWidth(140);
        recalculateSize();
        setHeight(Math.max(getHeight(), 82));
    }

    @Override
    public List<String> getModeOptions() {
        List<String> list = new ArrayList<>();
        list.add("聊天消息");
        list.add("发送消息");
        list.add("广播文本");
        return list;
    }

    @Override
    public int getModeOptionIndex() {
        return getNodeMode() == NodeMode.EVENT ? 0 : broadcasting ? 2 : 1;
    }

    @Override
    public void setModeOption(int index) {
        // Only index 0 selects EVENT. Indices 1 and 2 both select METHOD, so a switch between them
        // rebuilds the node here.
        NodeMode mode = index == 0 ? NodeMode.EVENT : NodeMode.METHOD;
        boolean switched = broadcasting != (index == 2);
        broadcasting = index == 2;
        if (switched && getNodeMode() == mode) onModeChanged(); else setNodeMode(mode);
    }

    public String getText() { return text.toString(); }

    @Override
    public boolean hasInteractable() { return true; }

    @Override
    public int getInteractableZoneAt(float mx, float my) {
        float bx = 6;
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
        // Characters past the 40th are dropped, yet true is still returned, so the keystroke is
        // reported as handled while editing.
        if (text.length() < 40) text.append(codePoint);
        return true;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (getEditingZoneId() != 0) return false;
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (text.length() > 0) text.deleteCharAt(text.length() - 1);
            return true;
        }
        // Enter and Escape both only end editing; Escape does not restore the earlier text.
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
        int border = editing ? 0xFF2A2A35 : 0xFF1A1A24;
        int fill = editing ? 0xFF3B82F6 : 0xFF3F3F46;

        SDFRenderUtils.drawRoundedRect(g, bx, by, bw, bh, 3, border);
        SDFRenderUtils.drawRoundedRect(g, bx+0.5f, by+0.5f, bw-1, bh-1, 3, fill);

        String display = text.toString();
        if (editing) display += "_";

        // 文本过长时从左侧截断，只显示末尾部分
        float maxW = bw - 8;
        String rendered = display;
        while (font.m_92895_(rendered) > maxW && rendered.length() > 0) rendered = rendered.substring(1);
        // When anything was dropped, the first remaining character is swapped for an ellipsis, so
        // the cut shows at the start while the end, cursor included, stays visible.
        if (rendered.length() < display.length() && display.length() > 0) rendered = "…" + rendered.substring(1);
        g.m_280056_(font, rendered, (int)(bx + 4), (int)(by + 5), 0xFFE2E8F0, false);
    }

    @Override
    public String generateCode(NodeGraph g) {
        if (getNodeMode() == NodeMode.EVENT)
            return "onChatMessage(() -> { /* 文本: \"" + escapeCodeText(getText()).replace("*/", "*\\/") + "\" */ });";
        return (broadcasting ? "broadcastMessage(" : "sendMessage(") + g.getInputSourceValue(this, "target") + ", \"" + escapeCodeText(getText()) + "\");";
    }

    private static String escapeCodeText(String s) {
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; a quote thus becomes \" rather than \\\".
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }
}
