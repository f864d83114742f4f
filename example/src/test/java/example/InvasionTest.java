/*
 * Runs the zombie_horde invasion on a stone floor around the player in three ordered steps. First
 * come the server's own periodic attempts against the horde's day and time windows, then a forced
 * wave with a changed row, then the horde as the config template defines it. horde returns the
 * live settings object, so changes made in the first two tests carry on until the third reloads
 * the template. invaders counts zombies tagged solsanor:invasion inside a box reaching 100 blocks
 * out from the origin.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.client.config.data.InvasionBuild;
import com.solsanor.config.ConfigData;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Invasions spawned in waves over ticks through InvasionManager, InvasionSpawnQueue and InvasionHelper. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InvasionTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        // the player stands at (0.5, 0, 0.5): solid ground 64 blocks around, open sky above
        ServerLevel level = host.overworld();
        // The floor lies just under y 0 from -64 to 64, wider than the 49-block spawn ring checked
        // in the second test.
        for (int x = -64; x <= 64; x++)
            for (int z = -64; z <= 64; z++)
                level.m_7731_(new BlockPos(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    private static List<Zombie> invaders() {
        return host.overworld().m_6443_(Zombie.class, new AABB(-100, -10, -100, 100, 10, 100),
                z -> z.m_19880_().contains("solsanor:invasion") && z.m_6084_());
    }

    private static InvasionBuild.InvasionSettings horde() {
        return ConfigData.InvasionData.invasionSettings.get("zombie_horde");
    }

    @Test
    @Order(1)
    void theServersAttemptsStartAnInvasionOnlyInsideItsDayAndTimeWindows() {
        // A probability of 1 takes chance out, so only the day and time windows decide whether an
        // attempt starts anything.
        horde().probability = 1.0F;
        // day 0 is before the horde's day window (10..1000): the attempt starts nothing
        host.command("/solsanor invasion try Dev");
        host.tick(100);
        assertTrue(invaders().isEmpty(), invaders().toString());

        // day 20, just before the horde's night window (13000..22000): the server's attempt each second starts
        // nothing until the window opens, and a refused attempt holds back no later one
        host.command("/solsanor daysystem set 20");
        host.overworld().setDayTime(12900);
        // 90 ticks from 12900 reach 12990, still short of 13000; the next 200 reach 13190, inside
        // the window.
        host.tick(90);
        assertTrue(invaders().isEmpty(), invaders().toString());
        host.tick(200);
        assertFalse(invaders().isEmpty());
        assertTrue(host.drainErrors().isEmpty(), host.drainErrors().toString());
        // The spawned zombies are removed so the next test counts only its own wave.
        invaders().forEach(z -> z.m_146870_());
    }

    @Test
    @Order(2)
    void forceSpawnsItsWavesAroundThePlayerOverTicks() {
        InvasionBuild.EntitySetting row = horde().entitySetting[0];
        // A range of 3 to 3 fixes the wave at exactly three zombies.
        row.max_count = new InvasionBuild.range(3, 3);
        row.tag = "{invader:1b}";
        InvasionBuild.EffectSetting speed = new InvasionBuild.EffectSetting();
        speed.ef_id = ForgeRegistries.MOB_EFFECTS.getKey(MobEffects.f_19596_).toString();
        row.effectSetting = new InvasionBuild.EffectSetting[]{speed};

        // An unknown invasion id yields no command output, and 40 ticks later nothing has spawned.
        assertTrue(host.command("/solsanor invasion force Dev no_such_invasion").isEmpty());
        host.tick(40);
        assertTrue(invaders().isEmpty());

        host.command("/solsanor invasion force Dev zombie_horde");
        host.tick(1);
        // Fewer than three after one tick shows the wave is queued and spread over ticks.
        assertTrue(invaders().size() < 3, "a wave is spread over ticks");
        host.tick(120);
        List<Zombie> wave = invaders();
        assertEquals(3, wave.size(), "one wave of max_count 3 within 120 ticks");
        for (Zombie z : wave) {
            // Distance is measured in the horizontal plane from the player's position at x 0.5, z
            // 0.5.
            double dx = z.m_20185_() - 0.5, dz = z.m_20189_() - 0.5;
            double distance = Math.sqrt(dx * dx + dz * dz);
            assertTrue(distance >= 23 && distance <= 49, "spawned " + distance + " blocks away");
            assertTrue(z.getPersistentData().m_128471_("invader"), "the row's NBT is applied");
            assertTrue(z.m_21023_(MobEffects.f_19596_), "the row's effect is applied");
        }
        // nvasion matches both Invasion and invasion in error text.
        assertFalse(host.drainErrors().stream().anyMatch(e -> e.contains("nvasion")), host.drainErrors().toString());
    }

    @Test
    @Order(3)
    void theTemplatesOwnHordeForcedOnThePlayerSpawnsZombies() {
        // Reloading the template replaces the settings changed above, so this run uses the horde
        // as the template defines it.
        BloodMoonTest.useConfigTemplate(host);
        // Leftover invaders from the second test are removed first, so a non-empty result comes
        // from this force alone.
        invaders().forEach(Zombie::m_146870_);
        host.command("/solsanor invasion force Dev zombie_horde");
        host.tick(100);
        assertFalse(invaders().isEmpty(), host.drainErrors().toString());
    }
}
