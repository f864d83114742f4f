// Stand-in for Minecraft's BowItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
