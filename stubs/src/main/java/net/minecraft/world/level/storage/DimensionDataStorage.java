// Stand-in for Minecraft's DimensionDataStorage (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved data of one level, by name. save() writes every dirty entry to its tag; an entry asked for
 * again after it was dropped (drop) is loaded from that tag, as after a restart.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> saved = new LinkedHashMap<>();

    public synchronized <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        @SuppressWarnings("unchecked")
        T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            // The tag comes from the copy that save() kept in memory, where Minecraft reads the
            // name's file from the save's data folder.
            data = tag != null ? load.apply(tag.m_6426_()) : create.get();
            cache.put(name, data);
        }
        return data;
    }

    /** Writes every dirty entry to its stored tag and marks it clean. */
    public synchronized void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                saved.put(entry.getKey(), entry.getValue().m_7176_(new CompoundTag()));
                entry.getValue().setDirty(false);
            }
        }
    }

    /** Forgets the live objects (not the stored tags), as a restart would. */
    public synchronized void drop() { cache.clear(); }

    /** The tag last saved under the name, or null. */
    public synchronized CompoundTag savedTag(String name) { return saved.get(name); }
}
