/*
 * Checks the city log from both ends: the first test posts server and city events through CityLog
 * and Log4j warnings from a worldgen logger, then polls the shared city-current.txt; the other two
 * build AsyncCityLog directly on a temp folder with a hand-moved clock. Writing happens on a
 * background writer, so every check of file contents or counters first waits with await.
 */
package org.com.bunkercore.worldgen.logging;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import org.apache.logging.log4j.LogManager;
import org.com.bunkercore.utils.ModConstants;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** City events reach logs/bunkercore-city through the async writer, which rolls, archives and prunes. */
class CityLogTest {
    @TempDir Path dir;

    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so a timeout
     * fails the test instead of passing through.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    static String read(Path p) {
        try { return Files.exists(p) ? Files.readString(p) : ""; } catch (IOException e) { return ""; }
    }

    /**
     * UTC clock that moves only when a test changes millis, so a day boundary can be crossed
     * instantly; withZone keeps this same clock.
     */
    static final class TestClock extends Clock {
        long millis;
        TestClock(String instant) { millis = Instant.parse(instant).toEpochMilli(); }
        @Override public ZoneId getZone() { return ZoneOffset.UTC; }
        @Override public Clock withZone(ZoneId zone) { return this; }
        @Override public Instant instant() { return Instant.ofEpochMilli(millis); }
    }

    @Test
    void cityEventsAndWorldgenLoggersLandInTheCityLog() throws Exception {
        MinecraftForge.EVENT_BUS.register(CityLog.class);
        // The start event is posted before any record; the assertions expect a start line with an
        // empty location and a queued= detail as well as the explicit START record.
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(null));
        CityLog.event("SERVER", "START", "world", "ok");
        LogManager.getLogger("org.com.bunkercore.worldgen.roads").warn("bridge {} failed", 3);
        // Same message pattern with a new argument: the file must hold bridge 3 but not bridge 4,
        // the repeat being counted instead of written.
        LogManager.getLogger("org.com.bunkercore.worldgen.roads").warn("bridge {} failed", 4);
        ModConstants.info("[City] routine step");
        CityLog.event("TERRAIN", "TERRAIN_REJECTED", "", "");
        Path current = Path.of("logs", "bunkercore-city", "city-current.txt");
        await(() -> read(current).contains("bridge 3 failed"));
        String text = read(current);
        assertTrue(text.contains("[服务器/开始] 位置= | 详情=queued=") && text.contains("[服务器/开始] 位置=world | 详情=ok"), text);
        assertTrue(text.contains("[DIAGNOSTIC/警告] 位置=org.com.bunkercore.worldgen.roads | 详情=bridge 3 failed"), text);
        assertFalse(text.contains("bridge 4") || text.contains("routine"), "repeats within a minute and routine lines are only counted");
        // Three suppressed lines: bridge 4, the [City] routine info and, to reach that total, the
        // TERRAIN_REJECTED event.
        assertTrue(CityLog.status().endsWith("normalSuppressed=3"), CityLog.status());
        CityLog.event("SERVER", "STOP", "world", "bye");
        await(() -> read(current).contains("详情=bye"));
        text = read(current);
        // The stop record must be preceded by a summary of the three suppressed lines, so the
        // count is written out before the stop itself.
        int summary = text.indexOf("[日志系统/常规日志汇总] 位置= | 详情=正常生成、预期跳过及重复诊断已省略 3 条");
        assertTrue(summary > 0 && summary < text.indexOf("[服务器/停止] 位置=world"), text);
        assertFalse(CityLog.legacy("INFO", "plain line"));
    }

    @Test
    void writerRollsBySizeAndDayAndKeepsTheNewestArchives() throws Exception {
        Path old = Files.writeString(dir.resolve("city-current.txt"), "old run\n");
        Files.setLastModifiedTime(old, FileTime.from(Instant.parse("2026-02-27T12:00:00Z")));
        Files.writeString(dir.resolve("city-notes.txt"), "not ours");
        TestClock clock = new TestClock("2026-03-01T10:00:00Z");
        AsyncCityLog log = new AsyncCityLog(dir, 64, 1024, 2, clock);
        log.record("PACK", "START", "a\tb", "x".repeat(700));
        log.record("PACK", "COMPLETE", null, "y".repeat(700));
        await(() -> log.written() == 2);
        // Exactly one day in milliseconds, so the next record is stamped on the following day.
        clock.millis += 86_400_000L;
        log.record("PACK", "STOP", "", "z\nz");
        await(() -> log.written() == 3);
        log.close();

        try (Stream<Path> files = Files.list(dir)) {
            // Only two archives remain, both named for the first write's day and numbered in
            // order; the foreign city-notes file is untouched and the leftover old run is gone.
            assertEquals(List.of("city-2026-03-01-1.txt.gz", "city-2026-03-01-2.txt.gz", "city-current.txt", "city-notes.txt"),
                    files.map(p -> p.getFileName().toString()).sorted().toList());
        }
        try (InputStream in = new GZIPInputStream(Files.newInputStream(dir.resolve("city-2026-03-01-1.txt.gz")))) {
            String first = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The tab in the location is written as a backslash escape, and the first archive
            // holds the first record but not the second.
            assertTrue(first.contains("[模板包/开始] 位置=a\\tb | 详情=xxx") && !first.contains("yyy"), first);
        }
        String current = Files.readString(dir.resolve("city-current.txt"));
        // The newline in the detail is escaped too, so the new day's current file holds exactly
        // one line ending in a newline.
        assertTrue(current.contains("[模板包/停止] 位置= | 详情=z\\nz") && current.endsWith("\n") && current.split("\n").length == 1, current);
        // A record after close is not written; it only raises the dropped count.
        log.record("PACK", "LATE", "", "");
        assertEquals(1, log.dropped(), "a closed log drops");
    }

    @Test
    void unwritableFolderIsCountedNotThrown() throws Exception {
        Path blocked = Files.writeString(dir.resolve("file"), "");
        AsyncCityLog log = new AsyncCityLog(blocked, 1, 0, 0);
        log.record("PACK", "START", "", "");
        log.record("PACK", "START", "", "");
        // record must not throw: the failure shows up only in status, and written stays zero.
        await(() -> log.status().contains("ioFailures=1"));
        log.close();
        assertEquals(0, log.written(), log.status());
    }
}
