// Stand-in for Minecraft's Block (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

public class Block implements ItemLike {
    /** Every state created so far; a state's id is its index. */
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private final Settings settings;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();
    private final BlockState defaultState;
    private Item item;

    public Block(Settings settings, Property<?>... properties) {
        this.settings = settings;
        this.properties = List.of(properties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.firstValue());
        this.defaultState = stateFor(values);
    }

    /** The one state object for these values, so equal states are the same object. */
    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> {
            BlockState state = new BlockState(this, new LinkedHashMap<>(values));
            synchronized (STATE_IDS) {
                STATE_IDS.add(state);
            }
            return state;
        });
    }

    public List<Property<?>> properties() { return properties; }

    public Settings settings() { return settings; }

    public BlockState m_49966_() { return defaultState; }

    /** A random tick: most blocks do nothing. */
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public static int m_49956_(BlockState state) {
        synchronized (STATE_IDS) {
            // Ids follow the order states were first made while running and are found by a linear
            // search; the game's ids come from its state registry, so they need not match.
            return STATE_IDS.indexOf(state);
        }
    }

    /**
     * The item form of the block: the one bound with bindItem, else a plain item made on first request and
     * registered under the block's own id (as a block's item is), so stacks of it save and load by that id.
     */
    @Override
    public synchronized Item m_5456_() {
        if (item == null) {
            // The game gives the air item to a block with no item form; here a new item is made
            // and registered instead.
            item = new Item(new Item.Properties());
            ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this);
            if (id != null && !net.minecraftforge.registries.ForgeRegistries.ITEMS.containsKey(id))
                net.minecraftforge.registries.ForgeRegistries.ITEMS.register(id, item);
        }
        return item;
    }

    /** Makes the item the block's item form (a block item binds itself here). */
    public synchronized void bindItem(Item item) { this.item = item; }

    public Component m_49954_() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this);
        return Component.m_237115_("block." + (id == null ? "unknown" : id.m_135827_() + "." + id.m_135815_()));
    }

    /** Tag membership through the block's registry holder, where the host binds tags. */
    public boolean isIn(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this).m_203656_(tag);
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.m_7981_(this);
        return "Block{" + (id == null ? settings.name : id) + "}";
    }

    /** How a stand-in block behaves; set by Blocks when it makes the constants. */
    public static class Settings {
        final String name;
        public float hardness = 1.5F;
        public boolean air;
        public boolean collides = true;
        public boolean replaceable;
        public int light;
        public boolean requiresTool;
        public boolean entityBlock;
        public boolean needsSupport;
        public SoundType sound = SoundType.DEFAULT;
        public FluidState fluid = FluidState.EMPTY;

        public Settings(String name) {
            this.name = name;
        }
    }
}
