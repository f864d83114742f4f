/*
 * Queues a per-player invasion wave of entity entries and spawns them over server ticks. enqueue
 * builds a Wave from the invasion settings. tick is meant to run once per server tick: it rotates
 * the shared WAVES deque, asks findPosition for a spot and hands it to spawnAt. Each Wave keeps
 * its own state between calls: spawn bases it has found, golden-angle counters, a failure count
 * and the earliest tick for its next attempt. A wave leaves the queue when it is emptied, expires,
 * or its player no longer qualifies.
 */
package com.solsanor.event.helper.invasion;

import com.solsanor.client.config.data.EnvironmentConditions;
import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.event.helper.spawer.SpawnCleanup;
import com.solsanor.event.helper.spawer.SpawnEnvironment;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;

/**
 * Spreads invasion spawns over server ticks.
 *
 * <p>Queued waves are processed round-robin, with a limit on spawn attempts and a time budget per tick.
 */
public final class InvasionSpawnQueue {
    /**
     * Shared by all players; holds only waves with at least one entry, since enqueue and tick
     * never add an empty one.
     */
    private static final ArrayDeque<Wave> WAVES = new ArrayDeque<>();
    /**
     * At most 64 queued waves, 500 entries per wave and 4 spawn attempts per tick across all
     * waves.
     */
    private static final int MAX_WAVES = 64, MAX_PER_WAVE = 500, MAX_ATTEMPTS_PER_TICK = 4;
    /**
     * Time budget per tick of 1.5 ms, checked only after each wave is handled, so one slow attempt
     * can overrun it.
     */
    private static final long BUDGET_NS = 1_500_000L;

    private InvasionSpawnQueue() {}

    private record Entry(InvasionBuild.EntitySetting settings, EntityType<?> type) {}

    private static final class Wave {
        final UUID player; final ResourceKey<Level> dimension; final InvasionBuild.InvasionSettings settings;
        final ArrayDeque<Entry> entries = new ArrayDeque<>(); long expires; final double angle;
        /**
         * spawnBases holds found feet positions for clustering later spawns. candidate and
         * dispersion step the golden angle, regionChoice switches between finding and reusing,
         * regionIndex cycles bases, and failures counts misses for the head entry.
         */
        final List<BlockPos> spawnBases = new ArrayList<>(); int candidate, failures, regionChoice, regionIndex, dispersion; long nextTick;
        Wave(ServerPlayer player, InvasionBuild.InvasionSettings settings, long now) {
            this.player = player.m_20148_(); this.dimension = player.m_9236_().m_46472_(); this.settings = settings;
            // Base lifetime is 2400 ticks (20 × 120), which enqueue extends. The random starting
            // angle differs per wave.
            this.expires = now + 20 * 120L; this.angle = player.m_217043_().m_188500_() * Math.PI * 2;
        }
    }

    /**
     * Returns false without queuing when the queue is full, the player already has a wave, there
     * is no entity list, or no entry survives the rolls.
     */
    public static boolean enqueue(ServerPlayer player, InvasionBuild.InvasionSettings settings) {
        if (WAVES.size() >= MAX_WAVES || hasPending(player.m_20148_()) || settings.entitySetting == null) return false;
        Wave wave = new Wave(player, settings, player.m_284548_().m_46467_());
        // A maxEntity of zero or less gives cap 0, so the first valid config hits the break below
        // and the call returns false.
        int cap = Math.max(0, Math.min(MAX_PER_WAVE, settings.maxEntity));
        for (InvasionBuild.EntitySetting config : settings.entitySetting) {
            if (config == null || config.id == null) continue;
            ResourceLocation id = ResourceLocation.m_135820_(config.id);
            if (id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            // Rolls a count per config, then accepts each slot with the config's probability. For
            // example, count 8 and probability 0.5 adds about 4 entries. Entries keep config order
            // and stop at the cap.
            int count = Math.min(cap, Math.max(0, InvasionHelper.getRandomValue(config.max_count, player.m_217043_())));
            for (int i = 0; i < count && wave.entries.size() < cap; i++) if (player.m_217043_().m_188501_() < config.probability) wave.entries.add(new Entry(config, type));
            if (wave.entries.size() >= cap) break;
        }
        if (wave.entries.isEmpty()) return false;
        wave.expires += waveLifetime(wave.entries.size(), settings.spawn_interval);
        WAVES.add(wave); return true;
    }
    public static long waveLifetime(int count, int interval) {
        // Adds (clamped count) × (interval clamped to 128..200, plus 64) ticks. For example, 10
        // entries with interval 100 give 10 × 192 = 1920, so the wave expires 4320 ticks after it
        // was queued.
        return (long) Math.max(0, Math.min(MAX_PER_WAVE, count)) * (Math.max(128, Math.min(200, interval)) + 64L);
    }

    public static boolean hasPending(UUID player) { for (Wave wave : WAVES) if (wave.player.equals(player)) return true; return false; }
    public static void clear() { WAVES.clear(); }
    public static void cancel(UUID player) { WAVES.removeIf(wave -> wave.player.equals(player)); }

    public static void tick(MinecraftServer server) {
        long deadline = System.nanoTime() + BUDGET_NS;
        // rounds caps each wave at one visit per tick, even though handled waves are appended
        // back.
        int rounds = WAVES.size(), attempts = 0;
        while (rounds-- > 0 && !WAVES.isEmpty() && attempts < MAX_ATTEMPTS_PER_TICK) {
            Wave wave = WAVES.removeFirst();
            ServerPlayer player = server.m_6846_().m_11259_(wave.player);
            // A wave that hits a continue is not appended again, so a missing or unqualified
            // player or a dimension change drops the wave for good.
            if (player == null || !player.m_6084_() || player.m_5833_() || player.m_7500_() || player.m_9236_().m_46472_() != wave.dimension) continue;
            ServerLevel world = player.m_284548_(); long now = world.m_46467_();
            if (now > wave.expires || world.m_46791_() == Difficulty.PEACEFUL || !world.m_46469_().m_46207_(GameRules.f_46134_)) continue;
            if (now >= wave.nextTick) {
                // peek cannot be empty here, because only non-empty waves are ever in the queue.
                attempts++; Entry entry = wave.entries.peek(); BlockPos feet = com.solsanor.event.helper.invasion.InvasionSpawnQueue.findPosition(world, player, wave, entry.type);
                boolean spawned = false;
                try { spawned = feet != null && com.solsanor.event.helper.invasion.InvasionSpawnQueue.spawnAt(world, feet, entry.settings, entry.type, wave.settings.environment); }
                catch (RuntimeException badSpawn) { LogManager.getLogger().error("Invasion spawn failed for {}", entry.settings.id, badSpawn); wave.failures = 32; }
                if (spawned || ++wave.failures >= 32) { wave.entries.removeFirst(); wave.failures = 0; }
                // A success waits the configured interval (clamped to 1..200). A miss retries 2
                // ticks later, so 32 misses drop the entry.
                wave.nextTick = now + (spawned ? Math.max(1, Math.min(200, wave.settings.spawn_interval)) : 2);
            }
            if (!wave.entries.isEmpty()) WAVES.addLast(wave);
            if (System.nanoTime() >= deadline) break;
        }
    }

    private static BlockPos findPosition(ServerLevel world, ServerPlayer player, Wave wave, EntityType<?> type) {
        EnvironmentConditions env = wave.settings.environment == null ? new EnvironmentConditions() : wave.settings.environment;
        InvasionBuild.range posRange = wave.settings.pos_range;
        // The ring is 24..48 blocks by default. The inner edge is raised to the environment's
        // player distance, and the outer edge is capped at 256.
        int min = Math.max(env.min_player_distance, posRange == null ? 24 : Math.max(0, posRange.min));
        int max = Math.min(256, posRange == null ? 48 : posRange.max);
        int limit = Math.max(0, Math.min(50, wave.settings.pos_max));
        if (max < min || limit == 0) { wave.spawnBases.clear(); return null; }
        int search = Math.max(0, Math.min(64, env.vertical_search));
        // Stored bases are dropped once the player moves so that they leave the ring or differ
        // from the player's height by more than search + 1. They are also dropped when their chunk
        // lookup returns null or the environment no longer matches.
        wave.spawnBases.removeIf(spawnBase -> !withinDistance(player, spawnBase, min, max)
                || Math.abs(spawnBase.m_123342_() - player.m_20183_().m_123342_()) > search + 1
                || world.m_7726_().m_7131_(spawnBase.m_123341_() >> 4, spawnBase.m_123343_() >> 4) == null
                || !SpawnEnvironment.matches(world, spawnBase, env));
        while (wave.spawnBases.size() > limit) wave.spawnBases.remove(wave.spawnBases.size() - 1);
        // With no bases the wave must search for new ground. Below the limit it alternates, trying
        // a new spot on every other call and reusing a base otherwise.
        boolean discover = wave.spawnBases.isEmpty() || (wave.spawnBases.size() < limit && (wave.regionChoice++ & 1) == 0);
        BlockPos column;
        // Successive candidates are rotated by the golden angle to spread them evenly around the player
        if (discover) {
            double angle = wave.angle + wave.candidate++ * 2.399963229728653D;
            // Area-uniform radius in the ring. With min 24, max 48 and a roll of 0.5, sqrt(576 +
            // 0.5 × 1728) ≈ 37.9 blocks.
            double radius = Math.sqrt((double) min * min + world.f_46441_.m_188500_() * ((double) max * max - (double) min * min));
            column = BlockPos.m_274561_(player.m_20185_() + Math.cos(angle) * radius, player.m_20183_().m_123342_(), player.m_20189_() + Math.sin(angle) * radius);
        } else {
            BlockPos base = wave.spawnBases.get(Math.floorMod(wave.regionIndex++, wave.spawnBases.size()));
            double angle = wave.angle + wave.dispersion++ * 2.399963229728653D;
            double spacing = Float.isFinite(env.min_spacing) ? Math.max(0, env.min_spacing) : 2.5D;
            // A non-finite spacing falls back to 2.5, so ceil gives 3 and the spread is 6. The
            // spread always stays within 2..8 blocks.
            double spread = Math.max(2D, Math.min(8D, Math.ceil(spacing) * 2D));
            // The square root of the roll spreads points evenly over the disk around the base
            // rather than bunching them at its centre.
            double radius = Math.sqrt(world.f_46441_.m_188500_()) * spread;
            column = base.m_7918_((int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius));
        }
        // Offsets around a base can leave the ring, so the column is checked again before the
        // vertical search.
        if (!withinDistance(player, column, min, max) || world.m_7726_().m_7131_(column.m_123341_() >> 4, column.m_123343_() >> 4) == null) return null;
        // Search vertically outward from the column: 0, +1, -1, +2, -2, ...
        for (int step = 0; step <= search * 2; step++) {
            // Tries 2 × search + 1 heights, at most 129 since search is capped at 64.
            int dy = ((step + 1) / 2) * (step % 2 == 0 ? -1 : 1);
            BlockPos feet = column.m_7918_(0, dy, 0);
            if (SpawnEnvironment.matches(world, feet, env) && SpawnEnvironment.bodyFits(world, type, feet, env.min_spacing)
                    && SpawnEnvironment.awayFromPlayers(world, feet, env.min_player_distance, env.avoid_player_view, env.visible_distance)) {
                // Only newly found spots become bases, so reused bases never add near-duplicates
                // of themselves.
                if (discover && !wave.spawnBases.contains(feet)) wave.spawnBases.add(feet.m_7949_());
                return feet;
            }
        }
        return null;
    }

    private static boolean withinDistance(ServerPlayer player, BlockPos feet, int min, int max) {
        // Horizontal distance from the block centre to the player. Squared values are compared, so
        // no square root is needed.
        double dx = feet.m_123341_() + 0.5D - player.m_20185_(), dz = feet.m_123343_() + 0.5D - player.m_20189_();
        double distance = dx * dx + dz * dz;
        return distance >= (double) min * min && distance <= (double) max * max;
    }

    public static boolean spawnAt(ServerLevel world, BlockPos feet, InvasionBuild.EntitySetting settings, EntityType<?> type, EnvironmentConditions conditions) {
        EnvironmentConditions env = conditions == null ? new EnvironmentConditions() : conditions;
        // Checks are repeated here because this method is public and its caller's earlier checks
        // may be stale.
        if (world.m_46791_() == Difficulty.PEACEFUL || !world.m_46469_().m_46207_(GameRules.f_46134_)) return false;
        if (!SpawnEnvironment.matches(world, feet, env) || !SpawnEnvironment.bodyFits(world, type, feet, env.min_spacing)
                || !SpawnEnvironment.awayFromPlayers(world, feet, env.min_player_distance, env.avoid_player_view, env.visible_distance)) return false;
        Entity raw = type.m_20615_(world);
        if (!(raw instanceof Mob mob)) return false;
        try {
        mob.m_7678_(feet.m_123341_() + .5D, feet.m_123342_(), feet.m_123343_() + .5D, world.f_46441_.m_188501_() * 360F, 0F);
        MobSpawnEvent.PositionCheck position = new MobSpawnEvent.PositionCheck(mob, world, MobSpawnType.EVENT, null);
        MinecraftForge.EVENT_BUS.post(position);
        // A DENY from any position-check listener rejects the spawn before it is finalized.
        if (position.getResult() == Event.Result.DENY) return false;
        // Mobs cancelled or discarded by spawn handlers are rejected before being added
        ForgeEventFactory.onFinalizeSpawn(mob, world, world.m_6436_(feet), MobSpawnType.EVENT, null, null);
        if (mob.m_213877_() || mob.isSpawnCancelled() || !mob.m_6084_()) return false;
        InvasionHelper.applyDetailedSettings(mob, settings);
        // Puts the mob back at the block centre after the settings are applied, keeping whatever
        // yaw it now has.
        mob.m_7678_(feet.m_123341_() + .5D, feet.m_123342_(), feet.m_123343_() + .5D, mob.m_146908_(), 0F);
        mob.m_20049_("solsanor:invasion");
        AABB body = mob.m_20191_();
        // The final body must lie within the world's height bounds and the border, and its
        // collision chunks must be ready, before the mob is added.
        if (body.f_82289_ < world.m_141937_() || body.f_82292_ > world.m_151558_() || !world.m_6857_().m_61935_(body)
                || !SpawnEnvironment.collisionChunksReady(world, body) || !world.m_45786_(mob)) return false;
        // Success is reported only when the mob is in the world and not removed. The finally block
        // below runs on every path, including returns and exceptions.
        world.m_8860_(mob); return mob.isAddedToWorld() && !mob.m_213877_();
        } finally { SpawnCleanup.discardUnadded(mob); }
    }
}
