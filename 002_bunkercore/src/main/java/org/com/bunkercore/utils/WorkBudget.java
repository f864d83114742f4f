package org.com.bunkercore.utils;

import java.util.Objects;
import java.util.function.LongSupplier;

/**
 * Per-frame ledger of elapsed time, bytes and job count. A single job is
 * admitted regardless of time and byte limits only as the first job of a
 * frame. Elapsed time is measured with an injectable nanosecond clock.
 */
public final class WorkBudget {
    private final LongSupplier clock;
    private long limitNanos, limitBytes, spentNanos, spentBytes;
    private int limitJobs, jobs;

    /** Creates a budget using {@link System#nanoTime()} as its clock. */
    public WorkBudget() { this(System::nanoTime); }
    public WorkBudget(LongSupplier clock) { this.clock = Objects.requireNonNull(clock); }
    public void reset(long limitNanos, long limitBytes, int limitJobs) {
        // Limits are at least 1, so zero or negative settings still allow a single job.
        this.limitNanos = Math.max(1, limitNanos); this.limitBytes = Math.max(1, limitBytes);
        this.limitJobs = Math.max(1, limitJobs); spentNanos = 0L; spentBytes = 0L; jobs = 0;
    }

    /** Checks admission of a single job. */
    public boolean available(long estimatedBytes) { return available(estimatedBytes, 1); }

    public boolean available(long estimatedBytes, int batchJobs) {
        if (batchJobs < 1) throw new IllegalArgumentException("A batch must contain at least one job");
        // The job count is a hard cap, even for the first job of a frame.
        if (batchJobs > remainingJobs()) return false;
        // After an oversized first job, spentBytes can exceed limitBytes. With a limit of 100 and
        // 250 spent, the headroom is -150 and every later estimate is refused.
        return (jobs == 0 && batchJobs == 1)
            || (spentNanos < limitNanos && Math.max(0, estimatedBytes) <= limitBytes - spentBytes);
    }

    /** Single-job wrapper is equivalent to a one-job commitment. */
    public void run(long estimatedBytes, Runnable task) { run(estimatedBytes, 1, task); }

    /**
     * Records the jobs and the byte estimate, runs the task, and adds its
     * elapsed time to the spent time even if the task throws.
     */
    public void run(long estimatedBytes, int batchJobs, Runnable task) {
        if (batchJobs < 1) throw new IllegalArgumentException("A batch must contain at least one job");
        Objects.requireNonNull(task);
        long start = clock.getAsLong();
        // Jobs and bytes are charged before the task runs, so a throwing task still uses its
        // share. The count stops at Integer.MAX_VALUE.
        jobs = (int) Math.min(Integer.MAX_VALUE, (long) jobs + batchJobs);
        spentBytes = saturatedAdd(spentBytes, Math.max(0, estimatedBytes));
        try { task.run(); } finally {
            // A clock that steps backwards adds zero rather than reducing spent time.
            spentNanos = saturatedAdd(spentNanos, Math.max(0, clock.getAsLong() - start));
        }
    }

    /**
     * Both callers pass non-negative values, so the only overflow is upward, and the sum is capped
     * at Long.MAX_VALUE.
     */
    private static long saturatedAdd(long left, long right) {
        return right > Long.MAX_VALUE - left ? Long.MAX_VALUE : left + right;
    }

    /**
     * Never negative, even when jobs has gone past limitJobs.
     */
    public int remainingJobs() { return Math.max(0, limitJobs - jobs); }
    public long spentNanos() { return spentNanos; } public int jobs() { return jobs; }
}
