// Stand-in for Minecraft's ClientboundAddEntityPacket (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.protocol.game;

public class ClientboundAddEntityPacket {
}
