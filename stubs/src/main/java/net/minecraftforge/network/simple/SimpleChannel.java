// Stand-in for Forge's SimpleChannel (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel keeping each message's id, encoder, decoder and handler. Client and server are one process:
 * sending encodes the message into a buffer, decodes it again and hands it to the handler.
 */
public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private static volatile Supplier<ServerPlayer> clientPlayer = () -> null;
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new LinkedHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    /** The server-side player that stands for this process's client, the sender of sendToServer packets. */
    public static void setClientPlayer(Supplier<ServerPlayer> player) { clientPlayer = player; }

    public ResourceLocation getName() { return name; }

    public synchronized <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                                   Function<FriendlyByteBuf, MSG> decoder,
                                                   BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(index) || byType.containsKey(type))
            throw new IllegalArgumentException("Message " + index + "/" + type.getName() + " already registered on " + name);
        Message<MSG> m = new Message<>(index, type, encoder, decoder, handler);
        byId.put(index, m);
        byType.put(type, m);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        // The target is ignored: the message is decoded and handled at once, a single time, in
        // this process, while Forge sends it to each player the target picks.
        deliver(message, target.getDirection(), null);
    }

    public <MSG> void sendToServer(MSG message) {
        // The sender is whatever setClientPlayer supplied, null by default; in Forge the server
        // gets the player of the sending connection.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, clientPlayer.get());
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        Message<MSG> out;
        synchronized (this) { out = (Message<MSG>) byType.get(message.getClass()); }
        if (out == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeVarInt(out.id());
        out.encoder().accept(message, buf);
        Message<Object> in;
        synchronized (this) { in = (Message<Object>) byId.get(buf.readVarInt()); }
        Object decoded = in.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        in.handler().accept(decoded, () -> context);
    }
}
