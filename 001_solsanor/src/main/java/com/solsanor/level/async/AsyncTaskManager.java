package com.solsanor.level.async;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/**
 * Centralized utility for safe asynchronous task scheduling.
 * Manages a dedicated thread pool, tracks per-entity tasks, handles errors and shutdown.
 *
 * <h3>Usage</h3>
 * <pre>
 *   // Case 1: Async only (on worker thread — no world access)
 *   submitAsync(entity, () -> { ... });
 *
 *   // Case 2: Async compute → main thread callback (with entity validation)
 *   submitWithCallback(entity, server,
 *       () -> heavyComputation(),           // runs on worker thread
 *       (result) -> {                        // runs on server main thread
 *           if (entity.isAlive()) { ... }
 *       });
 * </pre>
 */
public final class AsyncTaskManager {

    private AsyncTaskManager() {}

    // ── Executor ─────────────────────────────────────────────────────

    private static volatile ThreadPoolExecutor EXECUTOR = createExecutor();

    /**
     * Builds the shared pool. With a 512-slot queue and core size 2, a third and fourth worker
     * start only once 512 tasks are already waiting. When all 4 workers are busy and the queue is
     * full, CallerRunsPolicy runs the task inline on the submitting thread, which may be the
     * server main thread.
     */
    private static ThreadPoolExecutor createExecutor() {
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "SolsaNor-Async");
            // Daemon threads never keep the JVM alive, so a pool that was never shut down does not
            // block process exit.
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1); // Below normal priority
            t.setUncaughtExceptionHandler((thread, throwable) -> {
                // Tasks go through submit() or supplyAsync, which capture their own exceptions, so
                // this handler sees only errors thrown outside that wrapping.
                System.err.println("[SolsaNor-Async] Uncaught exception in " + thread.getName() + ": " + throwable.getMessage());
            });
            return t;
        };

        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(512);

        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                2,                    // core pool size
                4,                    // max pool size
                30L, TimeUnit.SECONDS, // keep-alive for idle threads
                queue,
                factory,
                new ThreadPoolExecutor.CallerRunsPolicy() // run on the caller thread when saturated
        );
        // Every worker, including the 2 core ones, exits after 30 s idle, so an idle server holds
        // no pool threads.
        executor.allowCoreThreadTimeOut(true); // core threads can time out when idle
        return executor;
    }

    // ── Per-entity task tracking ──────────────────────────────────────

    /** Tracks pending tasks per entity UUID for cancellation on death/removal/despawn. */
    private static final ConcurrentHashMap<UUID, ConcurrentLinkedQueue<Future<?>>> ENTITY_TASKS = new ConcurrentHashMap<>();

    /** Aggregate metrics */
    private static final AtomicInteger TOTAL_SUBMITTED = new AtomicInteger(0);
    private static final AtomicInteger TOTAL_COMPLETED = new AtomicInteger(0);
    private static final AtomicInteger TOTAL_CANCELLED = new AtomicInteger(0);

    /** Global shutdown flag to prevent new submissions during server stop */
    private static volatile boolean shutdown = false;

    // ── Public API ───────────────────────────────────────────────────

    /**
     * Submit an async-only task associated with an entity.
     * The task runs on a worker thread WITHOUT world/server main-thread access.
     * Suitable for pure computations.
     *
     * @param entity the associated entity (used for tracking/cancellation)
     * @param task   the async work to run
     * @return Future for optional cancellation
     */
    public static Future<?> submitAsync(Entity entity, Runnable task) {
        // Returns null rather than a Future when shut down or entity is null, so callers must
        // null-check before cancelling.
        if (shutdown || entity == null) return null;

        UUID uuid = entity.m_20148_();
        TOTAL_SUBMITTED.incrementAndGet();

        // The wrapper catches every Throwable, so the returned Future completes normally even when
        // task fails; only cancellation shows through it.
        Future<?> future = EXECUTOR.submit(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                System.err.println("[SolsaNor-Async] Task failed for " + uuid + ": " + t.getMessage());
            } finally {
                TOTAL_COMPLETED.incrementAndGet();
                // This runs before this Future is marked done, so it prunes only earlier finished
                // tasks for the same UUID.
                removeTaskFromTracking(uuid, null);
            }
        });

        // Tracking happens after submission, so a short task may already be done here; later
        // isDone pruning drops it.
        trackTask(uuid, future);
        return future;
    }

    /**
     * Submit an async task with a main-thread callback, with entity safety validation.
     *
     * <p>Flow:
     * <ol>
     *   <li>asyncCompute runs on worker thread — safe for CPU-heavy work, NO world access</li>
     *   <li>mainCallback is scheduled on the main thread via server.execute()</li>
     *   <li>mainCallback only executes if entity is still valid (alive, not removed)</li>
     * </ol>
     *
     * @param entity       the associated entity (validated before callback)
     * @param server       the server instance (for main-thread scheduling)
     * @param asyncCompute computation to run off-thread (returns a result)
     * @param mainCallback callback to run on main thread with the computed result
     */
    public static <T> void submitWithCallback(Entity entity, MinecraftServer server,
                                               Supplier<T> asyncCompute,
                                               Consumer<T> mainCallback) {
        if (shutdown || entity == null || server == null) return;

        UUID uuid = entity.m_20148_();
        TOTAL_SUBMITTED.incrementAndGet();

        // Chain: asyncCompute (worker) → mainCallback (server.execute)
        CompletableFuture<Void> future = CompletableFuture
                .supplyAsync(() -> {
                    try {
                        // A throwing supplier becomes null, which the callback step treats as no
                        // result.
                        return asyncCompute.get();
                    } catch (Throwable t) {
                        System.err.println("[SolsaNor-Async] Async compute failed for " + uuid + ": " + t.getMessage());
                        return null;
                    }
                }, EXECUTOR)
                .thenAccept(result -> {
                    // thenAccept runs on whichever thread completes the supplier, or on the
                    // submitting thread if it already finished; only the server.execute hand-off
                    // reaches the main thread.
                    server.execute(() -> {
                        try {
                            // Safety: validate entity still exists and is alive on main thread
                            if (entity.m_6084_() && !entity.m_213877_() && result != null) {
                                // A null result, whether returned or from a failed compute, skips
                                // the callback silently; submitWithCallbackSafe delivers it
                                // instead.
                                mainCallback.accept(result);
                            }
                        } catch (Throwable t) {
                            System.err.println("[SolsaNor-Async] Main callback failed for " + uuid + ": " + t.getMessage());
                        } finally {
                            // This is counted even when the entity checks or a null result skipped
                            // the callback, but never when the chain was cancelled before reaching
                            // the main thread.
                            TOTAL_COMPLETED.incrementAndGet();
                        }
                    });
                });

        // Cancelling this tracked stage stops only the main-thread step; asyncCompute keeps
        // running on its worker. These futures are pruned only by cleanupCompletedTasks,
        // cancelAllForEntity, shutdown or a finishing submitAsync for the same UUID.
        trackTask(uuid, future);
    }

    /**
     * Submit an async task with a main-thread callback, using Optional for nullable results.
     * Useful when the async computation can return null (e.g., search returns nothing).
     */
    public static <T> void submitWithCallbackSafe(Entity entity, MinecraftServer server,
                                                   Supplier<T> asyncCompute,
                                                   Consumer<Optional<T>> mainCallback) {
        if (shutdown || entity == null || server == null) return;

        UUID uuid = entity.m_20148_();
        TOTAL_SUBMITTED.incrementAndGet();

        CompletableFuture<Void> future = CompletableFuture
                .supplyAsync(() -> {
                    try {
                        return asyncCompute.get();
                    } catch (Throwable t) {
                        System.err.println("[SolsaNor-Async] Async compute failed for " + uuid + ": " + t.getMessage());
                        return null;
                    }
                }, EXECUTOR)
                .thenAccept(result -> {
                    server.execute(() -> {
                        try {
                            if (entity.m_6084_() && !entity.m_213877_()) {
                                // Unlike submitWithCallback, a null or failed result still reaches
                                // the callback as an empty Optional, provided the entity checks
                                // pass.
                                mainCallback.accept(Optional.ofNullable(result));
                            }
                        } catch (Throwable t) {
                            System.err.println("[SolsaNor-Async] Main callback failed for " + uuid + ": " + t.getMessage());
                        } finally {
                            TOTAL_COMPLETED.incrementAndGet();
                        }
                    });
                });

        trackTask(uuid, future);
    }

    /**
     * Submit a global async task (not tied to a specific entity).
     *
     * @param task the async work
     * @return Future for optional cancellation
     */
    public static Future<?> submitGlobal(Runnable task) {
        if (shutdown) return null;
        TOTAL_SUBMITTED.incrementAndGet();
        // Global tasks are never tracked, so shutdown() cannot cancel them; only the executor
        // shutdown and its 5 s wait stop them.
        return EXECUTOR.submit(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                System.err.println("[SolsaNor-Async] Global task failed: " + t.getMessage());
            } finally {
                TOTAL_COMPLETED.incrementAndGet();
            }
        });
    }

    // ── Cancellation ─────────────────────────────────────────────────

    /**
     * Cancel all pending async tasks associated with an entity.
     * Call this when an entity dies, is removed, or despawns.
     *
     * @param entityUuid the entity's UUID
     */
    public static void cancelAllForEntity(UUID entityUuid) {
        if (entityUuid == null) return;
        // Removing the queue first means tasks tracked for this UUID after this point land in a
        // new queue and are not cancelled here.
        ConcurrentLinkedQueue<Future<?>> tasks = ENTITY_TASKS.remove(entityUuid);
        if (tasks == null) return;

        int cancelled = 0;
        Future<?> task;
        while ((task = tasks.poll()) != null) {
            if (!task.isDone()) {
                // cancel(false) never interrupts a running task. Only tasks not yet done are
                // counted, so finished ones do not inflate TOTAL_CANCELLED.
                task.cancel(false);
                cancelled++;
            }
        }
        TOTAL_CANCELLED.addAndGet(cancelled);
    }

    /**
     * Cancel all pending async tasks for an entity.
     * Convenience overload that extracts UUID from the entity.
     */
    public static void cancelAllForEntity(Entity entity) {
        if (entity != null) {
            cancelAllForEntity(entity.m_20148_());
        }
    }

    // ── Internal tracking ────────────────────────────────────────────

    private static void trackTask(UUID entityUuid, Future<?> task) {
        ENTITY_TASKS.computeIfAbsent(entityUuid, k -> new ConcurrentLinkedQueue<>()).add(task);
    }

    private static void removeTaskFromTracking(UUID entityUuid, Object ignored) {
        ConcurrentLinkedQueue<Future<?>> tasks = ENTITY_TASKS.get(entityUuid);
        if (tasks != null) {
            tasks.removeIf(Future::isDone); // lazy cleanup of completed tasks
            if (tasks.isEmpty()) {
                // The two-argument remove deletes the entry only if it still maps to this queue,
                // so a queue replaced concurrently is left alone.
                ENTITY_TASKS.remove(entityUuid, tasks);
            }
        }
    }

    // ── Cleanup ──────────────────────────────────────────────────────

    /**
     * Periodically call this (e.g., from a server tick handler) to clean up
     * completed tasks and stale entity entries.
     */
    public static void cleanupCompletedTasks() {
        if (ENTITY_TASKS.isEmpty()) return;

        // ConcurrentHashMap iterators are weakly consistent, so this loop can run while tasks are
        // being tracked and never throws ConcurrentModificationException.
        Iterator<Map.Entry<UUID, ConcurrentLinkedQueue<Future<?>>>> it = ENTITY_TASKS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, ConcurrentLinkedQueue<Future<?>>> entry = it.next();
            ConcurrentLinkedQueue<Future<?>> tasks = entry.getValue();
            tasks.removeIf(Future::isDone);
            if (tasks.isEmpty()) {
                it.remove();
            }
        }
    }

    // ── Lifecycle ─────────────────────────────────────────────────────

    /**
     * Shutdown the async executor and cancel all pending tasks.
     * Call this when the server is stopping.
     */
    public static void shutdown() {
        // The flag is set first so the submit methods return early before the pool is drained.
        shutdown = true;

        // Cancel all pending tasks
        int totalCancelled = 0;
        for (ConcurrentLinkedQueue<Future<?>> tasks : ENTITY_TASKS.values()) {
            for (Future<?> task : tasks) {
                if (!task.isDone()) {
                    task.cancel(false);
                    totalCancelled++;
                }
            }
        }
        ENTITY_TASKS.clear();
        TOTAL_CANCELLED.addAndGet(totalCancelled);

        // Shutdown executor
        EXECUTOR.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        // The DiscardPolicy set above drops any submission that slips past the flag, without
        // running it on the caller or throwing. shutdown() lets queued tasks finish but accepts no
        // more.
        EXECUTOR.shutdown();
        try {
            // This blocks the calling thread for up to 5 s; shutdownNow then interrupts workers
            // and drops tasks still queued.
            if (!EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                EXECUTOR.shutdownNow();
                System.err.println("[SolsaNor-Async] Force shutdown: some tasks did not complete in 5s");
            }
        } catch (InterruptedException e) {
            EXECUTOR.shutdownNow();
            // Restores the interrupt status consumed by awaitTermination so the caller can still
            // see it.
            Thread.currentThread().interrupt();
        }

        System.out.println("[SolsaNor-Async] Shutdown complete. Submitted: " + TOTAL_SUBMITTED.get()
                + ", Completed: " + TOTAL_COMPLETED.get()
                + ", Cancelled: " + TOTAL_CANCELLED.get());
    }

    /**
     * Re-initialize the executor for a new server session.
     * Should be called when a new server starts after a previous shutdown.
     */
    public static synchronized void reset() {
        // Synchronized so two concurrent resets cannot both build a pool; EXECUTOR is volatile so
        // submitters see the new instance. A pool that was never shut down is kept.
        if (EXECUTOR.isShutdown()) {
            EXECUTOR = createExecutor();
        }
        shutdown = false;
        TOTAL_SUBMITTED.set(0);
        TOTAL_COMPLETED.set(0);
        TOTAL_CANCELLED.set(0);
        // Clears tracking without cancelling, so tasks still tracked are forgotten, not stopped.
        ENTITY_TASKS.clear();
    }

    // ── Status / Debug ────────────────────────────────────────────────

    public static String getStatus() {
        // Values are read one by one, so the figures may not agree with each other. The gap
        // between Submitted and Completed also includes cancelled and pending tasks.
        return String.format(
                "[SolsaNor-Async] Active: %d, Queued: %d, Tracked entities: %d, Submitted: %d, Completed: %d, Cancelled: %d",
                EXECUTOR.getActiveCount(),
                EXECUTOR.getQueue().size(),
                ENTITY_TASKS.size(),
                TOTAL_SUBMITTED.get(),
                TOTAL_COMPLETED.get(),
                TOTAL_CANCELLED.get()
        );
    }

    public static int getActiveTaskCount() {
        return EXECUTOR.getActiveCount();
    }

    public static int getTrackedEntityCount() {
        return ENTITY_TASKS.size();
    }

    /**
     * @return true if the manager has been shut down
     */
    public static boolean isShutdown() {
        return shutdown;
    }
}
