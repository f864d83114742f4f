/*
 * Builds one Forge SimpleChannel under solsanor:main and binds four server-to-client message
 * classes to numeric IDs, each with its encode, decode and handle methods. register must run on
 * both sides before any send. sendToPlayer targets one ServerPlayer, and sendToALLClient targets
 * every connected player.
 */
package com.solsanor.network;

import com.solsanor.network.packer.s2c.ClientboundEarthquakePacket;
import com.solsanor.network.packer.s2c.NaturalMeteorImpactPacket;
import com.solsanor.network.packer.s2c.SyncValueDataPacker;
import com.solsanor.network.packer.s2c.UpdataBiomePaket;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The solsanor channel with its four server-to-client messages.
 */
public class Network {
    private static int packetId = 0;
    /**
     * The protocol version is "1", and both acceptance predicates take only an exact "1", so a
     * peer that reports any other version string is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("solsanor", "main"),
            () -> "1",
            "1"::equals,
            "1"::equals
    );

    /**
     * IDs follow call order, so registration order must match on both sides.
     */
    public static void register() {
        // packetId is static and never reset, so these four get IDs 0 to 3 on the first call only;
        // calling register again would continue from 4.
        CHANNEL.registerMessage(packetId++, SyncValueDataPacker.class,
                SyncValueDataPacker::encoder, SyncValueDataPacker::decoder, SyncValueDataPacker::handle);
        CHANNEL.registerMessage(packetId++, UpdataBiomePaket.class,
                UpdataBiomePaket::encode, UpdataBiomePaket::decode, UpdataBiomePaket::handle);
        CHANNEL.registerMessage(packetId++, ClientboundEarthquakePacket.class,
                ClientboundEarthquakePacket::encode, ClientboundEarthquakePacket::decode, ClientboundEarthquakePacket::handle);
        CHANNEL.registerMessage(packetId++, NaturalMeteorImpactPacket.class,
                NaturalMeteorImpactPacket::encode, NaturalMeteorImpactPacket::decode, NaturalMeteorImpactPacket::handle);
    }

    public static <MSG> void sendToPlayer(ServerPlayer player, MSG msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    public static <MSG> void sendToALLClient(MSG msg) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }
}
