// Stand-in for Minecraft's ClientboundSectionBlocksUpdatePacket (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundSectionBlocksUpdatePacket {
}
