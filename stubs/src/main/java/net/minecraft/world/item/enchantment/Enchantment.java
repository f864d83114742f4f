// Stand-in for Minecraft's Enchantment (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** An enchantment kind: rarity, the items it fits and the slots it works in. */
public abstract class Enchantment {
    private static final List<Enchantment> ALL = new ArrayList<>();

    private final Rarity rarity;
    private final EnchantmentCategory category;
    private final EquipmentSlot[] slots;

    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.category = category;
        this.slots = slots;
        synchronized (ALL) { ALL.add(this); }
    }

    Rarity rarity() { return rarity; }

    public int m_44702_() { return 1; }

    public int m_6586_() { return 1; }

    /** Whether this enchantment may sit on an item together with the other one. */
    protected boolean m_5975_(Enchantment other) { return this != other; }

    final boolean fitsWith(Enchantment other) { return m_5975_(other) && other.m_5975_(this); }

    boolean fitsOn(ItemStack stack) { return category != null && category.fits(stack.m_41720_()); }

    public String m_44704_() {
        ResourceLocation id = idOf(this);
        // Minecraft gives enchantment.unregistered_sadface for an unregistered enchantment and
        // turns slashes in the path into dots; this stub does neither.
        return id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    /** Every enchantment made so far (vanilla and the mods'). */
    static List<Enchantment> all() { synchronized (ALL) { return new ArrayList<>(ALL); } }

    /** The id an enchantment is registered (and stored in item tags) under, or null. */
    public static ResourceLocation idOf(Enchantment enchantment) {
        Enchantments.init();
        return enchantment == null ? null : ForgeRegistries.ENCHANTMENTS.getKey(enchantment);
    }

    /** The enchantment registered under an id, or null. */
    public static Enchantment byId(String id) {
        Enchantments.init();
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return key == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(key);
    }

    public enum Rarity {
        COMMON(10), UNCOMMON(5), RARE(2), VERY_RARE(1);

        private final int weight;

        Rarity(int weight) { this.weight = weight; }

        int weight() { return weight; }
    }
}
