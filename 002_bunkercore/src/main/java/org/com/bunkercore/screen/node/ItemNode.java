/*
 * Provides a graph node that carries one item stack and acts either as an item-use event or as a
 * give/remove step on a target. setModeOption updates the removing flag and the mode, and
 * onModeChanged then rebuilds the title and ports for that form; getModeOptionIndex maps the same
 * state back to 0, 1 or 2. The bottom slot is hit-tested in node-local coordinates but drawn at
 * the screen position passed in, using the same 24-unit box. generateCode writes the item's id,
 * and in the method form the code linked to the target input, into one line.
 */
package org.com.bunkercore.screen.node;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.com.bunkercore.client.PreviewItemRenderer;
import org.com.bunkercore.utils.SDFRenderUtils;

public class ItemNode extends GraphNode {
    private ItemStack currentItem = new ItemStack(Items.f_42415_);
    /** Set by the third mode option: the method form removes the item instead of giving it. */
    private boolean removing;

    public ItemNode(String id, float x, float y) {
        super(id, Component.m_237113_("给予物品"), x, y);
        onModeChanged();
    }

    @Override
    protected void onModeChanged() {
        // Ports are cleared first so that switching forms never leaves ports of the previous form
        // behind; the event form has outputs only, while the method form takes a target and an
        // item.
        clearPorts();
        if (getNodeMode() == NodeMode.EVENT) {
            setTitle(Component.m_237113_("物品使用"));
            addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
            addOutput(new NodePort("item_out", Component.m_237113_("物品"), NodePort.PortType.ITEM, true));
        } else {
            setTitle(Component.m_237113_(removing ? "移除物品" : "给予物品"));
            addInput(new NodePort("target", Component.m_237113_("目标"), NodePort.PortType.FLOW, false));
            addInput(new NodePort("item_in", Component.m_237113_("物品"), NodePort.PortType.ITEM, false));
            addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
        }
        // The height floor of 82 is applied after recalculateSize so the 24-unit slot, its 4-unit
        // bottom margin and the hint line fit even when few ports are present.
        setWidth(140);
        recalculateSize();
        setHeight(Math.max(getHeight(), 82));
    }

    @Override
    public List<String> getModeOptions() {
        List<String> list = new ArrayList<>();
        list.add("物品使用");
        list.add("给予物品");
        list.add("移除物品");
        return list;
    }

    @Override
    public int getModeOptionIndex() {
        return getNodeMode() == NodeMode.EVENT ? 0 : removing ? 2 : 1;
    }

    @Override
    public void setModeOption(int index) {
        // Only index 0 selects EVENT. Indices 1 and 2 both select METHOD, so a switch between them
        // rebuilds the node here.
        NodeMode mode = index == 0 ? NodeMode.EVENT : NodeMode.METHOD;
        // Example: at option 1, choosing 2 makes switched true while the mode stays METHOD, so
        // onModeChanged runs directly; choosing 0 instead goes through setNodeMode(EVENT).
        boolean switched = removing != (index == 2);
        removing = index == 2;
        if (switched && getNodeMode() == mode) onModeChanged(); else setNodeMode(mode);
    }

    public ItemStack getCurrentItem() { return currentItem; }
    /**
     * A null stack, or one for which m_41619_ is true, is stored as a new Items.f_41852_ stack;
     * any other stack is stored as the result of its m_41777_ call.
     */
    public void setCurrentItem(ItemStack s) { currentItem = (s == null || s.m_41619_()) ? new ItemStack(Items.f_41852_) : s.m_41777_(); }

    // ==================== 交互区域（物品槽） ====================
    @Override
    public boolean hasInteractable() { return true; }

    @Override
    public int getInteractableZoneAt(float mx, float my) {
        float s = 24;
        // The slot is centered horizontally and sits 4 units above the bottom edge; with width 140
        // and height 82 it spans 58 to 82 across and 54 to 78 down. Zone 0 is the only zone, and a
        // miss gives -1.
        float bx = getWidth() / 2 - s / 2;
        float by = getHeight() - s - 4;
        if (mx >= bx && mx <= bx + s && my >= by && my <= by + s) return 0;
        return -1;
    }

    @Override
    public void onInteract(int zoneId, int button) { }

    @Override
    public void renderInteractable(GuiGraphics g, Font font, float x, float y) {
        float s = 24;
        float bx = x + getWidth() / 2 - s / 2;
        float by = y + getHeight() - s - 4;

        // Three layers form the slot: a rounded gradient fill, a faint sheen, and an outline inset
        // by half a unit so its stroke stays inside the 24-unit box.
        SDFRenderUtils.fillRoundedGradient(g, bx, by, s, s, 5, 0xFF232330, 0xFF16161E);
        SDFRenderUtils.fillRoundedSheen(g, bx, by, s, s, 5, 0x08000000, 0.5f);
        SDFRenderUtils.drawRoundedRect(g, bx+0.5f, by+0.5f, s-1, s-1, 5, 0x4D6C8BFF);

        ItemStack stack = getCurrentItem();
        // The item is drawn 4 units in from the slot corner, which centers a 16-unit item icon in
        // the 24-unit box.
        if (!stack.m_41619_())
            PreviewItemRenderer.renderDecorated(g, stack, (int)(bx + 4), (int)(by + 4));

        String hint = "点击选择物品";
        int hw = font.m_92895_(hint);
        g.m_280056_(font, hint, (int)(x + getWidth()/2 - hw/2), (int)(y + getHeight() - 12), 0x88A1A1AA, false);
    }

    // ==================== 代码生成 ====================
    @Override
    public String generateCode(NodeGraph g) {
        // When m_41619_ holds, the id is the literal minecraft:air; otherwise it is the string
        // form of the value reached through the m_41720_ chain on the stack.
        String id = currentItem.m_41619_() ? "minecraft:air" :
                currentItem.m_41720_().m_204114_().m_205785_().m_135782_().toString();
        if (getNodeMode() == NodeMode.EVENT)
            return "onItemUsed(\"" + id + "\", () -> { /* ... */ });";
        // The target argument is whatever getInputSourceValue returns: the generated code of the
        // node wired into target, or the target port's stored value when nothing usable is
        // connected.
        return (removing ? "removeItem(" : "giveItem(") + g.getInputSourceValue(this, "target") + ", \"" + id + "\");";
    }
}
