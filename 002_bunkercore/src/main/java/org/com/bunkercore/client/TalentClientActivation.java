/*
 * Holds the client's view of which talent ids are activated, and derives from it per-callback
 * levels and each tree node's activated flag. update and clear replace the state, and delta
 * changes one id. applyTo records, per tree, the first node using each callback, then sets the
 * flag on every non-decor node.
 */
package org.com.bunkercore.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.talent.TalentCallbackRegistry;
import org.com.bunkercore.talent.TalentProgressIndex;

public final class TalentClientActivation {
    /**
     * Concurrent set of activated ids. LEVELS is rebuilt or updated alongside it so both describe
     * the same ids.
     */
    private static final Set<String> ACTIVATED = ConcurrentHashMap.newKeySet();
    private static TalentProgressIndex LEVELS = new TalentProgressIndex(TalentCallbackRegistry::group);
    /**
     * For each tree id, maps each callback id to the id of the first non-decor node using it, as
     * found by applyTo.
     */
    private static final Map<String, Map<String, String>> FIRST = new HashMap<>();

    private TalentClientActivation() {}

    public static void update(Collection<String> activated) {
        ACTIVATED.clear();
        LEVELS = new TalentProgressIndex(TalentCallbackRegistry::group);
        // A null collection leaves both the set and the levels empty; FIRST is kept.
        if (activated == null) return;
        ACTIVATED.addAll(activated);
        for (String id : activated) LEVELS.add(id);
    }

    public static void delta(String nodeId, boolean activated) {
        if (activated) { ACTIVATED.add(nodeId); LEVELS.add(nodeId); }
        else { ACTIVATED.remove(nodeId); LEVELS.remove(nodeId); }
    }

    public static int level(String callbackId) {
        // A null callback id has level 0.
        return callbackId == null ? 0 : LEVELS.level(callbackId);
    }

    public static boolean isNodeActivated(String treeId, TalentNode node) {
        // && binds before ||. A node counts when its callback is active and it is the first node
        // with that callback in this tree, or when its tree-specific key is in the set.
        return isActivated(node.getCallbackId())
                && node.getId().equals(FIRST.getOrDefault(treeId, Map.of()).get(node.getCallbackId()))
                || ACTIVATED.contains(TalentProgressIndex.key(treeId, node.getId(), node.getCallbackId()));
    }

    public static void clear() {
        ACTIVATED.clear();
        FIRST.clear();
        LEVELS = new TalentProgressIndex(TalentCallbackRegistry::group);
    }

    public static boolean isActivated(String callbackId) {
        return callbackId != null && ACTIVATED.contains(callbackId);
    }

    public static void applyTo(List<TalentNode> nodes) {
        // Nodes with no tree id are recorded under the empty tree id.
        applyTo("", nodes);
    }

    public static void applyTo(String treeId, List<TalentNode> nodes) {
        if (nodes == null) return;
        Map<String, String> first = new HashMap<>();
        for (TalentNode node : nodes) {
            if (node != null && !node.isDecorNode() && node.hasCallback())
                first.putIfAbsent(node.getCallbackId(), node.getId());
        }
        // Stored before the second loop because isNodeActivated reads it. Decor and null nodes
        // keep their flags untouched.
        FIRST.put(treeId, first);
        for (TalentNode node : nodes) {
            if (node == null || node.isDecorNode()) continue;
            node.setActivated(isNodeActivated(treeId, node));
        }
    }
}
