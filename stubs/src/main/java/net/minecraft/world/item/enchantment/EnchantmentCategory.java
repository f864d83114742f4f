// Stand-in for Minecraft's EnchantmentCategory (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TridentItem;

/** Which items an enchantment can go on. */
public enum EnchantmentCategory {
    ARMOR {
        @Override public boolean fits(Item item) { return item instanceof ArmorItem; }
    },
    DIGGER {
        @Override public boolean fits(Item item) { return item instanceof DiggerItem; }
    },
    TRIDENT {
        @Override public boolean fits(Item item) { return item instanceof TridentItem; }
    };

    public abstract boolean fits(Item item);
}
