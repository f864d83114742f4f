/*
 * Holds the nodes and the directed connections between their ports, and compiles them into text.
 * Through addConnection each input port keeps at most one incoming connection. compileToCode
 * starts from nodes without flow inputs and pulls in upstream code recursively through
 * getInputSourceValue, while the expanding set stops a node from being entered twice on the
 * current chain.
 */
package org.com.bunkercore.screen.node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * 节点图，管理所有节点和连接，负责编译到代码
 */
public class NodeGraph {

    private final List<GraphNode> nodes = new ArrayList<>();
    private final List<NodeConnection> connections = new ArrayList<>();
    /**
     * Ids of nodes whose code is being generated along the current lookup chain; the finally block
     * removes each entry, so the set is empty again once a top-level lookup returns.
     */
    private final Set<String> expanding = new HashSet<>();

    public void addNode(GraphNode node) {
        nodes.add(node);
    }

    public void removeNode(GraphNode node) {
        nodes.remove(node);
        // 同时移除所有相关连接
        connections.removeIf(c -> c.getFromNodeId().equals(node.getId())
            || c.getToNodeId().equals(node.getId()));
    }

    public void addConnection(String fromId, String fromPort, String toId, String toPort) {
        // 移除目标端口已有的连接
        connections.removeIf(c -> c.getToNodeId().equals(toId) && c.getToPortId().equals(toPort));
        connections.add(new NodeConnection(fromId, fromPort, toId, toPort));
    }

    /**
     * 获取输入端口的源输出节点编译结果
     */
    public String getInputSourceValue(GraphNode targetNode, String targetPortId) {
        Optional<NodeConnection> conn = connections.stream()
            .filter(c -> c.getToNodeId().equals(targetNode.getId()) && c.getToPortId().equals(targetPortId))
            .findFirst();
        // If the connected node id is no longer in nodes, or the node is already being expanded
        // along the current chain, this falls back to the port's stored value.
        if (conn.isPresent()) {
            GraphNode fromNode = findNodeById(conn.get().getFromNodeId());
            // Example cycle: A's input is wired from B and B's from A. Looking up A's input adds B
            // and generates B, whose lookup adds A and generates A, whose lookup finds B already
            // present and returns A's stored port value.
            if (fromNode != null && expanding.add(fromNode.getId())) {
                try {
                    return fromNode.generateCode(this);
                } finally {
                    expanding.remove(fromNode.getId());
                }
            }
        }
        // If the node has no input port with that id, the literal text null is returned.
        return targetNode.getInputs().stream()
            .filter(p -> p.getId().equals(targetPortId))
            .findFirst().map(NodePort::getValue).orElse("null");
    }

    public GraphNode findNodeById(String id) {
        return nodes.stream().filter(n -> n.getId().equals(id)).findFirst().orElse(null);
    }

    /**
     * 将整个节点图编译为可读的指令代码
     */
    public String compileToCode() {
        StringBuilder sb = new StringBuilder();
        sb.append("// === Auto Generated Node Code ===\n");
        for (GraphNode node : nodes) {
            // A node with no inputs at all also passes, since noneMatch on an empty stream is
            // true; nodes with a flow target input appear only when another node pulls them in.
            if (node.getInputs().stream().noneMatch(p -> p.getType() == NodePort.PortType.FLOW)) {
                sb.append(node.generateCode(this)).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * These return the live lists, so changes made through them skip the one-connection-per-input
     * rule of addConnection and the cleanup in removeNode.
     */
    public List<GraphNode> getNodes() { return nodes; }
    public List<NodeConnection> getConnections() { return connections; }
}
