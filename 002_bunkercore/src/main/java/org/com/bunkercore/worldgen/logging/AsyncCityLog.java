/*
 * Buffers log events from any thread in a bounded queue and writes them on one daemon worker
 * thread to city-current.txt in the given directory. That file is rolled into an archive when the
 * next line would pass the size limit or the calendar day changes. record clips the fields and
 * offers the event without blocking, and counts it as dropped when the queue is full or the log is
 * closing. Only the worker touches the writer, the byte count and the rollover state. It formats
 * each event as one escaped line, reports any new drop or IO-failure counts as a LOSS_REPORT line,
 * and flushes after each batch.
 */
package org.com.bunkercore.worldgen.logging;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class AsyncCityLog implements AutoCloseable {
    /**
     * Maps a known category or state key to its Chinese display label for the written line; any
     * other key is returned unchanged, so unknown categories still appear by name.
     */
    static String label(String key) {
        return switch (key) {
            case "SERVER" -> "服务器";
            case "PACK" -> "模板包";
            case "LOGGER" -> "日志系统";
            case "EDITOR", "BUILDING_EDITOR" -> "建筑编辑器";
            case "STYLE_EDITOR" -> "城市样式编辑器";
            case "ROAD_EDITOR" -> "道路编辑器";
            case "DOCK_EDITOR" -> "码头编辑器";
            case "START", "BOOT" -> "开始";
            case "COMPLETE", "SUCCESS" -> "完成";
            case "STOP" -> "停止";
            case "ERROR", "FAILED" -> "失败";
            case "WARN" -> "警告";
            case "INITIAL_SPAWN" -> "出生点搜索";
            case "START_REGION" -> "出生区域加载";
            case "WORLD_START_TOTAL" -> "进入世界总耗时";
            case "TEMPLATE_LOAD" -> "模板加载";
            case "WORLD_STOP_TOTAL" -> "退出世界总耗时";
            case "STOP_TO_FINAL_SAVE" -> "退出等待保存";
            case "TERRAIN" -> "地形准备";
            case "ROADS" -> "道路铺设";
            case "BUILDINGS" -> "建筑生成";
            case "AGING" -> "老化处理";
            case "CHUNK" -> "区块";
            case "HAMLET" -> "集落";
            case "SCATTER" -> "零散建筑";
            case "RESPONSE" -> "响应";
            case "SUBMERGED_TERRAIN" -> "沉没城市盆地与岸坡";
            case "TERRAIN_EDGE" -> "城区边缘整地";
            case "TERRAIN_FLATTEN" -> "城区地形平整";
            case "PLATFORMS" -> "地基平台";
            case "LANDSCAPE" -> "地表景观";
            case "CAMPUSES" -> "学校与工业园";
            case "SEWERS" -> "排水渠";
            case "RAIL" -> "铁路";
            case "INTERCITY_RAIL" -> "城际铁路";
            case "VIADUCTS" -> "高架";
            case "ROAD_TEMPLATES" -> "道路模板";
            case "RIVER_STRUCTURES" -> "跨河结构";
            case "METRO" -> "地铁";
            case "CANALS" -> "运河";
            case "WALL" -> "城墙";
            case "POWER" -> "电力设施";
            case "INFRA_COMPONENTS" -> "基础设施组件";
            case "CANAL_JUNCTIONS" -> "运河交汇";
            case "SEWER_OUTLETS" -> "排水出口";
            case "ROADSIDE_COMPONENTS" -> "路边组件";
            case "GREEN_BOULEVARDS" -> "道路绿化";
            case "PARK_TEMPLATES" -> "公园";
            case "PARK_ACCESS" -> "公园入口";
            case "CIVIC_CENTER" -> "城市中心";
            case "DOCKS" -> "码头";
            case "TERRACE_ACCESS" -> "台地出入口";
            case "LINK_DISCOVERY" -> "结构连接规划";
            case "COMPONENT_LINKS" -> "结构连接生成";
            case "PLACEHOLDER_FINISH" -> "占位符处理";
            case "METRO_ENTRANCES" -> "地铁出入口";
            case "SEWER_FINAL_FLOW" -> "排水连通检查";
            case "BRIDGE_CLEARANCE" -> "桥面净空";
            case "ROAD_INTEGRITY" -> "路面完整性";
            case "ROAD_WALKING_STEPS" -> "道路步行接坡";
            case "CLEANUP" -> "残留植被清理";
            case "CITY_AGING" -> "城市老化与植被";
            case "CROSS_ROADS" -> "跨城道路";
            case "CROSS_BRIDGE_CLEARANCE" -> "跨城桥面净空";
            case "CROSS_ROAD_INTEGRITY" -> "跨城路面检查";
            case "CROSS_ROAD_STEPS" -> "跨城道路接坡";
            case "TEMPLATE_LOADED" -> "模板已加载";
            case "STACK" -> "调用栈";
            case "CAUSE" -> "异常原因";
            case "LOSS_REPORT" -> "日志丢失统计";
            case "SAVED_DATA" -> "附加数据保存";
            case "LEVEL_SAVE" -> "世界保存";
            case "NORMAL_SUMMARY" -> "常规日志汇总";
            default -> key;
        };
    }

    /**
     * Line timestamps use the system default zone, while the day that drives rollover comes from
     * the injected clock's zone.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZoneId.systemDefault());
    /**
     * Immutable snapshot taken in record: time is the clock's epoch millis at record time, and
     * thread is the name of the recording thread.
     */
    private record Event(long time, String thread, String category, String state, String context, String detail) {}

    private final ArrayBlockingQueue<Event> queue;
    /**
     * Shared with callers: dropped counts rejected records, written counts lines written to the
     * file, and failures counts IOExceptions in the worker.
     */
    private final AtomicLong dropped = new AtomicLong();
    private final AtomicLong written = new AtomicLong();
    private final AtomicLong failures = new AtomicLong();
    private final Path directory;
    private final long maxBytes;
    private final int archives;
    private final Clock clock;
    private final Thread worker;
    private volatile boolean closing;
    private volatile String lastError = "";
    /**
     * Worker-only state: output is null until first opened and again after an IO failure, and
     * bytes tracks the size of the current file so the limit can be checked without querying the
     * disk.
     */
    private BufferedWriter output;
    private long bytes, reportedDropped, reportedFailures;
    /**
     * sessionPrepared marks that the file left by an earlier run has been archived, resetCurrent
     * makes the next open truncate, and retentionPending makes the next open prune old archives.
     */
    private boolean sessionPrepared, resetCurrent, retentionPending;
    private LocalDate currentDay;
    private Path newestArchive;

    /**
     * Uses the system default zone clock, so rollover follows the local calendar day.
     */
    public AsyncCityLog(Path dir, int capacity, long maxBytes, int archives) {
        this(dir, capacity, maxBytes, archives, Clock.systemDefaultZone());
    }

    /**
     * Limits are clamped: a maxBytes of 0 becomes 1024 and an archives value of 0 becomes 1. The
     * worker starts here, so records are accepted as soon as construction ends.
     */
    AsyncCityLog(Path dir, int capacity, long maxBytes, int archives, Clock clock) {
        directory = dir;
        queue = new ArrayBlockingQueue<>(capacity);
        this.maxBytes = Math.max(1024, maxBytes);
        this.archives = Math.max(1, archives);
        this.clock = Objects.requireNonNull(clock);
        worker = new Thread(this::run, "Bunkercore-CityLog");
        // As a daemon thread the worker does not keep the JVM alive, so events still queued at
        // exit are written only if close runs first.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Never blocks: offer fails at once on a full queue. Once closing is set, every call only
     * increments dropped. Fields are capped at 80, 120, 1024 and 8192 characters.
     */
    public void record(String category, String state, String context, String detail) {
        if (closing || !queue.offer(new Event(clock.millis(), Thread.currentThread().getName(),
                clip(category, 80), clip(state, 120), clip(context, 1024), clip(detail, 8192)))) {
            dropped.incrementAndGet();
        }
    }

    /**
     * Null becomes an empty string. Longer values are cut to max characters plus a marker, so a
     * 100-character category keeps its first 80 characters followed by "…[truncated]".
     */
    private static String clip(String value, int max) {
        if (value == null) return "";
        return value.length() <= max ? value : value.substring(0, max) + "…[truncated]";
    }

    /**
     * Each counter is read separately, so the snapshot does not reflect one single instant.
     */
    public String status() {
        return "queued=" + queue.size() + " written=" + written.get() + " dropped=" + dropped.get()
                + " ioFailures=" + failures.get() + " lastError=" + lastError;
    }

    public long dropped() { return dropped.get(); }
    public long written() { return written.get(); }

    private void run() {
        try {
            // Keeps looping after closing is set until the queue is empty, so close drains
            // accepted events. The 250 ms poll timeout lets an idle loop notice the closing flag.
            while (!closing || !queue.isEmpty()) {
                Event item = queue.poll(250, TimeUnit.MILLISECONDS);
                try {
                    if (item != null) write(item);
                    // The loss report goes straight to write rather than through the queue, so it
                    // cannot itself be dropped. Once reported, the counters are stored so each
                    // change is reported once.
                    if (reportedDropped != dropped.get() || reportedFailures != failures.get()) {
                        long newDropped = dropped.get(), newFailures = failures.get();
                        write(new Event(clock.millis(), worker.getName(), "LOGGER", "LOSS_REPORT", "",
                                "dropped=" + newDropped + " ioFailures=" + newFailures));
                        reportedDropped = newDropped;
                        reportedFailures = newFailures;
                    }
                    // Drain a bounded batch before flushing.
                    int extra = 0;
                    while (extra++ < 255 && (item = queue.poll()) != null) write(item);
                    if (output != null) output.flush();
                } catch (IOException exception) {
                    failures.incrementAndGet();
                    lastError = clip(exception.toString(), 512);
                    if (output != null) try { output.close(); } catch (IOException ignored) {}
                    output = null; Thread.sleep(250);
                }
            }
        } catch (InterruptedException exception) {
            // Interruption ends the loop and restores the flag; the finally block still closes the
            // writer, which flushes buffered lines.
            Thread.currentThread().interrupt();
        } finally {
            if (output != null) try { output.close(); } catch (IOException exception) { failures.incrementAndGet(); lastError = exception.toString(); }
        }
    }

    private void write(Event item) throws IOException {
        // Produces "[time] [thread] [category/state] 位置=context | 详情=detail" with every field
        // escaped by plain, so each event fills exactly one line.
        String line = "[" + TIME.format(Instant.ofEpochMilli(item.time)) + "] ["
                + plain(item.thread) + "] [" + plain(label(item.category)) + "/" + plain(label(item.state)) + "] 位置="
                + plain(item.context) + " | 详情=" + plain(item.detail) + "\n";
        // Size is counted in UTF-8 bytes because the Chinese labels take three bytes per
        // character, and the limit is compared against bytes on disk.
        int size = line.getBytes(StandardCharsets.UTF_8).length;
        // The day comes from the clock at write time, not from the event's own timestamp.
        LocalDate eventDay = LocalDate.now(clock);
        open(eventDay);

        // Roll over to an archive when the size limit is reached or the day changes.
        if (bytes > 0 && (bytes + size > maxBytes || !eventDay.equals(currentDay))) {
            // The finally block clears output even if close throws, so a later write can reopen.
            try { output.close(); } finally { output = null; }
            // Archives under currentDay, the day the file was started, and keeps the returned path
            // for the retention pass.
            newestArchive = CityLogArchives.archive(directory, directory.resolve("city-current.txt"), currentDay);
            resetCurrent = true; retentionPending = true; currentDay = eventDay; open(eventDay);
        }
        output.write(line);
        bytes += size;
        written.incrementAndGet();
    }

    /**
     * Does nothing while a writer is open. The first call of a session archives any existing file
     * under its last-modified day (or the event day if the file is absent) and then truncates it.
     * Reopens after an IO failure append instead.
     */
    private void open(LocalDate eventDay) throws IOException {
        if (output != null) return;
        Files.createDirectories(directory);
        Path current = directory.resolve("city-current.txt");
        if (!sessionPrepared) {
            LocalDate previousDay = Files.exists(current)
                    ? Files.getLastModifiedTime(current).toInstant().atZone(clock.getZone()).toLocalDate()
                    : eventDay;
            newestArchive = CityLogArchives.archive(directory, current, previousDay);
            sessionPrepared = true; resetCurrent = true; retentionPending = true; currentDay = eventDay;
        }
        output = Files.newBufferedWriter(current, StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                resetCurrent ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
        // After truncation the count starts at 0. On append, the file's real size is used so
        // earlier content still counts toward maxBytes.
        if (resetCurrent) { bytes = 0; resetCurrent = false; } else bytes = Files.size(current);
        // Retention runs once after each archive, and only after the new writer has opened.
        if (retentionPending) {
            CityLogArchives.retain(directory, archives, newestArchive);
            retentionPending = false;
        }
    }

    private static String plain(String value) {
        StringBuilder safe = new StringBuilder();
        for (int cursor = 0; cursor < value.length(); cursor++) {
            char next = value.charAt(cursor);
            switch (next) {
                case '\\' -> safe.append("\\\\");
                case '\n' -> safe.append("\\n");
                case '\r' -> safe.append("\\r");
                case '\t' -> safe.append("\\t");
                default -> {
                    if (next < 0x20) safe.append(String.format("\\u%04x", (int) next));
                    else safe.append(next);
                }
            }
        }
        return safe.toString();
    }
    /**
     * Sets closing so new records are dropped while the worker drains the queue. The join waits at
     * most 5 seconds and then returns even if the worker is still writing.
     */
    @Override public void close() {
        closing = true;
        try { worker.join(5000); } catch (InterruptedException exception) { Thread.currentThread().interrupt(); }
    }
}
