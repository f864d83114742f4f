// Stand-in for Minecraft's TieredItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties properties) {
        super(properties.durability(tier.m_6609_()));
        this.tier = tier;
    }

    public Tier m_43314_() { return tier; }

    @Override int enchantmentValue() { return tier.m_6601_(); }
}
