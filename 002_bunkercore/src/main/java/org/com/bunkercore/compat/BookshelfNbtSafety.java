/*
 * Wraps a tag map in a view whose reads and writes all take the view's own monitor, so threads
 * touch the table one call at a time. protect is the only way in, and it never wraps twice, so
 * there is only ever one lock layer. The key, value and entry views are copies made while that
 * monitor is held. A later write cannot disturb a loop already running over one of them, and such
 * a loop never sees writes made after its copy was taken.
 */
package org.com.bunkercore.compat;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.Tag;

/**
 * Guards the hash table behind every CompoundTag when Bookshelf is present: all reads and writes
 * of the storage are synchronized, and iteration walks a bounded snapshot copied under the lock, so
 * a concurrent writer can neither corrupt the table nor break an iteration in progress.
 * <p>
 * CompoundTag is loaded long before mod construction, so this class must not touch ModConstants
 * or any config.
 */
public final class BookshelfNbtSafety {

    private BookshelfNbtSafety() {}

    /** Wraps the map once; an already protected map is returned as is. */
    public static Map<String, Tag> protect(Map<String, Tag> map) {
        // Returning an existing wrapper as is keeps a single monitor; wrapping it again would nest
        // a second lock around the first.
        if (map instanceof SafeTagMap) return map;
        return new SafeTagMap(map);
    }

    /**
     * Because this extends AbstractMap, inherited members such as equals, hashCode and toString go
     * through the synchronized entrySet snapshot rather than the raw storage.
     */
    private static final class SafeTagMap extends AbstractMap<String, Tag> {
        /**
         * The lock covers only calls made through the wrapper, so once wrapped, this map must be
         * written only through the wrapper.
         */
        private final Map<String, Tag> storage;

        SafeTagMap(Map<String, Tag> storage) {
            this.storage = storage;
        }

        @Override public synchronized int size() { return storage.size(); }
        @Override public synchronized boolean isEmpty() { return storage.isEmpty(); }
        @Override public synchronized boolean containsKey(Object key) { return storage.containsKey(key); }
        @Override public synchronized boolean containsValue(Object value) { return storage.containsValue(value); }
        @Override public synchronized Tag get(Object key) { return storage.get(key); }
        @Override public synchronized Tag put(String key, Tag value) { return storage.put(key, value); }
        @Override public synchronized Tag remove(Object key) { return storage.remove(key); }
        @Override public synchronized void putAll(Map<? extends String, ? extends Tag> m) { storage.putAll(m); }
        @Override public synchronized void clear() { storage.clear(); }

        /** A copy of the keys taken under the lock. */
        @Override
        public synchronized Set<String> keySet() {
            // The returned set is unmodifiable and detached, so removing through it throws;
            // changes must go through remove or put on the map itself.
            return Collections.unmodifiableSet(new LinkedHashSet<>(storage.keySet()));
        }

        /** A copy of the values taken under the lock. */
        @Override
        public synchronized List<Tag> values() {
            return Collections.unmodifiableList(new ArrayList<>(storage.values()));
        }

        /** A copy of the entries taken under the lock; the entries are detached from the map. */
        @Override
        public synchronized Set<Entry<String, Tag>> entrySet() {
            Set<Entry<String, Tag>> snapshot = new LinkedHashSet<>();
            for (Entry<String, Tag> e : storage.entrySet()) {
                // Entries are rebuilt as immutable pairs, so setValue on them cannot reach storage
                // outside the lock.
                snapshot.add(new SimpleImmutableEntry<>(e.getKey(), e.getValue()));
            }
            return Collections.unmodifiableSet(snapshot);
        }
    }
}
