/*
 * Abstract base for nodes in the graph editor, holding the id, title, position, size, port lists
 * and a mode, plus default no-op hooks for an editable zone inside the node. Adding a port
 * recomputes the height from the larger port column, and changing the mode calls onModeChanged,
 * which subclasses override to rebuild their ports. Subclasses must implement generateCode to turn
 * the node and its connections into text. Editing state is a single zone id shared by isEditing,
 * setEditingZoneId and stopEditing.
 */
package org.com.bunkercore.screen.node;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class GraphNode {
    public enum NodeMode { EVENT, METHOD }

    private final String id;
    private Component title;
    private float x, y;
    /**
     * Width stays at 120 unless a subclass calls setWidth; height is overwritten by every call to
     * recalculateSize.
     */
    private float width = 120, height = 80;
    private NodeMode nodeMode = NodeMode.EVENT;

    private final List<NodePort> inputs = new ArrayList<>();
    private final List<NodePort> outputs = new ArrayList<>();

    public GraphNode(String id, Component title, float x, float y) {
        this.id = id;
        this.title = title;
        this.x = x;
        this.y = y;
    }

    public void addInput(NodePort port) {
        inputs.add(port);
        recalculateSize();
    }

    public void addOutput(NodePort port) {
        outputs.add(port);
        recalculateSize();
    }

    protected void recalculateSize() {
        int leftCount = inputs.size();
        int rightCount = outputs.size();
        // Each port row takes 18 px after a 30 px header, with a minimum of 60; for example, 3
        // inputs and 1 output give 30 + 54 = 84.
        height = Math.max(60, 30 + Math.max(leftCount, rightCount) * 18);
    }

    public abstract String generateCode(NodeGraph graph);

    public String getId() { return id; }
    public Component getTitle() { return title; }
    protected void setTitle(Component title) { this.title = title; }
    public float getX() { return x; }
    public float getY() { return y; }
    public void setX(float x) { this.x = x; }
    public void setY(float y) { this.y = y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    protected void setWidth(float w) { this.width = w; }
    protected void setHeight(float h) { this.height = h; }
    /**
     * Both getters return the live lists, so callers that add to them skip recalculateSize.
     */
    public List<NodePort> getInputs() { return inputs; }
    public List<NodePort> getOutputs() { return outputs; }
    public NodeMode getNodeMode() { return nodeMode; }
    public void setNodeMode(NodeMode mode) {
        // Setting the same mode again does nothing, so onModeChanged runs only on a real change.
        if (nodeMode != mode) {
            this.nodeMode = mode;
            onModeChanged();
        }
    }

    protected void onModeChanged() {
        recalculateSize();
    }

    public List<String> getModeOptions() {
        List<String> opts = new ArrayList<>();
        opts.add("Event");
        opts.add("Method");
        return opts;
    }

    public int getModeOptionIndex() {
        // Matches the order of getModeOptions: EVENT is 0 and METHOD is 1; setModeOption maps 0
        // back to EVENT and any other index to METHOD.
        return nodeMode == NodeMode.EVENT ? 0 : 1;
    }

    public void setModeOption(int index) {
        setNodeMode(index == 0 ? NodeMode.EVENT : NodeMode.METHOD);
    }

    /**
     * Does not recompute the height; callers re-add ports or call recalculateSize afterwards.
     */
    protected void clearPorts() {
        inputs.clear();
        outputs.clear();
    }

    // ===== 内部可交互框通用接口 =====
    private int editingZoneId = -1;   // -1 表示无

    public boolean hasInteractable() { return false; }
    public int getInteractableZoneAt(float nodeX, float nodeY) { return -1; }
    public void onInteract(int zoneId, int mouseButton) { }
    public boolean isEditing() { return editingZoneId != -1; }
    public int getEditingZoneId() { return editingZoneId; }
    /**
     * Any value other than -1 makes isEditing return true.
     */
    public void setEditingZoneId(int id) { this.editingZoneId = id; }
    public void stopEditing() { this.editingZoneId = -1; }
    public boolean onCharTyped(char c) { return false; }
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) { return false; }
    public void renderInteractable(GuiGraphics graphics, Font font, float nodeX, float nodeY) { }
}
