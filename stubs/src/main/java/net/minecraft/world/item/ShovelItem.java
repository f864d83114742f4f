// Stand-in for Minecraft's ShovelItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(Tier tier, float attackDamage, float attackSpeed, Properties properties) {
        // Minecraft passes the shovel's mineable tag here, not null.
        super(attackDamage, attackSpeed, tier, null, properties);
    }
}
