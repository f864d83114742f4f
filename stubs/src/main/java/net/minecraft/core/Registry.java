// Stand-in for Minecraft's Registry (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries keyed by id; looked up by id and by object. See MappedRegistry for the storage. */
public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Id of an entry, or null (or the default id) when it is not registered. */
    ResourceLocation m_7981_(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    /** Entry for an id, or null (or the default entry) when nothing is registered there. */
    T m_7745_(ResourceLocation id);
    Optional<T> m_6612_(ResourceLocation id);
    boolean m_7804_(ResourceLocation id);
    Set<ResourceLocation> m_6566_();
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
    Holder.Reference<T> wrapAsHolder(T value);

    /** Adds an entry under an id and hands it back. */
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
