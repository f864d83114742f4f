// Stand-in for Minecraft's FriendlyByteBuf (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
