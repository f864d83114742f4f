/*
 * Tests a single host per class, started in a temporary run folder and shared by every test in an
 * order JUnit chooses. Day, season, mode and the enabled template set by one test carry over to
 * the others, so each test first sets the values it relies on. The tests check that EodAPI reads
 * and writes agree with the /solsanor commands and with what the scheduler keeps after ticks. They
 * also check that /talentedit changes reach the client-side permission after a tick.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.api.EodAPI;
import com.solsanor.config.ConfigData;
import com.solsanor.utils.type.ModeEventType;
import com.solsanor.weather.SeasonType;
import java.nio.file.Path;
import java.util.List;
import com.solsanor.client.config.structures.ConfigStructures;
import org.com.bunkercore.packer.PackerManager;
import org.com.bunkercore.talent.TalentEditPermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The public EodAPI other mods call, and /talentedit. */
class ApiAndTalentEditTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
        // One tick so that the server has run before any test starts.
        host.tick(1);
    }

    @AfterAll
    static void stop() {
        // Guards against start having thrown before host was assigned.
        if (host != null) host.stop();
    }

    @Test
    void eodApiReadsAndSetsTheDay() throws InterruptedException {
        EodAPI.setCurrentDay(15);
        assertEquals(15, EodAPI.getCurrentDay());
        assertTrue(host.command("/solsanor daysystem query").stream().anyMatch(s -> s.contains("15")));
        host.tick(5);
        assertEquals(15, EodAPI.getCurrentDay());

        // A negative day is dropped without an exception and the day stays 15. The oversized day
        // on the next line is the case that throws.
        EodAPI.setCurrentDay(-3); // ignored
        assertEquals(15, EodAPI.getCurrentDay());
        assertThrows(IllegalArgumentException.class, () -> EodAPI.setCurrentDay(1052896351238L));

        // called off the server thread, the change waits for the server's next tick
        Thread other = new Thread(() -> EodAPI.setCurrentDay(30));
        other.start();
        other.join();
        assertEquals(15, EodAPI.getCurrentDay());
        host.tick(1);
        assertEquals(30, EodAPI.getCurrentDay());
    }

    @Test
    void eodApiReadsAndSetsModeAndSeason() {
        EodAPI.setCurrentDay(15);
        EodAPI.setSeason(SeasonType.SUMMER);
        // Modes can also be set by name. An unknown name returns false and keeps ACID_RAIN, and
        // getMode reports the enum constant's name.
        assertTrue(EodAPI.setMode("acid_rain"));
        assertEquals(ModeEventType.ACID_RAIN, EodAPI.getModeType());
        assertTrue(EodAPI.isAcidRainEventActive());
        assertFalse(EodAPI.setMode("no_such_mode"));
        assertEquals("ACID_RAIN", EodAPI.getMode());

        // winter ends acid rain and refuses it
        EodAPI.setSeason(SeasonType.WINTER);
        assertTrue(EodAPI.isWinter());
        // Switching to winter alone has put the running mode back to TIME.
        assertEquals(ModeEventType.TIME, EodAPI.getModeType());
        assertFalse(EodAPI.setMode(ModeEventType.ACID_RAIN));
        assertFalse(EodAPI.setNextNightMode(ModeEventType.ACID_RAIN));
        assertTrue(EodAPI.setNextNightMode(ModeEventType.BLOOD));
        assertEquals("BLOOD", EodAPI.getNextNightMode());

        // a mode set through the API is what the server runs with: with a config template enabled (as the
        // config screen does) the scheduler adopts an earthquake and keeps it over the next ticks
        PackerManager packer = PackerManager.getInstance();
        // Creating and enabling a template, then reloading, is what lets the scheduler adopt the
        // API's mode; the reload is checked by its reply text.
        packer.enableTemplate(packer.createTemplate(ConfigStructures.MASTER_CONFIG, "api", "Dev"));
        assertTrue(host.command("/solsanor reload").stream().anyMatch(s -> s.contains("已从磁盘重新加载配置")));
        assertTrue(EodAPI.setMode(ModeEventType.EARTHQUAKE));
        host.tick(3);
        assertEquals(ModeEventType.EARTHQUAKE, EodAPI.getModeType());
        EodAPI.setMode(ModeEventType.TIME);

        // the next night set through the API is the night the scheduler runs, though its own roll can't give blood
        ConfigData.dimensionConfigData.bloodMoonBaseChance = 0f;
        ConfigData.dimensionConfigData.bloodMoonDailyIncrement = 0f;
        EodAPI.setSeason(SeasonType.SUMMER);
        // At 24000 ticks a day, 15 * 24000 + 1000 = 361000 is 1000 ticks into day 15, still
        // daytime.
        host.overworld().setDayTime(15 * 24000L + 1000L);
        host.tick(1);
        assertTrue(EodAPI.setNextNightMode(ModeEventType.BLOOD));
        // Two ticks of daytime leave the chosen next night in place instead of being rerolled.
        host.tick(2);
        assertEquals("BLOOD", EodAPI.getNextNightMode());
        // 374000 is 14000 ticks into day 15, past 13000 and so into the night, where the queued
        // BLOOD mode starts.
        host.overworld().setDayTime(15 * 24000L + 14000L);
        host.tick(2);
        assertEquals(ModeEventType.BLOOD, EodAPI.getModeType());

        // Temperature is clamped to -100..100: 150 reads back as 100 and -120 as -100.
        EodAPI.setTemperature(150f);
        assertEquals(100f, EodAPI.getTemperature());
        EodAPI.setTemperature(-120f);
        assertEquals(-100f, EodAPI.getTemperature());
    }

    @Test
    void talentEditStatusOnOffReachTheClient() {
        List<String> told = host.command("/talentedit status");
        assertTrue(told.stream().anyMatch(s -> s.contains("未开启")), told.toString());

        told = host.command("/talentedit on");
        assertTrue(told.stream().anyMatch(s -> s.contains("编辑权限已开启")), told.toString());
        // The server-side change reaches TalentEditPermission only after a tick, so it is checked
        // after tick(1).
        host.tick(1);
        assertTrue(TalentEditPermission.isAllowed());
        // /talentedit with no argument reports the status, like "status".
        assertTrue(host.command("/talentedit").stream().anyMatch(s -> s.contains("已开启")));

        told = host.command("/talentedit off");
        assertTrue(told.stream().anyMatch(s -> s.contains("编辑权限已关闭")), told.toString());
        host.tick(1);
        assertFalse(TalentEditPermission.isAllowed());
    }
}
