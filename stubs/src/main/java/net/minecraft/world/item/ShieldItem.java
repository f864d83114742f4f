// Stand-in for Minecraft's ShieldItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
