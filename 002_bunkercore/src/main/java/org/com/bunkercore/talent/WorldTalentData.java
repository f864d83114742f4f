/*
 * Keeps, per world, which talent node ids each player has activated, as a SavedData entry named by
 * DATA_NAME. get fetches or creates the instance through the player's m_20194_(), using load to
 * rebuild it from a compound tag and m_7176_ to write it back under a "players" compound of
 * UUID-keyed string lists. activate, deactivate and clearPlayer mutate the map and call m_77762_
 * when something may have changed.
 */
package org.com.bunkercore.talent;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class WorldTalentData extends SavedData {
    public static final String DATA_NAME = "bunkercore_world_talents";
    /**
     * Player UUID to the set of activated node ids. Both the map and the sets are concurrent, and
     * sets left empty by deactivate are removed from the map.
     */
    private final Map<UUID, Set<String>> activatedByPlayer = new ConcurrentHashMap<>();

    public static WorldTalentData load(CompoundTag tag) {
        WorldTalentData data = new WorldTalentData();
        if (tag == null) return data;
        CompoundTag players = tag.m_128469_("players");
        // Any key that is not a valid UUID makes UUID.fromString throw, and that player is
        // skipped. Players with no ids are not stored.
        for (String key : players.m_128431_()) {
            try {
                UUID uuid = UUID.fromString(key);
                Set<String> ids = ConcurrentHashMap.newKeySet();
                // 8 = 字符串标签类型
                ListTag list = players.m_128437_(key, 8);
                for (int i = 0; i < list.size(); i++) ids.add(list.m_128778_(i));
                if (!ids.isEmpty()) data.activatedByPlayer.put(uuid, ids);
            } catch (Exception ignored) {
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag players = new CompoundTag();
        for (Map.Entry<UUID, Set<String>> entry : activatedByPlayer.entrySet()) {
            if (entry.getValue() == null || entry.getValue().isEmpty()) continue;
            ListTag list = new ListTag();
            for (String id : entry.getValue()) list.add(StringTag.m_129297_(id));
            players.m_128365_(entry.getKey().toString(), list);
        }
        tag.m_128365_("players", players);
        return tag;
    }

    public boolean isActivated(UUID uuid, String nodeId) {
        Set<String> ids = activatedByPlayer.get(uuid);
        return ids != null && ids.contains(nodeId);
    }

    /**
     * Returns a read-only view, so callers see later changes but cannot edit the set. Unknown
     * players get an empty set.
     */
    public Set<String> getActivated(UUID uuid) {
        Set<String> ids = activatedByPlayer.get(uuid);
        return ids != null ? Collections.unmodifiableSet(ids) : Collections.emptySet();
    }

    public void activate(UUID uuid, String nodeId) {
        // The player's set is created on first activation. m_77762_ is called even when the id was
        // already present.
        activatedByPlayer.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(nodeId);
        m_77762_();
    }

    public void deactivate(UUID uuid, String nodeId) {
        Set<String> ids = activatedByPlayer.get(uuid);
        if (ids != null) {
            ids.remove(nodeId);
            // Dropping the empty set keeps the map and the saved data free of players with nothing
            // activated.
            if (ids.isEmpty()) activatedByPlayer.remove(uuid);
            m_77762_();
        }
    }

    public void clearPlayer(UUID uuid) {
        if (activatedByPlayer.remove(uuid) != null) m_77762_();
    }

    /**
     * Returns null when there is no player or m_20194_() is null. Otherwise it passes load, the
     * constructor and DATA_NAME to m_164861_.
     */
    public static WorldTalentData get(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return null;
        return player.m_20194_().m_129783_().m_8895_().m_164861_(
                WorldTalentData::load, WorldTalentData::new, DATA_NAME);
    }
}
