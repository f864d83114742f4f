// Stand-in for Minecraft's ClientPacketListener (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's view of the server: the players listed and the dimensions known, as the host fills them in. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();
    private final Set<ResourceKey<Level>> levels = new LinkedHashSet<>();

    /**
     * Not in Minecraft, whose list fills from player info packets.
     */
    public void addPlayer(UUID id, PlayerInfo info) { playerInfoMap.put(id, info); }



    public Collection<PlayerInfo> m_105142_() { return playerInfoMap.values(); }

    public PlayerInfo m_104949_(UUID id) { return playerInfoMap.get(id); }

    public Set<ResourceKey<Level>> m_105151_() { return levels; }
}
