// Stand-in for Minecraft's RegistryAccess (host engine, not rebuilt): the registries a level or server can look up.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Built-in registries first, then data registries (biomes, damage types, dimensions) created empty on first use. */
public class RegistryAccess {
    /** The one set of registries of this single-process host (server and client share it). */
    public static final RegistryAccess SHARED = new RegistryAccess();
    private final Map<ResourceKey<?>, Registry<?>> registries = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> builtIn = BuiltInRegistries.byKey(key);
        if (builtIn != null) return Optional.of((Registry<T>) builtIn);
        return Optional.ofNullable((Registry<T>) registries.get(key));
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> builtIn = BuiltInRegistries.byKey(key);
        if (builtIn != null) return (Registry<T>) builtIn;
        // An unknown key gets a new empty registry here, where Minecraft's registryOrThrow throws.
        return (Registry<T>) registries.computeIfAbsent(key, k -> new MappedRegistry<>((ResourceKey<Registry<Object>>) k));
    }
}
