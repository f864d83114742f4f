/*
 * Builds one Forge SimpleChannel named bunkercore:main, registers UniversalPacket on it, and wraps
 * the channel's send calls for one player, all players, an entity's trackers or the server.
 */
package org.com.bunkercore.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.com.bunkercore.network.sync.UniversalPacket;

public class NetworkHelper {
    /**
     * Next message id; each register call takes the current value and increments it.
     */
    private static int packetId = 0;
    /**
     * Client and server each accept only the exact version string "1.1", so a peer with another
     * version is refused.
     */
    public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("bunkercore", "main"),
            () -> "1.1",
            version -> "1.1".equals(version),
            version -> "1.1".equals(version)
    );

    public static void register() {
        NETWORK.registerMessage(packetId++, UniversalPacket.class,
                UniversalPacket::encode,
                UniversalPacket::decode,
                UniversalPacket::handle
        );
    }

    public static <MSG> void sendToPlayer(ServerPlayer player, MSG packet) {
        NETWORK.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static <MSG> void sendToALLClient(MSG packet) {
        NETWORK.send(PacketDistributor.ALL.noArg(), packet);
    }

    /**
     * Sends to the players tracking the given entity.
     */
    public static <MSG> void sendToClient(Entity entity, MSG packet) {
        NETWORK.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), packet);
    }

    public static <MSG> void sendToServer(MSG packet) {
        NETWORK.sendToServer(packet);
    }
}
