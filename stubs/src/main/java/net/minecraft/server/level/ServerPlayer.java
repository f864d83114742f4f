// Stand-in for Minecraft's ServerPlayer (host engine, not rebuilt): only the members this project calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl f_8906_;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0F, profile);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public MinecraftServer m_20194_() { return server; }

    /** Operator level of this player, set by the host. */
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
    /**
     * This stub compares against a level the host set, while Minecraft looks up the player's
     * operator level on the server.
     */
    public boolean m_20310_(int level) { return permissionLevel >= level; }
}
