/*
 * Carries an earthquake shake request from server to client as a float intensity and an int
 * duration. encode and decode must keep the same order, float then int. handle defers the work to
 * the main thread and passes both values to ClientEarthquakeHelper.setupShake, but only on the
 * physical client.
 */
package com.solsanor.network.packer.s2c;

import com.solsanor.event.helper.earhquake.ClientEarthquakeHelper;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ClientboundEarthquakePacket {

    private final float intensity;
    private final int duration;

    public ClientboundEarthquakePacket(float intensity, int duration) {
        this.intensity = intensity;
        this.duration = duration;
    }

    public void encode(FriendlyByteBuf friendlyByteBuf) {
        friendlyByteBuf.writeFloat(intensity);
        friendlyByteBuf.writeInt(duration);
    }

    public static ClientboundEarthquakePacket decode(FriendlyByteBuf friendlyByteBuf) {
        var intensity = friendlyByteBuf.readFloat();
        var duration = friendlyByteBuf.readInt();
        return new ClientboundEarthquakePacket(intensity, duration);
    }

    /**
     * The packet is marked handled at once on either side, even where DistExecutor skips the
     * client call. The nested handler class keeps the client-only helper reference out of this
     * outer class.
     */
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        var context = contextSupplier.get();
        context.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,() -> () -> ClientPayloadHandler.handle(this));
        });
        context.setPacketHandled(true);
    }

    private static class ClientPayloadHandler {
        private static void handle(ClientboundEarthquakePacket packet) {
            ClientEarthquakeHelper.setupShake(packet.intensity, packet.duration);
        }
    }

}
