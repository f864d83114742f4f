/*
 * Exercises three crowd limits for zombies on one shared host: a budget that takes over pushing in
 * dense crowds, a scheduler that runs distant zombies' brains less often, and a manager that
 * shares or defers path searches. Each test spawns zombies through zombie(), which records them so
 * the AfterEach hook removes them and ticks once. Counts such as the 128-zombie threshold
 * therefore see only the current test's mobs. Since no mixins run, the tests call the hooks
 * themselves: first a tick, then the per-zombie checks that depend on what that tick gathered.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.config.ConfigData;
import com.solsanor.level.goal.CrowdCollisionBudget;
import com.solsanor.level.goal.PathShareManager;
import com.solsanor.level.goal.ZombieAiScheduler;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Crowd limits. Mixins are not applied: where LivingEntity.pushEntities would run, the test asks
 * CrowdCollisionBudget.handle as CrowdCollisionMixin does; where createPath runs, it does what PathNavigationMixin
 * does around it (lookup at HEAD, complete at RETURN); the brain tick gate is ZombieAiScheduler.shouldTick, as
 * MobMixinSet.onTick asks it.
 */
class CrowdTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;
    /**
     * An instance field, so each test starts with an empty list; zombie() appends to it and
     * discard() clears it out of the level.
     */
    final List<Zombie> spawned = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        // The scheduler test measures its distance tiers from this spot.
        host.player().m_6034_(0.5, 64, 0.5);
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    @AfterEach
    void discard() {
        spawned.forEach(Zombie::m_146870_);
        // The extra tick lets the level act on the removals before the next test, so crowd and
        // scheduler counts do not carry over.
        host.tick(1);
    }

    Zombie zombie(double x, double y, double z) {
        Zombie zombie = new Zombie(EntityType.f_20501_, host.overworld());
        zombie.m_6034_(x, y, z);
        // Stops the test when the level call returns false, since a refused zombie would still be
        // counted in spawned.
        assertTrue(host.overworld().m_7967_(zombie));
        spawned.add(zombie);
        return zombie;
    }

    static long[] crowdStats() {
        List<String> told = host.command("/eodcrowdserver");
        // Lines are joined so find() scans the whole reply. The groups come back in order:
        // zombies, handled, checks, pushes.
        Matcher m = Pattern.compile("zombies=(\\d+), handled=(\\d+), checks=(\\d+), pushes=(\\d+)").matcher(String.join("\n", told));
        assertTrue(m.find(), told.toString());
        return new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), Long.parseLong(m.group(3)), Long.parseLong(m.group(4))};
    }

    /** One tick, then each zombie's pushEntities as CrowdCollisionMixin runs it; how many the budget took over. */
    int tickAndPush() {
        host.tick(1);
        int handled = 0;
        // Runs after the tick so the budget sees the crowd that tick counted; the result is how
        // many zombies handle returned true for.
        for (Zombie z : spawned) if (CrowdCollisionBudget.handle(z)) handled++;
        return handled;
    }

    @Test
    void denseCrowdIsPushedWithinTheBudgetAndReportedByEodcrowdserver() {
        // 127 zombies packed into a 4 by 4 grid of 0.1-block steps: i % 4 sets x and i / 4 % 4
        // sets z, so i = 21 lands at x 30.1, z 30.1, and about eight share each cell.
        for (int i = 0; i < 127; i++) zombie(30 + (i % 4) * 0.1, 64, 30 + (i / 4 % 4) * 0.1);
        assertEquals(0, tickAndPush(), "below 128 zombies vanilla pushing stays");
        assertEquals(0, crowdStats()[1]);

        // The 128th zombie crosses the threshold. The two m_82556_ values are summed before the
        // tick so the group's sum after it can show pushes were applied.
        Zombie last = zombie(30, 64, 30);
        double before = last.m_20184_().m_82556_() + spawned.get(0).m_20184_().m_82556_();
        int handled = tickAndPush();
        assertTrue(handled > 0, "the crowd is taken over");
        long[] stats = crowdStats();
        assertEquals(128, stats[0]);
        assertEquals(handled, stats[1]);
        // The budgets are per handled zombie, so 100 handled zombies allow at most 100 times
        // MAX_CHECKS checks. The long cast keeps the product from overflowing int.
        assertTrue(stats[2] <= (long) CrowdCollisionBudget.MAX_CHECKS * handled, "checks within the budget");
        assertTrue(stats[3] > 0 && stats[3] <= (long) CrowdCollisionBudget.MAX_PUSHES * handled, "pushes within the budget");
        assertTrue(spawned.stream().mapToDouble(z -> z.m_20184_().m_82556_()).sum() > before, "neighbours were pushed");

        // a zombie on its own has too few contacts; the bypassCrowdScale tag opts out
        Zombie alone = zombie(90, 64, 90);
        last.m_20049_("bypassCrowdScale");
        // Ticked before the checks so the new zombie and the tag are seen by that tick's
        // bookkeeping.
        host.tick(1);
        assertFalse(CrowdCollisionBudget.handle(alone));
        assertFalse(CrowdCollisionBudget.handle(last));

        // The flag is shared static config; the finally block turns it back on even if an
        // assertion fails, so later tests see collisions enabled.
        ConfigData.commonConfigData.zombie_crowd_collisions = false;
        try {
            assertEquals(0, tickAndPush(), "switched off: vanilla pushing");
            // With the feature off even the zombie count reads 0, so the stats are not gathered at
            // all.
            assertEquals(0, crowdStats()[0]);
        } finally {
            ConfigData.commonConfigData.zombie_crowd_collisions = true;
        }
    }

    @Test
    void farZombiesAreTickedByDistanceWithinTheFairBudget() {
        List<Zombie> far = new ArrayList<>();
        // 130 zombies in a 10 by 13 patch about 280 blocks from the player, all in the slowest
        // tier and competing for the per-tick budget of 128.
        for (int i = 0; i < 130; i++) far.add(zombie(200 + i % 10, 64, 200 + i / 10));
        Zombie near = zombie(5, 64, 5);
        // 30 blocks out: past the every-tick range of 24 but inside 64, and inside 32 for the
        // target rule once it targets the player.
        Zombie mid = zombie(30, 64, 0.5);
        host.tick(1);

        int ran = 0;
        // shouldTick is asked in list order, so the first 128 use the budget and far.get(128) and
        // far.get(129) are left waiting.
        for (Zombie z : far) if (ZombieAiScheduler.shouldTick(z)) ran++;
        assertEquals(128, ran, "at most 128 deferred brains run per tick");
        assertTrue(ZombieAiScheduler.shouldTick(near), "within 24 blocks: every tick");
        host.tick(1);
        List<Zombie> ranNow = new ArrayList<>();
        for (Zombie z : far) if (ZombieAiScheduler.shouldTick(z)) ranNow.add(z);
        assertEquals(List.of(far.get(128), far.get(129)), ranNow, "the two left waiting go first; the rest wait 10 ticks");
        assertTrue(ZombieAiScheduler.shouldTick(near));
        assertTrue(ZombieAiScheduler.shouldTick(mid));
        host.tick(1);
        // mid ran on the previous tick, so the every-2-ticks rule makes it wait now.
        assertFalse(ZombieAiScheduler.shouldTick(mid), "within 64 blocks: every 2 ticks");
        mid.m_6710_(host.player());
        // The answer flips on the same tick once a target is set, so the target rule is checked on
        // every call, not fixed per tick.
        assertTrue(ZombieAiScheduler.shouldTick(mid), "a target within 32 blocks cannot wait");
    }

    /** createPath with PathNavigationMixin's HEAD (lookup: reuse, defer or compute) and RETURN (complete) around it. */
    static net.minecraft.world.level.pathfinder.Path createPath(Zombie zombie, BlockPos target) {
        PathNavigation navigation = zombie.m_21573_();
        // Clears a deferral left from an earlier call, so wasDeferred afterwards reflects only
        // this lookup.
        PathShareManager.clearDeferred(zombie);
        PathShareManager.Lookup lookup = PathShareManager.lookup(zombie, navigation, Set.of(target), 8, false, 1, 16.0F, 1.0F);
        // When the lookup supplies the result, whether a shared route or a deferral, no search
        // runs and its path is returned as is.
        if (!lookup.shouldCompute()) return lookup.path();
        net.minecraft.world.level.pathfinder.Path path = navigation.m_7864_(target, 1);
        // complete gets the request and whatever the search returned, as the RETURN hook would.
        PathShareManager.complete(zombie, lookup.request(), path);
        return path;
    }

    @Test
    void pathsAreSharedAndFreshSearchesCappedPerTick() {
        ServerLevel level = host.overworld();
        // A stone floor at y 63 over x -20..20 and z -60..60 gives every zombie and goal below
        // solid ground.
        for (int x = -20; x <= 20; x++) for (int z = -60; z <= 60; z++)
            level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        BlockPos goal = new BlockPos(10, 64, 0);
        Zombie first = zombie(0.5, 64, 0.5);
        Zombie follower = zombie(2.5, 64, 0.5);
        List<Zombie> others = new ArrayList<>();
        // 40 zombies in a column at x -10.5, z from -40.5 to 37.5 in 2-block steps. Each aims at x
        // 10 on its own z, so no two routes match and none can be shared.
        for (int i = 0; i < 40; i++) others.add(zombie(-10.5, 64, -40.5 + i * 2));
        host.tick(1);
        // The statistics accumulate for the level, so the checks compare differences against this
        // snapshot.
        PathShareManager.Statistics start = PathShareManager.statistics(level);

        assertNotNull(createPath(first, goal));
        net.minecraft.world.level.pathfinder.Path shared = createPath(follower, goal);
        assertNotNull(shared, "the follower joins the first zombie's route");
        assertEquals(goal, shared.m_77406_());
        int deferred = 0;
        for (Zombie z : others) {
            createPath(z, new BlockPos(10, 64, (int) z.m_20189_()));
            if (PathShareManager.wasDeferred(z)) deferred++;
        }
        PathShareManager.Statistics stats = PathShareManager.statistics(level);
        // With 1 reuse (the follower) and 9 deferred, 31 of the 40 others were searched; adding
        // first gives 32 fresh searches, which must equal the per-tick cap.
        assertEquals(PathShareManager.CALCULATIONS_PER_TICK, stats.computed() - start.computed());
        assertEquals(1, stats.reused() - start.reused());
        assertEquals(9, deferred);
        assertEquals(9, stats.deferred() - start.deferred());

        host.tick(1);
        createPath(others.get(39), new BlockPos(10, 64, (int) others.get(39).m_20189_()));
        // The last zombie in the list was among the 9 deferred. One tick later the cap is free
        // again, so its search runs.
        assertFalse(PathShareManager.wasDeferred(others.get(39)), "a deferred zombie is admitted the next tick");
    }
}
