package org.com.bunkercore.utils;

import java.util.Objects;
import java.util.function.LongSupplier;

/**
 * Frame budgeting for consumers that do not know a job's cost before it
 * executes. The first job of a frame is always admitted; a non-positive
 * elapsed delta counts as zero.
 */
public final class ElapsedFrameBudget {
    private final LongSupplier clock;
    private long limitNanos;
    private long started;
    private int limitJobs;
    private int jobs;

    /** Creates a budget backed by {@link System#nanoTime()}. */
    public ElapsedFrameBudget() {
        this(System::nanoTime);
    }
    /** Creates a budget backed by an injectable nanosecond clock. */
    public ElapsedFrameBudget(LongSupplier clock) {
        this.clock = Objects.requireNonNull(clock);
    }

    /** Opens a new elapsed-time and job-count frame. */
    public void reset(long limitNanos, int limitJobs) {
        this.limitNanos = Math.max(1, limitNanos);
        this.limitJobs = Math.max(1, limitJobs);
        jobs = 0;
        // The real start time is taken by the first tryAcquire, so time between reset and the
        // first job is not counted.
        started = 0L;
    }

    /** Admits exactly one job when remaining elapsed and count budget permit it. */
    public boolean tryAcquire() {
        long now = clock.getAsLong();
        // The count and time limits only apply after the first job. If the clock steps backwards,
        // the frame is treated as not yet elapsed.
        if (jobs > 0 && (jobs >= limitJobs || Math.max(0L, now - started) >= limitNanos)) return false;
        if (jobs == 0) started = now;
        jobs++;
        return true;
    }

    public int jobs() { return jobs; }
}
