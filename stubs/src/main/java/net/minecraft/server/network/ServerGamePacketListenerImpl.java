// Stand-in for Minecraft's ServerGamePacketListenerImpl (host engine, not rebuilt): a player's connection, kept as a local loop.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Object> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Client and server are one process: the packet is only recorded for the host to read. */
    public void m_9829_(Object packet) { sent.add(packet); }

    public List<Object> sentPackets() { return sent; }
}
