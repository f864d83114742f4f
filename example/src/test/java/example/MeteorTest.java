/*
 * Builds a stone plain and checks that the meteor commands refuse bad input. It then summons one
 * meteor and follows it tick by tick from flight to landing and crater. stoneAround counts stone
 * blocks in a square at one height, so the ground right at impact can be compared with the ground
 * after deferred placement work. The impact packet is checked on the client side by reading the
 * glow-effect list through reflection.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.level.register.entity.MultiBlockMeteorEntity;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A meteor called down by command flies, lands, reshapes the ground and tells nearby clients. */
class MeteorTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        BloodMoonTest.useConfigTemplate(host);
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    private static int stoneAround(ServerLevel level, BlockPos c, int r) {
        // Counts over a (2r+1) by (2r+1) square at c's height; with r = 8 that is 17 × 17 = 289
        // cells, the value a fully intact plain gives.
        int n = 0;
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++)
                if (level.m_8055_(c.m_7918_(x, 0, z)).m_60713_(Blocks.f_50069_)) n++;
        return n;
    }

    @Test
    void summonedMeteorFliesLandsChangesBlocksAndSendsItsImpact() throws Exception {
        ServerLevel level = host.overworld();
        // the ground: a stone plain at y 63 (the stand-in world is empty)
        for (int x = -128; x <= 128; x++)
            for (int z = -128; z <= 128; z++)
                level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);

        // refused: a radius out of 1..24, a target beyond the world's height
        assertTrue(host.command("/solsanor meteor summon_at 0 63 0 25").stream().anyMatch(s -> s.contains("1～24")));
        assertTrue(host.command("/solsanor meteor summon_at 0 400 0 3").stream().anyMatch(s -> s.contains("已加载的区块")));
        // the player looks level at empty sky: nothing to aim at
        assertTrue(host.command("/solsanor meteor spawn 3").stream().anyMatch(s -> s.contains("未能捕捉")));
        assertTrue(level.m_45976_(MultiBlockMeteorEntity.class, new net.minecraft.world.phys.AABB(-1000, -64, -1000, 1000, 400, 1000)).isEmpty());

        // A radius of 3 at the plain's surface is accepted and reported.
        List<String> told = host.command("/solsanor meteor summon_at 0 63 0 3");
        assertTrue(told.stream().anyMatch(s -> s.contains("陨石系统")), told.toString());
        // The search box spans every place a summoned meteor could be, so finding exactly one
        // means the command created one entity.
        List<MultiBlockMeteorEntity> meteors = level.m_45976_(MultiBlockMeteorEntity.class,
                new net.minecraft.world.phys.AABB(-1000, -64, -1000, 1000, 400, 1000));
        assertEquals(1, meteors.size());
        MultiBlockMeteorEntity meteor = meteors.get(0);
        assertEquals(3, meteor.getMeteorRadius());
        double startY = meteor.m_20186_();

        // Five ticks in, it must still be flying and lower than where it started.
        host.tick(5);
        assertEquals(MultiBlockMeteorEntity.MeteorStage.FLYING, meteor.getMeteorStage());
        assertTrue(meteor.m_20186_() < startY, "falls: " + startY + " -> " + meteor.m_20186_());

        // At most 3000 ticks are waited; the loop stops at the first stage other than FLYING.
        for (int i = 0; i < 3000 && meteor.getMeteorStage() == MultiBlockMeteorEntity.MeteorStage.FLYING; i++) host.tick(1);
        assertTrue(meteor.getMeteorStage() != MultiBlockMeteorEntity.MeteorStage.FLYING,
                "still flying at " + meteor.m_20182_() + " " + host.drainErrors());
        // a ballistic fall (gravity and drag) from 120 blocks out: it strikes the plain short of the mark
        BlockPos impact = meteor.m_20183_();
        assertEquals(63, impact.m_123342_(), "landed at " + meteor.m_20182_());
        assertTrue(Math.abs(impact.m_123341_()) < 128 && Math.abs(impact.m_123343_()) < 128, "landed at " + impact);
        // Right at landing all 289 cells are still stone, so the ground change has not run yet.
        assertEquals((2 * 8 + 1) * (2 * 8 + 1), stoneAround(level, impact.m_7918_(0, 0, 0), 8));

        // the impact packet went through the solsanor channel to the client's glow effects
        Field bursts = Class.forName("com.solsanor.client.render.meteor.NaturalMeteorGlowEffects")
                .getDeclaredField("BURSTS");
        bursts.setAccessible(true);
        assertEquals(1, ((List<?>) bursts.get(null)).size());

        // placement runs over later ticks, under its work budget
        host.tick(400);
        // Fewer than 289 stone cells around the impact means the crater was dug.
        assertTrue(stoneAround(level, impact, 8) < (2 * 8 + 1) * (2 * 8 + 1), "crater dug into the plain");
        // Only errors mentioning Meteor fail here.
        assertFalse(host.drainErrors().stream().anyMatch(e -> e.contains("Meteor")), "meteor errors");
    }
}
