/*
 * A calculation graph node whose operation string selects its title, its input ports, and whether
 * it has an output and an editable text field. The constructor takes the label at the operation's
 * position in CalculationGraph.OPERATIONS, adds as many number inputs as CalculationGraph.arity
 * reports (ids a, b, c), and adds a number output for every operation except "result". Only
 * "constant" and "variable" get a text box: while it is being edited, typed characters and keys
 * change the text, and renderInteractable draws it. generateCode returns just the operation name.
 */
package org.com.bunkercore.screen.node;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.com.bunkercore.calculation.CalculationGraph;

public final class CalculationNode extends GraphNode {
    /**
     * Label i belongs to the operation at index i of CalculationGraph.OPERATIONS, so both lists
     * must keep the same order and length.
     */
    public static final List<String> LABELS = List.of("常量", "变量", "加法", "减法", "乘法", "除法", "取小", "取大", "幂", "限制范围", "大于", "条件选择", "结果");

    public final String operation;
    private String text;

    public CalculationNode(String id, float x, float y, String operation, String text) {
        super(id, Component.m_237113_(LABELS.get(CalculationGraph.OPERATIONS.indexOf(operation))), x, y);
        this.operation = operation;
        this.text = text;
        setWidth(165.0F);
        // Port ids and captions come from three-element lists, so arity must be at most 3.
        for (int i = 0; i < CalculationGraph.arity(operation); i++) {
            addInput(new NodePort(List.of("a", "b", "c").get(i), Component.m_237113_(List.of("A", "B", "C").get(i)), NodePort.PortType.NUMBER, false));
        }
        if (!operation.equals("result")) {
            addOutput(new NodePort("result", Component.m_237113_("数值"), NodePort.PortType.NUMBER, true));
        }
        // Height is set after the ports because each addInput and addOutput recomputes the height
        // and would overwrite it; a constant with one output would otherwise stay at 60.
        if (hasInteractable()) {
            setHeight(94.0F);
        }
    }

    public String value() {
        return text;
    }

    @Override
    public java.util.List<String> getModeOptions() {
        return java.util.List.of(getTitle().getString());
    }

    @Override
    public int getModeOptionIndex() {
        return 0;
    }

    @Override
    public void setModeOption(int index) {
        // One mode.
    }

    @Override
    public String generateCode(NodeGraph graph) {
        return operation;
    }

    @Override
    public boolean hasInteractable() {
        return operation.equals("constant") || operation.equals("variable");
    }

    @Override
    public int getInteractableZoneAt(float x, float y) {
        // With width 165 and height 94, the zone spans x from 6 to 159 and y from 66 to 88 in
        // node-local coordinates, the same rectangle that renderInteractable fills.
        return hasInteractable() && x >= 6.0F && x <= getWidth() - 6.0F && y >= getHeight() - 28.0F && y <= getHeight() - 6.0F ? 0 : -1;
    }

    @Override
    public void onInteract(int zoneId, int button) {
        if (zoneId == 0) {
            setEditingZoneId(0);
        }
    }

    @Override
    public boolean onCharTyped(char c) {
        if (!isEditing()) return false;
        // Characters outside letters, digits and "_.+-", and any beyond 64, are dropped, but the
        // method still returns true while editing.
        if (text.length() < 64 && (Character.isLetterOrDigit(c) || "_.+-".indexOf(c) >= 0)) {
            text += c;
        }
        return true;
    }

    @Override
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isEditing()) return false;
        // One key code removes the last character, two others end editing, and a fourth clears the
        // text when modifier bit 2 is set; every key returns true while editing.
        if (keyCode == 259 && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
        } else if (keyCode == 257 || keyCode == 256) {
            stopEditing();
        } else if (keyCode == 65 && (modifiers & 2) != 0) {
            text = "";
        }
        return true;
    }

    @Override
    public void renderInteractable(GuiGraphics graphics, Font font, float x, float y) {
        if (!hasInteractable()) return;
        graphics.m_280509_((int) x + 6, (int) (y + getHeight() - 28.0F), (int) (x + getWidth() - 6.0F), (int) (y + getHeight() - 6.0F), 0xFF202835);
        // A trailing underscore is appended while editing, drawn 9 px in from the node's left edge
        // inside the box.
        graphics.m_280056_(font, font.m_92834_(text + (isEditing() ? "_" : ""), 150), (int) x + 9, (int) (y + getHeight() - 22.0F), 0xFF93C5FD, false);
    }
}
