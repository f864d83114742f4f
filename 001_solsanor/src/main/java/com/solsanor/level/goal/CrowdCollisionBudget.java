/*
 * Gives zombies in large crowds a capped collision pass on server levels when the
 * zombie_crowd_collisions config is on. At the start of each level tick, tick rebuilds a per-level
 * spatial hash of 2-block cells and counts zombies. It holds every entity that passes m_6094_, is
 * not removed and is not a player. handle then lets a plain Zombie examine at most 64 entities in
 * its own and neighbouring cells and push up to 8 overlapping ones plus overlapping players. It
 * may also apply damage to the zombie. handle returns false when this path does not apply. stats
 * and the eodcrowdserver command report the counters for the latest tick.
 */
package com.solsanor.level.goal;

import com.solsanor.config.ConfigData;
import com.solsanor.utils.IMobSizeMutable;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solsanor")
public final class CrowdCollisionBudget {
    public static final int MAX_CHECKS = 64;
    public static final int MAX_PUSHES = 8;
    public static final int MIN_ZOMBIES = 128;
    /**
     * Weak keys let a level be collected. Entries are also removed on unload and whenever the
     * config is off.
     */
    private static final Map<ServerLevel, Index> WORLDS = new WeakHashMap<>();

    /**
     * Per-level state. cells maps packed cell coordinates to entity lists, the counters cover one
     * tick, and contacts is a reused scratch array of MAX_CHECKS slots. busy makes a nested handle
     * call on the same level return false.
     */
    private static final class Index {
        final Long2ObjectOpenHashMap<ArrayList<Entity>> cells = new Long2ObjectOpenHashMap<>();
        long tick;
        int zombies;
        long handled;
        long checks;
        long pushes;
        final Entity[] contacts = new Entity[MAX_CHECKS];
        boolean busy;
    }

    private static boolean enabled() {
        return ConfigData.commonConfigData != null && ConfigData.commonConfigData.zombie_crowd_collisions;
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.START || !(event.level instanceof ServerLevel level)) return;
        // Dropping the index makes every handle call return false until the feature is enabled
        // again.
        if (!enabled()) {
            WORLDS.remove(level);
            return;
        }
        Index index = WORLDS.computeIfAbsent(level, ignored -> new Index());
        // Buckets that stayed empty over the last tick are dropped; the others are cleared but
        // kept, so lists for occupied cells are reused.
        var buckets = index.cells.values().iterator();
        while (buckets.hasNext()) {
            ArrayList<Entity> bucket = buckets.next();
            if (bucket.isEmpty()) buckets.remove();
            else bucket.clear();
        }
        index.zombies = 0;
        index.pushes = 0;
        index.checks = 0;
        index.handled = 0;
        // handle accepts the index only when this stored time is the current level time or one
        // behind it.
        index.tick = level.m_46467_();

        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Zombie) index.zombies++;
            if (entity.m_6094_() && !entity.m_213877_() && !(entity instanceof Player)) {
                // For example, an entity at x = 5.3 falls in cell 2 and one at x = -0.5 in cell
                // -1, and the three cell numbers are packed into one long key.
                long key = BlockPos.m_121882_(cell(entity.m_20185_()), cell(entity.m_20186_()), cell(entity.m_20189_()));
                index.cells.computeIfAbsent(key, ignored -> new ArrayList<>()).add(entity);
            }
        }
    }

    private static int cell(double coordinate) {
        // floor, not a cast, so -0.5 gives -1 rather than sharing cell 0 with 0.5.
        return (int) Math.floor(coordinate / 2.0);
    }

    public static boolean handle(Zombie zombie) {
        // The exact class comparison leaves Zombie subclasses out.
        if (!enabled() || zombie.getClass() != Zombie.class || !(zombie.m_9236_() instanceof ServerLevel level)) return false;
        if (zombie.m_20159_() || zombie.m_20160_() || zombie.f_19794_
                || zombie.m_19880_().contains("bypassCrowdScale")
                || zombie.getPersistentData().m_128471_("bypassCrowdScale")) return false;
        // Zombies scaled above 1.25 are left out.
        if (zombie instanceof IMobSizeMutable scalable && scalable.solsanor$getCustomScale() > 1.25F) return false;
        Index index = WORLDS.get(level);
        int cramming = level.m_46469_().m_46215_(GameRules.f_46149_);
        // Refuses when there is no index, a scan is already running, fewer than 128 zombies were
        // counted, the index time is ahead or more than one tick behind, or the cramming value
        // exceeds 64.
        if (index == null || index.busy || index.zombies < MIN_ZOMBIES || index.tick > level.m_46467_()
                || level.m_46467_() - index.tick > 1 || cramming > MAX_CHECKS) {
            return false;
        }

        index.busy = true;
        try {
            AABB box = zombie.m_20191_();
            var selector = EntitySelector.m_20421_(zombie);
            int centerX = cell(zombie.m_20185_());
            int centerY = cell(zombie.m_20186_());
            int centerZ = cell(zombie.m_20189_());
            Entity[] contacts = index.contacts;
            int found = 0;
            int checks = 0;
            int crammedNeighbours = 0;
            // A phase in 0..25 from the entity id plus the tick rotates the neighbour order each
            // tick and differs between zombies.
            int phase = Math.floorMod(zombie.m_19879_() + (int) index.tick, 26);
            // own cell (13) first, then the 26 neighbours starting at a rotating offset
            for (int ring = 0; ring < 27 && checks < MAX_CHECKS; ring++) {
                // Offsets encode a 3x3x3 cube as x = offset % 3, y = offset / 3 % 3, z = offset /
                // 9, each minus 1. Skipping 13 keeps the own cell from being visited twice. Phase
                // 20 at ring 10 gives (9 + 20) % 26 = 3, which is cell (x-1, y, z-1).
                int offset = ring == 0 ? 13 : (ring - 1 + phase) % 26;
                if (ring > 0 && offset >= 13) offset++;
                ArrayList<Entity> bucket = index.cells.get(BlockPos.m_121882_(
                        centerX + offset % 3 - 1, centerY + (offset / 3) % 3 - 1, centerZ + offset / 9 - 1));
                if (bucket == null || bucket.isEmpty()) continue;
                // The same rotation inside a bucket means the 64-check cap does not always cut off
                // the same entities. Every examined entity counts as a check, including the zombie
                // itself and misses.
                int start = Math.floorMod(zombie.m_19879_() + (int) index.tick, bucket.size());
                for (int i = 0; i < bucket.size() && checks < MAX_CHECKS; i++) {
                    Entity other = bucket.get((start + i) % bucket.size());
                    checks++;
                    if (other == zombie || other.m_213877_() || !box.m_82381_(other.m_20191_())
                            || !selector.test(other)) continue;
                    // found cannot pass 64, because each increment also spends one check.
                    contacts[found++] = other;
                    if (!other.m_20159_()) crammedNeighbours++;
                }
            }
            index.checks += checks;
            // Only dense crowds go on: at least 16 overlapping contacts, or the whole 64-check
            // budget used up. Otherwise nothing is pushed, but the checks stay counted.
            if (found < 16 && checks < MAX_CHECKS) return false;

            // Players are kept out of the cells, so overlapping players are found here and each is
            // pushed and counted toward cramming.
            for (ServerPlayer player : level.m_6907_()) {
                if (box.m_82381_(player.m_20191_()) && selector.test(player)) {
                    player.m_7334_(zombie);
                    if (!player.m_20159_()) crammedNeighbours++;
                }
            }
            // Needs a positive cramming value, at least that many counted neighbours, and
            // m_188503_(4) returning 0 before m_6469_ is called with 6.0.
            if (cramming > 0 && crammedNeighbours >= cramming && zombie.m_217043_().m_188503_(4) == 0) {
                zombie.m_6469_(zombie.m_269291_().m_269354_(), 6.0F);
            }
            // Only the first 8 contacts in scan order are pushed; because scan order rotates,
            // later ticks push different ones.
            int pushes = Math.min(MAX_PUSHES, found);
            for (int i = 0; i < pushes; i++) contacts[i].m_7334_(zombie);
            index.handled++;
            index.pushes += pushes;
            return true;
        } finally {
            // Runs on every exit, including the early false return, so the scratch array holds no
            // entities between calls and busy is reset even on an exception.
            Arrays.fill(index.contacts, null);
            index.busy = false;
        }
    }

    public static long[] stats(ServerLevel level) {
        Index index = WORLDS.get(level);
        // The order is zombies, handled, checks, pushes, with four zeros when the level has no
        // index.
        return index == null ? new long[4] : new long[]{index.zombies, index.handled, index.checks, index.pushes};
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("eodcrowdserver")
                .requires(source -> source.m_6761_(2))
                .executes(context -> {
                    long[] values = stats(context.getSource().m_81372_());
                    context.getSource().m_288197_(() -> Component.m_237113_(
                            "Crowd physics: zombies=" + values[0] + ", handled=" + values[1]
                                    + ", checks=" + values[2] + ", pushes=" + values[3]), false);
                    return 1;
                }));
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) WORLDS.remove(level);
    }
}
