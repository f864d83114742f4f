/*
 * Runs the heat and acid-rain test first and the earthquake test second on one shared host, so
 * terrain, the day and the event mode carry over into the second. Both build flat terrain by hand,
 * start a mode with a command, then tick until an effect shows or a cap is reached, and include
 * drained errors in the failure messages. Chunk ticking is driven by posting the chunk ticker
 * event for each chosen chunk after every server tick. The earthquake's client side is checked by
 * reading a static field by reflection.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.level.register.RegisterBiomes;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.EnvironmentManager;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraftforge.common.MinecraftForge;
import org.com.bunkercore.registry.build.BunkerCoreChunkTickerEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Acid rain, then earthquakes, on one server (the mods load once per JVM). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EarthquakeAndAcidRainTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        // Sets up the config as BloodMoonTest does, before either test starts a mode.
        BloodMoonTest.useConfigTemplate(host);
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    /** Fills x/z in [from, to) at y with the block (the stand-in world starts empty). */
    private static void fill(ServerLevel level, int from, int to, int y, Block block) {
        // Both x and z run over the same range, so the area is a square: from -128 to 128 covers
        // 256 by 256 columns.
        for (int x = from; x < to; x++)
            for (int z = from; z < to; z++)
                level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    /**
     * Counts the positions in the same square as fill whose state is the given block; the tests
     * use it to measure terrain change.
     */
    private static int count(ServerLevel level, int from, int to, int y, Block block) {
        int n = 0;
        for (int x = from; x < to; x++)
            for (int z = from; z < to; z++)
                if (level.m_8055_(new BlockPos(x, y, z)).m_60713_(block)) n++;
        return n;
    }

    /**
     * Looks the field up by class name, so the test does not link against that class. A missing
     * class or field throws and fails the test.
     */
    private static Object clientStatic(String className, String field) throws ReflectiveOperationException {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    @Order(2)
    void earthquakeModeOpensFissuresAroundThePlayerAndShakesTheCamera() throws Exception {
        ServerLevel level = host.overworld();
        // a stone plain of 256 x 256 around the player, the epicentre is 50 to ~560 blocks away
        fill(level, -128, 128, 62, Blocks.f_50069_);
        fill(level, -128, 128, 63, Blocks.f_50069_);
        host.command("/solsanor moon event earthquake");
        assertEquals(ModeEventType.EARTHQUAKE, AllSyncValue.Instance.mode);

        // Two full layers of 256 by 256 stone; while the count equals this, no block has moved or
        // been removed.
        int stone = 2 * 256 * 256;
        int i = 0;
        // a quake far off (half of them start 140+ blocks away) keeps the fissure queue busy for a long while;
        // when the earthquake mode runs out the test calls it again
        while (i++ < 10000 && count(level, -128, 128, 63, Blocks.f_50069_) + count(level, -128, 128, 62, Blocks.f_50069_) == stone) {
            host.tick(20);
            // Restarting the mode inside the loop keeps it running for as long as the fissures
            // take.
            if (AllSyncValue.Instance.mode != ModeEventType.EARTHQUAKE) host.command("/solsanor moon event earthquake");
        }
        int left = count(level, -128, 128, 63, Blocks.f_50069_) + count(level, -128, 128, 62, Blocks.f_50069_);
        assertTrue(left < stone, "no terrain moved in " + i * 20 + " ticks " + host.drainErrors());
        // the ClientboundEarthquakePacket reached the client's camera shake
        assertEquals(Boolean.TRUE, clientStatic("com.solsanor.event.helper.earhquake.ClientEarthquakeHelper", "isShaking"));
    }

    @Test
    @Order(1)
    void heatScorchesAndAcidRainHurtsTheExposedPlayerCorrodesChunksAndYieldsToManualWeather() {
        ServerLevel level = host.overworld();
        // The cast exposes the rain flag checked at the end.
        ServerLevelData data = (ServerLevelData) level.m_6106_();
        // grass over 8 x 8 chunks beside the player (who stays in open air at 0,0,0), with plants on its nearer
        // quarter; the far quarter (80 to 144) is bare
        fill(level, 16, 144, 63, Blocks.f_50440_);
        // Plants cover only 16..80, leaving the 80..144 band as bare grass; the heat phase is
        // judged by the f_50546_ count in that band.
        fill(level, 16, 80, 64, Blocks.f_50034_);
        List<LevelChunk> chunks = new ArrayList<>();
        // Chunks 1..8 on each axis span blocks 16 to 143, the same square as the fill, and are the
        // only chunks these tests tick.
        for (int cx = 1; cx < 9; cx++) for (int cz = 1; cz < 9; cz++) chunks.add(level.m_6325_(cx, cz));
        // day 45 is the hottest of the year (about 36 degrees in the morning)
        host.command("/solsanor daysystem set 45");
        // 45 days of 24000 ticks plus 7000 gives 1087000.
        level.setDayTime(45 * 24000L + 7000L);

        // heat: exposed columns are scorched (plants cleared, grass to coarse dirt, bare grass too), now and then
        // into wasteland
        boolean biomeSent = false;
        // Ends at 4000 ticks, or once a biome packet has gone out and some bare grass is scorched;
        // neither condition alone ends the loop.
        for (int t = 0; t < 4000 && !(biomeSent && count(level, 80, 144, 63, Blocks.f_50546_) > 0); t++) {
            host.tick(1);
            chunkTicks(level, chunks);
            // The |= keeps the flag set once any tick's packets held a biome packet, even if later
            // ticks send none.
            biomeSent |= host.player().f_8906_.sentPackets().stream().anyMatch(p -> p instanceof ClientboundChunksBiomesPacket);
        }
        assertTrue(biomeSent, "no biome sync " + host.drainErrors());
        boolean wasteland = false;
        // Checking every fourth column is enough to find a wasteland patch; both loops stop at the
        // first hit.
        for (int x = 16; x < 144 && !wasteland; x += 4)
            for (int z = 16; z < 144 && !wasteland; z += 4)
                wasteland = level.m_204166_(new BlockPos(x, 63, z)).m_203565_(RegisterBiomes.END_OF_DAYS_WASTELAND.getKey());
        assertTrue(wasteland);
        assertTrue(count(level, 80, 144, 63, Blocks.f_50546_) > 0, "no scorched bare grass");
        // None of the block the acid-rain phase counts may exist after heat alone, so a later
        // count above zero proves the rain made it.
        assertEquals(0, count(level, 16, 144, 63, Blocks.f_50493_));

        // acid rain: the sky is forced to rain, the player in it is hurt, plants die and their grass turns to dirt
        host.command("/solsanor moon event acid_rain");
        // Runs until the player has lost health and some grass has corroded, or for at most 3000
        // ticks.
        for (int t = 0; t < 3000 && (host.player().m_21223_() >= 20.0F || count(level, 16, 144, 63, Blocks.f_50493_) == 0); t++) {
            host.tick(1);
            chunkTicks(level, chunks);
        }
        assertEquals(ModeEventType.ACID_RAIN, AllSyncValue.Instance.mode);
        assertTrue(data.isRaining() && level.m_46471_(), "acid rain forces rain");
        // The maximum stays at 20, so the damage shows as lost health and not as a lower maximum.
        assertEquals(20.0F, host.player().m_21233_(), 1.0E-4F);
        assertTrue(host.player().m_21223_() < 20.0F, "the player in the rain was not hurt " + host.drainErrors());
        assertTrue(count(level, 16, 144, 63, Blocks.f_50493_) > 0, "no grass corroded");

        // a /weather that fails to parse changes nothing; a player's /weather pauses the override: the acid rain no
        // longer forces the sky
        host.command("/weather clear abc");
        // Two ticks give any handler time to act on the failed command before the override is
        // checked.
        host.tick(2);
        assertFalse(EnvironmentManager.hasManualWeatherOverride(level));
        host.command("/weather clear 1000");
        host.tick(40);
        assertTrue(EnvironmentManager.hasManualWeatherOverride(level));
        // 40 ticks after a 1000-tick request the override still reaches beyond now plus 900, which
        // fits that duration (1000 − 40 = 960).
        assertTrue(EnvironmentManager.manualWeatherOverrideUntil > level.m_46467_() + 900);
        assertFalse(data.isRaining());
    }

    /** BunkerCoreLevelMixin posts this after every ServerLevel.tickChunk; mixins are not applied here. */
    private static void chunkTicks(ServerLevel level, List<LevelChunk> chunks) {
        // Posted once for each chunk per call, after the server tick, so every chunk gets one
        // ticker event per loop tick.
        for (LevelChunk chunk : chunks) MinecraftForge.EVENT_BUS.post(new BunkerCoreChunkTickerEvent(level, chunk, 3));
    }
}
