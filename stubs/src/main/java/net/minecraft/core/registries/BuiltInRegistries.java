// Stand-in for Minecraft's BuiltInRegistries (host engine, not rebuilt): only the members this project calls.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Registries filled by whoever registers entries (Registry.register). */
public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new ConcurrentHashMap<>();

    public static final Registry<EntityType<?>> f_256780_ = add(new MappedRegistry<>(Registries.f_256939_, new ResourceLocation("pig")));
    /**
     * Minecraft's item and block registries default to air; these have no default id, so unknown
     * ids give null.
     */
    public static final Registry<Item> f_257033_ = add(new MappedRegistry<>(Registries.ITEM));
    public static final Registry<Block> BLOCK = add(new MappedRegistry<>(Registries.f_256747_));
    public static final Registry<CreativeModeTab> f_279662_ = add(new MappedRegistry<>(Registries.f_279569_));

    private static <T> Registry<T> add(Registry<T> registry) {
        BY_KEY.put(registry.key(), registry);
        return registry;
    }

    /** The built-in registry with that key, or null. */
    public static Registry<?> byKey(ResourceKey<?> key) { return BY_KEY.get(key); }
}
