// Stand-in for Minecraft's Button (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

public class Button {
    public static class OnPress {
    }
}
