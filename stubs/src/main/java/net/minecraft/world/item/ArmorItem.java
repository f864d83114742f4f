// Stand-in for Minecraft's ArmorItem (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class ArmorItem {
    public static class Type {
    }
}
