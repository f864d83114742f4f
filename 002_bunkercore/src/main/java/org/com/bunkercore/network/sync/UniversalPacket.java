/*
 * Carries one named action and its typed payload. encode writes the action and then the payload,
 * decode reads them back in that same order, and handle passes dispatch to the receiving side's
 * work queue.
 */
package org.com.bunkercore.network.sync;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.com.bunkercore.network.PacketActionRegistry;
import org.com.bunkercore.network.serializer.UniversalPacketData;

/**
 * The one message on the bunkercore channel: an action name and its typed payload. The receiver
 * hands both to PacketActionRegistry on the main thread.
 */
public class UniversalPacket {
    private final String action;
    private final UniversalPacketData<?> data;

    public UniversalPacket(String action, UniversalPacketData<?> data) {
        this.action = action;
        this.data = data;
    }

    public static void encode(UniversalPacket packet, FriendlyByteBuf buf) {
        buf.m_130070_(packet.action);
        // The payload bytes follow the action string, so any change to this order must be mirrored
        // in decode.
        packet.data.write(buf);
    }

    public static UniversalPacket decode(FriendlyByteBuf buf) {
        String action = buf.m_130277_();
        try {
            return new UniversalPacket(action, UniversalPacketData.read(buf));
        } catch (Exception e) {
            // Wrapping the failure puts the action name in the message, which shows which payload
            // type could not be read.
            throw new RuntimeException("无法读取数据包: " + action, e);
        }
    }

    public static void handle(UniversalPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves dispatch off the network thread; the packet is marked handled right
        // away, before the queued work has run.
        context.enqueueWork(() -> PacketActionRegistry.dispatch(packet.action, packet.data, context));
        context.setPacketHandled(true);
    }
}
