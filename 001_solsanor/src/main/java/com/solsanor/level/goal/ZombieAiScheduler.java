/*
 * Decides each tick whether a zombie's deferrable AI runs, keeping urgent or nearby zombies always
 * active and throttling distant ones. Per-world state is refreshed once per game tick with player
 * positions. Distant zombies must wait until their due tick and then win a slot from a per-world
 * FIFO budget of 128 grants per tick. The due interval grows with distance to the nearest player.
 */
package com.solsanor.level.goal;

import com.solsanor.config.ConfigData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

/**
 * 丧尸AI服务质量调度器:近身/应急/重要行为持续运行, 远端非必要行为按预算分频和公平排队.
 */
public final class ZombieAiScheduler {

    private static final Map<ServerLevel, State> WORLDS = new WeakHashMap<>();
    private static final int DEFERRED_PER_TICK = 128;

    private ZombieAiScheduler() {}

    private static final class State {
        final FairBudget budget = new FairBudget(DEFERRED_PER_TICK);
        final Map<Integer, Long> due = new HashMap<>();
        final List<Vec3> players = new ArrayList<>();
        long tick = Long.MIN_VALUE;

        void begin(ServerLevel world) {
            long now = world.m_46467_();
            // Repeated calls within one tick are skipped. A tick number lower than the stored one
            // clears the budget and due times.
            if (tick == now) return;
            if (now < tick) {
                budget.clear();
                due.clear();
            }
            tick = now;
            players.clear();
            for (ServerPlayer player : world.m_6907_())
                if (!player.m_5833_()) players.add(player.m_20182_());
            // Every 200 ticks, due entries more than 200 ticks old are dropped, so zombies that
            // stopped requesting do not pile up.
            if (now % 200L == 0L) due.entrySet().removeIf(e -> now - e.getValue() > 200L);
        }
    }

    /** 以实体为键的FIFO公平预算：按请求先后每Tick最多放行 limit 个。 */
    public static final class FairBudget {
        private final int limit;
        private final LinkedHashMap<Integer, Long> waiting = new LinkedHashMap<>();
        private long tick = Long.MIN_VALUE;
        private int used;

        public FairBudget(int limit) { this.limit = Math.max(1, limit); }

        public boolean request(int entity, long now) {
            if (tick != now) {
                if (now < tick) waiting.clear();
                tick = now;
                used = 0;
                Iterator<Map.Entry<Integer, Long>> it = waiting.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Long> entry = it.next();
                    // Stale entries are removed from the head until the first entry last requested
                    // within 40 ticks.
                    if (now - entry.getValue() <= 40L) break;
                    it.remove();
                }
            }
            // When 8192 entities are already waiting, new entities are refused. Ones already
            // queued keep their place.
            if (waiting.size() >= 8192 && !waiting.containsKey(entity)) return false;
            // Re-putting an existing key updates its time but keeps its queue position, so a
            // zombie that asks every tick moves toward the head.
            waiting.put(entity, now);
            // Only the head of the queue can be granted, and at most limit grants happen per tick.
            if (used < limit && waiting.keySet().iterator().next() == entity) {
                waiting.remove(entity);
                used++;
                return true;
            }
            return false;
        }

        public void remove(int entity) { waiting.remove(entity); }

        public void clear() {
            waiting.clear();
            tick = Long.MIN_VALUE;
            used = 0;
        }
    }

    /** 返回本 Tick 是否执行该僵尸的远端调度AI. */
    public static boolean shouldTick(Mob mob) {
        if (!(mob instanceof Zombie) || !(mob.m_9236_() instanceof ServerLevel world)
            || ConfigData.commonConfigData != null && !ConfigData.commonConfigData.zombie_ai_lod) return true;
        State state = WORLDS.computeIfAbsent(world, unused -> new State());
        state.begin(world);
        int id = mob.m_19879_();
        if (needsImmediateTick(mob)) {
            state.budget.remove(id);
            state.due.remove(id);
            return true;
        }
        double distance = Double.POSITIVE_INFINITY;
        // Distances are squared, hence the 24 * 24 comparison for a 24-block radius.
        for (Vec3 player : state.players) distance = Math.min(distance, mob.m_20238_(player));
        if (distance <= 24.0D * 24.0D) {
            state.budget.remove(id);
            state.due.remove(id);
            return true;
        }
        long now = world.m_46467_();
        long due = state.due.getOrDefault(id, Long.MIN_VALUE);
        if (now < due) return false;
        if (!state.budget.request(id, now)) return false;
        // For example, a zombie 100 blocks away granted at tick 1000 is due at 1004. Its calls at
        // 1001 to 1003 return false without touching the budget.
        int interval = distance <= 64.0D * 64.0D ? 2 : distance <= 128.0D * 128.0D ? 4 : 10;
        state.due.put(id, now + interval);
        return true;
    }

    /** 换装、受击、使用物品、骑乘、坠落、近距离目标或有重要行为驱动的个体不能延迟. */
    public static boolean needsImmediateTick(Mob mob) {
        if (EquipmentActionLock.isSwitching(mob) || mob.f_20916_ > 0 || mob.m_6117_()
            || mob.m_20159_() || mob.m_20160_() || mob.f_19789_ > 0.5F) return true;
        // A target within 32 blocks, compared as squared distance, forces a tick.
        if (mob.m_5448_() != null && mob.m_20280_(mob.m_5448_()) <= 32.0D * 32.0D) return true;
        ActionArbiter.Driver driver = ActionArbiter.peekDriver(mob);
        // Any driver other than NONE, FOLLOW or SENSORY counts as an important behaviour that
        // cannot be delayed.
        return driver != ActionArbiter.Driver.NONE && driver != ActionArbiter.Driver.FOLLOW
            && driver != ActionArbiter.Driver.SENSORY;
    }

    /** 释放实体的公平预算与下一次运行时间. */
    public static void remove(Mob mob) {
        if (!(mob.m_9236_() instanceof ServerLevel world)) return;
        State state = WORLDS.get(world);
        if (state != null) {
            state.budget.remove(mob.m_19879_());
            state.due.remove(mob.m_19879_());
        }
    }

    /** 释放全部调度状态。 */
    public static void clear() { WORLDS.clear(); }
}
