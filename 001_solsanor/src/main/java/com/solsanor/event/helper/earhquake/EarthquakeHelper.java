/*
 * Runs server-side earthquakes as budgeted, incremental work spread over many ticks.
 * triggerEarthquake queues an EarthquakeTask in a Work object kept per server. Each
 * processActiveEarthquakes call first applies queued block updates and column shifts, then steps
 * earthquakes, which walk a wavy line from the epicenter and spawn FissureNodes. Fissures carve
 * out air layer by layer and queue fault-edge shifts, rubble and PendingCollapses that drop
 * falling blocks. A fresh Budget per call caps time, scans, writes and falling entities, and
 * unfinished items are re-queued for a later call. Camera-shake requests are merged per player and
 * sent every fourth tick.
 */
package com.solsanor.event.helper.earhquake;

import com.solsanor.network.Network;
import com.solsanor.network.packer.s2c.ClientboundEarthquakePacket;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EarthquakeHelper {
    /**
     * Hard limits on queued work; canTriggerEarthquake also requires the fissure, update and
     * collapse queues to be under half of their limits before it accepts a new quake.
     */
    private static final int MAX_EARTHQUAKES = 2;
    private static final int MAX_FISSURES = 48;
    private static final int MAX_COLLAPSES = 128;
    private static final int MAX_UPDATES = 8192;
    /**
     * One Work per server, held weakly so a discarded server's state can be collected; only map
     * access is synchronized, while the queues inside Work are plain collections.
     */
    private static final Map<MinecraftServer, Work> SERVERS = Collections.synchronizedMap(new WeakHashMap<>());

    private record Position(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private record Column(ResourceKey<Level> dimension, int x, int z) {
    }

    /**
     * expected is the block state seen when the change was first queued; the write happens only if
     * the block still matches it.
     */
    private record Update(Position position, BlockState expected, BlockState replacement) {
    }

    /**
     * surfaceY and dy are handed to FastTerrainChanger.displaceColumnDirect; FissureNode.step sets
     * dy to plus or minus 1 or 2.
     */
    private record Shift(ResourceKey<Level> dimension, int x, int z, int surfaceY, int dy) {
    }

    private record Shake(ResourceKey<Level> dimension, float intensity, int duration) {
    }

    private static final class Work {
        final ArrayDeque<EarthquakeTask> earthquakes = new ArrayDeque<>();
        final ArrayDeque<FissureNode> fissures = new ArrayDeque<>();
        final ArrayDeque<PendingCollapse> collapses = new ArrayDeque<>();
        final ArrayDeque<Shift> shifts = new ArrayDeque<>();
        /**
         * Keyed by position, so a later change to the same block replaces the pending replacement
         * while keeping the first expected state; an overwritten key keeps its original place, and
         * the oldest entry is applied first.
         */
        final LinkedHashMap<Position, Update> updates = new LinkedHashMap<>();
        /**
         * Columns already queued for a shift, so each column is shifted at most once until every
         * queue drains and this set is cleared.
         */
        final Set<Column> displaced = new HashSet<>();
        final Map<UUID, Shake> shakes = new HashMap<>();
        /**
         * Per-dimension game time before which no new earthquake may start; each trigger sets it
         * 200 ticks ahead.
         */
        final Map<ResourceKey<Level>, Long> nextTrigger = new HashMap<>();

        void enqueue(ServerLevel level, BlockPos pos, BlockState next) {
            // The change is dropped when the update map is full, when either position check fails,
            // when the block already equals next, or when the current state fails the m_155947_
            // check or has a negative m_60800_ value.
            if (updates.size() >= MAX_UPDATES || !level.m_46805_(pos) || level.m_151570_(pos)) {
                return;
            }
            BlockState current = level.m_8055_(pos);
            if (current == next || current.m_155947_() || current.m_60800_(level, pos) < 0f) {
                return;
            }
            // For a block that is already queued, the original expected state is kept and only the
            // replacement changes, so stone queued to gravel and then to air is still checked
            // against stone.
            Position key = new Position(level.m_46472_(), pos.m_7949_());
            Update old = updates.get(key);
            updates.put(key, new Update(key, old == null ? current : old.expected(), next));
        }

        void shake(ServerLevel level, BlockPos pos, float intensity, int duration) {
            // Range grows by 28 blocks per unit of intensity; requests at 0.05 or below send
            // nothing.
            if (intensity <= 0.05f) {
                return;
            }
            double range = intensity * 28.0;
            double rangeSq = range * range;
            for (ServerPlayer player : level.m_6907_()) {
                double distance = player.m_20275_(pos.m_123341_(), player.m_20186_(), pos.m_123343_());
                if (distance > rangeSq) {
                    continue;
                }
                // Falloff is linear in squared distance: intensity 2 gives range 56 and rangeSq
                // 3136, so a player at squared distance 784 gets 2 * (1 - 0.25) * 2 = 3.0.
                float value = (float) (intensity * (1.0 - distance / rangeSq) * 2.0);
                Shake old = shakes.get(player.m_20148_());
                // The strongest request per player is kept within a batch, but a request from a
                // different dimension replaces the stored one regardless of strength.
                if (old == null || !old.dimension().equals(level.m_46472_()) || value > old.intensity()) {
                    shakes.put(player.m_20148_(), new Shake(level.m_46472_(), value, Math.min(200, duration)));
                }
            }
        }
    }

    private static final class Budget {
        final long deadline;
        int scans;
        int writes;
        int fallingEntities;

        Budget(MinecraftServer server) {
            // When the m_129903_ value is 40 or more, every allowance shrinks: 0.75 ms instead of
            // 1.5 ms, 128 scans instead of 384, 24 writes instead of 96, one falling entity
            // instead of four.
            boolean busy = server.m_129903_() >= 40.0;
            deadline = System.nanoTime() + (busy ? 750_000L : 1_500_000L);
            scans = busy ? 128 : 384;
            writes = busy ? 24 : 96;
            fallingEntities = busy ? 1 : 4;
        }

        boolean timeLeft() {
            return System.nanoTime() < deadline;
        }
    }

    private static Work work(MinecraftServer server) {
        // Creates state on demand; processActiveEarthquakes uses get instead, so it creates
        // nothing for a server that never triggered.
        return SERVERS.computeIfAbsent(server, ignored -> new Work());
    }

    public static boolean canTriggerEarthquake(ServerLevel level) {
        Work work = work(level.m_7654_());
        // Besides the capacity checks, the dimension's game time must reach its cooldown; a
        // dimension with no entry defaults to Long.MIN_VALUE and always passes.
        return work.earthquakes.size() < MAX_EARTHQUAKES
                && work.fissures.size() < MAX_FISSURES / 2
                && work.updates.size() < MAX_UPDATES / 2
                && work.collapses.size() < MAX_COLLAPSES / 2
                && level.m_46467_() >= work.nextTrigger.getOrDefault(level.m_46472_(), Long.MIN_VALUE);
    }

    public static void triggerEarthquake(ServerLevel level, BlockPos targetPos, float intensity) {
        if (!Float.isFinite(intensity) || !level.m_46805_(targetPos) || !canTriggerEarthquake(level)) {
            return;
        }
        Work work = work(level.m_7654_());
        // Intensity is clamped to [0.5, 10] after non-finite values were rejected; the sound
        // volume is twice the clamped value.
        float clamped = Math.max(0.5f, Math.min(intensity, 10f));
        work.earthquakes.addLast(new EarthquakeTask(level.m_46472_(), targetPos.m_7949_(), clamped));
        work.nextTrigger.put(level.m_46472_(), level.m_46467_() + 200L);
        level.m_5594_(null, targetPos, SoundEvents.f_11913_, SoundSource.AMBIENT, clamped * 2f, 0.5f);
    }

    /**
     * Order matters: pending writes are flushed first, so new work starts from a shorter queue.
     * The earthquake, fissure and collapse loops each snapshot their queue size, so an item
     * re-added at the back is not stepped twice in one call.
     */
    public static void processActiveEarthquakes(MinecraftServer server) {
        Work work = SERVERS.get(server);
        if (work == null) {
            return;
        }
        Budget budget = new Budget(server);
        while (!work.updates.isEmpty() && budget.writes > 0 && budget.timeLeft()) {
            Iterator<Map.Entry<Position, Update>> iterator = work.updates.entrySet().iterator();
            // The oldest entry is removed before its check runs, so an update whose block changed
            // meanwhile is simply dropped.
            Update update = iterator.next().getValue();
            iterator.remove();
            budget.writes--;
            ServerLevel level = server.m_129880_(update.position().dimension());
            BlockPos pos = update.position().pos();
            // only apply the change if nothing else modified the block in the meantime
            if (level != null && level.m_46805_(pos) && level.m_8055_(pos).equals(update.expected())) {
                level.m_7731_(pos, update.replacement(), 2);
            }
        }
        // A shift costs 8 writes, so shifts wait until at least 8 remain after the update loop.
        while (!work.shifts.isEmpty() && budget.writes >= 8 && budget.timeLeft()) {
            Shift shift = work.shifts.removeFirst();
            budget.writes -= 8;
            ServerLevel level = server.m_129880_(shift.dimension());
            if (level != null) {
                FastTerrainChanger.displaceColumnDirect(level, shift.x(), shift.z(), shift.surfaceY(), shift.dy());
            }
        }
        int earthquakes = work.earthquakes.size();
        for (int i = 0; i < earthquakes && budget.timeLeft(); i++) {
            EarthquakeTask task = work.earthquakes.removeFirst();
            ServerLevel level = server.m_129880_(task.levelKey);
            // step returns true when a task is finished; an unfinished task goes back to the end,
            // while a task whose dimension is missing or whose currentPos fails the check is
            // dropped for good.
            if (level != null && level.m_46805_(task.currentPos) && !task.step(level, work, budget)) {
                work.earthquakes.addLast(task);
            }
        }
        int fissures = work.fissures.size();
        for (int i = 0; i < fissures && budget.scans > 0 && budget.timeLeft(); i++) {
            FissureNode node = work.fissures.removeFirst();
            ServerLevel level = server.m_129880_(node.levelKey);
            if (level != null && level.m_46805_(node.center) && !node.step(level, work, budget)) {
                work.fissures.addLast(node);
            }
        }
        int collapses = work.collapses.size();
        for (int i = 0; i < collapses && budget.fallingEntities > 0 && budget.writes > 0 && budget.timeLeft();
                i++) {
            PendingCollapse collapse = work.collapses.removeFirst();
            ServerLevel level = server.m_129880_(collapse.levelKey);
            if (level != null && level.m_46805_(collapse.base) && !collapse.step(level, budget)) {
                work.collapses.addLast(collapse);
            }
        }
        // Shake requests are batched: on every fourth value of the m_129921_ counter they are sent
        // and cleared, so each player gets at most one packet per window.
        if (server.m_129921_() % 4 == 0) {
            for (Map.Entry<UUID, Shake> entry : work.shakes.entrySet()) {
                ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
                Shake shake = entry.getValue();
                // Players who are gone or in another dimension are skipped, and their request is
                // discarded by the clear.
                if (player != null && player.m_9236_().m_46472_().equals(shake.dimension())) {
                    Network.sendToPlayer(player, new ClientboundEarthquakePacket(shake.intensity(), shake.duration()));
                }
            }
            work.shakes.clear();
        }
        // displaced is reset only when all queues are empty, so a column can be shifted again only
        // by a later burst of work.
        if (work.earthquakes.isEmpty() && work.fissures.isEmpty() && work.collapses.isEmpty() && work.updates.isEmpty()
                && work.shifts.isEmpty()) {
            work.displaced.clear();
        }
    }

    private static boolean canDisturb(ServerLevel level, BlockPos pos, BlockState state) {
        // A block may be moved or removed only if it passes every check: the m_60795_ and
        // m_155947_ flags, a non-negative m_60800_ value, the m_60819_ check, and none of the
        // three listed tags.
        return !state.m_60795_()
                && !state.m_155947_()
                && state.m_60800_(level, pos) >= 0f
                && state.m_60819_().m_76178_()
                && !state.m_204336_(BlockTags.f_13035_)
                && !state.m_204336_(BlockTags.f_13106_)
                && !state.m_204336_(BlockTags.f_13104_);
    }

    /**
     * Carves one fissure from its deepest layer up to layer 0, one layer per completed pass,
     * widening as it rises; each pass scans a square of columns in row order and resumes through
     * cursor.
     */
    private static final class FissureNode {
        final ResourceKey<Level> levelKey;
        final BlockPos center;
        final int width;
        final int depth;
        final int faultWidth;
        final int maxRange;
        /**
         * surfaces and noise cover the largest square, with side 2 * maxRange + 1, and are filled
         * lazily; Integer.MIN_VALUE marks a column not yet read, so each column's height and
         * jitter are computed once.
         */
        final int[] surfaces;
        final double[] noise;
        final float intensity;
        int layer;
        int cursor;
        long nextStepAt;

        FissureNode(
                ResourceKey<Level> levelKey,
                BlockPos center,
                int width,
                int depth,
                float intensity) {
            this.levelKey = levelKey;
            this.center = center;
            this.width = width;
            this.depth = depth;
            this.intensity = intensity;
            this.layer = depth;
            // faultWidth is intensity * 0.4 clamped to 1..3: intensity 5 gives 2, and anything
            // from 7.5 up gives 3.
            this.faultWidth = Math.max(1, Math.min(3, (int) (intensity * 0.4f)));
            this.maxRange = width + faultWidth;
            this.surfaces = new int[(maxRange * 2 + 1) * (maxRange * 2 + 1)];
            Arrays.fill(surfaces, Integer.MIN_VALUE);
            this.noise = new double[surfaces.length];
        }

        boolean step(ServerLevel level, Work work, Budget budget) {
            if (layer < 0) {
                return true;
            }
            // Waits for its scheduled tick and for 8 free update slots, returning false so the
            // node is re-queued unchanged.
            if (level.m_46467_() < nextStepAt || work.updates.size() >= MAX_UPDATES - 8) {
                return false;
            }
            // Active width grows as the layer rises: width 10, depth 20 and layer 15 give 10 *
            // 0.25 = 2.5, truncated to 2; at layer 0 it is the full width. span is the side of
            // this pass's square.
            int activeWidth = Math.max(1, (int) (width * (1f - (float) layer / depth)));
            int range = activeWidth + faultWidth;
            int span = range * 2 + 1;
            int visits = 0;
            // At most 64 columns per call, also bounded by scans, time and queue headroom; cursor
            // persists so the next call picks up where this one stopped.
            while (cursor < span * span && visits++ < 64 && budget.scans > 0 && budget.timeLeft()
                    && work.updates.size() < MAX_UPDATES - 8) {
                int dx = cursor / span - range;
                int dz = cursor++ % span - range;
                budget.scans--;
                // Maps dx and dz from [-range, range] onto the maxRange grid; range never exceeds
                // maxRange, so the index stays in bounds.
                int index = (dx + maxRange) * (maxRange * 2 + 1) + dz + maxRange;
                BlockPos column = center.m_7918_(dx, 0, dz);
                if (!level.m_46805_(column)) {
                    continue;
                }
                if (surfaces[index] == Integer.MIN_VALUE) {
                    // The surface is sampled once, one block below the OCEAN_FLOOR heightmap, so
                    // later passes keep the original height even after carving above it.
                    surfaces[index] = level.m_6924_(Heightmap.Types.OCEAN_FLOOR, column.m_123341_(),
                            column.m_123343_()) - 1;
                    double angle = Math.atan2(dz, dx);
                    // Two angular harmonics, with 5 and 11 lobes, plus a random term make the
                    // fissure outline uneven instead of circular.
                    noise[index] = 1.0 + Math.sin(angle * 5.0) * 0.35 + Math.cos(angle * 11.0) * 0.20
                            + (level.f_46441_.m_188501_() - 0.5) * 0.25;
                }
                int surface = surfaces[index];
                // Each pass works at a fixed depth below the sampled surface; layer 0 is the
                // surface block itself.
                BlockPos pos = new BlockPos(column.m_123341_(), surface - layer, column.m_123343_());
                if (pos.m_123342_() <= level.m_141937_() + 5 || level.m_151570_(pos)) {
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                if (!canDisturb(level, pos, state)) {
                    continue;
                }
                double radius = activeWidth * noise[index];
                int distanceSq = dx * dx + dz * dz;
                // Columns inside the jittered radius become air; at layer 0, up to three blocks
                // above are also cleared when they pass the listed checks.
                if (distanceSq <= radius * radius) {
                    work.enqueue(level, pos, Blocks.f_50016_.m_49966_());
                    if (layer == 0) {
                        for (int dy = 1; dy <= 3; dy++) {
                            BlockPos above = pos.m_6630_(dy);
                            BlockState aboveState = level.m_8055_(above);
                            if (!aboveState.m_60795_() && aboveState.m_247087_()
                                    && aboveState.m_60819_().m_76178_()) {
                                work.enqueue(level, above, Blocks.f_50016_.m_49966_());
                            }
                        }
                    }
                } else if (layer <= 1
                        && distanceSq <= (radius + faultWidth) * (radius + faultWidth)) {
                    Column key = new Column(levelKey, column.m_123341_(), column.m_123343_());
                    // Fissures stronger than 2 queue a shift while fewer than 128 are pending and
                    // the column is new; dy is positive for dx > 0 and negative otherwise, with
                    // size 1 or 2. Otherwise there is a 20% chance of swapping in one of two
                    // rubble blocks.
                    if (intensity > 2f && work.shifts.size() < 128 && work.displaced.add(key)) {
                        int dy = (dx > 0 ? 1 : -1) * (level.f_46441_.m_188499_() ? 2 : 1);
                        work.shifts.addLast(new Shift(levelKey, column.m_123341_(), column.m_123343_(), surface, dy));
                    } else if (level.f_46441_.m_188501_() < 0.2f) {
                        work.enqueue(level, pos,
                                level.f_46441_.m_188499_() ? Blocks.f_50652_.m_49966_() : Blocks.f_49994_.m_49966_());
                    }
                    // Collapse height is 2 plus m_188503_ of (depth - layer) / 2 + 1; at depth 20
                    // and layer 1 that bound is 10.
                    if (work.collapses.size() < MAX_COLLAPSES && level.f_46441_.m_188501_() < 0.2f) {
                        work.collapses.addLast(new PendingCollapse(levelKey, pos, 2
                                + level.f_46441_.m_188503_(Math.max(1, (depth - layer) / 2 + 1))));
                    }
                }
            }
            // An incomplete pass keeps the same layer and resumes from cursor.
            if (cursor < span * span) {
                return false;
            }
            cursor = 0;
            // After a full pass the next layer waits 2 ticks plus a quarter of the intensity plus
            // a small random delay; shake strength goes from 40% of intensity at the bottom layer
            // to 100% at layer 0.
            nextStepAt = level.m_46467_() + 2L + (int) (intensity * 0.25f) + level.f_46441_.m_188503_(2);
            work.shake(level, center, intensity * (0.4f + (1f - (float) layer / depth) * 0.6f), 15);
            if (level.f_46441_.m_188501_() < 0.12f) {
                level.m_5594_(null, center, SoundEvents.f_12446_, SoundSource.BLOCKS, 0.7f, 0.6f);
            }
            // Returns true once layer 0 has been processed.
            return --layer < 0;
        }
    }

    /**
     * Drops a stack of blocks starting at base and going upward, one block per step with a gap of
     * 2 to 4 ticks, each turned into a falling block with a small random sideways drift.
     */
    private static final class PendingCollapse {
        final ResourceKey<Level> levelKey;
        final BlockPos base;
        final int layers;
        int layer;
        long nextStepAt;

        PendingCollapse(ResourceKey<Level> levelKey, BlockPos base, int layers) {
            this.levelKey = levelKey;
            this.base = base;
            this.layers = layers;
        }

        boolean step(ServerLevel level, Budget budget) {
            if (level.m_46467_() < nextStepAt) {
                return false;
            }
            // layer advances even when the block is skipped, so the collapse ends after exactly
            // layers steps; budget is charged only when a block is spawned.
            BlockPos pos = base.m_6630_(layer++);
            BlockState state = level.m_8055_(pos);
            if (!level.m_151570_(pos) && canDisturb(level, pos, state)) {
                FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, pos, state);
                falling.m_20334_((level.f_46441_.m_188500_() - 0.5) * 0.1, -0.06,
                        (level.f_46441_.m_188500_() - 0.5) * 0.1);
                budget.fallingEntities--;
                budget.writes--;
                level.m_8767_(ParticleTypes.f_123777_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                        pos.m_123343_() + 0.5, 2, 0.1, 0.1, 0.1, 0.01);
            }
            nextStepAt = level.m_46467_() + 2L + level.f_46441_.m_188503_(3);
            return layer >= layers;
        }
    }

    /**
     * Walks a fault line from the epicenter in a random direction, one point per call, placing a
     * FissureNode and a shake request at each point, with strength fading linearly to zero at the
     * end.
     */
    private static final class EarthquakeTask {
        final ResourceKey<Level> levelKey;
        final BlockPos epicenter;
        final float intensity;
        final int totalSteps;
        final double directionX;
        final double directionZ;
        final double seed;
        final double frequency;
        int currentStep;
        BlockPos currentPos;

        EarthquakeTask(ResourceKey<Level> levelKey, BlockPos epicenter, float intensity) {
            this.levelKey = levelKey;
            this.epicenter = epicenter;
            this.currentPos = epicenter;
            this.intensity = intensity;
            // Intensity 5 gives 225 steps; the minimum intensity 0.5 gives 45.
            this.totalSteps = 25 + (int) (intensity * 40f);
            Random random = new Random();
            double angle = random.nextDouble() * Math.PI * 2.0;
            directionX = Math.cos(angle);
            directionZ = Math.sin(angle);
            seed = random.nextDouble() * 1000.0;
            // Lower intensity raises the frequency, so weak quakes wiggle more tightly.
            frequency = 0.06 + 0.02 / intensity + random.nextDouble() * 0.02;
        }

        boolean step(ServerLevel level, Work work, Budget budget) {
            if (currentStep >= totalSteps) {
                return true;
            }
            // While fissure or update queues are too full, the task waits without advancing.
            if (work.fissures.size() >= MAX_FISSURES || work.updates.size() >= MAX_UPDATES / 2) {
                return false;
            }
            // Step spacing is 3.2 - 0.12 * intensity, but never under 1: intensity 5 spaces points
            // 2.6 blocks apart, so step 10 lies 26 blocks out.
            double distance = currentStep * Math.max(1.0, 3.2 - intensity * 0.12);
            // A sideways offset from two sines, with amplitudes 5 and 2, bends the line; it is
            // applied along the perpendicular (-directionZ, directionX).
            double offset = Math.sin(currentStep * frequency + seed) * 5.0
                    + Math.sin(currentStep * frequency * 2.5 + seed * 1.5) * 2.0;
            int x = (int) Math.round(epicenter.m_123341_() + directionX * distance - directionZ * offset);
            int z = (int) Math.round(epicenter.m_123343_() + directionZ * distance + directionX * offset);
            // A point that fails the position check ends the task early.
            if (!level.m_46805_(new BlockPos(x, 0, z))) {
                return true;
            }
            currentPos = new BlockPos(x, level.m_6924_(Heightmap.Types.OCEAN_FLOOR, x, z) - 1, z);
            // At step 0 decay is 1, so for intensity 5 the first fissure has width 9, depth 50 and
            // intensity 5; later fissures shrink linearly.
            float decay = 1f - (float) currentStep / totalSteps;
            work.fissures.addLast(new FissureNode(levelKey, currentPos,
                    Math.max(1, (int) (intensity * 1.8f * decay)),
                    Math.max(5, (int) (intensity * 10f * decay)),
                    intensity * decay));
            work.shake(level, currentPos, intensity * decay,
                    Math.max(10, (int) (intensity * 35f * decay)));
            // Knockback runs every fourth step, and only while time remains in the budget.
            if (currentStep % 4 == 0 && budget.timeLeft()) {
                knockback(level, budget);
            }
            currentStep++;
            return false;
        }

        private void knockback(ServerLevel level, Budget budget) {
            // Pushes up to 32 matching entities within the box toward currentPos, with strength
            // falling linearly to zero at radius; the radius is 26 for intensity 5 and reaches its
            // cap of 32 at 6.5.
            double radius = Math.min(32.0, intensity * 4.0 + 6.0);
            Vec3 center = Vec3.m_82512_(currentPos);
            AABB area = new AABB(center, center).m_82377_(radius, 6.0, radius);
            List<LivingEntity> entities = level.m_6443_(LivingEntity.class, area,
                    target -> target.m_6084_() && !target.m_5833_() && target.m_20096_());
            int visited = 0;
            for (LivingEntity entity : entities) {
                if (++visited > 32 || !budget.timeLeft()) {
                    break;
                }
                // Only the horizontal direction is kept; entities at the very center are skipped
                // so the later division by length never divides by zero.
                Vec3 toward = center.m_82546_(entity.m_20182_()).m_82542_(1.0, 0.0, 1.0);
                double length = toward.m_165924_();
                if (length > radius || length < 0.001) {
                    continue;
                }
                double decay = 1.0 - length / radius;
                // Dividing by length normalizes the direction, so the added speed is 0.012 *
                // intensity * decay; intensity 5 at half the radius adds 0.03.
                Vec3 velocity = entity.m_20184_().m_82549_(toward.m_82490_(intensity * 0.012 * decay / length));
                // Horizontal speed is capped at 0.35 + 0.04 * intensity, or 0.55 for intensity 5,
                // while the vertical component is left unscaled.
                double limit = 0.35 + intensity * 0.04;
                if (velocity.m_165924_() > limit) {
                    double scale = limit / velocity.m_165924_();
                    velocity = new Vec3(velocity.f_82479_ * scale, velocity.f_82480_, velocity.f_82481_ * scale);
                }
                entity.m_20334_(velocity.f_82479_, velocity.f_82480_ + 0.02 * intensity * decay, velocity.f_82481_);
                entity.f_19864_ = true;
            }
        }
    }
}
