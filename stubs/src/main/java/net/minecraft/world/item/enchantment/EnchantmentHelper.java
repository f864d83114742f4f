// Stand-in for Minecraft's EnchantmentHelper (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Reads and writes the "Enchantments" list ({id, lvl} entries) in item tags. */
public class EnchantmentHelper {
    private EnchantmentHelper() { }

    private static ListTag list(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128425_("Enchantments", Tag.TAG_LIST) ? tag.m_128437_("Enchantments", Tag.TAG_COMPOUND) : null;
    }

    public static int m_44843_(Enchantment enchantment, ItemStack stack) {
        if (stack.m_41619_()) return 0;
        ListTag list = list(stack);
        ResourceLocation id = Enchantment.idOf(enchantment);
        if (list == null || id == null) return 0;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (id.equals(ResourceLocation.m_135820_(entry.m_128461_("id")))) return Math.max(0, Math.min(255, entry.m_128451_("lvl")));
        }
        return 0;
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> out = new LinkedHashMap<>();
        // Unlike Minecraft, an enchanted book's StoredEnchantments are not read, and levels are
        // not clamped to 0–255.
        ListTag list = list(stack);
        if (list == null) return out;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Enchantment enchantment = Enchantment.byId(entry.m_128461_("id"));
            if (enchantment != null) out.put(enchantment, entry.m_128451_("lvl"));
        }
        return out;
    }

    /** Whether the enchantment can join all the others. */
    public static boolean m_44859_(Collection<Enchantment> others, Enchantment enchantment) {
        for (Enchantment other : others) if (!other.fitsWith(enchantment)) return false;
        return true;
    }

    /** Whether the entity's helmet lets it dig at full speed under water. */
    public static boolean m_44934_(LivingEntity entity) {
        return m_44843_(Enchantments.WATER_WORKER, entity.m_6844_(EquipmentSlot.valueOf("HEAD"))) > 0;
    }

    /**
     * Enchants a stack at the given power: enchantments that fit the item are drawn by rarity weight,
     * each at a level that grows with the power, while they stay compatible.
     */
    public static ItemStack m_220292_(RandomSource random, ItemStack stack, int power, boolean treasure) {
        if (stack.m_41619_()) return stack;
        List<Enchantment> candidates = new ArrayList<>();
        for (Enchantment e : Enchantment.all()) if (Enchantment.idOf(e) != null && e.fitsOn(stack)) candidates.add(e);
        // Unlike Minecraft, the item's enchantability, the treasure flag and each enchantment's
        // cost range play no part, and a book is not turned into an enchanted book.
        int picks = 1 + power / 15;
        Map<Enchantment, Integer> chosen = new LinkedHashMap<>(m_44831_(stack));
        for (int n = 0; n < picks && !candidates.isEmpty(); n++) {
            int total = 0;
            for (Enchantment e : candidates) total += e.rarity().weight();
            int roll = random.m_188503_(total);
            Enchantment pick = candidates.get(0);
            for (Enchantment e : candidates) {
                roll -= e.rarity().weight();
                if (roll < 0) { pick = e; break; }
            }
            candidates.remove(pick);
            if (!m_44859_(chosen.keySet(), pick)) continue;
            int level = Math.max(pick.m_44702_(), Math.min(pick.m_6586_(), 1 + power * pick.m_6586_() / 30));
            chosen.put(pick, level);
            stack.m_41663_(pick, level);
        }
        return stack;
    }
}
