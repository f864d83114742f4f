/*
 * Immutable directed edge between two node ports, held as four id strings. It keeps no node
 * references, does not check that the ids exist, and keeps identity equality.
 */
package org.com.bunkercore.screen.node;

/**
 * 节点连接：从某节点的输出端口指向另一节点的输入端口
 */
public class NodeConnection {
    private final String fromNodeId;
    private final String fromPortId;
    private final String toNodeId;
    private final String toPortId;

    public NodeConnection(String fromNodeId, String fromPortId, String toNodeId, String toPortId) {
        this.fromNodeId = fromNodeId;
        this.fromPortId = fromPortId;
        this.toNodeId = toNodeId;
        this.toPortId = toPortId;
    }

    public String getFromNodeId() { return fromNodeId; }
    public String getFromPortId() { return fromPortId; }
    public String getToNodeId() { return toNodeId; }
    public String getToPortId() { return toPortId; }
}
