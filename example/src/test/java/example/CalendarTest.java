/*
 * Tests the day calendar, the messages it sends to the client, and the solsanor commands that set
 * days, events, switches and stage windows. The tests run in order on one host and share the
 * world's calendar and the global ConfigData. For that reason, each test resets what it changed
 * (time of day, running event, switch state) before the next one starts. Chat text is read back
 * through chat(), which lists what the client shows at that moment.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsanor.config.ConfigData;
import com.solsanor.event.data.AllSyncValue;
import com.solsanor.event.data.EventCalendar;
import com.solsanor.event.data.LevelDataSava;
import com.solsanor.utils.type.ModeEventType;
import java.nio.file.Path;
import com.solsanor.client.config.structures.ConfigStructures;
import net.minecraft.client.GuiMessage;
import org.com.bunkercore.packer.PackerManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The day calendar, its sync packet and message, and the day-system commands. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CalendarTest {
    @TempDir
    static Path runDir;
    static ExampleHost host;

    @BeforeAll
    static void start() {
        host = ExampleHost.start(runDir, "Dev");
    }

    @AfterAll
    static void stop() {
        // host is null when the start failed, and stopping it would then throw over the real
        // cause.
        if (host != null) host.stop();
    }

    /** The chat lines as shown now: solsanor types its messages out over client ticks, in place. */
    private static List<String> chat() {
        // Messages are read again on every call, because solsanor types them out in place. A line
        // read early may still be cut short.
        List<String> lines = new ArrayList<>();
        for (GuiMessage m : host.minecraft().f_91065_.m_93076_().allMessages()) lines.add(m.f_240363_().getString());
        return lines;
    }

    @Test
    @Order(1)
    void serverTicksAdvanceTheCalendarToANewDayWithItsSyncAndMessage() {
        host.command("/solsanor daysystem set 6");
        // The calendar is taken from the level's saved data, so writing its fields moves the same
        // counters that the server ticks advance.
        EventCalendar calendar = LevelDataSava.get(host.overworld()).calendar;
        // skip to 20 ticks before the end of the day and of the 24000-tick cycle, as time passing would
        calendar.ticks = (calendar.ticks / EventCalendar.TICKS_PER_CYCLE + 1) * EventCalendar.TICKS_PER_CYCLE - 20;
        calendar.dayTicks = EventCalendar.dayLength() - 20;
        // Ten ticks leave 10 before the rollover, so Day 7 must not have appeared yet. This shows
        // the day does not change early.
        host.tick(10);
        assertFalse(chat().stream().anyMatch(s -> s.contains("Day 7")), chat().toString());

        // The extra 100 ticks cross the boundary and also give the typed-out message enough ticks
        // to finish being shown.
        host.tick(100);
        assertEquals(7, AllSyncValue.Instance.day);
        // "Day ${day} begins." reaches the client only through SyncValueDataPacker, with the packet's day filled in
        assertTrue(chat().stream().anyMatch(s -> s.contains("Day 7 begins.")), chat().toString());
        assertTrue(host.drainErrors().isEmpty(), host.drainErrors().toString());
    }

    @Test
    @Order(2)
    void duskBringsTheNightMessageOnce() {
        // 11990 is just before the point the dusk message is tied to. The 100 ticks cross it, and
        // the count of exactly one shows the message is not sent again on every night tick.
        host.overworld().setDayTime(11990);
        host.tick(100);
        // "Night falls. Stay safe, ${player}." with the client's own player name filled in
        assertEquals(1, chat().stream().filter(s -> s.contains("Night falls. Stay safe, Dev.")).count(), chat().toString());
        // Putting the time back to morning keeps the later tests from starting in the night.
        host.overworld().setDayTime(0);
    }

    @Test
    @Order(3)
    void daySystemSetThenQueryAndItsRange() {
        // Starting an event first lets this test show that setting the day returns the mode to
        // TIME.
        host.command("/solsanor moon event blood");
        List<String> set = host.command("/solsanor daysystem set 42");
        assertTrue(set.stream().anyMatch(s -> s.contains("42")), set.toString());
        List<String> query = host.command("/solsanor daysystem query");
        assertTrue(query.stream().anyMatch(s -> s.contains("当前天数") && s.contains("42")), query.toString());
        // setting the day drops the running event
        assertEquals(ModeEventType.TIME, AllSyncValue.Instance.mode);
        assertEquals(42, LevelDataSava.get(host.overworld()).calendar.day);

        // A negative day is refused with a range message. The query after it shows that the
        // refusal left the stored 42 in place.
        List<String> refused = host.command("/solsanor daysystem set -1");
        assertTrue(refused.stream().anyMatch(s -> s.contains("天数超出可设置范围")), refused.toString());
        assertTrue(host.command("/solsanor daysystem query").stream().anyMatch(s -> s.contains("42")));
    }

    @Test
    @Order(4)
    void moonEventSetsTheModeAndRefusesUnknownNames() {
        List<String> told = host.command("/solsanor moon event earthquake");
        assertTrue(told.stream().anyMatch(s -> s.contains("EARTHQUAKE")), told.toString());
        assertEquals(ModeEventType.EARTHQUAKE, AllSyncValue.Instance.mode);

        told = host.command("/solsanor moon event nonsense");
        // The reply repeats an unknown name in upper case, and the mode stays on the last valid
        // event.
        assertTrue(told.stream().anyMatch(s -> s.contains("NONSENSE")), told.toString());
        assertEquals(ModeEventType.EARTHQUAKE, AllSyncValue.Instance.mode);
        // Going back to the time event here means later tests start with no special mode running.
        host.command("/solsanor moon event time");
    }

    @Test
    @Order(5)
    void enableTogglesASwitchAndRefusesUnknownOnes() {
        boolean before = ConfigData.isModeEnable("entity_drop_enable");
        // Each command flips the switch, so two flips bring it back to where it was. This leaves
        // the shared config unchanged for the tests that follow.
        host.command("/solsanor enable entity_drop_enable");
        assertEquals(!before, ConfigData.isModeEnable("entity_drop_enable"));
        host.command("/solsanor enable entity_drop_enable");
        assertEquals(before, ConfigData.isModeEnable("entity_drop_enable"));

        List<String> told = host.command("/solsanor enable no_such_switch");
        assertTrue(told.stream().anyMatch(s -> s.contains("no_such_switch")), told.toString());
    }

    @Test
    @Order(6)
    void dayRangeMovesAStageWindow() {
        host.command("/solsanor daysystem set 3");
        // At day 3 the stage starts out off. That makes the change made by the day command below
        // visible.
        assertTrue(ConfigData.isDayEnable("spawn_meteor") == false);
        // A window from 2 to 9 includes day 3, and the reply prints it in the "2 ~ 9" form.
        List<String> told = host.command("/solsanor day spawn_meteor 2 9");
        assertTrue(told.stream().anyMatch(s -> s.contains("2 ~ 9")), told.toString());
        assertTrue(ConfigData.isDayEnable("spawn_meteor"));
        // Day 10 lies past the window's end of 9, so the stage turns off again without any change
        // to its setting.
        host.command("/solsanor daysystem set 10");
        assertFalse(ConfigData.isDayEnable("spawn_meteor"));

        told = host.command("/solsanor day no_such_stage 1 2");
        assertTrue(told.stream().anyMatch(s -> s.contains("no_such_stage")), told.toString());
    }

    @Test
    @Order(7)
    void enableAndDayChangesAreSavedIntoTheEnabledTemplate() {
        // with a config template enabled (as the config screen does) the commands write through to it
        PackerManager packer = PackerManager.getInstance();
        // The template is created and enabled under MASTER_CONFIG and then reloaded. After that,
        // the commands below write into it instead of only changing memory.
        packer.enableTemplate(packer.createTemplate(ConfigStructures.MASTER_CONFIG, "calendar", "Dev"));
        host.command("/solsanor reload");
        boolean quake = ConfigData.isModeEnable("earthquake_enable");
        boolean drops = ConfigData.isModeEnable("entity_drop_enable");
        host.command("/solsanor enable earthquake_enable");
        host.command("/solsanor enable entity_drop_enable");
        host.command("/solsanor day break_block 7 70");

        // This reload reads the template back from disk. The values only survive it if the three
        // commands before it wrote them there.
        assertTrue(host.command("/solsanor reload").stream().anyMatch(s -> s.contains("已从磁盘重新加载配置")));
        assertEquals(!quake, ConfigData.isModeEnable("earthquake_enable"));
        assertEquals(!drops, ConfigData.isModeEnable("entity_drop_enable"));
        assertEquals(7, ConfigData.dayConfigData.data.get("break_block").day);
        assertEquals(70, ConfigData.dayConfigData.data.get("break_block").endDay);
        // Flipping both switches again returns them, and the template, to the state they were in
        // before this test.
        host.command("/solsanor enable earthquake_enable");
        host.command("/solsanor enable entity_drop_enable");
    }
}
