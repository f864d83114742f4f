/*
 * Tracks each player's activated talent keys in memory, by UUID, and mirrors each change to
 * WorldTalentData and the client through TalentNetwork. Login rebuilds a player's index from world
 * data, sends a full sync, registers tick handlers for persistent nodes and then runs each
 * dispatched callback's login hook. Logout runs the logout hooks before dropping the in-memory
 * state, and respawn runs the respawn hooks. Keys join tree, node and callback ids;
 * TalentProgressIndex maps them back to callbacks.
 */
package org.com.bunkercore.talent;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.utils.ModConstants;

public final class TalentActivationRegistry {
    private static final ConcurrentHashMap<UUID, TalentProgressIndex> REGISTRY = new ConcurrentHashMap<>();

    private static TalentProgressIndex state(ServerPlayer player) {
        // Creates an empty index on first access, so queries for an unknown player return empty
        // results and leave an entry behind.
        return REGISTRY.computeIfAbsent(player.m_20148_(), id -> new TalentProgressIndex(TalentCallbackRegistry::group));
    }

    private TalentActivationRegistry() {
    }

    public static int level(ServerPlayer player, String callbackId) {
        return state(player).level(callbackId);
    }

    public static int count(ServerPlayer player, String callbackId) {
        return state(player).count(callbackId);
    }

    public static Set<String> getActivationKeys(ServerPlayer player) {
        return state(player).keys();
    }

    public static Set<String> getDispatchIds(ServerPlayer player) {
        return state(player).dispatch();
    }

    public static boolean isNodeActivated(ServerPlayer player, String treeId, TalentNode node) {
        TalentProgressIndex set = state(player);
        // An unknown tree leaves index null, so only the full key can mark the node active.
        if (set.contains(TalentProgressIndex.key(treeId, node.getId(), node.getCallbackId()))) {
            return true;
        }
        // A bare callback key counts only for the first node of the tree using that callback
        return set.contains(node.getCallbackId())
                && TalentTreeRegistry.index(treeId) != null
                && node.getId().equals(TalentTreeRegistry.index(treeId).firstNodeByCallback.get(node.getCallbackId()));
    }

    public static void activate(ServerPlayer player, String key) {
        activateKey(player, key, true);
    }

    static boolean activateKey(ServerPlayer player, String key, boolean notify) {
        // Nothing is stored, persisted or sent when the index rejects the key.
        if (player == null || key == null || key.isEmpty() || !state(player).add(key)) {
            return false;
        }
        // Memory is updated first; world data may be absent, and then only memory and the client
        // change.
        WorldTalentData data = WorldTalentData.get(player);
        if (data != null) data.activate(player.m_20148_(), key);
        if (notify) TalentNetwork.sendActivationDelta(player, key, true);
        return true;
    }

    static void deactivateKey(ServerPlayer player, String key, boolean notify) {
        if (!state(player).remove(key)) {
            return;
        }
        String cb = TalentProgressIndex.callback(key);
        // The tick handler stays while any other key still activates the same callback.
        if (!isActivated(player, cb)) {
            TalentServerTickManager.unregister(player, cb);
        }
        WorldTalentData data = WorldTalentData.get(player);
        if (data != null) data.deactivate(player.m_20148_(), key);
        if (notify) TalentNetwork.sendActivationDelta(player, key, false);
    }

    public static void deactivate(ServerPlayer player, String callbackId) {
        if (player == null || callbackId == null) {
            return;
        }
        // Iterates over a copy because deactivateKey removes from the same index.
        for (String key : new ArrayList<>(state(player).keys())) {
            if (TalentProgressIndex.callback(key).equals(callbackId)) {
                deactivateKey(player, key, true);
            }
        }
    }

    public static void clearPlayer(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Removal leaves the next state call to start from an empty index; the sync then runs
        // after memory, tick handlers and world data are cleared.
        REGISTRY.remove(player.m_20148_());
        TalentServerTickManager.clear(player.m_20148_());
        WorldTalentData data = WorldTalentData.get(player);
        if (data != null) data.clearPlayer(player.m_20148_());
        TalentNetwork.sendActivationSync(player);
    }

    public static boolean isActivated(ServerPlayer player, String callbackId) {
        return player != null && callbackId != null && state(player).active(callbackId);
    }

    public static Set<String> getActivated(ServerPlayer player) {
        return player == null ? Set.of() : state(player).callbacks();
    }

    public static Set<String> getActivated(UUID playerUuid) {
        // Unlike state, this lookup never creates an entry.
        TalentProgressIndex set = REGISTRY.get(playerUuid);
        return set == null ? Set.of() : set.callbacks();
    }

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // A fresh index replaces any in-memory state left over, so world data decides what is
        // active after login.
        TalentProgressIndex set = new TalentProgressIndex(TalentCallbackRegistry::group);
        WorldTalentData data = WorldTalentData.get(player);
        if (data != null) {
            for (String key : data.getActivated(player.m_20148_())) {
                set.add(key);
            }
        }
        REGISTRY.put(player.m_20148_(), set);
        TalentNetwork.sendActivationSync(player);
        // Tick handlers are registered only for callbacks that findPersistentNode resolves, using
        // the two ids it returns.
        for (String callbackId : getDispatchIds(player)) {
            String[] node = TalentTreeRegistry.findPersistentNode(callbackId);
            if (node != null) {
                TalentServerTickManager.register(player, callbackId, node[0], node[1]);
            }
        }
        for (String callbackId : getDispatchIds(player)) {
            TalentCallback callback = TalentCallbackRegistry.get(callbackId);
            if (callback == null) continue;
            try {
                callback.onPlayerLogin(player, createEventContext(callbackId));
            } catch (Exception e) {
                ModConstants.error("[天赋] onPlayerLogin 回调异常（{}）: {}", callbackId, e.toString());
            }
        }
    }

    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Hooks run before the state is removed, so the dispatch ids still reflect this session's
        // activations.
        for (String callbackId : getDispatchIds(player)) {
            TalentCallback callback = TalentCallbackRegistry.get(callbackId);
            if (callback == null) continue;
            try {
                callback.onPlayerLogout(player, createEventContext(callbackId));
            } catch (Exception e) {
                ModConstants.error("[天赋] onPlayerLogout 回调异常（{}）: {}", callbackId, e.toString());
            }
        }
        TalentEventHandler.clearHeldCache(player.m_20148_());
        // World data is not cleared, so activations return at the next login.
        REGISTRY.remove(player.m_20148_());
    }

    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        for (String callbackId : getDispatchIds(player)) {
            TalentCallback callback = TalentCallbackRegistry.get(callbackId);
            if (callback == null) continue;
            try {
                callback.onPlayerRespawn(player, createEventContext(callbackId));
            } catch (Exception e) {
                ModConstants.error("[天赋] onPlayerRespawn 回调异常（{}）: {}", callbackId, e.toString());
            }
        }
    }

    static TalentActionContext createEventContext(String callbackId) {
        // Event hooks are not tied to a node, so tree and node ids are empty.
        return new TalentActionContext("", "", callbackId, TalentNodeMode.NORMAL, new CompoundTag());
    }
}
