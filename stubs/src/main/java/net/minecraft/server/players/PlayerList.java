// Stand-in for Minecraft's PlayerList (host engine, not rebuilt): the players online on a server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** A player joins: listed here and added to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.m_9236_().m_7967_(player);
    }

    /** A player leaves: taken off the list and out of its level. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.m_9236_().removeEntity(player);
    }

    public List<ServerPlayer> m_11314_() { return new ArrayList<>(players); }

    public ServerPlayer m_11259_(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(uuid)) return player;
        }
        return null;
    }


    /** Sends the message to the server log and to every player. */
    public void m_240416_(Component message, boolean overlay) {
        server.sendSystemMessage(message);
        // This stub ignores the overlay flag, while Minecraft passes it on so that the message
        // shows above the hotbar.
        for (ServerPlayer player : players) player.m_213846_(message);
    }
}
