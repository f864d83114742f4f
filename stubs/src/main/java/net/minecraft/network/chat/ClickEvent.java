// Stand-in for Minecraft's ClickEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

public class ClickEvent {
    public static class Action {
    }
}
