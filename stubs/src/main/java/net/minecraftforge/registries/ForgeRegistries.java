// Stand-in for Forge's ForgeRegistries (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public class ForgeRegistries {
    private static final Map<ResourceKey<?>, IForgeRegistry<?>> BY_KEY = new ConcurrentHashMap<>();
    private static final List<IForgeRegistry<?>> ORDER = new ArrayList<>();

    /**
     * Each constant is a new ForgeRegistry made when this class loads, whereas Forge's constants
     * return the registries held by its RegistryManager.
     */
    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<Attribute> ATTRIBUTES = make("attribute");
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = make("enchantment");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect");
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type");
    public static final IForgeRegistry<MemoryModuleType<?>> MEMORY_MODULE_TYPES = make("memory_module_type");

    /** The registry with that key, made on first use (e.g. creative tabs, biomes). */
    @SuppressWarnings("unchecked")
    public static synchronized <V> IForgeRegistry<V> get(ResourceKey<? extends Registry<V>> key) {
        IForgeRegistry<?> found = BY_KEY.get(key);
        return found != null ? (IForgeRegistry<V>) found : make(key.m_135782_());
    }

    /** Every registry, in the order the host posts RegisterEvent for them. */
    public static synchronized List<IForgeRegistry<?>> all() { return List.copyOf(ORDER); }

    private static <V> IForgeRegistry<V> make(String name) { return make(new ResourceLocation(name)); }

    private static synchronized <V> IForgeRegistry<V> make(ResourceLocation name) {
        ForgeRegistry<V> registry = new ForgeRegistry<>(name);
        BY_KEY.put(registry.getRegistryKey(), registry);
        ORDER.add(registry);
        return registry;
    }
}
