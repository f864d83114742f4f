// Stand-in for Forge's DeferredRegister (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/** A mod's entries for one registry, created when its mod bus posts RegisterEvent for that registry. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private final List<RegistryObject<T>> objects = new ArrayList<>();
    private boolean onBus;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistries.get(key), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        // No check stops names being added after RegisterEvent has fired; Forge throws
        // IllegalStateException then.
        ResourceLocation id = new ResourceLocation(modid, name);
        if (entries.putIfAbsent(id, sup) != null) throw new IllegalArgumentException("Duplicate registration " + id);
        RegistryObject<I> object = RegistryObject.create(id, registry);
        objects.add((RegistryObject<T>) object);
        return object;
    }

    /** The registered objects, in registration order. */
    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableList(objects); }

    public void register(IEventBus bus) {
        if (onBus) throw new IllegalStateException("DeferredRegister for " + modid + " is already on a bus");
        onBus = true;
        bus.addListener((RegisterEvent event) -> {
            if (event.getRegistryKey() != registry.getRegistryKey()) return;
            entries.forEach((id, sup) -> registry.register(id, sup.get()));
        });
    }
}
