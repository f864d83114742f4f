/*
 * Times named stages. begin registers a trace in a shared running map and logs a start event only
 * for the first trace of each name since the last reset; close removes it and logs the duration
 * for that first trace. A daemon scheduler scans the map every five seconds and reports any trace
 * older than three seconds, first or not. Callers should use try-with-resources so close always
 * runs.
 */
package org.com.bunkercore.worldgen.logging;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** 记录每个阶段名首次的开始与完成；运行超过 3 秒的阶段每 5 秒写一次仍在执行事件。 */
public final class CityStageTrace implements AutoCloseable {
    private static final AtomicLong IDS = new AtomicLong();
    /**
     * Keyed by a unique id, so concurrent traces with the same name coexist.
     */
    private static final ConcurrentMap<Long, CityStageTrace> RUNNING = new ConcurrentHashMap<>();
    private static final Set<String> SEEN = ConcurrentHashMap.newKeySet();

    static {
        // The daemon flag keeps this scheduler from holding the JVM open.
        ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "bunkercore-city-diagnostics");
            t.setDaemon(true);
            return t;
        });
        // The elapsed time is computed from nanoTime, so 4,200,000,000 ns is logged as 4200
        // milliseconds.
        heartbeat.scheduleWithFixedDelay(() -> {
            long now = System.nanoTime();
            for (CityStageTrace trace : RUNNING.values()) {
                if (now - trace.started > 3_000_000_000L) {
                    CityLog.event("SERVER", "阶段仍在执行", trace.context,
                            AsyncCityLog.label(trace.name) + "；线程=" + trace.thread
                                    + "；已用时=" + ((now - trace.started) / 1_000_000L) + " 毫秒");
                }
            }
        }, 5L, 5L, TimeUnit.SECONDS);
    }

    private final long id = IDS.incrementAndGet();
    private final long started = System.nanoTime();
    private final String name;
    private final String context;
    private final String thread = Thread.currentThread().getName();
    private final boolean first;

    private CityStageTrace(String name, String context) {
        this.name = name;
        this.context = context;
        // add returns true only for the first caller with this name, even across threads.
        this.first = SEEN.add(name);
        RUNNING.put(id, this);
        if (first) {
            CityLog.event("SERVER", "阶段开始", context, AsyncCityLog.label(name) + "；线程=" + thread);
        }
    }

    public static CityStageTrace begin(String name, String context) {
        return new CityStageTrace(name, context);
    }

    /**
     * After clearing, the next begin for each name logs again; traces already running keep their
     * flag.
     */
    public static void reset() {
        SEEN.clear();
    }

    @Override
    public void close() {
        // A null result means this trace was already closed, so a second close logs nothing.
        if (RUNNING.remove(id) == null) return;
        if (first) {
            // For example, 1,234,567 ns is printed as 1.235 milliseconds.
            double ms = (System.nanoTime() - started) / 1_000_000.0D;
            CityLog.event("SERVER", "阶段完成", context,
                    AsyncCityLog.label(name) + String.format(Locale.ROOT, "；耗时 %.3f 毫秒", ms));
        }
    }
}
