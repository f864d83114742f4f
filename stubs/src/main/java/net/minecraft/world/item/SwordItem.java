// Stand-in for Minecraft's SwordItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    private final float attackDamage;
    private final float attackSpeed;

    public SwordItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, properties);
        this.attackDamage = attackDamage + tier.m_6631_();
        // Unlike Minecraft, no attack attribute modifiers are built.
        this.attackSpeed = attackSpeed;
    }
}
