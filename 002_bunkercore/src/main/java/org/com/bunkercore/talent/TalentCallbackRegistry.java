/*
 * Holds talent callbacks in a static concurrent map keyed by id, plus a second map giving each id
 * its level-group key. register fills both maps, callback first and group second. An id reuses the
 * group of another id that already holds the same callback instance. group falls back to the id
 * itself when the id was never registered.
 */
package org.com.bunkercore.talent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talent callbacks by id. The level group of a callback id is the id under which its callback
 * instance was first registered, so one callback registered under several ids counts as one group;
 * an id with no registered callback is its own group.
 */
public final class TalentCallbackRegistry {
    private static final Map<String, TalentCallback> CALLBACKS = new ConcurrentHashMap<>();
    private static final Map<String, String> GROUPS = new ConcurrentHashMap<>();

    private TalentCallbackRegistry() {}

    /**
     * A later register with the same id replaces the callback.
     */
    public static void register(String id, TalentCallback callback) {
        CALLBACKS.put(id, callback);
        String group = id;
        // The scan compares instances by reference. Registering cb under "a" and then under "b"
        // gives "b" the group "a", because "a" already has a group entry. The id's own entry was
        // just put, so it is skipped by key.
        for (Map.Entry<String, TalentCallback> e : CALLBACKS.entrySet()) {
            if (e.getValue() == callback && !e.getKey().equals(id) && GROUPS.containsKey(e.getKey())) {
                group = GROUPS.get(e.getKey());
                break;
            }
        }
        GROUPS.put(id, group);
    }

    /** Returns null for an unknown (or empty) id. */
    public static TalentCallback get(String id) {
        return id == null ? null : CALLBACKS.get(id);
    }

    /** Level-group key of a callback id; never null for a non-null id. */
    public static String group(String callbackId) {
        // Null gives the empty string rather than null, which keeps the contract that the result
        // is never null.
        if (callbackId == null) return "";
        return GROUPS.getOrDefault(callbackId, callbackId);
    }
}
