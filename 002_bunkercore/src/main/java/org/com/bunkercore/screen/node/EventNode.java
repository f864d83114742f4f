/*
 * An event node that switches among three variants, each with its own title and output ports, and
 * emits a code block that wraps whatever is connected to its flow output. setModeOption stores the
 * variant index, and onModeChanged rebuilds the ports from scratch, so ports never pile up across
 * switches. generateCode follows the first connection leaving flow_out and asks the target node
 * for its code, which can recurse further along the flow.
 */
package org.com.bunkercore.screen.node;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class EventNode extends GraphNode {

    /**
     * Indexes getModeOptions, the switch in onModeChanged and the eventNames array, all of which
     * use the same order.
     */
    private int variant = 0;

    public EventNode(String id, float x, float y) {
        super(id, Component.m_237113_("实体受伤"), x, y);
        // Builds the ports and title for variant 0 after the superclass constructor has set the
        // defaults.
        onModeChanged();
    }

    @Override
    protected void onModeChanged() {
        // Drops the old ports first; each case then re-adds its own, and recalculateSize runs once
        // at the end. Variant 0 has two outputs, giving a height of max(60, 30 + 2*18) = 66, while
        // variant 1 has one output and gets 60.
        clearPorts();
        switch (variant) {
            case 0: // 实体受伤
                setTitle(Component.m_237113_("实体受伤"));
                addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
                addOutput(new NodePort("damage", Component.m_237113_("伤害"), NodePort.PortType.NUMBER, true));
                break;
            case 1: // 实体死亡
                setTitle(Component.m_237113_("实体死亡"));
                addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
                break;
            case 2: // 每刻
                setTitle(Component.m_237113_("每刻"));
                addOutput(new NodePort("flow_out", Component.m_237113_("输出"), NodePort.PortType.FLOW, true));
                addOutput(new NodePort("delta", Component.m_237113_("间隔"), NodePort.PortType.NUMBER, true));
                break;
            default:
                break;
        }
        recalculateSize();
    }

    @Override
    public List<String> getModeOptions() {
        List<String> opts = new ArrayList<>();
        opts.add("实体受伤");
        opts.add("实体死亡");
        opts.add("每刻");
        return opts;
    }

    @Override
    public int getModeOptionIndex() {
        return variant;
    }

    @Override
    public void setModeOption(int index) {
        variant = index;
        onModeChanged();
    }

    @Override
    public String generateCode(NodeGraph graph) {
        String[] eventNames = {"on_entity_hurt", "on_entity_death", "on_tick"};
        String eventName = eventNames[variant];
        String next = getNextFlowCode(graph, "flow_out");
        return eventName + "(() -> {\n" + next + "\n});";
    }

    private String getNextFlowCode(NodeGraph graph, String outputPortId) {
        // Only the first matching connection is used; with none, a comment line becomes the body.
        return graph.getConnections().stream()
                .filter(c -> c.getFromNodeId().equals(getId()) && c.getFromPortId().equals(outputPortId))
                .findFirst()
                .map(c -> graph.findNodeById(c.getToNodeId()).generateCode(graph))
                .orElse("    // 无操作");
    }
}
