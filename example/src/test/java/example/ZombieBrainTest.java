/*
 * Starts one game host in a temporary run directory for the whole class and drives zombies by
 * hand, doing in the test what the hooks in the class comment do. The first test builds a stone
 * corridor and installs the brain through initBrain and the goal event. It then ticks at day 3 and
 * at day 7 to show that wall breaking waits for the day, that the zombie walks through afterwards,
 * and that its per-zombie registries empty once it is gone. The second test kills twenty
 * totem-carrying zombies and follows one revival to its end. Both tests share the host and the
 * overworld, so their builds are kept apart: the corridor spans z -5 to 5 and the totem zombies
 * stand at z 20.5.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.Dynamic;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.register.BrainInitEvent;
import com.solsanor.level.goal.BrainMovementGoal;
import com.solsanor.level.goal.RevivalTotemHandler;
import com.solsanor.level.goal.GoalTracker;
import com.solsanor.level.goal.ZombieAiScheduler;
import com.solsanor.level.goal.brains.BreakBlockBehavior;
import com.solsanor.level.goal.brains.PathBuildingBehavior;
import com.solsanor.level.goal.brains.SensoryTrackerBehavior;
import com.solsanor.level.goal.brains.StageGatedBehavior;
import com.solsanor.utils.type.EventPase;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import org.com.bunkercore.registry.build.BunkerCoreGoalInitEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S17: the zombie brain. Mixins are not applied, so the test does what they do: MobMixinSet.m_5490_/m_8075_ post
 * BrainInitEvent Pre then Post (the brain built from the provider Pre set), MobMixinSet.onTick ticks the brain
 * after the zombie's own tick, and BunkerCoreMobMixin posts BunkerCoreGoalInitEvent at the return of Mob's constructor.
 */
class ZombieBrainTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
    }

    @AfterAll
    static void stop() {
        // host stays null if start failed, and stop is skipped then.
        if (host != null) host.stop();
    }

    /** MobMixinSet.m_5490_ (Pre, provider) and m_8075_ (brain from that provider, then Post); the entity keeps it. */
    static Brain<Mob> initBrain(Zombie zombie) throws ReflectiveOperationException {
        // Pre is posted first so its listeners can leave the provider the brain is built from;
        // without one the test fails at the assertion, not with a null pointer.
        BrainInitEvent<Mob> pre = new BrainInitEvent<>(zombie, AllSyncValue.Instance, EventPase.Pre);
        MinecraftForge.EVENT_BUS.post(pre);
        assertNotNull(pre.getBrainProvider(), "Pre sets the brain provider");
        // The brain comes from whatever provider the Pre listeners left, given a Dynamic with null
        // ops and a null value.
        Brain<Mob> brain = pre.getBrainProvider().m_22073_(new Dynamic<>(null, null));
        // Post gets a supplier returning this same brain, so its listeners work on the instance
        // that is then stored on the zombie.
        MinecraftForge.EVENT_BUS.post(new BrainInitEvent<>(zombie, () -> brain, AllSyncValue.Instance, EventPase.Post));
        Field f = LivingEntity.class.getDeclaredField("f_20939_");
        f.setAccessible(true);
        f.set(zombie, brain);
        return brain;
    }

    /** One game tick, then the tail MobMixinSet.onTick adds: the attack-target memory and the scheduled brain tick. */
    static void tick(Zombie zombie) {
        // The game tick runs first, so the memory update and the brain tick below come after the
        // zombie's own tick.
        host.tick(1);
        LivingEntity target = zombie.m_5448_();
        @SuppressWarnings("unchecked") Brain<Mob> brain = (Brain<Mob>) zombie.m_6274_();
        if (target == null) brain.m_21936_(MemoryModuleType.f_26372_);
        else brain.m_21879_(MemoryModuleType.f_26372_, target);
        // The brain ticks only when ZombieAiScheduler.shouldTick allows it, so the loop counts
        // below are game ticks, not brain ticks.
        if (ZombieAiScheduler.shouldTick(zombie)) brain.m_21865_((ServerLevel) zombie.m_9236_(), zombie);
    }

    static final BlockState STONE = Blocks.f_50069_.m_49966_();

    /** A floor, and a corridor along +x closed behind the zombie and by a wall at x=4; the player waits beyond it. */
    static Zombie zombieInCorridor(ServerLevel level) {
        // Floor at y=63 over x -5..15 and z -5..5, so there is ground past the wall up to x=15.
        for (int x = -5; x <= 15; x++) for (int z = -5; z <= 5; z++) level.m_7731_(new BlockPos(x, 63, z), STONE, 3);
        for (int y = 64; y <= 66; y++) {
            for (int z = -5; z <= 5; z++) level.m_7731_(new BlockPos(4, y, z), STONE, 3);
            for (int x = -5; x <= 4; x++) {
                // Side walls at z=-1 and z=1 leave a one-block lane at z=0 from x=-5 up to the
                // wall.
                level.m_7731_(new BlockPos(x, y, -1), STONE, 3);
                level.m_7731_(new BlockPos(x, y, 1), STONE, 3);
            }
            // This block at x=-1 closes the lane behind the zombie, which stands at x=0.5.
            level.m_7731_(new BlockPos(-1, y, 0), STONE, 3);
        }
        Zombie zombie = new Zombie(EntityType.f_20501_, level);
        zombie.m_6034_(0.5, 64, 0.5);
        assertTrue(level.m_7967_(zombie));
        // The player waits at x=8.5, 3.5 blocks beyond the wall's far face at x=5.
        host.player().m_6034_(8.5, 64, 0.5);
        zombie.m_6710_(host.player());
        return zombie;
    }

    @Test
    void brainInitInstallsGatedBehavioursAndTheZombieBreaksThroughAtTheConfiguredDay() throws Exception {
        ServerLevel level = host.overworld();
        host.command("/solsanor daysystem set 3");
        Zombie zombie = zombieInCorridor(level);
        Brain<Mob> brain = initBrain(zombie);
        // BunkerCoreMobMixin posts this with the mob's goal selector at the return of Mob's constructor
        MinecraftForge.EVENT_BUS.post(new BunkerCoreGoalInitEvent(zombie, zombie.f_21345_));
        // orElseThrow fails the test if the goal event added no BrainMovementGoal to the selector.
        WrappedGoal movement = zombie.f_21345_.m_148105_().stream()
                .filter(w -> w.m_26015_() instanceof BrainMovementGoal).findFirst().orElseThrow();
        assertEquals(-1, movement.m_26012_());
        // Both registries are keyed by the zombie's UUID and are checked again after it leaves.
        assertTrue(GoalTracker.MAP.get(zombie.m_20148_()) instanceof PathBuildingBehavior);
        assertTrue(SensoryTrackerBehavior.REGISTRY.containsKey(zombie.m_20148_()));

        BlockPos wall = new BlockPos(4, 64, 0);
        // 200 ticks at day 3 give the zombie time to reach the wall, and the stone must still
        // stand.
        for (int i = 0; i < 200; i++) tick(zombie);
        assertEquals(STONE, level.m_8055_(wall), "break_block starts on day 5: nothing is broken on day 3");

        host.command("/solsanor daysystem set 7");
        boolean breaking = false, goalHeld = false;
        // Up to 300 ticks, stopping as soon as m_60795_ holds for the wall block.
        for (int i = 0; i < 300 && !level.m_8055_(wall).m_60795_(); i++) {
            tick(zombie);
            // Running behaviours are unwrapped from StageGatedBehavior before the type check, and
            // the |= keeps a match seen on any single tick.
            for (BehaviorControl<?> running : brain.m_21955_())
                breaking |= StageGatedBehavior.unwrap(running) instanceof BreakBlockBehavior;
            goalHeld |= movement.m_7620_();
        }
        assertTrue(level.m_8055_(wall).m_60795_(), "the wall block towards the target is broken");
        assertTrue(breaking, "by BreakBlockBehavior");
        assertTrue(goalHeld, "BrainMovementGoal holds the vanilla move/look flags while the brain drives");
        // After 100 more ticks, an x above 4.5 puts the zombie past the middle of the opened block
        // at x=4.
        for (int i = 0; i < 100; i++) tick(zombie);
        assertTrue(zombie.m_20185_() > 4.5, "the zombie goes through: x=" + zombie.m_20185_());
        // Only errors whose text does not start with Client fail the test.
        List<String> errors = host.drainErrors().stream().filter(e -> !e.startsWith("Client")).toList();
        assertTrue(errors.isEmpty(), errors.toString());

        // One tick after m_146870_ both UUID-keyed entries must be gone, so per-zombie state does
        // not outlive the zombie.
        zombie.m_146870_();
        host.tick(1);
        assertFalse(SensoryTrackerBehavior.REGISTRY.containsKey(zombie.m_20148_()), "per-zombie state cleared on leave");
        assertNull(GoalTracker.MAP.get(zombie.m_20148_()));
    }

    @Test
    void aZombieWithTotemsInItsInventoryIsRevivedAtDeathBySomeRolls() {
        ServerLevel level = host.overworld();
        int revived = 0;
        Zombie risen = null;
        // Twenty zombies 3 blocks apart, x from 0.5 to 57.5 at z=20.5.
        for (int i = 0; i < 20; i++) {
            Zombie zombie = new Zombie(EntityType.f_20501_, level);
            zombie.m_6034_(i * 3 + 0.5, 64, 20.5);
            level.m_7967_(zombie);
            RevivalTotemHandler.initZombieInventory(zombie);
            // A 1000-point hit; isReviving is read right after it, and the last zombie found
            // reviving is kept as risen.
            zombie.m_6469_(level.m_269111_().m_269354_(), 1000f);
            if (RevivalTotemHandler.isReviving(zombie)) { revived++; risen = zombie; }
        }
        // With a 0.35 chance each, all twenty failing has probability 0.65^20, about 0.0002, so a
        // failure here is very unlikely to be chance.
        assertTrue(revived > 0, "each has a 0.35 chance: 20 zombies, none revived");
        // the ritual sinks the zombie a block and raises it back to where it fell
        for (int t = 0; t < 200 && RevivalTotemHandler.isReviving(risen); t++) host.tick(1);
        assertEquals(64.0, risen.m_20186_(), 1.0E-6);
    }
}
