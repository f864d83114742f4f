// Stand-in for Forge's MutableHashedLinkedMap (host engine, not rebuilt): an ordered map that inserts next to a given key.
package net.minecraftforge.common.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final BiPredicate<K, K> same;
    private final List<Map.Entry<K, V>> entries = new ArrayList<>();

    /** same: when two keys count as one entry. */
    public MutableHashedLinkedMap(BiPredicate<K, K> same) { this.same = same; }

    /**
     * A linear scan with the predicate; Forge looks keys up in a hash map built from a hash
     * strategy.
     */
    private int indexOf(K key) {
        for (int i = 0; i < entries.size(); i++) if (same.test(entries.get(i).getKey(), key)) return i;
        return -1;
    }

    public boolean contains(K key) { return indexOf(key) >= 0; }

    public V remove(K key) {
        int i = indexOf(key);
        return i < 0 ? null : entries.remove(i).getValue();
    }

    public void put(K key, V value) { insert(-1, key, value); }

    /** Puts the entry right after the anchor, or last when the anchor is absent. */
    public void putAfter(K anchor, K key, V value) {
        remove(key);
        int i = indexOf(anchor);
        insert(i < 0 ? -1 : i + 1, key, value);
    }

    /** Puts the entry right before the anchor, or last when the anchor is absent. */
    public void putBefore(K anchor, K key, V value) {
        remove(key);
        insert(indexOf(anchor), key, value);
    }

    private void insert(int at, K key, V value) {
        Map.Entry<K, V> e = new AbstractMap.SimpleEntry<>(key, value);
        int existing = indexOf(key);
        if (existing >= 0) { entries.set(existing, e); return; }
        if (at < 0 || at > entries.size()) entries.add(e); else entries.add(at, e);
    }

    public int size() { return entries.size(); }

    @Override public Iterator<Map.Entry<K, V>> iterator() { return List.copyOf(entries).iterator(); }
}
