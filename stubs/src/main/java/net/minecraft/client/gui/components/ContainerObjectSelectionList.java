// Stand-in for Minecraft's ContainerObjectSelectionList (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

public class ContainerObjectSelectionList {
    public static class Entry<T, U> {
    }
}
