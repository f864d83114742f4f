// Stand-in for Minecraft's ItemStack (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

/** An item with a count and an optional tag; damage and enchantments live in the tag. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike like) { this(like, 1); }

    public ItemStack(ItemLike like, int count) {
        this.item = like == null ? null : like.m_5456_();
        this.count = count;
    }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }

    public boolean m_150930_(Item other) { return m_41720_() == other; }

    public int m_41741_() { return m_41619_() ? 64 : item.maxStackSize; }

    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int amount) { m_41764_(count + amount); }
    public void m_41774_(int amount) { m_41769_(-amount); }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public ItemStack m_255036_(int count) {
        if (m_41619_()) return f_41583_;
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack split = m_255036_(taken);
        m_41774_(taken);
        return split;
    }

    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
    public void m_41751_(CompoundTag tag) { this.tag = tag; }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    public Component m_41786_() {
        // This stub shows the stored name as plain text, unlike the game, which reads it as a JSON
        // text component.
        if (tag != null && tag.m_128441_("display") && tag.m_128469_("display").m_128441_("Name"))
            return Component.m_237113_(tag.m_128469_("display").m_128461_("Name"));
        return m_41720_().m_41466_();
    }

    // --- damage ---
    public boolean m_41763_() { return !m_41619_() && item.getMaxDamage() > 0 && (tag == null || !tag.m_128471_("Unbreakable")); }
    public int m_41776_() { return m_41619_() ? 0 : item.getMaxDamage(); }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int damage) { m_41784_().m_128405_("Damage", Math.max(0, damage)); }

    /** Adds damage; when the stack wears out it shrinks by one and onBroken is told. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (!m_41763_() || amount <= 0) return;
        // The full amount is taken here, but in the game Unbreaking can skip damage, and creative
        // players and the client side take none.
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            if (onBroken != null) onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // --- enchantments ---
    public void m_41663_(Enchantment enchantment, int level) {
        CompoundTag root = m_41784_();
        if (!root.m_128425_("Enchantments", Tag.TAG_LIST)) root.m_128365_("Enchantments", new ListTag());
        ListTag list = root.m_128437_("Enchantments", Tag.TAG_COMPOUND);
        CompoundTag entry = new CompoundTag();
        ResourceLocation id = Enchantment.idOf(enchantment);
        entry.m_128359_("id", String.valueOf(id));
        // The level is stored as an int here, unlike the game, which stores lvl as a short.
        entry.m_128405_("lvl", level);
        list.add(entry);
    }

    public int getEnchantmentLevel(Enchantment enchantment) { return EnchantmentHelper.m_44843_(enchantment, this); }

    public java.util.Map<Enchantment, Integer> getAllEnchantments() { return EnchantmentHelper.m_44831_(this); }

    public int getEnchantmentValue() { return m_41619_() ? 0 : item.enchantmentValue(); }

    // --- mining ---
    public float m_41691_(BlockState state) { return m_41619_() ? 1.0F : item.destroySpeed(state); }
    public boolean m_41735_(BlockState state) { return !m_41619_() && item.correctToolFor(state); }

    // --- saving ---
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = Item.idOf(m_41720_());
        out.m_128359_("id", String.valueOf(id));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public static ItemStack m_41712_(CompoundTag in) {
        ResourceLocation id = ResourceLocation.m_135820_(in.m_128461_("id"));
        Item item = id == null ? null : Item.byId(id);
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack stack = new ItemStack(item, in.m_128451_("Count"));
        if (in.m_128441_("tag")) stack.tag = in.m_128469_("tag").m_6426_();
        return stack;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
