// Stand-in for Minecraft's Item (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
}
