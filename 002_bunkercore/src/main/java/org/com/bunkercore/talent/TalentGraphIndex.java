/*
 * Indexes a list of talent nodes once for later graph queries. A first pass registers every node
 * by id, rejecting null or repeated ids, and records per callback id the first non-decor node and
 * the first persistent node. A second pass builds an undirected adjacency from connections, inputs
 * and jump targets, which neighbors reads afterwards.
 */
package org.com.bunkercore.talent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.com.bunkercore.screen.talent.TalentNode;

/** Prebuilt lookup structures over a talent graph: nodes, adjacency, persistent nodes, first callback node. */
public final class TalentGraphIndex {

    public final Map<String, TalentNode> nodes;
    private final Map<String, Set<String>> adjacent;
    public final Map<String, String> persistent;
    public final Map<String, String> firstNodeByCallback;

    /**
     * Two passes are needed so link can check that a neighbor exists regardless of list order; a
     * node naming a later node still gets linked.
     */
    public TalentGraphIndex(List<TalentNode> sourceNodes) {
        nodes = new LinkedHashMap<>();
        adjacent = new HashMap<>();
        persistent = new HashMap<>();
        firstNodeByCallback = new HashMap<>();
        for (TalentNode node : sourceNodes) {
            if (node == null || node.getId() == null
                    || nodes.putIfAbsent(node.getId(), node) != null) {
                throw new IllegalArgumentException("Null or duplicate talent node ID");
            }
            if (!node.isDecorNode() && node.hasCallback()) {
                // putIfAbsent keeps the earliest node in list order when several share a callback
                // id.
                firstNodeByCallback.putIfAbsent(node.getCallbackId(), node.getId());
            }
            // Unlike firstNodeByCallback, this map does not exclude decor nodes.
            if (node.getNodeModeEnum() == TalentNodeMode.PERSISTENT && node.hasCallback()) {
                persistent.putIfAbsent(node.getCallbackId(), node.getId());
            }
        }
        for (TalentNode node : sourceNodes) {
            for (String neighbor : node.getConnectedNodeIds()) {
                link(node.getId(), neighbor);
            }
            for (String input : node.getInputNodeIds()) {
                link(node.getId(), input);
            }
            if (node.isJumpNode()) {
                link(node.getId(), node.getJumpTargetId());
            }
        }
    }

    /**
     * Edges are stored in both directions and deduplicated by the sets. Ids not among the nodes,
     * including a null jump target, are dropped, and so are self-links. Example: A lists B as
     * connected and B lists A as input, which gives A:{B} and B:{A} once each.
     */
    private void link(String nodeId, String neighborId) {
        if (!nodes.containsKey(neighborId) || nodeId.equals(neighborId)) {
            return;
        }
        adjacent.computeIfAbsent(nodeId, ignored -> new LinkedHashSet<>()).add(neighborId);
        adjacent.computeIfAbsent(neighborId, ignored -> new LinkedHashSet<>()).add(nodeId);
    }

    public Set<String> neighbors(String nodeId) {
        // A node with no kept edge, or an unknown id, gets an empty immutable set.
        return adjacent.getOrDefault(nodeId, Set.of());
    }
}
