/*
 * Runs per-player talent callbacks once per server tick. register records a callback id for a
 * player together with the tree and node it came from. onServerTick walks every player's entries,
 * lets one callback per group run, bumps that entry's counter and passes the count in a fresh
 * context tag. unregister drops one entry, while clear and onPlayerLogout drop a player's whole
 * set, which also discards their counters.
 */
package org.com.bunkercore.talent;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.com.bunkercore.utils.ModConstants;

public final class TalentServerTickManager {

    /**
     * Keyed by player UUID, then by callback id. Both levels are concurrent maps, so register,
     * unregister and logout can change them while a tick is iterating.
     */
    private static final ConcurrentHashMap<UUID, ConcurrentHashMap<String, TickEntry>> REGISTRY =
            new ConcurrentHashMap<>();

    private TalentServerTickManager() {}

    public static void register(ServerPlayer player, String callbackId, String treeId, String nodeId) {
        if (player == null || callbackId == null || callbackId.isEmpty()) return;
        UUID uuid = player.m_20148_();
        // computeIfAbsent on both levels means registering the same callback id twice keeps the
        // first entry, so its count is not reset and the first treeId and nodeId stay.
        REGISTRY.computeIfAbsent(uuid, k -> new ConcurrentHashMap<>())
                .computeIfAbsent(callbackId, k -> new TickEntry(treeId, nodeId));
    }

    public static void unregister(ServerPlayer player, String callbackId) {
        if (player == null || callbackId == null) return;
        ConcurrentHashMap<String, TickEntry> map = REGISTRY.get(player.m_20148_());
        // The player's inner map stays in REGISTRY even when it becomes empty; only clear removes
        // it.
        if (map != null) map.remove(callbackId);
    }

    public static void clear(UUID playerUuid) {
        REGISTRY.remove(playerUuid);
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (Map.Entry<UUID, ConcurrentHashMap<String, TickEntry>> entry : REGISTRY.entrySet()) {
            UUID uuid = entry.getKey();
            ServerPlayer player = server.m_6846_().m_11259_(uuid);
            // Players the server no longer returns are skipped but keep their entries, so their
            // counts pause rather than reset.
            if (player == null) continue;

            ConcurrentHashMap<String, TickEntry> entries = entry.getValue();
            // processed is rebuilt per player, so the group limit applies within one player's
            // callbacks; which key of a group wins follows the map's iteration order, and a key
            // with no callback still claims its group for that tick.
            Set<String> processed = new HashSet<>();
            for (Map.Entry<String, TickEntry> te : entries.entrySet()) {
                String key = te.getKey();
                // Only one callback per group runs each tick.
                if (!processed.add(TalentCallbackRegistry.group(key))) continue;
                TickEntry tick = te.getValue();
                TalentCallback callback = TalentCallbackRegistry.get(key);
                if (callback == null) continue;

                // The count rises only when a callback exists and before it is called, so the
                // first call sees 1 and a call that throws still uses up its count.
                int tickCount = tick.increment();
                CompoundTag tag = new CompoundTag();
                tag.m_128405_("tickCount", tickCount);
                tag.m_128379_("activated", true);
                TalentActionContext ctx = new TalentActionContext(
                        tick.treeId, tick.nodeId, key, TalentNodeMode.PERSISTENT, tag);
                try {
                    callback.onServerTick(player, ctx);
                } catch (Exception e) {
                    ModConstants.error("[天赋] onServerTick 回调异常（{}）: {}", key, e.toString());
                }
            }
        }
    }

    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        clear(player.m_20148_());
    }

    private static final class TickEntry {
        final String treeId;
        final String nodeId;
        int tickCount;

        TickEntry(String treeId, String nodeId) {
            this.treeId = treeId;
            this.nodeId = nodeId;
            this.tickCount = 0;
        }

        int increment() {
            return ++tickCount;
        }
    }
}
