/*
 * Shares a per-tick work budget among owners, identified by UUID, on one server. forServer fetches
 * or creates that server's budget and resets it once per new value passed as the current tick. An
 * owner calls beginSlice, spends scan and write permits while available holds, then calls
 * finishSlice so the elapsed time is charged. Owners take turns in queue order, and owners that
 * stop asking for more than 40 ticks are dropped.
 */
package com.solsanor.level.register.entity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class MeteorWorkBudget {
    public static final int MAX_SCANS_PER_TICK = 4_096;
    public static final int MAX_WRITES_PER_TICK = 2_048;
    public static final long MAX_NANOS_PER_TICK = 2_000_000L;
    /**
     * Weak keys let a budget be discarded along with its server.
     */
    private static final Map<MinecraftServer, MeteorWorkBudget> BUDGETS = new WeakHashMap<>();
    private final ArrayDeque<UUID> waiting = new ArrayDeque<>();
    private final HashMap<UUID, Long> lastRequest = new HashMap<>();
    private long tick = Long.MIN_VALUE;
    private long remainingNanos;
    private long sliceStart;
    private int scans;
    private int writes;

    public static MeteorWorkBudget forServer(MinecraftServer server) {
        var budget = BUDGETS.computeIfAbsent(server, ignored -> new MeteorWorkBudget());
        budget.beginTick(server.m_129921_());
        return budget;
    }

    public void beginTick(long currentTick) {
        if (tick == currentTick) return;
        waiting.removeIf(owner -> {
            long last = lastRequest.getOrDefault(owner, Long.MIN_VALUE);
            // Example: an owner last seen at tick 100 is kept through tick 140 and dropped at 141.
            // A current tick below the recorded one also drops it.
            boolean expired = last == Long.MIN_VALUE || currentTick < last || currentTick - last > 40L;
            if (expired) lastRequest.remove(owner);
            return expired;
        });
        tick = currentTick;
        remainingNanos = MAX_NANOS_PER_TICK;
        writes = scans = 0;
    }

    /// 注册等待者；只有轮到最久等待者并且整体闸门未耗尽时，才持有当前 tick 的单一执行权。
    public boolean beginSlice(UUID owner) {
        lastRequest.put(owner, tick);
        if (!waiting.contains(owner)) waiting.addLast(owner);
        // Only the queue head may run. On success it moves to the back, so the next owner gets the
        // following turn. A refused owner keeps its place in the queue.
        if (!owner.equals(waiting.peekFirst()) || !available()) return false;
        waiting.removeFirst();
        waiting.addLast(owner);
        sliceStart = System.nanoTime();
        return true;
    }

    public void finishSlice() {
        // Example: with 2,000,000 ns left, a 1,500,000 ns slice leaves 500,000 for the rest of the
        // tick. The max stops a negative elapsed time from adding budget.
        remainingNanos -= Math.max(0, System.nanoTime() - sliceStart);
        sliceStart = 0L;
    }

    public void remove(UUID owner) {
        waiting.remove(owner);
        lastRequest.remove(owner);
    }

    public boolean available() {
        // A sliceStart of zero means no slice is open. During an open slice, the time already
        // spent counts against what remains.
        return scans < MAX_SCANS_PER_TICK && writes < MAX_WRITES_PER_TICK && remainingNanos > 0 && (sliceStart == 0L || System.nanoTime() - sliceStart < remainingNanos);
    }

    public boolean scan() {
        if (!available()) return false;
        scans++;
        return true;
    }

    public boolean write() {
        if (!available()) return false;
        writes++;
        return true;
    }

    public int scans() { return scans; }

    public int writes() { return writes; }
}
