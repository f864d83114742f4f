/*
 * Describes one connection point of a node: a fixed id, label, type and direction, plus a mutable
 * text value that NodeGraph returns when the port has no usable incoming connection.
 */
package org.com.bunkercore.screen.node;

import net.minecraft.network.chat.Component;

/**
 * 节点端口，定义输入/输出连接点
 */
public class NodePort {
    public enum PortType {
        FLOW(0xFFE2E8F0),    // 浅灰 - 流程
        NUMBER(0xFF3B82F6),  // 蓝色 - 数值
        STRING(0xFF10B981),  // 绿色 - 文本
        BOOLEAN(0xFFEC4899), // 粉色 - 布尔
        ITEM(0xFFF59E0B);    // 橙色 - 物品

        private final int color;
        PortType(int color) { this.color = color; }
        public int getColor() { return color; }
    }

    private final String id;
    private final Component name;
    private final PortType type;
    private final boolean isOutput;
    /**
     * Starts as an empty string under the four-argument constructor; NodeGraph.getInputSourceValue
     * returns it unchanged for an unconnected input.
     */
    private String value;

    public NodePort(String id, Component name, PortType type, boolean isOutput) {
        this(id, name, type, isOutput, "");
    }

    public NodePort(String id, Component name, PortType type, boolean isOutput, String value) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.isOutput = isOutput;
        this.value = value;
    }

    public String getId() { return id; }
    public Component getName() { return name; }
    public PortType getType() { return type; }
    public boolean isOutput() { return isOutput; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
