// Stand-in for Minecraft's MutableComponent (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

public class MutableComponent {
}
