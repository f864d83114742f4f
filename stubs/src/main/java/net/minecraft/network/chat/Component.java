// Stand-in for Minecraft's Component (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

public interface Component {
}
