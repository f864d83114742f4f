// Stand-in for Minecraft's HoeItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        // The tag is null here, so no block counts as hoe-mined, unlike the game's hoe.
        super(attackDamage, attackSpeed, tier, null, properties);
    }
}
