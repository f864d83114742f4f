// Stand-in for Minecraft's TridentItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
