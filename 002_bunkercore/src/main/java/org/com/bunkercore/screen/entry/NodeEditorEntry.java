/*
 * Provides a settings-list entry that draws a summary row with a button and, when opened, a popup
 * node-graph editor with pan, zoom, box selection, node dragging, two-click port linking, a node
 * palette, per-node mode dropdowns and a minimap. When built with a value setter it runs in
 * calculation mode: the graph is loaded once from the getter's map, the palette offers only
 * CalculationGraph operations, and save compiles the graph and writes it back through the setter.
 * Rendering and input share one world transform, screen = origin + pan + (world − origin) · zoom,
 * with the origin at the canvas centre, and several hit tests reuse rectangles cached by the last
 * render. Clicks, drags, keys and characters go first to a visible nested popup (the item picker),
 * then to open overlays, then to the canvas.
 */
package org.com.bunkercore.screen.entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import org.com.bunkercore.calculation.CalculationGraph;
import org.com.bunkercore.screen.PopupHost;
import org.com.bunkercore.screen.node.CalculationNode;
import org.com.bunkercore.screen.node.EventNode;
import org.com.bunkercore.screen.node.GraphNode;
import org.com.bunkercore.screen.node.ItemNode;
import org.com.bunkercore.screen.node.MathNode;
import org.com.bunkercore.screen.node.NodeConnection;
import org.com.bunkercore.screen.node.NodeGraph;
import org.com.bunkercore.screen.node.NodePort;
import org.com.bunkercore.screen.node.NodeRegistry;
import org.com.bunkercore.screen.node.NumberNode;
import org.com.bunkercore.screen.node.TextNode;
import org.com.bunkercore.screen.style.ComponentStyle;
import org.com.bunkercore.utils.SDFRenderUtils;

/**
 * Holds both the graph and all transient editor state; showPopup recomputes the popup geometry
 * each time, while pan, zoom, selection and the graph itself persist across closing and reopening.
 */
public class NodeEditorEntry extends ConfigEntry implements PopupEntry {

    /**
     * The graph being edited; in calculation mode it must hold only CalculationNode instances,
     * because calculationValue casts every node.
     */
    private final NodeGraph graph = new NodeGraph();
    /**
     * Supplies the stored calculation data that loadCalculation reads; null when the label-only
     * constructor is used.
     */
    private Supplier<Object> valueGetter;
    /**
     * Receives the serialised graph in save; whether this is null is the only thing that decides
     * calculation mode.
     */
    private Consumer<Object> valueSetter;
    private boolean calculationMode() { return valueSetter != null; }
    /**
     * Set by the first loadCalculation so later openings keep the edited graph instead of
     * reloading it; save writes nothing until it is set.
     */
    private boolean graphLoaded;
    /**
     * Text of the status bar shown in calculation mode; the validate button replaces it with the
     * compile result message.
     */
    private String calculationStatus = "右键添加节点；常量/变量点击编辑，Ctrl+A 清空";
    /**
     * Host told when this popup opens or closes; it may stay null, in which case show and close
     * change only local state.
     */
    private PopupHost popupHost;

    public NodeEditorEntry(Component labelName, Supplier<Object> valueGetter, Consumer<Object> valueSetter) {
        super(labelName);
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
    }

    /**
     * Returns node templates grouped by category name. Outside calculation mode this is the
     * registry's map; in calculation mode it builds one category holding one template per
     * CalculationGraph operation, labelled from CalculationNode.LABELS at the same index, so
     * LABELS needs at least as many entries as OPERATIONS. The palette renderer and the palette
     * click handler each call this separately and rely on getting the same iteration order to
     * match rows to templates.
     */
    private Map<String, List<NodeRegistry.Template>> palette() {
        if (!calculationMode()) return NodeRegistry.getTemplatesByCategory();
        List<NodeRegistry.Template> math = new ArrayList<>();
        List<String> ops = CalculationGraph.OPERATIONS;
        for (int i = 0; i < ops.size(); i++) {
            String op = ops.get(i);
            // The factory captures op for its own iteration; a new variable node starts with the
            // value "day" and every other operation with "1".
            math.add(new NodeRegistry.Template(CalculationNode.LABELS.get(i), "数值运算",
                    (id, x, y) -> new CalculationNode(id, x, y, op, op.equals("variable") ? "day" : "1")));
        }
        return Map.of("数值运算", math);
    }

    /**
     * Builds the calculation graph from the getter's value once per load cycle. The data is
     * expected as a map whose "nodes" list holds maps with id, op, x, y and value, plus an
     * optional "connections" list of from/to/port maps. Entries that are not maps or whose op is
     * not a known operation are skipped, missing coordinates default to 60 and 100, and a missing
     * value to "1". Any other value, including null, produces a default two-node graph.
     */
    private void loadCalculation() {
        if (graphLoaded || !calculationMode()) return;
        // Set before reading, so a read that yields nothing useful is not retried until reset
        // clears the flag.
        graphLoaded = true;
        if (valueGetter.get() instanceof Map<?, ?> data && data.get("nodes") instanceof List<?> nodes) {
            for (Object raw : nodes) {
                if (!(raw instanceof Map<?, ?> node) || !CalculationGraph.OPERATIONS.contains(node.get("op"))) continue;
                graph.addNode(new CalculationNode(String.valueOf(node.get("id")),
                        node.get("x") instanceof Number x ? x.floatValue() : 60,
                        node.get("y") instanceof Number y ? y.floatValue() : 100,
                        String.valueOf(node.get("op")), Objects.toString(node.get("value"), "1")));
            }
            // Ids are stringified with String.valueOf, so a link map lacking a key restores it as
            // the text "null".
            if (data.get("connections") instanceof List<?> links) for (Object raw : links) if (raw instanceof Map<?, ?> link) graph.addConnection(String.valueOf(link.get("from")), "result", String.valueOf(link.get("to")), String.valueOf(link.get("port")));
        } else {
            // Default graph: a variable node with the value "base" feeding input "a" of a result
            // node placed 250 units to its right.
            graph.addNode(new CalculationNode("base", 60, 100, "variable", "base"));
            graph.addNode(new CalculationNode("output", 310, 100, "result", ""));
            graph.addConnection("base", "result", "output", "a");
        }
    }

    /**
     * Serialises the graph into the same shape loadCalculation reads, plus a "version" key of 1,
     * building fresh lists on each call. Map.of throws NullPointerException on a null key or
     * value, so every node id, operation and value must be non-null here.
     */
    private Map<String, Object> calculationValue() {
        List<Object> nodes = new ArrayList<>(), links = new ArrayList<>();
        for (GraphNode node : graph.getNodes()) {
            CalculationNode c = (CalculationNode) node;
            nodes.add(Map.of("id", node.getId(), "op", c.operation, "value", c.value(), "x", node.getX(), "y", node.getY()));
        }
        // Only the target port is stored, because loadCalculation restores every link from the
        // source node's "result" output.
        for (NodeConnection link : graph.getConnections())
            links.add(Map.of("from", link.getFromNodeId(), "to", link.getToNodeId(), "port", link.getToPortId()));
        return Map.of("version", 1, "nodes", nodes, "connections", links);
    }

    // Popup State
    private boolean popupVisible = false;
    /**
     * Screen position of the popup's top-left corner; showPopup centres it and title-bar dragging
     * moves it.
     */
    private int popupX, popupY;
    /**
     * Popup size in screen pixels; showPopup recomputes it from the window size, so these starting
     * values only matter before the first opening.
     */
    private int popupWidth = 720, popupHeight = 480;
    private boolean isDraggingPopup = false;
    /**
     * Pointer offset from the popup corner when dragging starts, so the grabbed point stays under
     * the pointer instead of the corner jumping to it.
     */
    private int popupDragOffsetX = 0, popupDragOffsetY = 0;

    // Interaction State
    private float panX = 0.0f, panY = 0.0f;
    /**
     * Pan (declared above) is an offset in screen pixels and zoom a scale factor in the mapping
     * screen = origin + pan + (world − origin) · zoom; every division by zoom uses a floor of
     * 0.0001.
     */
    private float zoom = 1.0f;
    /**
     * True while a button-2 drag on the canvas is panning; cleared on mouse release.
     */
    private boolean isPanning = false;

    /**
     * Phase for the moving marker on the hovered link; grows by partialTicks × 0.05 on each popup
     * frame.
     */
    private float animTick = 0.0f;
    /**
     * Opening animation progress from 0 to 1; showPopup resets it and renderPopup eases it into
     * the visible popup height.
     */
    private float popupAnimProgress = 0.0f;
    /**
     * Fraction of the remaining distance to 1 that the animation covers per unit of frame delta.
     */
    private static final float ANIM_SPEED = 0.22f;

    // Selection Box
    private boolean isBoxSelecting = false;
    /**
     * Box-selection corners stored in world coordinates, so the rectangle stays attached to the
     * graph while zoom or pan change.
     */
    private float boxSelectStartX, boxSelectStartY, boxSelectEndX, boxSelectEndY;

    // Dragging State
    private GraphNode primaryDraggingNode = null;
    /**
     * For each selected node at drag start, the pointer's world position minus the node's
     * position; dragging puts each node at pointer minus its offset, so the group keeps its
     * layout.
     */
    private final Map<GraphNode, float[]> dragNodeOffsets = new HashMap<>();

    // Connection building state
    private GraphNode connectingSourceNode = null;
    /**
     * First port clicked in a two-click link, together with its node (declared above); both are
     * null when no link is pending.
     */
    private NodePort connectingSourcePort = null;

    // Hovered connection (for link cutting/deletion)
    private NodeConnection hoveredConnection = null;

    // Cached positions of context menu
    private boolean isMenuOpen = false;
    /**
     * World point where a node created from the palette is placed.
     */
    private float menuWorldX, menuWorldY;
    /**
     * Screen corner of the palette menu; the code that opens the menu keeps it inside the popup.
     */
    private int menuScreenX, menuScreenY;

    // Selected nodes
    private final Set<GraphNode> selectedNodes = new HashSet<>();

    private int cachedX, cachedY, cachedWidth, cachedHeight;
    /**
     * Summary-button rectangle from the last m_6311_ call; isMouseOverButton tests against it, so
     * it is all zero until the row has been drawn once.
     */
    private int cachedBtnX, cachedBtnY, cachedBtnW, cachedBtnH;

    private boolean minimapCollapsed = false;
    /**
     * Minimap screen position, reset to the canvas's top-right corner by showPopup and kept inside
     * the popup while dragged.
     */
    private int minimapX = 0, minimapY = 0;
    private boolean isDraggingMinimap = false;
    private int minimapDragOffsetX = 0, minimapDragOffsetY = 0;
    /**
     * Minimap width, expanded height and header-strip height; the header height is also the
     * collapsed height and the strip that toggles collapsing.
     */
    private static final int MINIMAP_W = 120, MINIMAP_H = 80, MINIMAP_COLLAPSED_H = 18;

    /**
     * Node whose mode dropdown is open, or null; only one dropdown can be open at a time.
     */
    private GraphNode dropdownNode = null;
    /**
     * Popup shown on top of the editor through nestedPopupHost; while visible it gets input before
     * anything else.
     */
    private PopupEntry nestedPopup = null;
    /**
     * Item picker created on first use and shared by every ItemNode.
     */
    private ItemSelectEntry itemPicker = null;
    /**
     * ItemNode the shared picker reads from and writes to; the picker's lambdas look it up each
     * time they run.
     */
    private ItemNode itemPickerTarget = null;

    /**
     * Host handed to child popups: it records the requested popup and clears the record only when
     * the popup that closes is the recorded one, so a late close from a different popup leaves the
     * current one in place.
     */
    private final PopupHost nestedPopupHost = new PopupHost() {
        @Override public void onPopupRequested(PopupEntry next) { nestedPopup = next; }
        @Override public void onPopupClosed(PopupEntry closed) { if (nestedPopup == closed) nestedPopup = null; }
        @Override public PopupEntry getActivePopup() { return nestedPopup; }
    };

    /**
     * Creates an entry outside calculation mode: with no getter or setter it starts from a default
     * event node and math node, and save writes nothing.
     */
    public NodeEditorEntry(Component labelName) {
        super(labelName);
        initDefaultNodes();
    }

    private void initDefaultNodes() {
        // Ids come from the clock; the math node adds 1 so the two ids differ even when both reads
        // return the same millisecond.
        EventNode event = new EventNode("node_event_" + System.currentTimeMillis(), 60, 100);
        MathNode math = new MathNode("node_math_" + (System.currentTimeMillis() + 1), 320, 140);
        graph.addNode(event);
        graph.addNode(math);
    }


    /**
     * Draws the list row with the label on the left and a 120 × 20 button on the right showing the
     * node count, caching the row and button bounds for later hit tests.
     */
    @Override
    public void m_6311_(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                         int mouseX, int mouseY, boolean isHovered, float partialTicks) {
        this.cachedX = left; this.cachedY = top; this.cachedWidth = width; this.cachedHeight = height;
        Font font = Minecraft.m_91087_().f_91062_;
        int textY = top + (height - font.f_92719_) / 2;
        // The label is truncated to the row width minus 140 pixels, which leaves room for the
        // 120-pixel button and its 8-pixel margin.
        guiGraphics.m_280056_(font, checkLabelTruncation(font, this.labelName.getString(), width - 140), left + 8, textY, 0xFFE2E8F0, false);

        int btnW = 120, btnH = 20;
        // The button sits 8 pixels from the right edge, centred vertically; left 10, width 300 and
        // height 30 give btnX 182 and btnY top + 5.
        int btnX = left + width - btnW - 8, btnY = top + (height - btnH) / 2;
        this.cachedBtnX = btnX; this.cachedBtnY = btnY; this.cachedBtnW = btnW; this.cachedBtnH = btnH;
        boolean hovered = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        SDFRenderUtils.fillRoundedGradient(guiGraphics, btnX, btnY, btnW, btnH, 5, 0xFF34D399, 0xFF0F9D6E);
        SDFRenderUtils.fillRoundedSheen(guiGraphics, btnX, btnY, btnW, btnH, 5, 0x08FFFFFF, 0.5f);
        if (hovered) SDFRenderUtils.drawRoundedRect(guiGraphics, btnX + 0.5f, btnY + 0.5f, btnW - 1, btnH - 1, 5, 0x66A7F3D0);
        String label = "⚡ 节点编辑器 (" + graph.getNodes().size() + ")";
        guiGraphics.m_280137_(font, label, btnX + btnW / 2, btnY + (btnH - font.f_92719_) / 2, 0xFFFFFFFF);

        if (!popupVisible) postRenderHoverCheck(guiGraphics, mouseX, mouseY, left, top, width, height);
    }

    /**
     * Draws the open editor in layers: dimmed screen, panel and title, toolbar, then the canvas
     * (grid, links, pending link, nodes, selection box) under the world transform, the minimap in
     * screen space, and last the overlays (palette, dropdown, status bar, nested popup) so they
     * sit on top. It also advances the opening animation and recomputes the hovered link on every
     * frame.
     */
    @Override
    public void renderPopup(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        if (!popupVisible) return;

        animTick += partialTicks * 0.05f;

        // Exponential approach: with a delta of 1 the progress goes 0 → 0.22 → 0.39 and so on, and
        // it snaps to exactly 1 once it reaches 0.985, so this branch stops running.
        if (popupAnimProgress < 1.0f) {
            float delta = partialTicks;
            delta = Mth.m_14036_(delta, 0.5f, 2.0f);
            popupAnimProgress += (1.0f - popupAnimProgress) * ANIM_SPEED * delta;
            if (popupAnimProgress >= 0.985f) popupAnimProgress = 1.0f;
        }
        // Cubic ease-out of the progress; at 0.5 the popup already shows 1 − 0.5³ = 0.875 of its
        // height.
        float easeOut = 1.0f - (float) Math.pow(1.0f - Mth.m_14036_(popupAnimProgress, 0.0f, 1.0f), 3.0f);

        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        // Only the height animates; width and position are fixed from the first frame.
        int animH = Math.round(popupHeight * easeOut);

        SDFRenderUtils.fill(guiGraphics, 0, 0, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(), 0x85000000);

        SDFRenderUtils.drawPanel(guiGraphics, popupX, popupY, popupWidth, animH, 8f,
                0xFF20202A, 0xFF121218, 0xFF2D2D3A, 0.45f);

        guiGraphics.m_280056_(font, calculationMode() ? "属性运算节点编辑器" : "⚡ 高级蓝图拓扑节点编辑器", popupX + 12, popupY + 8, 0xFFE2E8F0, false);
        // The close glyph is drawn where handlePopupClick tests a 16 × 16 close area.
        guiGraphics.m_280056_(font, "✕", popupX + popupWidth - 22, popupY + 6, 0xFFFF4444, false);

        renderToolbar(guiGraphics, mouseX, mouseY);

        int canvasY = popupY + 32;
        int canvasH = animH - 38;
        // The canvas starts 32 pixels below the popup top and follows the animated height; it is
        // not drawn while that height leaves 20 pixels or less early in the animation.
        if (canvasH > 20) {
            guiGraphics.m_280588_(popupX + 4, canvasY, popupX + popupWidth - 4, popupY + animH - 4);

            renderAdvancedGrid(guiGraphics, popupX + 4, canvasY, popupWidth - 8, canvasH - 4);

            float originX = popupX + popupWidth / 2f;
            float originY = canvasY + canvasH / 2f;
            float renderZoom = Math.max(0.0001f, zoom);
            // Inverse of the world transform, (screen − origin − pan) / zoom + origin, the same
            // formula screenToWorld uses, so nodes and ports can be hit-tested in world units.
            float canvasMouseX = (mouseX - originX - panX) / renderZoom + originX;
            float canvasMouseY = (mouseY - originY - panY) / renderZoom + originY;

            // Push pose for world translation & zoom
            guiGraphics.m_280168_().m_85836_();

            // Applied in this order, the three calls take a world point w to origin + pan + (w −
            // origin) · zoom, the forward form renderNodeDropdown computes by hand.
            guiGraphics.m_280168_().m_252880_(originX + panX, originY + panY, 0);
            guiGraphics.m_280168_().m_85841_(zoom, zoom, 1);
            guiGraphics.m_280168_().m_252880_(-originX, -originY, 0);

            // Hover is recomputed every frame and kept in a field, so the delete keys act on the
            // link that was under the pointer at the last render.
            hoveredConnection = findConnectionAt(canvasMouseX, canvasMouseY);
            renderConnections(guiGraphics);

            // While a link is pending, a preview curve joins the source port and the pointer,
            // always drawn from the output side to the input side so it bends like finished links.
            if (connectingSourceNode != null && connectingSourcePort != null) {
                float[] startPos = getPortWorldPos(connectingSourceNode, connectingSourcePort);
                int col = connectingSourcePort.getType().getColor();
                if (connectingSourcePort.isOutput()) {
                    renderAnimatedBezier(guiGraphics, startPos[0], startPos[1], canvasMouseX, canvasMouseY, col, true);
                } else {
                    renderAnimatedBezier(guiGraphics, canvasMouseX, canvasMouseY, startPos[0], startPos[1], col, true);
                }
            }

            // Nodes are drawn after links, so node bodies cover wire ends, and later nodes in the
            // list draw over earlier ones.
            for (GraphNode node : graph.getNodes()) {
                renderGraphNode(guiGraphics, node, canvasMouseX, canvasMouseY);
            }

            // The selection box is drawn inside the transform because its corners are stored in
            // world coordinates.
            if (isBoxSelecting) {
                float minX2 = Math.min(boxSelectStartX, boxSelectEndX);
                float minY2 = Math.min(boxSelectStartY, boxSelectEndY);
                float w = Math.abs(boxSelectEndX - boxSelectStartX);
                float h = Math.abs(boxSelectEndY - boxSelectStartY);
                SDFRenderUtils.fill(guiGraphics, (int) minX2, (int) minY2, (int) (minX2 + w), (int) (minY2 + h), 0x223B82F6);
                SDFRenderUtils.drawRoundedRect(guiGraphics, minX2, minY2, w, h, 1.0f, 0xFF3B82F6);
            }

            guiGraphics.m_280168_().m_85849_();

            // The minimap is drawn after the transform is restored, so it stays at a fixed screen
            // position while panning and zooming.
            renderMinimap(guiGraphics);

            guiGraphics.m_280618_();
        }

        if (isMenuOpen) {
            renderNodePalette(guiGraphics, mouseX, mouseY);
        }
        if (dropdownNode != null) {
            renderNodeDropdown(guiGraphics, mouseX, mouseY);
        }
        // The status bar is placed at the full popup height, so it appears only once the opening
        // animation is practically complete.
        if (calculationMode() && popupAnimProgress >= 0.99f) {
            guiGraphics.m_280509_(popupX + 5, popupY + popupHeight - 22, popupX + popupWidth - 5, popupY + popupHeight - 5, 0xEE171C26);
            guiGraphics.m_280056_(font, font.m_92834_(calculationStatus, popupWidth - 24), popupX + 12, popupY + popupHeight - 17, 0xFFFCD34D, false);
        }

        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup instanceof ItemSelectEntry is) is.tickPopupAnimation(partialTicks);
            nestedPopup.renderPopup(guiGraphics, mouseX, mouseY, partialTicks);
        }

    }

    /**
     * Draws the background grid in screen space from the current pan and zoom: minor lines every
     * 16 · zoom pixels when zoom is above 0.6 and major lines every 80 · zoom pixels always. Each
     * loop starts one spacing before the canvas edge plus the pan remainder; Java's % keeps the
     * sign of panX with a magnitude below the spacing, so the first line always lies left of the
     * edge whether pan is positive or negative.
     */
    private void renderAdvancedGrid(GuiGraphics guiGraphics, int x, int y, int w, int h) {
        float gridSizeSmall = 16.0f * zoom;
        float gridSizeBig = 80.0f * zoom;
        float offsetX = panX % gridSizeBig;
        float offsetY = panY % gridSizeBig;

        // At zoom 0.6 the minor spacing would be 9.6 pixels; at or below that the minor lines are
        // left out.
        if (zoom > 0.6f) {
            float offsetXSmall = panX % gridSizeSmall;
            float offsetYSmall = panY % gridSizeSmall;

            for (float gx = x + offsetXSmall - gridSizeSmall; gx < x + w + gridSizeSmall; gx += gridSizeSmall) {
                SDFRenderUtils.fill(guiGraphics, (int) gx, y, (int) gx + 1, y + h, 0x0AFFFFFF);
            }
            for (float gy = y + offsetYSmall - gridSizeSmall; gy < y + h + gridSizeSmall; gy += gridSizeSmall) {
                SDFRenderUtils.fill(guiGraphics, x, (int) gy, x + w, (int) gy + 1, 0x0AFFFFFF);
            }
        }

        for (float gx = x + offsetX - gridSizeBig; gx < x + w + gridSizeBig; gx += gridSizeBig) {
            SDFRenderUtils.fill(guiGraphics, (int) gx, y, (int) gx + 1, y + h, 0x1AFFFFFF);
        }
        for (float gy = y + offsetY - gridSizeBig; gy < y + h + gridSizeBig; gy += gridSizeBig) {
            SDFRenderUtils.fill(guiGraphics, x, (int) gy, x + w, (int) gy + 1, 0x1AFFFFFF);
        }
    }

    /**
     * Draws the two toolbar buttons right-aligned in the title bar: the action button, 90 wide,
     * ending 30 pixels from the right edge, and the add-node button, 85 wide, 8 pixels to its
     * left. handlePopupClick repeats these numbers for its hit tests, so a change here must be
     * mirrored there.
     */
    private void renderToolbar(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        int toolbarY = popupY + 5;
        int btnH = 20;

        int btnW1 = 90;
        int btnX1 = popupX + popupWidth - 30 - btnW1;
        boolean hover1 = mouseX >= btnX1 && mouseX <= btnX1 + btnW1 && mouseY >= toolbarY && mouseY <= toolbarY + btnH;
        SDFRenderUtils.fillRoundedGradient(guiGraphics, btnX1, toolbarY, btnW1, btnH, 5, 0xFF34D399, 0xFF0F9D6E);
        SDFRenderUtils.fillRoundedSheen(guiGraphics, btnX1, toolbarY, btnW1, btnH, 5, 0x08FFFFFF, 0.5f);
        if (hover1) SDFRenderUtils.drawRoundedRect(guiGraphics, btnX1 + 0.5f, toolbarY + 0.5f, btnW1 - 1, btnH - 1, 5, 0x66A7F3D0);
        // In calculation mode this button validates the graph; otherwise it generates code, and
        // the click handler branches on the same mode test.
        guiGraphics.m_280137_(font, calculationMode() ? "校验运算图" : "⚙ 生成代码", btnX1 + btnW1 / 2, toolbarY + 6, 0xFFFFFFFF);

        int btnW2 = 85;
        int btnX2 = btnX1 - 8 - btnW2;
        boolean hover2 = mouseX >= btnX2 && mouseX <= btnX2 + btnW2 && mouseY >= toolbarY && mouseY <= toolbarY + btnH;
        SDFRenderUtils.fillRoundedGradient(guiGraphics, btnX2, toolbarY, btnW2, btnH, 5, 0xFF60A5FA, 0xFF2563EB);
        SDFRenderUtils.fillRoundedSheen(guiGraphics, btnX2, toolbarY, btnW2, btnH, 5, 0x08FFFFFF, 0.5f);
        if (hover2) SDFRenderUtils.drawRoundedRect(guiGraphics, btnX2 + 0.5f, toolbarY + 0.5f, btnW2 - 1, btnH - 1, 5, 0x66BFDBFE);
        guiGraphics.m_280137_(font, "＋ 添加节点", btnX2 + btnW2 / 2, toolbarY + 6, 0xFFFFFFFF);
    }

    /**
     * Draws one node at its world position: body, border coloured by state, type-coloured header,
     * title, every port, any interactive widget, and the mode-dropdown toggle in the top-right
     * corner. Hover is tested against a pointer position already converted to world coordinates.
     */
    private void renderGraphNode(GuiGraphics guiGraphics, GraphNode node, float worldMouseX, float worldMouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        boolean isSelected = selectedNodes.contains(node);
        boolean isHovered = worldMouseX >= node.getX() && worldMouseX <= node.getX() + node.getWidth() &&
                worldMouseY >= node.getY() && worldMouseY <= node.getY() + node.getHeight();

        // Selection outranks hover, so a selected node keeps its amber border even under the
        // pointer.
        int borderColor = isSelected ? 0xFFF59E0B : (isHovered ? 0xFF60A5FA : 0xFF27273A);

        SDFRenderUtils.fillRoundedGradient(guiGraphics, node.getX(), node.getY(), node.getWidth(), node.getHeight(), 6, 0xFF1E1E2A, 0xFF141419);
        SDFRenderUtils.fillRoundedSheen(guiGraphics, node.getX(), node.getY(), node.getWidth(), node.getHeight(), 6, 0x08000000, 0.4f);
        SDFRenderUtils.drawRoundedRect(guiGraphics,
                node.getX() + 0.5f, node.getY() + 0.5f, node.getWidth() - 1, node.getHeight() - 1, 6, borderColor);

        int headerCol = getNodeHeaderColor(node);
        SDFRenderUtils.drawRoundedRect(guiGraphics,
                node.getX() + 1, node.getY() + 1, node.getWidth() - 2, 18, 5, headerCol);
        guiGraphics.m_280614_(font, node.getTitle(), (int) node.getX() + 8, (int) node.getY() + 5, 0xFFFFFFFF, false);

        for (NodePort port : node.getInputs()) {
            float[] portPos = getPortWorldPos(node, port);
            renderPort(guiGraphics, port, portPos[0], portPos[1], worldMouseX, worldMouseY, font);
        }
        for (NodePort port : node.getOutputs()) {
            float[] portPos = getPortWorldPos(node, port);
            renderPort(guiGraphics, port, portPos[0], portPos[1], worldMouseX, worldMouseY, font);
        }

        if (node.hasInteractable()) {
            node.renderInteractable(guiGraphics, font, node.getX(), node.getY());
        }

        // Dropdown toggle: a 14-unit square 3 units in from the right edge and 2 below the top;
        // handlePopupClick tests the same square, so both must change together.
        int ddSize = 14;
        float ddX = node.getX() + node.getWidth() - ddSize - 3;
        float ddY = node.getY() + 2;
        boolean ddHover = worldMouseX >= ddX && worldMouseX <= ddX + ddSize && worldMouseY >= ddY && worldMouseY <= ddY + ddSize;
        SDFRenderUtils.drawRoundedRect(guiGraphics, ddX, ddY, ddSize, ddSize, 3, ddHover ? 0x44FFFFFF : 0x22FFFFFF);
        guiGraphics.m_280137_(font, "▼", (int) (ddX + ddSize / 2), (int) (ddY + 3),
                dropdownNode == node ? 0xFFF59E0B : 0xFFA1A1AA);
    }

    /**
     * Draws a port marker and its name. While a link is pending, ports facing the other direction
     * turn green when their type matches the source and red when it doesn't, same-direction ports
     * keep their type colour, and the source port itself is never marked compatible; with nothing
     * pending, a port within 6 units of the pointer turns white.
     */
    private void renderPort(GuiGraphics guiGraphics, NodePort port, float px, float py, float worldMouseX, float worldMouseY, Font font) {
        boolean portHover = Math.hypot(worldMouseX - px, worldMouseY - py) <= 6.0;
        boolean compatible = false;
        boolean compatibleOppositeDirection = false;
        if (connectingSourcePort != null && connectingSourcePort != port) {
            compatibleOppositeDirection = connectingSourcePort.isOutput() != port.isOutput();
            compatible = compatibleOppositeDirection && connectingSourcePort.getType() == port.getType();
        }
        int col = port.getType().getColor();
        if (connectingSourcePort != null) {
            col = compatible ? 0xFF10B981 : (compatibleOppositeDirection ? 0xFFEF4444 : col);
        } else if (portHover) {
            col = 0xFFFFFFFF;
        }

        // Flow ports use corner radius 2 on the 8-unit square, so they look squarer than the round
        // data ports.
        SDFRenderUtils.drawRoundedRect(guiGraphics,
                px - 4, py - 4, 8, 8, port.getType() == NodePort.PortType.FLOW ? 2 : 4, col);

        // Output names are right-aligned 10 units left of the port and input names start 10 units
        // right of it, so labels sit toward the node's centre.
        if (port.isOutput()) {
            int tw = font.m_92852_(port.getName());
            guiGraphics.m_280614_(font, port.getName(), (int) (px - 10 - tw), (int) py - 4, 0xFFA1A1AA, false);
        } else {
            guiGraphics.m_280614_(font, port.getName(), (int) px + 10, (int) py - 4, 0xFFA1A1AA, false);
        }
    }

    /**
     * Draws every link whose two nodes and matching output and input ports can still be resolved
     * by id; a link that can't be resolved is skipped, not removed.
     */
    private void renderConnections(GuiGraphics guiGraphics) {
        for (NodeConnection conn : graph.getConnections()) {
            GraphNode fromNode = graph.findNodeById(conn.getFromNodeId());
            GraphNode toNode = graph.findNodeById(conn.getToNodeId());
            if (fromNode == null || toNode == null) continue;

            NodePort fromPort = fromNode.getOutputs().stream()
                    .filter(p -> p.getId().equals(conn.getFromPortId()))
                    .findFirst().orElse(null);
            NodePort toPort = toNode.getInputs().stream()
                    .filter(p -> p.getId().equals(conn.getToPortId()))
                    .findFirst().orElse(null);
            if (fromPort == null || toPort == null) continue;

            float[] start = getPortWorldPos(fromNode, fromPort);
            float[] end = getPortWorldPos(toNode, toPort);

            // The hovered link is drawn amber, thicker and with a moving marker; the others take
            // the source port's type colour.
            boolean isHovered = conn.equals(hoveredConnection);
            int col = isHovered ? 0xFFF59E0B : fromPort.getType().getColor();

            renderAnimatedBezier(guiGraphics, start[0], start[1], end[0], end[1], col, isHovered);
        }
    }

    /**
     * Approximates a cubic Bezier with 24 straight segments. Both control points sit level with
     * their end points, pushed along x by half the horizontal distance but at least 30 units: x1 =
     * 0 and x2 = 100 give a handle of 50, a distance of 40 gives 30. The first control point lies
     * right of the start and the second left of the end, so callers pass the output end first.
     */
    private void renderAnimatedBezier(GuiGraphics guiGraphics, float x1, float y1, float x2, float y2, int col, boolean isHovered) {
        float handle = Math.max(30, Math.abs(x2 - x1) * 0.5f);
        float cx1 = x1 + handle, cy1 = y1;
        float cx2 = x2 - handle, cy2 = y2;

        int segments = 24;
        float prevX = x1, prevY = y1;

        float visualWidth = isHovered ? 3.5f : 2.5f;

        for (int step = 1; step <= segments; step++) {
            float t = step / (float) segments;
            float mt = 1.0f - t;

            // Cubic Bernstein form at t = step / 24; the loop starts at step 1 because the start
            // point is already in prevX and prevY.
            float bx = mt * mt * mt * x1 + 3 * mt * mt * t * cx1 + 3 * mt * t * t * cx2 + t * t * t * x2;
            float by = mt * mt * mt * y1 + 3 * mt * mt * t * cy1 + 3 * mt * t * t * cy2 + t * t * t * y2;

            SDFRenderUtils.drawLineWithShader(guiGraphics, prevX, prevY, bx, by, visualWidth, col);

            if (isHovered) {
                // A marker is drawn at segment points where the wrapped value of animTick + t lies
                // within 0.04 of t.
                float t2 = ((animTick + (step / (float) segments)) % 1.0f);
                if (Math.abs(t2 - t) < 0.04f) {
                    SDFRenderUtils.drawRoundedRect(guiGraphics, bx - 2, by - 2, 4, 4, 2, 0xFFFFFFFF);
                }
            }
            prevX = bx; prevY = by;
        }
    }

    /**
     * Draws the minimap panel at its own screen position. When expanded it scales the graph's
     * bounding box, padded by 50 world units on each side, uniformly into the 112 × 58 inner area,
     * draws each node as a block at least 2 pixels across, and outlines the region the canvas
     * currently shows. jumpToMinimapTarget inverts the same mapping, so both must change together.
     */
    private void renderMinimap(GuiGraphics guiGraphics) {
        Font font = Minecraft.m_91087_().f_91062_;
        int mx = minimapX, my = minimapY;
        int mw = MINIMAP_W, mh = minimapCollapsed ? MINIMAP_COLLAPSED_H : MINIMAP_H;

        SDFRenderUtils.drawPanel(guiGraphics, mx, my, mw, mh, 5, 0xE020202A, 0xDD101014, 0xFF3F3F46, 0.45f);

        guiGraphics.m_280056_(font, minimapCollapsed ? "▸ 小地图" : "▾ 小地图", mx + 6, my + 5, 0xFFA1A1AA, false);

        if (minimapCollapsed) return;

        // With no nodes there are no bounds to scale, so a placeholder text is shown instead.
        if (graph.getNodes().isEmpty()) {
            guiGraphics.m_280056_(font, "(无节点)", mx + 6, my + 24, 0x66A1A1AA, false);
            return;
        }

        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (GraphNode n : graph.getNodes()) {
            minX = Math.min(minX, n.getX());
            minY = Math.min(minY, n.getY());
            maxX = Math.max(maxX, n.getX() + n.getWidth());
            maxY = Math.max(maxY, n.getY() + n.getHeight());
        }
        // Adds 100 units of padding in total and never goes below 100, so a single small node
        // isn't stretched across the whole map.
        float graphW = Math.max(100, maxX - minX + 100);
        float graphH = Math.max(100, maxY - minY + 100);

        int iw = mw - 8, ih = mh - 22;
        float sx2 = iw / graphW, sy2 = ih / graphH;
        // Uniform scale keeps proportions; bounds of 300 × 100 give 400 × 200 after padding and
        // scale = min(112 / 400, 58 / 200) = min(0.28, 0.29) = 0.28.
        float scale = Math.min(sx2, sy2);
        float offX = mx + 4, offY = my + 20;

        guiGraphics.m_280588_(mx + 4, my + 20, mx + mw - 4, my + mh - 4);

        for (GraphNode n : graph.getNodes()) {
            float nx = offX + (n.getX() - minX + 50) * scale;
            float ny = offY + (n.getY() - minY + 50) * scale;
            float nw = Math.max(2, n.getWidth() * scale);
            float nh = Math.max(2, n.getHeight() * scale);
            SDFRenderUtils.fill(guiGraphics, (int) nx, (int) ny, (int) (nx + nw), (int) (ny + nh),
                    selectedNodes.contains(n) ? 0xFFF59E0B : 0xAA3B82F6);
        }

        // Viewport: the canvas's screen edges are converted to world points with the inverse
        // transform and then placed on the map like nodes, with the rectangle kept at least 3
        // pixels in each direction.
        int canvasY = popupY + 32;
        int canvasH = popupHeight - 38;
        float originX = popupX + popupWidth / 2f;
        float originY = canvasY + canvasH / 2f;
        float renderZoom = Math.max(0.0001f, zoom);
        float vx1 = (popupX + 4 - originX - panX) / renderZoom + originX;
        float vy1 = (canvasY - originY - panY) / renderZoom + originY;
        float vx2 = (popupX + popupWidth - 4 - originX - panX) / renderZoom + originX;
        float vy2 = (canvasY + canvasH - originY - panY) / renderZoom + originY;
        float vpx = offX + (vx1 - minX + 50) * scale;
        float vpy = offY + (vy1 - minY + 50) * scale;
        float vpw = Math.max(3, (vx2 - vx1) * scale);
        float vph = Math.max(3, (vy2 - vy1) * scale);
        SDFRenderUtils.drawRoundedRect(guiGraphics, vpx, vpy, vpw, vph, 2, 0x44FFFFFF);

        guiGraphics.m_280618_();
    }

    /**
     * Draws the add-node menu at its cached screen corner: a 22-pixel header, then for each
     * category a label row and one 18-pixel row per template. It also recomputes cachedMenuW and
     * cachedMenuH, which the click handler uses for its bounds test, so a menu opened with an
     * estimated size is corrected on its first frame.
     */
    private void renderNodePalette(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        Font font = Minecraft.m_91087_().f_91062_;
        int currentY = menuScreenY;

        Map<String, List<NodeRegistry.Template>> categories = palette();
        // Size example: one category with five templates gives six rows, so the height is 22 + 6 ×
        // 18 + 6 = 136; the width is the widest template name plus 30, at least 150.
        int rowCount = 0, maxTitleWidth = 0;
        for (var entry : categories.entrySet()) {
            rowCount += 1;
            for (var t : entry.getValue()) {
                rowCount += 1;
                maxTitleWidth = Math.max(maxTitleWidth, font.m_92895_(t.name));
            }
        }
        int rowH = 18;
        cachedMenuW = Math.max(150, maxTitleWidth + 30);
        cachedMenuH = 22 + rowCount * rowH + 6;

        SDFRenderUtils.drawPanel(guiGraphics, menuScreenX, menuScreenY, cachedMenuW, cachedMenuH, 6,
                0xFF22222C, 0xFF1B1B22, 0xFF3F3F46, 0.45f);
        guiGraphics.m_280056_(font, "🔍 添加节点...", menuScreenX + 8, menuScreenY + 6, 0xFF9CA3AF, false);
        currentY += 22;

        for (var entry : categories.entrySet()) {
            guiGraphics.m_280056_(font, entry.getKey(), menuScreenX + 8, currentY + 3, 0xFF9CA3AF, false);
            currentY += 18;

            for (var template : entry.getValue()) {
                // The hover band is 18 pixels tall and inclusive at both ends, like the click
                // handler's row test; the highlight drawn inside it is 16 tall.
                boolean isHovered = (mouseX >= menuScreenX + 4 && mouseX <= menuScreenX + cachedMenuW - 4 && mouseY >= currentY && mouseY <= currentY + 18);
                if (isHovered) {
                    SDFRenderUtils.fillRoundedGradient(guiGraphics, menuScreenX + 4, currentY, cachedMenuW - 8, 16, 4, 0xFF3B82F6, 0xFF2563EB);
                }
                guiGraphics.m_280056_(font, template.name, menuScreenX + 12, currentY + 4, 0xFFFFFFFF, false);
                currentY += 18;
            }
        }
    }

    /**
     * Palette size from the last layout; the click handler's bounds test uses these values.
     */
    private int cachedMenuW = 150, cachedMenuH = 100;
    /**
     * Dropdown rectangle and row height from the last renderNodeDropdown; the click handler uses
     * them to find the chosen option.
     */
    private int cachedDropdownX, cachedDropdownY, cachedDropdownW, cachedDropdownH, cachedDropdownItemH;

    /**
     * Draws the mode options of dropdownNode in a 120-wide list just under the node's top-right
     * corner, with the current option marked in amber. The anchor goes to screen through the
     * forward transform: origin 400, pan 0, zoom 2 and a node right edge at world 450 give screen
     * x 500, so menuX = 378. The menu is then pushed inside the popup, and when it is too tall the
     * top edge wins over the bottom.
     */
    private void renderNodeDropdown(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        if (dropdownNode == null) return;
        Font font = Minecraft.m_91087_().f_91062_;
        List<String> options = dropdownNode.getModeOptions();
        int selected = dropdownNode.getModeOptionIndex();

        int menuW = 120;
        int itemH = 18;
        // 6 pixels of padding above and below the rows; three options give a height of 66.
        int menuH = 6 + options.size() * itemH + 6;

        int canvasY = popupY + 32, canvasH = popupHeight - 38;
        float originX = popupX + popupWidth / 2f;
        float originY = canvasY + canvasH / 2f;
        float renderZoom = Math.max(0.0001f, zoom);
        float screenRightX = originX + panX + (dropdownNode.getX() + dropdownNode.getWidth() - originX) * renderZoom;
        float screenTopY = originY + panY + (dropdownNode.getY() - originY) * renderZoom;

        int menuX = (int) screenRightX - menuW - 2;
        int menuY = (int) screenTopY + 2;

        if (menuX < popupX + 4) menuX = popupX + 4;
        if (menuX + menuW > popupX + popupWidth - 4) menuX = popupX + popupWidth - menuW - 4;
        if (menuY + menuH > popupY + popupHeight - 4) menuY = popupY + popupHeight - menuH - 4;
        if (menuY < canvasY) menuY = canvasY;

        SDFRenderUtils.drawPanel(guiGraphics, menuX, menuY, menuW, menuH, 5, 0xFF22222C, 0xFF1B1B22, 0xFF3F3F46, 0.45f);

        int curY = menuY + 4;
        for (int i = 0; i < options.size(); i++) {
            boolean hover = mouseX >= menuX + 4 && mouseX <= menuX + menuW - 4 && mouseY >= curY && mouseY <= curY + itemH;
            boolean isSel = (i == selected);

            if (isSel) {
                SDFRenderUtils.drawRoundedRect(guiGraphics, menuX + 4, curY, menuW - 8, itemH - 2, 3, 0x44F59E0B);
            } else if (hover) {
                SDFRenderUtils.fillRoundedGradient(guiGraphics, menuX + 4, curY, menuW - 8, itemH - 2, 3, 0xFF3B82F6, 0xFF2563EB);
            }
            int tc = isSel ? 0xFFF59E0B : 0xFFFFFFFF;
            guiGraphics.m_280056_(font, (isSel ? "● " : "  ") + options.get(i), menuX + 8, curY + 4, tc, false);
            curY += itemH;
        }

        // Cached after drawing, so the click handler tests exactly the rectangle shown on the last
        // frame.
        cachedDropdownX = menuX; cachedDropdownY = menuY;
        cachedDropdownW = menuW; cachedDropdownH = menuH; cachedDropdownItemH = itemH;
    }

    /**
     * Toggles the popup on a button-0 click over the row button. Because isMouseOverButton is
     * false while the popup is visible, in practice this only opens it; closing goes through the
     * popup's own handlers.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && isMouseOverButton(mouseX, mouseY)) {
            if (popupVisible) closePopup(); else showPopup();
            return true;
        }
        return false;
    }

    /**
     * Routes a click through the open popup in a fixed priority: nested popup, open dropdown, open
     * palette, close glyph, minimap, toolbar buttons, title-bar drag, then the canvas. An open
     * overlay consumes the click even when it misses, which is how clicking elsewhere dismisses
     * it. Once the popup is visible every path returns true, so nothing beneath it receives the
     * click.
     */
    @Override
    public boolean handlePopupClick(double mouseX, double mouseY, int button) {
        if (!popupVisible) return false;

        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handlePopupClick(mouseX, mouseY, button)) return true;
            // A click the nested popup doesn't handle closes it only when it falls outside its
            // bounds; either way the click stops here.
            if (!nestedPopup.isMouseOverPopup(mouseX, mouseY)) nestedPopup.closePopup();
            return true;
        }

        if (dropdownNode != null) {
            // Only a button-0 click inside the cached rectangle picks an option; rows start 4
            // pixels below the top, each cachedDropdownItemH tall, and a y on a shared border goes
            // to the upper row.
            if (button == 0 && mouseX >= cachedDropdownX && mouseX <= cachedDropdownX + cachedDropdownW &&
                    mouseY >= cachedDropdownY && mouseY <= cachedDropdownY + cachedDropdownH) {
                int ey = cachedDropdownY + 4;
                List<String> opts = dropdownNode.getModeOptions();
                for (int i = 0; i < opts.size(); i++) {
                    if (mouseY >= ey && mouseY <= ey + cachedDropdownItemH) {
                        dropdownNode.setModeOption(i);
                        break;
                    }
                    ey += cachedDropdownItemH;
                }
            }
            // Any click closes the dropdown, whether or not an option was chosen.
            dropdownNode = null;
            return true;
        }

        if (isMenuOpen) {
            // Walks the palette exactly as renderNodePalette lays it out: start 22 below the menu
            // top, add 18 for each category label, then test each 18-pixel template row. The new
            // node gets a random UUID id and is placed at the world point stored when the menu
            // opened; in calculation mode nothing is added once the graph holds
            // CalculationGraph.MAX_NODES nodes.
            if (button == 0 && mouseX >= menuScreenX && mouseX <= menuScreenX + cachedMenuW &&
                    mouseY >= menuScreenY && mouseY <= menuScreenY + cachedMenuH) {
                Map<String, List<NodeRegistry.Template>> categories = palette();
                int ey = menuScreenY + 22;
                for (var entry: categories.entrySet()) {
                    ey += 18;
                    for(var t: entry.getValue()) {
                        if(mouseY >= ey && mouseY <= ey + 18) {
                            GraphNode n = t.factory.create("node_" + UUID.randomUUID(), menuWorldX, menuWorldY);
                            if (n != null && (!calculationMode() || graph.getNodes().size() < CalculationGraph.MAX_NODES)) graph.addNode(n);
                            break;
                        }
                        ey += 18;
                    }
                }
            }
            // The palette closes on any click, inside it or not.
            isMenuOpen = false;
            return true;
        }

        int closeX = popupX + popupWidth - 22;
        int closeY = popupY + 6;
        if (button == 0 && mouseX >= closeX && mouseX <= closeX + 16 && mouseY >= closeY && mouseY <= closeY + 16) {
            closePopup();
            return true;
        }

        // Minimap clicks: on the header strip button 0 toggles collapsing, below it button 2
        // starts moving the minimap, and button 0 on an expanded minimap with nodes pans the
        // canvas to that spot; every click inside the minimap is consumed.
        int mh = minimapCollapsed ? MINIMAP_COLLAPSED_H : MINIMAP_H;
        if (mouseX >= minimapX && mouseX <= minimapX + MINIMAP_W &&
                mouseY >= minimapY && mouseY <= minimapY + mh) {
            if (mouseY <= minimapY + MINIMAP_COLLAPSED_H) {
                if (button == 0) minimapCollapsed = !minimapCollapsed;
                return true;
            }
            if (button == 2 || (button == 0 && mouseY <= minimapY + MINIMAP_COLLAPSED_H)) {
                isDraggingMinimap = true;
                minimapDragOffsetX = (int) (mouseX - minimapX);
                minimapDragOffsetY = (int) (mouseY - minimapY);
                return true;
            }
            if (!minimapCollapsed && button == 0) {
                if (!graph.getNodes().isEmpty()) {
                    jumpToMinimapTarget(mouseX, mouseY);
                    return true;
                }
            }
            return true;
        }

        // Same geometry as renderToolbar; the two must stay in step.
        int toolbarY = popupY + 5;
        int btnW1 = 90, btnW2 = 85;
        int btnX1 = popupX + popupWidth - 30 - btnW1;
        int btnX2 = btnX1 - 8 - btnW2;
        if (button == 0 && mouseX >= btnX2 && mouseX <= btnX2 + btnW2 && mouseY >= toolbarY && mouseY <= toolbarY + 20) {
            isMenuOpen = true;
            // The new node will appear at the world point under the button's bottom-left corner.
            float[] menuWorldPos = screenToWorld(btnX2, toolbarY + 20);
            menuWorldX = menuWorldPos[0]; menuWorldY = menuWorldPos[1];

            Font font = Minecraft.m_91087_().f_91062_;
            int rowCount = 0, maxTitleWidth = 0;
            Map<String, List<NodeRegistry.Template>> categories = palette();
            for (var entry : categories.entrySet()) {
                rowCount += 1;
                for (var t : entry.getValue()) {
                    rowCount += 1;
                    maxTitleWidth = Math.max(maxTitleWidth, font.m_92895_(t.name));
                }
            }
            // The menu size is estimated here with the same formula as renderNodePalette, so the
            // menu can be kept inside the popup before its first frame.
            cachedMenuW = Math.max(150, maxTitleWidth + 30);
            cachedMenuH = 22 + rowCount * 18 + 6;

            // Aligned under the add button, shifted left if it would cross the popup's right edge
            // and never past the left edge.
            menuScreenX = Math.min(btnX2, popupX + popupWidth - cachedMenuW - 4);
            menuScreenY = toolbarY + 22;
            if (menuScreenX < popupX + 4) menuScreenX = popupX + 4;
            return true;
        }
        if (button == 0 && mouseX >= btnX1 && mouseX <= btnX1 + btnW1 && mouseY >= toolbarY && mouseY <= toolbarY + 20) {
            // In calculation mode the button compiles the serialised graph and shows either a
            // success message or the IllegalArgumentException message in the status bar, saving
            // nothing; otherwise the generated code is printed to standard output.
            if (calculationMode()) {
                try {
                    CalculationGraph.compile(calculationValue());
                    calculationStatus = "校验通过；关闭画布后保存模板生效";
                } catch (IllegalArgumentException e) {
                    calculationStatus = e.getMessage();
                }
            } else System.out.println("====== [Generated Code] ======\n" + graph.compileToCode());
            return true;
        }

        // The top 28 pixels of the popup act as its drag handle; the stored offset keeps the
        // grabbed point under the pointer.
        if (button == 0 && mouseX >= popupX && mouseX <= popupX + popupWidth &&
                mouseY >= popupY && mouseY <= popupY + 28) {
            isDraggingPopup = true;
            popupDragOffsetX = (int) (mouseX - popupX);
            popupDragOffsetY = (int) (mouseY - popupY);
            return true;
        }

        // Canvas hit tests use the full popupHeight rather than the animated height.
        int canvasY = popupY + 32;
        int canvasH = popupHeight - 38;
        if (mouseX >= popupX + 4 && mouseX <= popupX + popupWidth - 4 &&
                mouseY >= canvasY && mouseY <= canvasY + canvasH) {

            float[] wp = screenToWorld(mouseX, mouseY);
            float canvasMouseX = wp[0], canvasMouseY = wp[1];

            // Button 2 starts panning; the drag handler then adds raw screen deltas to the pan.
            if (button == 2) {
                isPanning = true;
                return true;
            } else if (button == 1) {
                // Button 1 deletes a link whose midpoint is within 12 world units; otherwise it
                // opens the palette at the pointer and stores the pointer's world point for the
                // new node.
                NodeConnection foundConn = findConnectionAt(canvasMouseX, canvasMouseY);
                if (foundConn != null) {
                    graph.getConnections().remove(foundConn);
                    return true;
                }
                isMenuOpen = true;
                menuWorldX = canvasMouseX;
                menuWorldY = canvasMouseY;

                // A fixed 150 × 100 estimate is used for placement here; renderNodePalette
                // replaces it with the real size on the next frame.
                int menuW = 150, menuH = 100;
                menuScreenX = Math.min((int) mouseX, popupX + popupWidth - menuW - 4);
                menuScreenY = Math.min((int) mouseY, popupY + canvasH - menuH - 4);
                if (menuScreenX < popupX + 4) menuScreenX = popupX + 4;
                if (menuScreenY < canvasY) menuScreenY = canvasY;
                return true;
            }

            // Other buttons test nodes in list order, and for each node its outputs, then its
            // inputs (each within 6 world units), before its body, so a port on a node's edge wins
            // over the body.
            for (GraphNode node : graph.getNodes()) {
                for (NodePort port : node.getOutputs()) {
                    float[] portPos = getPortWorldPos(node, port);
                    if (Math.hypot(canvasMouseX - portPos[0], canvasMouseY - portPos[1]) <= 6.0) {
                        handlePortClick(node, port);
                        return true;
                    }
                }
                for (NodePort port : node.getInputs()) {
                    float[] portPos = getPortWorldPos(node, port);
                    if (Math.hypot(canvasMouseX - portPos[0], canvasMouseY - portPos[1]) <= 6.0) {
                        handlePortClick(node, port);
                        return true;
                    }
                }

                if (canvasMouseX >= node.getX() && canvasMouseX <= node.getX() + node.getWidth() &&
                        canvasMouseY >= node.getY() && canvasMouseY <= node.getY() + node.getHeight()) {

                    // Same 14-unit toggle square as renderGraphNode; clicking it again on the same
                    // node closes the dropdown.
                    float ddSize = 14;
                    float ddX = node.getX() + node.getWidth() - ddSize - 3;
                    float ddY = node.getY() + 2;
                    if (canvasMouseX >= ddX && canvasMouseX <= ddX + ddSize && canvasMouseY >= ddY && canvasMouseY <= ddY + ddSize) {
                        dropdownNode = (dropdownNode == node) ? null : node;
                        return true;
                    }

                    if (node.hasInteractable()) {
                        // The zone is looked up with coordinates relative to the node; a negative
                        // result means no widget was hit, so the click falls through to selection.
                        int zone = node.getInteractableZoneAt(canvasMouseX - node.getX(), canvasMouseY - node.getY());
                        if (zone >= 0) {
                            // Zone 0 of an ItemNode opens the shared item picker instead of the
                            // node's own interaction.
                            if(node instanceof ItemNode && zone==0)
                            {
                                openItemPicker((ItemNode) node);
                                return true;
                            }
                            // Only one node edits at a time: the others stop editing before this
                            // one handles the interaction.
                            for (GraphNode other : graph.getNodes()) {
                                if (other != node && other.isEditing()) {
                                    other.stopEditing();
                                }
                            }
                            node.onInteract(zone, button);
                            return true;
                        }
                    }

                    // Unless the key read through f_92090_ is held, clicking an unselected node
                    // replaces the selection; with it held, or when the node is already selected,
                    // the node joins the current selection so a group can be dragged.
                    if (!Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                        if (!selectedNodes.contains(node)) selectedNodes.clear();
                    }
                    selectedNodes.add(node);
                    primaryDraggingNode = node;

                    // Offsets are recorded for every selected node, so the whole selection moves
                    // with the pointer.
                    dragNodeOffsets.clear();
                    for (GraphNode n : selectedNodes) {
                        dragNodeOffsets.put(n, new float[] {canvasMouseX - n.getX(), canvasMouseY - n.getY()});
                    }
                    return true;
                }
            }

            // Button 0 on empty canvas ends all editing, clears the selection unless the same key
            // is held, cancels any pending link and starts a box selection at the pointer.
            if (button == 0) {
                for (GraphNode node : graph.getNodes()) {
                    if (node.isEditing()) {
                        node.stopEditing();
                    }
                }
                if (dropdownNode != null) {
                    dropdownNode = null;
                    return true;
                }

                if (!Minecraft.m_91087_().f_91066_.f_92090_.m_90857_()) {
                    selectedNodes.clear();
                }
                connectingSourceNode = null;
                connectingSourcePort = null;

                isBoxSelecting = true;
                boxSelectStartX = canvasMouseX;
                boxSelectStartY = canvasMouseY;
                boxSelectEndX = canvasMouseX;
                boxSelectEndY = canvasMouseY;
                return true;
            }
        }

        // Clicks on parts of the popup outside every active area are still consumed.
        return true;
    }

    /**
     * Opens the shared item picker for an ItemNode. The picker is created once with getter and
     * setter lambdas that read itemPickerTarget when called, so changing that field is enough to
     * reuse it; with no target the getter returns ItemStack.f_41583_ and the setter does nothing.
     * It is given nestedPopupHost as its host, and every node stops editing before it opens.
     */
    private void openItemPicker(ItemNode node) {
        if (itemPicker == null) {
            itemPicker = new ItemSelectEntry(Component.m_237113_("选择物品"),
                    () -> itemPickerTarget != null ? itemPickerTarget.getCurrentItem() : ItemStack.f_41583_,
                    s -> { if (itemPickerTarget != null) itemPickerTarget.setCurrentItem(s); });
            itemPicker.setPopupHost(nestedPopupHost);
            itemPicker.setPopupStyle(ItemSelectEntry.PopupStyle.RECTANGULAR).setColumns(8).setMaxVisibleRows(5).setSlotSize(20);
        }
        for (GraphNode n : graph.getNodes()) if (n.isEditing()) n.stopEditing();
        itemPickerTarget = node;
        itemPicker.previewStack(node.getCurrentItem());
        itemPicker.showPopup();
    }

    /**
     * Pans the canvas so the graph point under a minimap click lands at the canvas centre. It
     * repeats renderMinimap's bounds, padding and scale with the expanded height to turn the click
     * into a graph point w, then solves origin + pan + (w − origin) · zoom = origin, which gives
     * pan = (origin − w) · zoom.
     */
    private void jumpToMinimapTarget(double mouseX, double mouseY) {
        if (graph.getNodes().isEmpty()) return;
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (GraphNode n : graph.getNodes()) {
            minX = Math.min(minX, n.getX());
            minY = Math.min(minY, n.getY());
            maxX = Math.max(maxX, n.getX() + n.getWidth());
            maxY = Math.max(maxY, n.getY() + n.getHeight());
        }
        float graphW = Math.max(100, maxX - minX + 100);
        float graphH = Math.max(100, maxY - minY + 100);
        int iw = MINIMAP_W - 8, ih = MINIMAP_H - 22;
        float scale = Math.min(iw / graphW, ih / graphH);
        float offX = minimapX + 4, offY = minimapY + 20;

        // Inverse of the minimap placement: with scale 0.28, a click 28 pixels right of the inner
        // area's left edge is 100 units in, so graphX = minX + 50.
        float graphX = (float) ((mouseX - offX) / scale) + minX - 50;
        float graphY = (float) ((mouseY - offY) / scale) + minY - 50;

        int canvasY = popupY + 32, canvasH = popupHeight - 38;
        float originX = popupX + popupWidth / 2f, originY = canvasY + canvasH / 2f;
        float renderZoom = Math.max(0.0001f, zoom);

        panX = (originX - graphX) * renderZoom;
        panY = (originY - graphY) * renderZoom;
    }

    /**
     * Two-click linking: the first port clicked becomes the pending source; the second adds a link
     * only if it is on another node, faces the opposite direction and has the same type, and the
     * link always runs from the output to the input, whichever was clicked first. The pending
     * state is cleared after every second click, so an invalid target simply cancels the link.
     */
    private void handlePortClick(GraphNode node, NodePort port) {
        if (connectingSourceNode != null && connectingSourcePort != null) {
            if (connectingSourceNode != node && connectingSourcePort.isOutput() != port.isOutput() &&
                    connectingSourcePort.getType() == port.getType()) {

                GraphNode srcNode = connectingSourcePort.isOutput() ? connectingSourceNode : node;
                NodePort srcPort  = connectingSourcePort.isOutput() ? connectingSourcePort : port;
                GraphNode dstNode = connectingSourcePort.isOutput() ? node : connectingSourceNode;
                NodePort dstPort  = connectingSourcePort.isOutput() ? port : connectingSourcePort;

                graph.addConnection(srcNode.getId(), srcPort.getId(), dstNode.getId(), dstPort.getId());
            }
            connectingSourceNode = null;
            connectingSourcePort = null;
        } else {
            connectingSourceNode = node;
            connectingSourcePort = port;
        }
    }

    /**
     * Handles drags in priority order (nested popup, popup move, minimap move, panning, node drag,
     * box selection), and only the first active mode acts.
     */
    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handleMouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        }
        if (isDraggingPopup && popupVisible) {
            int newX = (int) (mouseX - popupDragOffsetX);
            int newY = (int) (mouseY - popupDragOffsetY);
            int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
            int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
            // The popup is kept entirely on screen.
            popupX = Math.max(0, Math.min(screenWidth - popupWidth, newX));
            popupY = Math.max(0, Math.min(screenHeight - popupHeight, newY));
            return true;
        }

        if (isDraggingMinimap) {
            minimapX = (int) (mouseX - minimapDragOffsetX);
            minimapY = (int) (mouseY - minimapDragOffsetY);
            // The minimap is kept inside the popup horizontally and below its title bar.
            minimapX = Math.max(popupX + 4, Math.min(popupX + popupWidth - MINIMAP_W - 4, minimapX));
            minimapY = Math.max(popupY + 32, Math.min(popupY + popupHeight - MINIMAP_COLLAPSED_H - 4, minimapY));
            return true;
        }

        if (isPanning) {
            // dragX and dragY are in screen pixels, as is the pan, so the content follows the
            // pointer exactly at any zoom.
            panX += dragX;
            panY += dragY;
            return true;
        }

        if (primaryDraggingNode != null && popupVisible) {
            float[] wp = screenToWorld(mouseX, mouseY);
            float canvasMouseX = wp[0], canvasMouseY = wp[1];
            // Holding the key read through f_92090_ snaps each dragged node to a 16-unit grid: 23
            // rounds to 16 and 25 to 32.
            boolean snapToGrid = Minecraft.m_91087_().f_91066_.f_92090_.m_90857_();
            for (Map.Entry<GraphNode, float[]> entry : dragNodeOffsets.entrySet()) {
                GraphNode node = entry.getKey();
                float[] offset = entry.getValue();
                float newNodeX = canvasMouseX - offset[0];
                float newNodeY = canvasMouseY - offset[1];
                if (snapToGrid) {
                    newNodeX = Math.round(newNodeX / 16f) * 16f;
                    newNodeY = Math.round(newNodeY / 16f) * 16f;
                }
                node.setX(newNodeX);
                node.setY(newNodeY);
            }
            return true;
        }

        if (isBoxSelecting) {
            float[] wp = screenToWorld(mouseX, mouseY);
            boxSelectEndX = wp[0];
            boxSelectEndY = wp[1];

            float minX = Math.min(boxSelectStartX, boxSelectEndX);
            float minY = Math.min(boxSelectStartY, boxSelectEndY);
            float maxX = Math.max(boxSelectStartX, boxSelectEndX);
            float maxY = Math.max(boxSelectStartY, boxSelectEndY);

            // Nodes touching the box are added but never removed while dragging, so shrinking the
            // box keeps nodes it has already passed over selected.
            for (GraphNode node : graph.getNodes()) {
                if (node.getX() + node.getWidth() >= minX && node.getX() <= maxX &&
                        node.getY() + node.getHeight() >= minY && node.getY() <= maxY) {
                    selectedNodes.add(node);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Ends every drag mode at once after the nested popup declines the release, and returns
     * whether the editor is visible, so releases are consumed while it is open.
     */
    @Override
    public boolean handleMouseReleased(double mouseX, double mouseY, int button) {
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handleMouseReleased(mouseX, mouseY, button)) return true;
        }
        primaryDraggingNode = null;
        dragNodeOffsets.clear();
        isPanning = false;
        isDraggingPopup = false;
        isDraggingMinimap = false;
        isBoxSelecting = false;
        return popupVisible;
    }

    /**
     * Zooms about the pointer: a positive amount scales by 1.15, zero or negative by 0.85, and the
     * pan is corrected so the world point under the pointer stays under it.
     */
    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double amount) {
        if (nestedPopup != null && nestedPopup.isPopupVisible() && nestedPopup.isMouseOverPopup(mouseX, mouseY)) {
            if (nestedPopup.handleMouseScrolled(mouseX, mouseY, amount)) return true;
        }
        if (!popupVisible || !isMouseOverPopup(mouseX, mouseY)) return false;

        float oldZoom = zoom;
        float zoomDelta = amount > 0 ? 1.15f : 0.85f;
        zoom = Mth.m_14036_(zoom * zoomDelta, 0.35f, 2.5f);

        int canvasY = popupY + 32, canvasH = popupHeight - 38;
        float originX = popupX + popupWidth / 2f, originY = canvasY + canvasH / 2f;

        // The ratio is taken from the stored zoom after it changes, so the anchor holds for
        // whatever value was stored. Zoom 1 to 1.15, pan 0 and pointer 100 right of origin give
        // panX = (0 − 100) · 1.15 + 100 = −15, and (100 + 15) / 1.15 = 100 keeps the same world
        // offset.
        float dz = zoom / oldZoom;
        panX = (panX - ((float) mouseX - originX)) * dz + ((float) mouseX - originX);
        panY = (panY - ((float) mouseY - originY)) * dz + ((float) mouseY - originY);
        return true;
    }

    /**
     * Keys go to the nested popup, then to an editing node, then to the editor's shortcuts, and
     * only while the popup is visible.
     */
    @Override
    public boolean handleKeyPressed(int keyCode, int scanCode, int modifiers) {
        if (!popupVisible) return false;
        if (nestedPopup != null && nestedPopup.isPopupVisible()) {
            if (nestedPopup.handleKeyPressed(keyCode, scanCode, modifiers)) return true;
        }

        for (GraphNode n : graph.getNodes()) {
            if (n.isEditing() && n.onKeyPressed(keyCode, scanCode, modifiers)) return true;
        }

        // Key 256 dismisses one thing per press, innermost first: the dropdown, the palette, a
        // pending link, any editing nodes, and finally the popup itself.
        if (keyCode == 256) {
            if (dropdownNode != null) { dropdownNode = null; return true; }
            if (isMenuOpen) { isMenuOpen = false; return true; }
            if (connectingSourceNode != null) { connectingSourceNode = null; connectingSourcePort = null; return true; }
            boolean wasEditing = false;
            for (GraphNode n : graph.getNodes()) { if (n.isEditing()) { n.stopEditing(); wasEditing = true; } }
            if (wasEditing) return true;
            closePopup();
            return true;
        }

        boolean anyEditing = graph.getNodes().stream().anyMatch(GraphNode::isEditing);
        // Keys 261 and 259 are ignored while any node is editing; otherwise they delete the link
        // hovered at the last render or, if none, every selected node.
        if (!anyEditing && (keyCode == 261 || keyCode == 259)) {
            if (hoveredConnection != null) {
                graph.getConnections().remove(hoveredConnection);
                hoveredConnection = null;
                return true;
            } else {
                List<GraphNode> nodesToRemove = new ArrayList<>(selectedNodes);
                for (GraphNode node : nodesToRemove) {
                    graph.removeNode(node);
                }
                selectedNodes.clear();
                return true;
            }
        }

        // Key 65 with modifier bit 2 adds every node to the selection.
        if (keyCode == 65 && (modifiers & 2) != 0) {
            selectedNodes.addAll(graph.getNodes());
            return true;
        }

        return false;
    }

    /**
     * Typed characters go to the nested popup first, then to the first editing node in list order,
     * whose result is returned.
     */
    @Override
    public boolean handleCharTyped(char codePoint, int modifiers) {
        if (!popupVisible) return false;
        if (nestedPopup != null && nestedPopup.isPopupVisible() && nestedPopup.handleCharTyped(codePoint, modifiers)) return true;
        for (GraphNode n : graph.getNodes()) {
            if (n.isEditing()) return n.onCharTyped(codePoint);
        }
        return false;
    }

    /**
     * Converts a screen point to world coordinates using the full popup height. Example: popupX 40
     * and width 720 put originX at 400; with zoom 2 and panX 0, screen x 500 maps to (500 − 400) /
     * 2 + 400 = 450.
     */
    private float[] screenToWorld(double screenX, double screenY) {
        int canvasY = popupY + 32;
        int canvasH = popupHeight - 38;
        float originX = popupX + popupWidth / 2f;
        float originY = canvasY + canvasH / 2f;
        float renderZoom = Math.max(0.0001f, zoom);
        float worldX = (float) ((screenX - originX - panX) / renderZoom + originX);
        float worldY = (float) ((screenY - originY - panY) / renderZoom + originY);
        return new float[]{worldX, worldY};
    }

    /**
     * Returns the first link whose straight-line midpoint between its two ports lies within 12
     * world units of the point, or null; the curve's shape is ignored, so only the middle of a
     * link can be grabbed.
     */
    private NodeConnection findConnectionAt(float px, float py) {
        for (NodeConnection conn : graph.getConnections()) {
            GraphNode fromNode = graph.findNodeById(conn.getFromNodeId());
            GraphNode toNode = graph.findNodeById(conn.getToNodeId());
            if (fromNode == null || toNode == null) continue;

            NodePort fromPort = fromNode.getOutputs().stream()
                    .filter(pt -> pt.getId().equals(conn.getFromPortId()))
                    .findFirst().orElse(null);
            NodePort toPort = toNode.getInputs().stream()
                    .filter(pt -> pt.getId().equals(conn.getToPortId()))
                    .findFirst().orElse(null);
            if (fromPort == null || toPort == null) continue;

            float[] start = getPortWorldPos(fromNode, fromPort);
            float[] end = getPortWorldPos(toNode, toPort);

            float midX = (start[0] + end[0]) / 2f;
            float midY = (start[1] + end[1]) / 2f;

            if (Math.hypot(px - midX, py - midY) <= 12.0) {
                return conn;
            }
        }
        return null;
    }

    /**
     * Header colour by node type; the first matching check wins and any other type gets gray.
     */
    private int getNodeHeaderColor(GraphNode node) {
        if(node instanceof EventNode) return 0xFFDC2626;
        if(node instanceof MathNode) return 0xFF2563EB;
        if(node instanceof ItemNode) return 0xFFF59E0B;
        if(node instanceof TextNode) return 0xFF10B981;
        if(node instanceof NumberNode) return 0xFF3B82F6;

        return 0xFF4B5563;
    }

    /**
     * Port centres: inputs 8 units inside the left edge, outputs 8 inside the right, in rows 18
     * apart starting 30 below the top, so the third output sits at y + 66. The port must belong to
     * the node, since indexOf would otherwise return −1 and place it at y + 12.
     */
    private float[] getPortWorldPos(GraphNode node, NodePort port) {
        if (port.isOutput()) {
            int index = node.getOutputs().indexOf(port);
            return new float[]{node.getX() + node.getWidth() - 8, node.getY() + 30 + index * 18};
        } else {
            int index = node.getInputs().indexOf(port);
            return new float[]{node.getX() + 8, node.getY() + 30 + index * 18};
        }
    }

    private void addNewMathNode(float x, float y, String op, String title) {
        String nodeId = "node_math_" + System.currentTimeMillis();
        MathNode node = new MathNode(nodeId, op, x, y, title);
        if (!calculationMode() || graph.getNodes().size() < CalculationGraph.MAX_NODES) graph.addNode(node);
    }

    @Override
    public void setPopupHost(PopupHost host) {
        this.popupHost = host;
    }

    /**
     * Opens the editor: loads the calculation graph on first use, restarts the opening animation,
     * sizes the popup to at most 800 × 520 and at most 88 % × 82 % of the window, centres it and
     * moves the minimap to the canvas's top-right. A 1000 × 600 window gives 800 × 492 at (100,
     * 54).
     */
    @Override
    public void showPopup() {
        loadCalculation();
        popupVisible = true;
        popupAnimProgress = 0.0f;
        int screenWidth = Minecraft.m_91087_().m_91268_().m_85445_();
        int screenHeight = Minecraft.m_91087_().m_91268_().m_85446_();
        popupWidth = Math.min(800, (int)(screenWidth * 0.88f));
        popupHeight = Math.min(520, (int)(screenHeight * 0.82f));
        popupX = (screenWidth - popupWidth) / 2;
        popupY = (screenHeight - popupHeight) / 2;
        minimapX = popupX + popupWidth - MINIMAP_W - 6;
        minimapY = popupY + 32;
        if (popupHost != null) popupHost.onPopupRequested(this);
    }

    /**
     * Hides the editor and drops the dropdown, palette and any editing; selection, pan, zoom and a
     * pending link are kept for the next opening.
     */
    @Override
    public void closePopup() {
        popupVisible = false;
        dropdownNode = null;
        isMenuOpen = false;
        for (GraphNode n : graph.getNodes()) n.stopEditing();
        if (popupHost != null) popupHost.onPopupClosed(this);
    }

    @Override
    public boolean isPopupVisible() { return popupVisible; }

    @Override
    public boolean isMouseOverPopup(double mouseX, double mouseY) {
        return popupVisible && mouseX >= popupX && mouseX <= popupX + popupWidth &&
                mouseY >= popupY && mouseY <= popupY + popupHeight;
    }

    /**
     * False while the popup is shown, so the row button can't be clicked through it.
     */
    @Override
    public boolean isMouseOverButton(double mouseX, double mouseY) {
        return !popupVisible && mouseX >= cachedBtnX && mouseX <= cachedBtnX + cachedBtnW &&
                mouseY >= cachedBtnY && mouseY <= cachedBtnY + cachedBtnH;
    }

    /**
     * Writes the calculation graph through the setter only once it has been loaded.
     * CalculationGraph.compile runs first; if it throws, the exception propagates and the setter
     * is never called, so a graph that fails to compile is not stored.
     */
    @Override
    public void save() {
        if (calculationMode() && graphLoaded) {
            Map<String, Object> data = calculationValue();
            CalculationGraph.compile(data);
            valueSetter.accept(data);
        }
    }


    /**
     * Discards all nodes and links, then rebuilds the default graph outside calculation mode or
     * reloads the stored value in calculation mode, and closes the popup.
     */
    @Override
    public void reset() {
        graph.getNodes().clear();
        graph.getConnections().clear();
        if (!calculationMode()) initDefaultNodes(); else {
            graphLoaded = false;
            loadCalculation();
        }
        closePopup();
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return Collections.emptyList();
    }

    /**
     * The style is ignored; returning this keeps chained calls working.
     */
    @Override
    public NodeEditorEntry setStyle(ComponentStyle style) {
        return this;
    }

}
