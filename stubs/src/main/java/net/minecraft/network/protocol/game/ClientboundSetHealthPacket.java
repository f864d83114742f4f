// Stand-in for Minecraft's ClientboundSetHealthPacket (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Health, food level and saturation sent to a player's client. */
public record ClientboundSetHealthPacket(float health, int food, float saturation) implements Packet<Object> {
}
