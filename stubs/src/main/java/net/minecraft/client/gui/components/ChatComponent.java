// Stand-in for Minecraft's ChatComponent (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui.components;

public class ChatComponent {
}
