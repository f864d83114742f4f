/*
 * Checks and deducts talent costs against a player's valued components, and mirrors those values
 * to the client. On the server, writeBindings folds a node's valid cost bindings into the payload.
 * checkAndConsume then validates every binding before deducting any, and records the amounts it
 * takes under paidCosts so that refund can return exactly those. attachValues and sendSync push
 * registered component values and display names to the player, skipping a send when the per-player
 * state in LAST_SYNC reports no change. On the client, applyClientSync stores them in static maps,
 * and registerActions must run to wire the query and sync handlers and the cleanup listeners.
 */
package org.com.bunkercore.talent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.com.bunkercore.capability.BunkerCoreCapabilityProvider;
import org.com.bunkercore.capability.BunkerCoreRegistry;
import org.com.bunkercore.capability.IBunkercoreData;
import org.com.bunkercore.capability.IValuedComponent;
import org.com.bunkercore.network.NetworkHelper;
import org.com.bunkercore.network.PacketActionRegistry;
import org.com.bunkercore.network.serializer.UniversalPacketData;
import org.com.bunkercore.network.sync.UniversalPacket;
import org.com.bunkercore.screen.talent.TalentNode;
import org.com.bunkercore.utils.ModConstants;

/**
 * 天赋消耗处理器：校验数值消耗是否足够、扣除和回滚。
 * <p>
 * 先只读取玩家当前数值进行校验；有任一消耗无效、组件未注册或数值不足，在 payload 中写入具体原因；
 * 校验全部通过后才实际扣除。{@link #refund(ServerPlayer, TalentActionContext)}
 * 把 payload 中记录的实际扣除额原样退回。</p>
 *
 * @see TalentActionContext
 */
public final class TalentCostHandler {
    /**
     * Per-player last-sync state and last accepted query time. The keys are weak, and resetSync or
     * the logout and server-stopped listeners clear the entries earlier.
     */
    private static final Map<ServerPlayer, TalentValueSyncState> LAST_SYNC = new WeakHashMap<>();
    private static final Map<ServerPlayer, Long> LAST_QUERY = new WeakHashMap<>();

    public static void resetSync(ServerPlayer player) {
        LAST_SYNC.remove(player);
        LAST_QUERY.remove(player);
    }

    /**
     * Feeds the response into the player's sync state just as sendSync does, so it counts as the
     * last snapshot for the next comparison.
     */
    public static void rememberResponseValues(ServerPlayer player, CompoundTag response) {
        LAST_SYNC.computeIfAbsent(player, ignored -> new TalentValueSyncState()).changed(response);
    }

    public static final String KEY_COST_BINDINGS = "costBindings";
    public static final String KEY_COST_OK = "cost_ok";
    public static final String KEY_COST_REASON = "cost_reason";
    public static final String KEY_COST_VALUES = "costValues";
    public static final String KEY_COST_NAMES = "costNames";
    public static final String ACTION_COST_QUERY = "talent_cost_query";
    public static final String ACTION_COST_SYNC = "talent_cost_sync";

    /**
     * Client-side copies filled by applyClientSync. This class only adds or overwrites entries, so
     * an id missing from a later sync keeps its old value.
     */
    private static final Map<String, Float> CLIENT_VALUES = new java.util.LinkedHashMap<>();
    private static final java.util.Map<String, String> CLIENT_NAMES = new java.util.HashMap<>();

    private TalentCostHandler() {
    }

    /**
     * True when at least one binding is non-null and valid; a node whose bindings are all invalid
     * counts as costless.
     */
    public static boolean hasCostBindings(TalentNode node) {
        if (node == null) return false;
        for (var b : node.getCostBindings()) {
            if (b != null && b.isValid()) return true;
        }
        return false;
    }

    public static void writeBindings(TalentNode node, CompoundTag payload) {
        if (node == null || payload == null || !hasCostBindings(node)) return;
        CompoundTag binds = new CompoundTag();
        for (var b : node.getCostBindings()) {
            if (b == null || !b.isValid()) continue;
            // The stored amount for the id is read and written back plus this binding's amount, so
            // two bindings of 3 and 2 on one component become a single cost of 5.
            binds.m_128350_(b.getComponentId(), binds.m_128457_(b.getComponentId()) + b.getAmount());
        }
        // The key is written only when something was added; without it checkAndConsume treats the
        // action as free.
        if (!binds.m_128456_()) payload.m_128365_(KEY_COST_BINDINGS, binds);
    }

    public static boolean checkAndConsume(ServerPlayer player, TalentActionContext ctx) {
        CompoundTag payload = ctx.getPayload();
        // A missing or empty bindings tag means the action is free, and it succeeds without
        // touching capability data.
        if (!payload.m_128441_(KEY_COST_BINDINGS)) return true;
        CompoundTag binds = payload.m_128469_(KEY_COST_BINDINGS);
        if (binds.m_128456_()) return true;

        IBunkercoreData data = player.getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).orElse(null);
        if (data == null) { fail(payload, "Missing player value capability"); return false; }
        // Copied to a list so that both passes walk the same keys in the same order.
        List<String> keys = new ArrayList<>(binds.m_128431_());
        // This first pass only reads. Any invalid, unregistered or insufficient cost aborts with a
        // reason before any value changes.
        for (String k : keys) {
            float amount = binds.m_128457_(k);
            // NaN, infinite and negative amounts are rejected; zero costs are skipped here and in
            // the deduction pass.
            if (!Float.isFinite(amount) || amount < 0.0f) { fail(payload, "Invalid cost"); return false; }
            if (amount == 0.0f) continue;
            IValuedComponent val = (IValuedComponent) data.getCapability().getComponent(k);
            if (val == null) { fail(payload, "未注册数值组件: " + k); return false; }
            // A small tolerance absorbs float drift: a value of 4.99995 still covers a cost of 5,
            // while 4.9 fails with a message showing 5 and 4.9 through fmt.
            if (val.getValue() + 0.0001f < amount) {
                fail(payload, String.format("%s不足 (需要 %s, 剩余 %s)",
                        val.getDisplayName(), fmt(amount), fmt(val.getValue())));
                return false;
            }
        }

        // paidCosts is attached before any deduction so that a failure partway through can refund
        // exactly what was already taken.
        CompoundTag paid = new CompoundTag();
        payload.m_128365_("paidCosts", paid);
        for (String k : keys) {
            float amount = binds.m_128457_(k);
            if (amount <= 0.0f) continue;
            IValuedComponent val = (IValuedComponent) data.getCapability().getComponent(k);
            // Only tryConsume returning false stops the loop; each amount is recorded as paid as
            // it goes through.
            if (val == null || val.tryConsume(amount)) {
                paid.m_128350_(k, amount);
                continue;
            }
            // Returns this call's earlier deductions before recording the failure reason.
            refund(player, ctx);
            fail(payload, val.getDisplayName() + " 扣除失败");
            return false;
        }

        payload.m_128379_(KEY_COST_OK, true);
        ModConstants.info("[天赋] 数值消耗扣除成功 node={} bindings={}", ctx.getNodeId(), binds);
        return true;
    }

    /**
     * Marks the payload as failed and stores a reason the caller can read back; checkAndConsume
     * calls it before each of its false returns.
     */
    private static void fail(CompoundTag payload, String reason) {
        payload.m_128379_(KEY_COST_OK, false);
        payload.m_128359_(KEY_COST_REASON, reason);
        ModConstants.warn("[天赋] 数值消耗校验失败: {}", reason);
    }

    public static boolean refund(ServerPlayer player, TalentActionContext ctx) {
        CompoundTag payload = ctx != null ? ctx.getPayload() : null;
        // When nothing was recorded there is nothing to return, which counts as success.
        if (player == null || payload == null || !payload.m_128441_("paidCosts")) return true;
        CompoundTag paid = payload.m_128469_("paidCosts");
        // The record is removed before refunding, so a repeated call returns true without adding
        // the values twice.
        payload.m_128473_("paidCosts");
        if (paid.m_128456_()) return true;

        IBunkercoreData data = player.getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).orElse(null);
        if (data == null) return false;

        boolean ok = true;
        for (String k : paid.m_128431_()) {
            float amount = paid.m_128457_(k);
            if (amount <= 0.0f) continue;
            IValuedComponent val = (IValuedComponent) data.getCapability().getComponent(k);
            // A component that is no longer present is skipped and does not affect the result.
            if (val == null) continue;
            if (val.tryAdd(amount)) {
                ModConstants.info("[天赋] 数值消耗已回滚 node={} {} +{}",
                        ctx.getNodeId(), k, fmt(amount));
                continue;
            }
            // A failed add makes the whole result false, but the loop continues with the remaining
            // components.
            ok = false;
            ModConstants.warn("[天赋] 数值回滚失败（组件不支持 tryAdd）: {} +{}", k, fmt(amount));
        }
        return ok;
    }

    // ==================== 客户端同步 ====================

    public static void attachValues(ServerPlayer player, CompoundTag tag) {
        // With a null tag or a missing capability the tag is left unchanged. Values and names are
        // written only after the loop, so both keys appear together.
        if (tag == null) return;
        CompoundTag values = new CompoundTag();
        CompoundTag names = new CompoundTag();
        IBunkercoreData data = player.getCapability(BunkerCoreCapabilityProvider.PLAYER_VALUE).orElse(null);
        if (data == null) return;
        // Only registry ids that the player's data actually holds are included.
        for (String id : BunkerCoreRegistry.getValuedComponentIds()) {
            IValuedComponent val = (IValuedComponent) data.getCapability().getComponent(id);
            if (val == null) continue;
            values.m_128350_(id, val.getValue());
            names.m_128359_(id, val.getDisplayName());
        }
        tag.m_128365_(KEY_COST_VALUES, values);
        tag.m_128365_(KEY_COST_NAMES, names);
    }

    public static void sendSync(ServerPlayer player) {
        CompoundTag tag = new CompoundTag();
        attachValues(player, tag);
        // Sends only when the player's sync state reports a change from the previous snapshot; the
        // first call creates that state.
        if (!LAST_SYNC.computeIfAbsent(player, ignored -> new TalentValueSyncState()).changed(tag)) return;
        NetworkHelper.sendToPlayer(player, new UniversalPacket(ACTION_COST_SYNC,
                UniversalPacketData.of(CompoundTag.class, tag)));
    }

    public static void applyClientSync(CompoundTag tag) {
        // Without a values key the whole sync is ignored, names included.
        if (tag == null || !tag.m_128441_(KEY_COST_VALUES)) return;
        CompoundTag values = tag.m_128469_(KEY_COST_VALUES);
        for (String k : values.m_128431_()) CLIENT_VALUES.put(k, values.m_128457_(k));
        if (tag.m_128441_(KEY_COST_NAMES)) {
            CompoundTag names = tag.m_128469_(KEY_COST_NAMES);
            for (String k : names.m_128431_()) CLIENT_NAMES.put(k, names.m_128461_(k));
        }
    }

    public static java.util.Map<String, Float> getClientValues() { return CLIENT_VALUES; }
    /**
     * -1 marks an id that no sync has delivered yet.
     */
    public static float getClientValue(String id) { Float v = CLIENT_VALUES.get(id); return v != null ? v : -1.0f; }
    public static String getDisplayName(String id) {
        String n = CLIENT_NAMES.get(id);
        // Falls back to the id itself when no name, or an empty name, was received.
        return n != null && !n.isEmpty() ? n : id;
    }

    /**
     * Sends an empty request; the server answers through sendSync, subject to its query throttle.
     */
    public static void queryServer() {
        NetworkHelper.sendToServer(new UniversalPacket(ACTION_COST_QUERY,
                UniversalPacketData.of(CompoundTag.class, new CompoundTag())));
    }

    public static String fmt(float v) {
        // Near-whole numbers print as integers, so 3.00002 gives 3; other values print with one
        // decimal, so 2.46 gives 2.5.
        if (Math.abs(v - Math.round(v)) < 0.0001f) return String.valueOf(Math.round(v));
        return String.format("%.1f", v);
    }

    public static void registerActions() {
        PacketActionRegistry.register(ACTION_COST_QUERY, (data, ctx) -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;
            long now = sender.m_284548_().m_46467_();
            Long last = LAST_QUERY.get(sender);
            // Drops a query that arrives less than 20 after the last accepted one by this time
            // value. If the time has gone backwards, the check is bypassed and the new time is
            // stored.
            if (last != null && now >= last && now - last < 20L) return;
            LAST_QUERY.put(sender, now);
            sendSync(sender);
        });

        // Logout clears the player's entries, so the next session starts with a full sync.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) resetSync(player);
        });
        // Server stop drops all per-player state at once.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.server.ServerStoppedEvent event) -> {
            LAST_SYNC.clear();
            LAST_QUERY.clear();
        });

        PacketActionRegistry.register(ACTION_COST_SYNC, (data, ctx) -> {
            Object raw;
            // A payload that cannot be cast is dropped silently, and a result that is not a tag is
            // ignored.
            try { raw = data.cast(); } catch (Exception e) { return; }
            if (raw instanceof CompoundTag tag) applyClientSync(tag);
        });
    }
}
