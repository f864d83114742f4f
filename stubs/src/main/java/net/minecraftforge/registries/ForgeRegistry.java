// Stand-in for Forge's ForgeRegistry (host engine, not rebuilt): an IForgeRegistry over a vanilla Registry's storage.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Registry<V> registry;

    /** A registry named like "item" or "forge:fluid_type"; it shares the built-in registry's storage when there is one. */
    @SuppressWarnings("unchecked")
    public ForgeRegistry(ResourceLocation name) {
        this.key = ResourceKey.createRegistryKey(name);
        Registry<?> builtIn = BuiltInRegistries.byKey(key);
        this.registry = builtIn != null ? (Registry<V>) builtIn : new MappedRegistry<>(key);
    }


    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }

    @Override public void register(ResourceLocation id, V value) { Registry.register(registry, id, value); }

    @Override public boolean containsKey(ResourceLocation id) { return id != null && registry.m_7804_(id); }

    /**
     * A missing id gives null here, while Forge's ForgeRegistry falls back to the registry's
     * default entry when it has one.
     */
    @Override public V getValue(ResourceLocation id) { return containsKey(id) ? registry.m_7745_(id) : null; }

    @Override public ResourceLocation getKey(V value) { return registry.getResourceKey(value).map(ResourceKey::m_135782_).orElse(null); }

    @Override public Set<ResourceLocation> getKeys() { return registry.m_6566_(); }

    @Override public Collection<V> getValues() {
        Collection<V> out = new ArrayList<>();
        registry.forEach(out::add);
        return out;
    }

    @Override public Set<Map.Entry<ResourceKey<V>, V>> getEntries() { return registry.entrySet(); }

    @Override public Iterator<V> iterator() { return getValues().iterator(); }

    @Override public String toString() { return "ForgeRegistry[" + key.m_135782_() + "]"; }
}
