// Stand-in for Minecraft's CreativeModeTab (host engine, not rebuilt): only the members this project calls.
package net.minecraft.world.item;

public class CreativeModeTab {
    public static class TabVisibility {
    }
}
