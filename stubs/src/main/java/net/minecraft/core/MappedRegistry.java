// Stand-in for Minecraft's MappedRegistry (host engine, not rebuilt): a registry held in insertion-ordered maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    /** Entries by registry key: two registry objects with the same key (e.g. BuiltInRegistries' and Forge's) share them. */
    private static final Map<ResourceKey<?>, Object[]> STORAGE = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byId;
    private final Map<T, Holder.Reference<T>> byValue;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, null); }

    /** defaultId: the id whose entry stands for unknown ids and whose id stands for unknown entries. */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
        Object[] storage = STORAGE.computeIfAbsent(key, k -> new Object[] {new LinkedHashMap<>(), new IdentityHashMap<>()});
        this.byId = cast(storage[0]);
        this.byValue = cast(storage[1]);
    }

    @SuppressWarnings("unchecked")
    private static <M> M cast(Object o) { return (M) o; }

    /**
     * Unlike Minecraft's registry, which throws once frozen, this stub takes entries at any time
     * and replaces whatever an id held.
     */
    public T add(ResourceLocation id, T value) {
        synchronized (byId) { return addLocked(id, value); }
    }

    private T addLocked(ResourceLocation id, T value) {
        Holder.Reference<T> old = byId.get(id);
        if (old != null) byValue.remove(old.m_203334_());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.m_135785_(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return value;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public ResourceLocation m_7981_(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref.m_205785_().m_135782_() : defaultId;
    }

    @Override public Optional<ResourceKey<T>> getResourceKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? Optional.empty() : Optional.of(ref.m_205785_());
    }

    @Override public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null && defaultId != null) ref = byId.get(defaultId);
        return ref == null ? null : ref.m_203334_();
    }

    @Override public Optional<T> m_6612_(ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? Optional.empty() : Optional.of(ref.m_203334_());
    }

    @Override public boolean m_7804_(ResourceLocation id) { return byId.containsKey(id); }

    @Override public Set<ResourceLocation> m_6566_() { synchronized (byId) { return new LinkedHashSet<>(byId.keySet()); } }

    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> out = new LinkedHashSet<>();
        synchronized (byId) { for (Holder.Reference<T> ref : byId.values()) out.add(Map.entry(ref.m_205785_(), ref.m_203334_())); }
        return out;
    }

    @Override public Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        Holder.Reference<T> ref = byId.get(key.m_135782_());
        if (ref == null) throw new IllegalStateException("Missing key in " + this.key + ": " + key);
        return ref;
    }

    /** The entry's holder; an unregistered value gets a detached holder with no key. */
    @Override public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : new Holder.Reference<>(null, value);
    }

    @Override public Iterator<T> iterator() {
        ArrayList<T> values = new ArrayList<>();
        synchronized (byId) { for (Holder.Reference<T> ref : byId.values()) values.add(ref.m_203334_()); }
        return values.iterator();
    }

    @Override public String toString() { return "Registry[" + key.m_135782_() + "]"; }
}
