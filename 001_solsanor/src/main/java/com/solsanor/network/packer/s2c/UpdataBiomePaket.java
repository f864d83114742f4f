/*
 * Tells the client which chunk to reprocess, encoded as two ints, chunkX then chunkZ. handle
 * queues the work on the client thread. Once there, it calls m_171649_ for that ChunkPos on
 * minecraft.f_91073_, and skips it when that is null.
 */
package com.solsanor.network.packer.s2c;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

public class UpdataBiomePaket {

    private int chunkX;
    private int chunkZ;

    public UpdataBiomePaket(int x, int z) {
        chunkX = x;
        chunkZ = z;
    }

    /**
     * Reads in the same x-then-z order as decode, so either path gives an equal packet.
     */
    public UpdataBiomePaket(FriendlyByteBuf buf) {
        chunkX = buf.readInt();
        chunkZ = buf.readInt();
    }

    public void encode(FriendlyByteBuf friendlyByteBuf) {
        friendlyByteBuf.writeInt(chunkX);
        friendlyByteBuf.writeInt(chunkZ);
    }

    public static UpdataBiomePaket decode(FriendlyByteBuf friendlyByteBuf) {
        return new UpdataBiomePaket(
            friendlyByteBuf.readInt(),
            friendlyByteBuf.readInt()
        );
    }

    public boolean handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91073_ != null) {
                ChunkPos pos = new ChunkPos(chunkX, chunkZ);
                // 在客户端对该区块重新触发区块加载处理。
                mc.f_91073_.m_171649_(pos);
            }
        });
        context.setPacketHandled(true);
        // Returns true whether or not the queued work later finds a level.
        return true;
    }
}
