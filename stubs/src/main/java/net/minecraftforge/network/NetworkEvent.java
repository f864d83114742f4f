// Stand-in for Forge's NetworkEvent (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** What a message handler is given: the direction, the sending player (server side only), the handled flag. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        /** The player who sent the packet; null for packets the client receives. */
        public ServerPlayer getSender() { return sender; }

        /** Client and server share one main thread here, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Forge instead hands the work to the receiving side's main-thread queue, to run
            // later.
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean value) { packetHandled = value; }

        public boolean getPacketHandled() { return packetHandled; }
    }
}
