// Stand-in for Minecraft's Item (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    final int maxStackSize;
    final int maxDamage;
    final FoodProperties food;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
    }

    @Override public Item m_5456_() { return this; }

    /** The registry entry of this item (its id comes from the item registry). */
    public Holder.Reference<Item> m_204114_() {
        ResourceLocation id = idOf(this);
        // A new holder is made on each call, unlike the game's item, which keeps one holder made
        // when it is built.
        return new Holder.Reference<>(id == null ? null : ResourceKey.m_135785_(Registries.ITEM, id), this);
    }

    public Component m_41466_() {
        ResourceLocation id = idOf(this);
        return Component.m_237115_(id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'));
    }

    /** The id an item is registered under (Forge's item registry, then the vanilla one), or null. */
    public static ResourceLocation idOf(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id != null) return id;
        return BuiltInRegistries.f_257033_.getResourceKey(item).map(ResourceKey::m_135782_).orElse(null);
    }

    /** The item registered under an id, or null. */
    public static Item byId(ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        return item != null ? item : BuiltInRegistries.f_257033_.m_6612_(id).orElse(null);
    }

    public int getMaxDamage() { return maxDamage; }

    public boolean m_41472_() { return food != null; }

    public FoodProperties getFoodProperties(ItemStack stack, LivingEntity entity) { return food; }

    int enchantmentValue() { return 0; }

    float destroySpeed(BlockState state) { return 1.0F; }

    boolean correctToolFor(BlockState state) { return false; }

    /**
     * This prints the full id or the class name, but the game's item prints only the id's path.
     */
    @Override public String toString() {
        ResourceLocation id = idOf(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        FoodProperties food;

        public Properties() { }

        /** Damageable items stack to one. */
        Properties durability(int damage) { this.maxDamage = damage; this.maxStackSize = 1; return this; }

        Properties food(FoodProperties food) { this.food = food; return this; }
    }
}
