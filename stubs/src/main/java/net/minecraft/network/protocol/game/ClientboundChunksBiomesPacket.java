// Stand-in for Minecraft's ClientboundChunksBiomesPacket (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundChunksBiomesPacket {
}
