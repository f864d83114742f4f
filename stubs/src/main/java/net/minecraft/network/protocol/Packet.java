// Stand-in for Minecraft's Packet (host engine, not rebuilt): a message from server to client, handed over as an object (client and server share one process here).
package net.minecraft.network.protocol;

/**
 * Empty here; Minecraft's Packet declares write and handle.
 */
public interface Packet<T> {
}
