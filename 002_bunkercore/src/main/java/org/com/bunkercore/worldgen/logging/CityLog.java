/*
 * Static front end that routes city-generation log events into one AsyncCityLog under
 * logs/bunkercore-city, with 8192 queue slots, 16 MiB per file and 8 archives. event filters each
 * event through CityLogPolicy.keep and, for most categories, a once-per-minute limit per
 * category/state. Events it does not record are only counted, and the pending count is written as
 * one NORMAL_SUMMARY entry at most every five minutes or when the server stops. A shutdown hook
 * closes the sink, and the server lifecycle handlers install the log4j appender and record boot,
 * start and stop.
 */
package org.com.bunkercore.worldgen.logging;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.helpers.MessageFormatter;

@Mod.EventBusSubscriber(modid = "bunkercore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CityLog {
    private static final AsyncCityLog SINK = new AsyncCityLog(Path.of("logs", "bunkercore-city"),
            8192, 16 * 1024 * 1024L, 8);
    private static final AtomicLong IDS = new AtomicLong();
    private static final AtomicLong NORMAL = new AtomicLong(), PENDING_NORMAL = new AtomicLong();
    private static final AtomicLong LAST_SUMMARY = new AtomicLong(System.nanoTime());
    private static final long SUMMARY_INTERVAL = TimeUnit.MINUTES.toNanos(5);
    /**
     * Holds the last admitted time per category/state key. Keys expire after 10 minutes without
     * access, and the cache keeps at most 512 keys; an evicted key admits again on its next use.
     */
    private static final Cache<String, AtomicLong> REPEATS = CacheBuilder.newBuilder().maximumSize(512)
            .expireAfterAccess(10, TimeUnit.MINUTES).build();
    static { Runtime.getRuntime().addShutdownHook(new Thread(SINK::close, "Bunkercore-CityLog-Shutdown")); }

    // Lets through at most one entry per category/state key per minute.
    private static boolean admit(String category, String state) {
        long now = System.nanoTime();
        // Long.MIN_VALUE marks a key that has never been admitted. The compareAndSet lets only one
        // of several racing threads win the slot.
        AtomicLong previous = REPEATS.asMap().computeIfAbsent(category + "/" + state,
                key -> new AtomicLong(Long.MIN_VALUE));
        long old = previous.get();
        // If a key is admitted at t, a call at t+30s is rejected and a call at t+61s is admitted.
        if (old != Long.MIN_VALUE && now - old < TimeUnit.MINUTES.toNanos(1)) return false;
        return previous.compareAndSet(old, now);
    }

    public static long nextId() { return IDS.incrementAndGet(); }
    public static void event(String category, String state, String context, String detail) {
        if (CityLogPolicy.keep(category, state, detail)) {
            // The summary is queued before the stop event, so it appears ahead of it in the file.
            if ("SERVER".equals(category) && "STOP".equals(state)) flushSummary();
            // SERVER, PACK, the 跑图测试 category and any EDITOR category skip the rate limit once the
            // policy keeps them. Short-circuiting means admit is not called for these, so they do
            // not consume the minute slot.
            if ("SERVER".equals(category) || "PACK".equals(category)
                    || "跑图测试".equals(category)
                    || category.contains("EDITOR") || admit(category, state)) {
                SINK.record(category, state, context, detail);
                return;
            }
        }
        // Reached when the policy or the rate limit rejects the event. NORMAL is the lifetime
        // total reported by status, and PENDING_NORMAL feeds the next summary.
        NORMAL.incrementAndGet(); PENDING_NORMAL.incrementAndGet();
        long now = System.nanoTime(), last = LAST_SUMMARY.get();
        // The compareAndSet on LAST_SUMMARY lets only one thread flush per five-minute interval.
        if (now - last >= SUMMARY_INTERVAL && LAST_SUMMARY.compareAndSet(last, now)) flushSummary();
    }

    private static void flushSummary() {
        // getAndSet(0) reads and resets in one step, so increments made in between are not lost.
        long pending = PENDING_NORMAL.getAndSet(0);
        if (pending <= 0) return;
        SINK.record("LOGGER", "NORMAL_SUMMARY", "",
                "正常生成、预期跳过及重复诊断已省略 " + pending
                        + " 条；相同类别诊断每分钟保留首条。");
    }
    public static String status() {
        return SINK.status() + " normalSuppressed=" + NORMAL.get();
    }
    /**
     * Rate-limited per category and exception class. When admitted, it records the exception, one
     * STACK entry per frame and the direct cause, so a deep trace uses many queue slots.
     */
    public static void error(String category, String context, Throwable error) {
        if (!admit(category, "ERROR:" + error.getClass().getName())) {
            NORMAL.incrementAndGet(); PENDING_NORMAL.incrementAndGet(); return;
        }
        SINK.record(category, "ERROR", context, error.toString());
        for (StackTraceElement frame : error.getStackTrace()) SINK.record(category, "STACK", context, frame.toString());
        if (error.getCause() != null && error.getCause() != error) SINK.record(category, "CAUSE", context, error.getCause().toString());
    }

    /**
     * Returns false for null messages or unrecognised prefixes so the caller can handle them
     * elsewhere. The arguments are formatted only when the policy would keep a RESOURCE entry at
     * this level.
     */
    public static boolean legacy(String level, String message, Object... args) {
        if (message == null || (!message.startsWith("[模板")
                && !message.startsWith("[道路模板")
                && !message.startsWith("[Region")
                && !message.startsWith("[城市")
                && !message.startsWith("[City"))) return false;
        event("RESOURCE", level, "", CityLogPolicy.keep("RESOURCE", level, "")
                ? MessageFormatter.arrayFormat(message, args).getMessage() : "");
        return true;
    }

    @SubscribeEvent public static void starting(ServerAboutToStartEvent event) {
        // install acts only once, so calling it from both handlers is harmless.
        CityLogAppender.install();
        event("SERVER", "BOOT", "", status());
    }
    @SubscribeEvent public static void started(ServerStartedEvent event) {
        CityLogAppender.install();
        event("SERVER", "START", event.getServer().m_129910_().m_5462_(), status());
    }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) {
        event("SERVER", "STOP", event.getServer().m_129910_().m_5462_(), status());
    }
}
