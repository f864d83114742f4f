/*
 * Tracks a set of activation keys and derives per-callback key counts, per-group levels and one
 * dispatch callback per group. Keys built by key() carry tree, node and callback joined by a
 * separator character, and any other string counts as a bare callback. add and remove update every
 * map together, so they must be the only writers, and the groups function must return the same
 * group for a callback each time.
 */
package org.com.bunkercore.talent;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Activation index. Keys are per tree and node; a level is the number of keys whose callbacks
 * belong to the same level group, and dispatch holds one representative callback per group.
 */
public final class TalentProgressIndex {
    private static final String NODE_PREFIX = "@node\u001f";

    private final Set<String> keys = new HashSet<>();
    private final Map<String, Integer> callbacks = new HashMap<>();
    private final Map<String, Integer> levels = new HashMap<>();
    private final Map<String, LinkedHashSet<String>> representatives = new HashMap<>();
    private final Set<String> dispatch = new HashSet<>();
    private final Function<String, String> groups;

    public TalentProgressIndex(Function<String, String> levelGroup) {
        this.groups = levelGroup;
    }

    /**
     * Joins the prefix, tree id, node id and callback id with the separator; a null callback
     * leaves the key ending in the separator.
     */
    public static String key(String treeId, String nodeId, String callbackId) {
        return NODE_PREFIX + treeId + '\u001f' + nodeId + '\u001f'
                + (callbackId == null ? "" : callbackId);
    }

    /**
     * A node key yields the text after its last separator; any string without the prefix is
     * returned unchanged as a bare callback.
     */
    public static String callback(String key) {
        return key.startsWith(NODE_PREFIX)
                ? key.substring(key.lastIndexOf('\u001f') + 1) : key;
    }

    public boolean add(String key) {
        if (!keys.add(key)) {
            return false;
        }
        String cb = callback(key);
        String group = groups.apply(cb);
        callbacks.merge(cb, 1, Integer::sum);
        levels.merge(group, 1, Integer::sum);
        LinkedHashSet<String> reps = representatives.computeIfAbsent(group,
                ignored -> new LinkedHashSet<>());
        // The first callback to enter a group becomes its dispatch representative; later ones wait
        // in insertion order.
        if (reps.isEmpty()) {
            dispatch.add(cb);
        }
        reps.add(cb);
        return true;
    }

    public boolean remove(String key) {
        if (!keys.remove(key)) {
            return false;
        }
        String cb = callback(key);
        String group = groups.apply(cb);
        // A callback leaves the index only when its last key goes. If it was the representative,
        // the next one takes over: with [a, b, c], removing b keeps a, while removing a promotes
        // b.
        int left = callbacks.get(cb) - 1;
        if (left == 0) {
            callbacks.remove(cb);
            LinkedHashSet<String> reps = representatives.get(group);
            String first = reps.iterator().next();
            reps.remove(cb);
            dispatch.remove(first);
            if (reps.isEmpty()) {
                representatives.remove(group);
            } else {
                dispatch.add(reps.iterator().next());
            }
        } else {
            callbacks.put(cb, left);
        }
        // The group level drops by one for each removed key, and the entry disappears at zero, so
        // level() reports 0.
        levels.computeIfPresent(group, (ignored, count) -> count == 1 ? null : count - 1);
        return true;
    }

    public boolean contains(String key) { return keys.contains(key); }
    public boolean active(String callback) { return callbacks.containsKey(callback); }
    public int level(String callback) { return levels.getOrDefault(groups.apply(callback), 0); }
    public int count(String callback) { return callbacks.getOrDefault(callback, 0); }
    public Set<String> keys() { return Collections.unmodifiableSet(keys); }
    public Set<String> callbacks() { return Collections.unmodifiableSet(callbacks.keySet()); }
    /**
     * Returns a copy, unlike keys() and callbacks(), which are read-only views of the live sets.
     */
    public Set<String> dispatch() { return Set.copyOf(dispatch); }
}
