/*
 * Carries talent-node traffic between client and server over named packet actions, and keeps each
 * client's copy of its activated keys in step. A click packet runs activateNode on the server. It
 * checks that the node is reachable, charges the cost, runs the builtin action or callback, and
 * answers with a response packet. A success also queues the node's neighbours in a per-player
 * AutoJob. At the end of each server tick, three per-player maps are drained in order: snapshot
 * jobs stream the full key set in chunks, queued negative neighbours are activated for free, and
 * buffered single-key deltas are sent. While a snapshot is pending, clicks are refused, deltas are
 * folded into the snapshot, and automatic activation waits.
 */
package org.com.bunkercore.talent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.com.bunkercore.client.TalentClientActivation;
import org.com.bunkercore.network.NetworkHelper;
import org.com.bunkercore.network.PacketActionRegistry;
import org.com.bunkercore.network.serializer.UniversalPacketData;
import org.com.bunkercore.network.sync.UniversalPacket;
import org.com.bunkercore.screen.entry.TalentTreeEntry;
import org.com.bunkercore.screen.talent.TalentNode;

/** Node activation packets, automatic activation of neighbouring nodes, and activation sync. */
public final class TalentNetwork {
    /**
     * Action names under which the handlers below are registered; the same strings tag outgoing
     * packets, so sender and receiver must use identical values.
     */
    public static final String ACTION_NODE_CLICK = "talent_node_action";
    public static final String ACTION_NODE_RESPONSE = "talent_node_response";
    public static final String ACTION_EDIT_STATE = "talent_edit_state";
    public static final String ACTION_NODE_DEACTIVATE = "talent_node_deactivate";
    public static final String ACTION_ACTIVATED_SYNC = "talent_activated_sync";

    /**
     * Tag keys of the context compound built by writeContext and read by readContext and by the
     * click and deactivate handlers.
     */
    private static final String KEY_TREE_ID = "treeId";
    private static final String KEY_NODE_ID = "nodeId";
    private static final String KEY_CALLBACK_ID = "callbackId";
    private static final String KEY_NODE_MODE = "nodeMode";
    private static final String KEY_PAYLOAD = "payload";
    private static final String KEY_ACTIVATED_LIST = "activatedList";

    private TalentNetwork() {
    }

    /**
     * Must run before any of these packets arrive: it registers the cost actions, the end-of-tick
     * queue drainer, a stop listener and every handler below.
     */
    public static void registerActions() {
        TalentCostHandler.registerActions();
        MinecraftForge.EVENT_BUS.addListener(TalentNetwork::tickQueues);
        // Clears all per-player queues when the server stops, so no job or buffered change carries
        // over into a later server in the same process.
        MinecraftForge.EVENT_BUS.addListener((ServerStoppedEvent e) -> {
            AUTO.clear();
            SNAPSHOTS.clear();
            DELTAS.clear();
        });
        // Server side: only tree and node ids are read, so callback, mode and payload come from
        // the node definition rather than from the packet, and the cost is always charged.
        PacketActionRegistry.register(ACTION_NODE_CLICK, (data, context) -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            CompoundTag tag = castTag(data);
            if (tag == null) {
                return;
            }
            activateNode(player, tag.m_128461_(KEY_TREE_ID), tag.m_128461_(KEY_NODE_ID), false);
        });
        // Client side: a builtin response updates cost state and goes only to the tree screen.
        // Since activateNode always writes costBindings, every other server response takes the
        // cost branch and then also reaches the registered callback, if there is one.
        PacketActionRegistry.register(ACTION_NODE_RESPONSE, (data, context) -> {
            CompoundTag tag = castTag(data);
            if (tag == null) {
                return;
            }
            TalentActionContext talentContext = readContext(tag);
            if ("__builtin__".equals(talentContext.getCallbackId())) {
                TalentCostHandler.applyClientSync(talentContext.getPayload());
                TalentTreeEntry.dispatchBuiltinResponse(talentContext);
                return;
            }
            if (talentContext.getPayload().m_128441_("costBindings")) {
                TalentCostHandler.applyClientSync(talentContext.getPayload());
                TalentTreeEntry.dispatchCostResponse(talentContext);
            }
            TalentCallback callback = TalentCallbackRegistry.get(talentContext.getCallbackId());
            if (callback != null) {
                callback.onClientResponse(talentContext);
            }
        });
        PacketActionRegistry.register(ACTION_EDIT_STATE, (data, context) -> {
            CompoundTag tag = castTag(data);
            if (tag == null) {
                return;
            }
            // Replaces the client's single edit flag with the value the server sent.
            TalentEditPermission.setAllowed(tag.m_128471_("allowed"));
        });
        // Server side: acts only when the node exists in the named tree and the player passes
        // m_20310_(2); the callbackId written by sendNodeDeactivate is not read here.
        PacketActionRegistry.register(ACTION_NODE_DEACTIVATE, (data, context) -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            CompoundTag tag = castTag(data);
            if (tag == null) {
                return;
            }
            String treeId = tag.m_128461_(KEY_TREE_ID);
            TalentGraphIndex index = TalentTreeRegistry.index(treeId);
            TalentNode node = index == null ? null : index.nodes.get(tag.m_128461_(KEY_NODE_ID));
            if (node == null || !player.m_20310_(2)) {
                return;
            }
            // Prefers removing the full tree/node/callback key; if that key is absent but the node
            // still counts as activated, the bare callback id is removed as a key instead.
            String key = TalentProgressIndex.key(treeId, node.getId(), node.getCallbackId());
            if (TalentActivationRegistry.getActivationKeys(player).contains(key)) {
                TalentActivationRegistry.deactivateKey(player, key, true);
            } else if (TalentActivationRegistry.isNodeActivated(player, treeId, node)) {
                TalentActivationRegistry.deactivateKey(player, node.getCallbackId(), true);
            }
        });
        // Client side only. One format serves both streams: snapshot chunks carry activatedList
        // plus the reset, snapshot and last flags, while delta packets carry only a changes
        // compound.
        PacketActionRegistry.register(ACTION_ACTIVATED_SYNC, (data, context) -> {
            if (!context.getDirection().getReceptionSide().isClient()) {
                return;
            }
            CompoundTag tag = castTag(data);
            if (tag == null) {
                return;
            }
            // 8 is the string tag type
            ListTag keys = tag.m_128437_(KEY_ACTIVATED_LIST, 8);
            // reset is true only on the first snapshot chunk, so the client set is cleared once
            // and later chunks add to it.
            if (tag.m_128471_("reset")) {
                TalentClientActivation.clear();
            }
            // Listed keys are added unless the packet sets remove. During a snapshot, the open
            // screen is not refreshed per key but once, on the last chunk.
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.m_128778_(i);
                TalentClientActivation.delta(key, !tag.m_128471_("remove"));
                if (!tag.m_128471_("snapshot")) {
                    TalentTreeEntry.applyClientActivationKeyToOpen(key);
                }
            }
            // changes maps each key to its new activated state, and it is applied after the list
            // so it overrides listed keys.
            CompoundTag changes = tag.m_128469_("changes");
            for (String key : changes.m_128431_()) {
                TalentClientActivation.delta(key, changes.m_128471_(key));
                if (!tag.m_128471_("snapshot")) {
                    TalentTreeEntry.applyClientActivationKeyToOpen(key);
                }
            }
            // last marks the final snapshot chunk; only then is the whole open tree redrawn from
            // the now complete client set.
            if (tag.m_128471_("last")) {
                TalentTreeEntry.applyClientActivationToOpen();
            }
        });
    }

    /**
     * Entry point for server code, following the same rules as a click: the cost is charged, and
     * on success the neighbours are queued for automatic activation.
     */
    public static boolean activate(ServerPlayer player, String treeId, String nodeId) {
        return activateNode(player, treeId, nodeId, false);
    }

    /**
     * Returns true only when the node was newly activated. Every path except an unknown or decor
     * node sends a response to the client. noCost is true only for automatic activation.
     */
    private static boolean activateNode(ServerPlayer player, String treeId, String nodeId, boolean noCost) {
        TalentGraphIndex index = TalentTreeRegistry.index(treeId);
        TalentNode node = index == null ? null : index.nodes.get(nodeId);
        if (node == null || node.isDecorNode()) {
            return false;
        }
        // A null callback id becomes empty so the key and callback lookup still work; item and
        // entity nodes are reported to the client under the __builtin__ marker instead.
        String callbackId = node.getCallbackId() == null ? "" : node.getCallbackId();
        boolean builtin = node.isItemNode() || node.isEntityNode();
        String key = TalentProgressIndex.key(treeId, nodeId, callbackId);
        CompoundTag payload = new CompoundTag();
        TalentCostHandler.writeBindings(node, payload);
        // Ensures costBindings is always present, which the client handler uses to route the
        // response down its cost path.
        if (!payload.m_128441_("costBindings")) {
            payload.m_128365_("costBindings", new CompoundTag());
        }
        TalentActionContext context = new TalentActionContext(
                treeId, nodeId, builtin ? "__builtin__" : callbackId, node.getNodeModeEnum(), payload);
        // Refused while a snapshot is still streaming to this player; the reason text tells the
        // player to retry later.
        if (SNAPSHOTS.containsKey(player.m_20148_())) {
            payload.m_128379_("cost_ok", false);
            payload.m_128359_("cost_reason", "天赋进度正在同步，请稍后重试");
            respondToClient(player, context);
            return false;
        }
        // Already active: reports success and re-sends the key as activated, so a client that is
        // out of step catches up, but returns false because nothing changed.
        if (TalentActivationRegistry.isNodeActivated(player, treeId, node)) {
            payload.m_128379_("cost_ok", true);
            sendActivationDelta(player, key, true);
            respondToClient(player, context);
            return false;
        }
        // Reachable if the node is an entry node or any neighbour is already activated. For
        // example, B linked to an activated A passes even when B is not an entry.
        boolean entrance = node.isEntryNode();
        for (String neighbor : index.neighbors(nodeId)) {
            if (TalentActivationRegistry.isNodeActivated(player, treeId, index.nodes.get(neighbor))) {
                entrance = true;
                break;
            }
        }
        TalentCallback callback = TalentCallbackRegistry.get(callbackId);
        // Refused when the node is unreachable, when a plain node has no registered callback
        // (teleport nodes need none), or when a free activation targets a node that is not
        // negative.
        if (!entrance || (!builtin && !node.isTeleportNode() && callback == null)
                || (noCost && !node.isNegative())) {
            payload.m_128379_("cost_ok", false);
            payload.m_128359_("cost_reason", "Node is locked or callback is unavailable");
            respondToClient(player, context);
            return false;
        }
        // Free activations replace the bindings with an empty tag before the cost check.
        if (noCost) {
            payload.m_128365_("costBindings", new CompoundTag());
        }
        // A failed charge returns before any key is marked, so nothing has to be rolled back.
        if (!TalentCostHandler.checkAndConsume(player, context)) {
            respondToClient(player, context);
            return false;
        }
        // The key is marked before the action runs. The catch below removes it again and refunds
        // the cost if the builtin action, the callback or the tick registration throws.
        TalentActivationRegistry.activateKey(player, key, false);
        try {
            if (builtin) {
                payload.m_128359_("builtin", node.isItemNode() ? "item" : "entity");
                payload.m_128359_("item", node.getIconValue() == null ? "" : node.getIconValue());
                payload.m_128359_("itemMode", node.getItemMode());
                payload.m_128405_("itemCount", node.getItemCount());
                payload.m_128359_("entity", node.getEntityId());
                // A false result becomes an exception carrying the payload's reason, so it takes
                // the same rollback path as a thrown error.
                if (!TalentBuiltinNodeActions.execute(player, context)) {
                    throw new IllegalStateException(payload.m_128461_("reason"));
                }
            } else if (callback != null) {
                callback.onServerAction(player, context);
            }
            // Only after the action succeeds are persistent nodes also registered for per-tick
            // server work.
            if (node.getNodeModeEnum() == TalentNodeMode.PERSISTENT) {
                TalentServerTickManager.register(player, callbackId, treeId, nodeId);
            }
            payload.m_128379_("cost_ok", true);
            // The delta is only buffered here; tickQueues sends it at the end of the tick, or it
            // joins the pending snapshot's changes.
            sendActivationDelta(player, key, true);
        } catch (Exception exception) {
            TalentActivationRegistry.deactivateKey(player, key, false);
            TalentCostHandler.refund(player, context);
            payload.m_128379_("cost_ok", false);
            // The exception text becomes the failure reason shown in the response.
            payload.m_128359_("cost_reason", exception.toString());
            respondToClient(player, context);
            return false;
        }
        // Current cost values are attached only on success.
        TalentCostHandler.attachValues(player, payload);
        respondToClient(player, context);
        // Only paid activations start a chain: the neighbours are queued and later tried as free
        // activations. A job for a different tree is replaced, which drops its queue and visited
        // set.
        if (!noCost) {
            AutoJob job = AUTO.computeIfAbsent(player.m_20148_(), id -> new AutoJob(treeId));
            if (!job.tree.equals(treeId)) {
                job = new AutoJob(treeId);
                AUTO.put(player.m_20148_(), job);
            }
            job.pending.addAll(index.neighbors(nodeId));
        }
        return true;
    }

    /**
     * Breadth-first queue of node ids within one tree. visited stops an id from being tried twice
     * while the job lives, even if its first try failed.
     */
    private static final class AutoJob {
        final String tree;
        final ArrayDeque<String> pending = new ArrayDeque<>();
        final Set<String> visited = new HashSet<>();

        AutoJob(String tree) {
            this.tree = tree;
        }
    }

    /**
     * Per-player automatic activation jobs, removed once the queue empties, the tree is gone or
     * the player is offline.
     */
    private static final Map<UUID, AutoJob> AUTO = new HashMap<>();

    /**
     * Streams a copy of the player's keys in chunks. changes collects deltas arriving meanwhile
     * and is sent after the keys; its insertion order is kept, and a later change to the same key
     * overwrites the earlier one.
     */
    private static final class SnapshotJob {
        final Iterator<String> iterator;
        boolean first = true;
        final Map<String, Boolean> changes = new LinkedHashMap<>();

        SnapshotJob(Set<String> keys) {
            // Iterating over a copy means later changes to the source set cannot affect or break
            // the stream.
            iterator = new ArrayList<>(keys).iterator();
        }
    }

    private static final Map<UUID, SnapshotJob> SNAPSHOTS = new HashMap<>();
    /**
     * Single-key changes waiting for the next end-of-tick flush, per player.
     */
    private static final Map<UUID, TalentDeltaBuffer> DELTAS = new HashMap<>();

    /**
     * Starts a full resync. Buffered deltas are dropped because the snapshot copies the current
     * state, and a running snapshot is replaced, restarting from a reset chunk.
     */
    public static void sendActivationSync(ServerPlayer player) {
        if (player != null) {
            DELTAS.remove(player.m_20148_());
            SNAPSHOTS.put(player.m_20148_(), new SnapshotJob(TalentActivationRegistry.getActivationKeys(player)));
        }
    }

    /**
     * Never sends directly: during a snapshot the change is held in that snapshot's changes,
     * otherwise in the per-player buffer flushed at end of tick.
     */
    public static void sendActivationDelta(ServerPlayer player, String key, boolean activated) {
        SnapshotJob snapshot = SNAPSHOTS.get(player.m_20148_());
        if (snapshot != null) {
            snapshot.changes.put(key, activated);
            return;
        }
        DELTAS.computeIfAbsent(player.m_20148_(), id -> new TalentDeltaBuffer()).put(key, activated);
    }

    private static void sendActivationPacket(ServerPlayer player, CompoundTag tag) {
        NetworkHelper.sendToPlayer(player, new UniversalPacket(ACTION_ACTIVATED_SYNC,
                UniversalPacketData.of(CompoundTag.class, tag)));
    }

    /**
     * Runs at the end of each server tick. In every map, entries of players no longer online are
     * dropped without sending.
     */
    private static void tickQueues(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // At most 4 chunks per player per tick, each with up to 512 keys. For example, 1300 keys
        // and no changes go out as 512, 512 and 276, and the third chunk is last. An empty key set
        // still yields one reset chunk marked last, which clears the client.
        for (var iterator = SNAPSHOTS.entrySet().iterator(); iterator.hasNext(); ) {
            var entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) {
                iterator.remove();
                continue;
            }
            SnapshotJob job = entry.getValue();
            for (int i = 0; i < 4; i++) {
                CompoundTag tag = new CompoundTag();
                ListTag keys = new ListTag();
                for (int j = 0; j < 512 && job.iterator.hasNext(); j++) {
                    keys.add(StringTag.m_129297_(job.iterator.next()));
                }
                tag.m_128365_(KEY_ACTIVATED_LIST, keys);
                tag.m_128379_("reset", job.first);
                // Changes ride only on chunks after the last key, up to 512 per chunk, so they
                // apply on top of the full set; entries are removed from the map as they are
                // written.
                if (!job.iterator.hasNext() && !job.changes.isEmpty()) {
                    CompoundTag changes = new CompoundTag();
                    var changeIterator = job.changes.entrySet().iterator();
                    for (int j = 0; j < 512 && changeIterator.hasNext(); j++) {
                        var change = changeIterator.next();
                        changes.m_128379_(change.getKey(), change.getValue());
                        changeIterator.remove();
                    }
                    tag.m_128365_("changes", changes);
                }
                // A chunk is last only when both keys and changes are used up. Once the job is
                // removed, later deltas go to DELTAS.
                boolean last = !job.iterator.hasNext() && job.changes.isEmpty();
                tag.m_128379_("snapshot", true);
                tag.m_128379_("last", last);
                sendActivationPacket(player, tag);
                job.first = false;
                if (last) {
                    iterator.remove();
                    break;
                }
            }
        }

        // Each player's queue is worked with a budget of 64 per tick and the job is removed once
        // processAutomaticActivations reports it finished; snapshots were handled first, so a
        // snapshot ending this tick no longer blocks it.
        for (var iterator = AUTO.entrySet().iterator(); iterator.hasNext(); ) {
            var entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            AutoJob job = entry.getValue();
            if (player == null) {
                iterator.remove();
                continue;
            }
            if (processAutomaticActivations(player, 64)) {
                iterator.remove();
            }
        }

        // Sends one changes packet per player per tick. An entry still holding changes after drain
        // stays for the next tick.
        for (var iterator = DELTAS.entrySet().iterator(); iterator.hasNext(); ) {
            var entry = iterator.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null) {
                iterator.remove();
                continue;
            }
            CompoundTag changes = new CompoundTag();
            entry.getValue().drain().forEach(changes::m_128379_);
            CompoundTag packet = new CompoundTag();
            packet.m_128365_("changes", changes);
            sendActivationPacket(player, packet);
            if (entry.getValue().isEmpty()) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true when nothing is left (no job, unknown tree or empty queue), and false while
     * work remains or a snapshot is pending. At most min(64, budget) ids are taken, and a negative
     * budget takes none. Only negative nodes are tried, for free; each success queues its own
     * neighbours, so activation spreads through connected negative nodes.
     */
    public static boolean processAutomaticActivations(ServerPlayer player, int budget) {
        AutoJob job = AUTO.get(player.m_20148_());
        if (job == null) {
            return true;
        }
        if (SNAPSHOTS.containsKey(player.m_20148_())) {
            return false;
        }
        TalentGraphIndex index = TalentTreeRegistry.index(job.tree);
        if (index == null) {
            return true;
        }
        for (int i = 0; i < Math.min(64, Math.max(0, budget)) && !job.pending.isEmpty(); i++) {
            String nodeId = job.pending.removeFirst();
            // Ids already tried are skipped but still use up one unit of the budget.
            if (!job.visited.add(nodeId)) {
                continue;
            }
            TalentNode node = index.nodes.get(nodeId);
            if (node != null && node.isNegative() && activateNode(player, job.tree, nodeId, true)) {
                job.pending.addAll(index.neighbors(nodeId));
            }
        }
        return job.pending.isEmpty();
    }

    /**
     * Tells the client whether editing is allowed; the ACTION_EDIT_STATE handler applies it.
     */
    public static void sendEditState(ServerPlayer player, boolean allowed) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("allowed", allowed);
        NetworkHelper.sendToPlayer(player, new UniversalPacket(ACTION_EDIT_STATE,
                UniversalPacketData.of(CompoundTag.class, tag)));
    }

    /**
     * Client side: sends a click in NORMAL mode; the server handler reads only the tree and node
     * ids from it.
     */
    public static void sendNodeClick(String treeId, String nodeId, String callbackId, CompoundTag payload) {
        sendNodeClick(treeId, nodeId, callbackId, TalentNodeMode.NORMAL, payload);
    }

    public static void sendNodeClick(String treeId, String nodeId, String callbackId, TalentNodeMode nodeMode,
                                     CompoundTag payload) {
        CompoundTag packetData = writeContext(treeId, nodeId, callbackId, nodeMode, payload);
        NetworkHelper.sendToServer(new UniversalPacket(ACTION_NODE_CLICK,
                UniversalPacketData.of(CompoundTag.class, packetData)));
    }

    /**
     * Sends only a callback id, with empty tree and node ids.
     */
    public static void sendNodeDeactivate(String callbackId) {
        sendNodeDeactivate("", "", callbackId);
    }

    public static void sendNodeDeactivate(String treeId, String nodeId, String callbackId) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(KEY_TREE_ID, treeId);
        tag.m_128359_(KEY_NODE_ID, nodeId);
        tag.m_128359_(KEY_CALLBACK_ID, callbackId == null ? "" : callbackId);
        NetworkHelper.sendToServer(new UniversalPacket(ACTION_NODE_DEACTIVATE,
                UniversalPacketData.of(CompoundTag.class, tag)));
    }

    /**
     * Passes the payload to rememberResponseValues and then sends it as it stands, so callers must
     * finish writing it first.
     */
    public static void respondToClient(ServerPlayer player, TalentActionContext context) {
        TalentCostHandler.rememberResponseValues(player, context.getPayload());
        CompoundTag packetData = writeContext(context.getTreeId(), context.getNodeId(),
                context.getCallbackId(), context.getNodeMode(), context.getPayload());
        NetworkHelper.sendToPlayer(player, new UniversalPacket(ACTION_NODE_RESPONSE,
                UniversalPacketData.of(CompoundTag.class, packetData)));
    }

    private static CompoundTag writeContext(String treeId, String nodeId, String callbackId, CompoundTag payload) {
        return writeContext(treeId, nodeId, callbackId, TalentNodeMode.NORMAL, payload);
    }

    /**
     * Null strings and a null mode are written as empty strings; TalentNodeMode.parse reads an
     * empty mode back as NORMAL, and a null payload becomes an empty tag.
     */
    private static CompoundTag writeContext(String treeId, String nodeId, String callbackId, TalentNodeMode nodeMode,
                                            CompoundTag payload) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(KEY_TREE_ID, treeId == null ? "" : treeId);
        tag.m_128359_(KEY_NODE_ID, nodeId == null ? "" : nodeId);
        tag.m_128359_(KEY_CALLBACK_ID, callbackId == null ? "" : callbackId);
        tag.m_128359_(KEY_NODE_MODE, nodeMode == null ? "" : nodeMode.getId());
        tag.m_128365_(KEY_PAYLOAD, payload == null ? new CompoundTag() : payload);
        return tag;
    }

    /**
     * An absent payload becomes an empty tag, and an unrecognised mode becomes NORMAL.
     */
    private static TalentActionContext readContext(CompoundTag tag) {
        CompoundTag payload = tag.m_128441_(KEY_PAYLOAD) ? tag.m_128469_(KEY_PAYLOAD) : new CompoundTag();
        return new TalentActionContext(
                tag.m_128461_(KEY_TREE_ID),
                tag.m_128461_(KEY_NODE_ID),
                tag.m_128461_(KEY_CALLBACK_ID),
                TalentNodeMode.parse(tag.m_128461_(KEY_NODE_MODE)),
                payload
        );
    }

    /**
     * Yields null for anything other than a compound tag, including a failing cast, and every
     * handler then returns without acting.
     */
    private static CompoundTag castTag(UniversalPacketData<?> data) {
        try {
            Object payload = data.cast();
            return payload instanceof CompoundTag ? (CompoundTag) payload : null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
