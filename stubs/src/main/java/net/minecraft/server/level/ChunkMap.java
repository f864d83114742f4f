// Stand-in for Minecraft's ChunkMap (host engine, not rebuilt): which players see which chunk.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    private final ServerLevel level;
    /**
     * This stub keeps the view distance fixed at 10 with no way to change it, while Minecraft sets
     * it from the server's settings.
     */
    private int viewDistance = 10;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }


    /** Players of the level within view distance of the chunk; with onlyOnEdge, only those exactly at its edge. */
    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            ChunkPos at = player.m_146902_();
            int d = Math.max(Math.abs(at.f_45578_ - pos.f_45578_), Math.abs(at.f_45579_ - pos.f_45579_));
            if (onlyOnEdge ? d == viewDistance : d <= viewDistance) out.add(player);
        }
        return out;
    }
}
