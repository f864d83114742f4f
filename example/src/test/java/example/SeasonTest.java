/*
 * Moves the mod's day counter by command and reads the result from AllSyncValue.Instance, which
 * holds the current day, season and temperature. One test lets a whole day pass tick by tick to
 * watch spring turn to summer. Another switches the temperature module off to pin a value, and a
 * third plants a crop field to compare growth in summer and spring. /solsanor enable flips a
 * module switch, so each test issues a second call to put the module back.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.event.data.AllSyncValue;
import com.solsanor.weather.SeasonType;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.storage.ServerLevelData;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Seasons and temperature follow the mod's own day calendar; crops grow faster in growing seasons. */
class SeasonTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;
    /** A crop as any mod adds one (the stand-in Blocks has none). */
    static final CropBlock CROP = new CropBlock(new Block.Settings("test_crop"));

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        BloodMoonTest.useConfigTemplate(host);
    }

    @AfterAll
    static void stop() {
        if (host != null) host.stop();
    }

    @Test
    void aPassingDayTurnsSpringToSummerWithItsTemperatureAndWeather() {
        ServerLevel level = host.overworld();
        ServerLevelData data = (ServerLevelData) level.m_6106_();
        host.command("/solsanor daysystem set 29");
        host.tick(1);
        assertEquals(SeasonType.SPRING, AllSyncValue.Instance.currentSeason);
        // Taken at day 29, before the day rolls over, as the baseline for the rise into summer.
        float morning = AllSyncValue.Instance.temperature;
        level.m_8606_(0, 50000, true, false); // a long spring rain
        host.command("/solsanor enable acid_rain_enable"); // off: an acid rain's end would bring this rain back
        host.drainOutput();

        int ticks = 0;
        while (AllSyncValue.Instance.day == 29 && ticks++ < 30000) host.tick(1);
        assertEquals(30, AllSyncValue.Instance.day, host.drainErrors().toString());
        // A day change far short of 24000 ticks fails here.
        assertTrue(ticks >= 23990, "a calendar day is 24000 ticks, took " + ticks);
        assertEquals(SeasonType.SUMMER, AllSyncValue.Instance.currentSeason);
        // the year's curve climbs toward its peak on day 45
        assertTrue(AllSyncValue.Instance.temperature > morning, morning + " -> " + AllSyncValue.Instance.temperature);
        List<String> told = host.drainOutput();
        // The season change is announced in the output, matched on a piece of the announcement
        // text.
        assertTrue(told.stream().anyMatch(s -> s.contains("夏天")), told.toString());
        // summer opens with a clear sky for a day
        assertFalse(data.isRaining());
        // More than 20000 ticks of clear weather left shows the 50000-tick rain set earlier was
        // replaced.
        assertTrue(data.m_6537_() > 20000, "clear time " + data.m_6537_());
        // The second call of the toggle turns acid rain back on for the other tests.
        host.command("/solsanor enable acid_rain_enable");
    }

    @Test
    void tempSetHoldsOnlyWhileTheSeasonalTemperatureIsOff() {
        host.command("/solsanor daysystem set 10");
        host.tick(1);
        float seasonal = AllSyncValue.Instance.temperature;

        host.command("/solsanor enable enable_temp"); // switch the temperature module off
        host.command("/solsanor temp set -25");
        host.tick(40);
        // After 40 ticks the set value still holds exactly, so nothing recomputed it while the
        // module was off.
        assertEquals(-25.0F, AllSyncValue.Instance.temperature, 1.0E-4F);
        assertEquals(SeasonType.SPRING, AllSyncValue.Instance.currentSeason); // the season is still tracked

        host.command("/solsanor enable enable_temp"); // on again: the season curve takes over
        host.tick(1);
        // Must come within 0.5 of the value read at day 10 before the switch-off.
        assertEquals(seasonal, AllSyncValue.Instance.temperature, 0.5F);
    }

    private static int cropAges(ServerLevel level) {
        int sum = 0;
        // Sums the age of 1024 crops, 32 by 32 at y 0; a sum of 0 means no crop has aged.
        for (int x = -16; x < 16; x++)
            for (int z = -16; z < 16; z++)
                sum += level.m_8055_(new BlockPos(x, 0, z)).m_61143_(CropBlock.AGE);
        return sum;
    }

    @Test
    void cropsAroundThePlayerGrowFasterInSpringButNotInSummer() {
        ServerLevel level = host.overworld();
        // a field around the player (at 0,0,0); the stand-in level gives crops no random ticks of its own
        for (int x = -16; x < 16; x++)
            for (int z = -16; z < 16; z++)
                level.m_7731_(new BlockPos(x, 0, z), CROP.m_49966_(), 3);

        // Summer comes first: with no random ticks from the level, only the mod's extra growth can
        // raise an age, and summer gives none in 600 ticks.
        host.command("/solsanor daysystem set 35"); // summer: growth x0.5, nothing extra
        host.tick(600);
        assertEquals(0, cropAges(level));

        // The same field then gets 600 ticks of spring, which must raise at least one crop's age.
        host.command("/solsanor daysystem set 5"); // spring: growth x1.5
        host.tick(600);
        assertTrue(cropAges(level) > 0, "no extra crop growth in spring " + host.drainErrors());
    }
}
