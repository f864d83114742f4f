/*
 * Moves queued jobs into size- and count-limited batches, hands each batch to an uploader under a
 * WorkBudget, and releases every prepared object afterwards. Jobs are peeked and prepared before
 * they are removed. A job that does not fit therefore stays at the head of the queue and is
 * prepared again for the next batch or call.
 */
package org.com.bunkercore.utils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ToLongFunction;

public final class UploadQueueDrain {
    private UploadQueueDrain() {}

    /**
     * Drains up to {@code maxBatches} queue batches, each passed to the uploader once.
     * The first job of a batch may exceed {@code maxBytes} so an oversized job cannot
     * starve. Every batched object is released once after its upload.
     *
     * @return number of submitted batches
     */
    public static <J,O> int drain(Deque<J> queue, WorkBudget budget, int maxJobs, long maxBytes, int maxBatches,
                                  Function<J,O> preparer, ToLongFunction<O> sizeOf,
                                  Consumer<ArrayList<O>> uploader, Consumer<O> releaser) {
        if (maxJobs < 1 || maxBytes < 1 || maxBatches < 1) {
            throw new IllegalArgumentException("Positive upload limits required");
        }
        int batches = 0;
        // Stops once the budget would refuse even one zero-byte job. That happens when its job
        // count is used up or, after the first job of the frame, when its time or bytes are used
        // up.
        while (batches < maxBatches && budget.available(0)) {
            ArrayList<O> batch = new ArrayList<>(Math.min(maxJobs, budget.remainingJobs()));
            long bytes = 0;
            Throwable preparingFailure = null;
            try {
                while (batch.size() < maxJobs) {
                    J next = queue.peekFirst();
                    if (next == null) break;
                    O prepared;
                    try {
                        prepared = preparer.apply(next);
                    } catch (RuntimeException | Error failure) {
                        // The failing job is taken off the queue before the rethrow, so it is not
                        // retried from the head. Objects already batched are released by the
                        // finally block below.
                        queue.removeFirst();
                        throw failure;
                    }
                    // A negative estimate counts as zero; the sum saturates instead of overflowing.
                    long size = Math.max(0, sizeOf.applyAsLong(prepared));
                    long nextBytes = size > Long.MAX_VALUE - bytes ? Long.MAX_VALUE : bytes + size;
                    // The budget is checked against the whole batch so far. maxBytes is waived
                    // only for the first job, so a single 10-byte job still forms a batch of one
                    // when maxBytes is 4. The refused object is released and its job stays queued.
                    if (!budget.available(nextBytes, batch.size() + 1) || (!batch.isEmpty() && nextBytes > maxBytes)) {
                        releaser.accept(prepared);
                        break;
                    }
                    queue.removeFirst(); batch.add(prepared); bytes = nextBytes;
                }
            } catch (RuntimeException | Error failure) {
                preparingFailure = failure;
                throw failure;
            } finally {
                if (preparingFailure != null) releaseAll(batch, releaser, preparingFailure);
            }
            // An empty batch means the queue is empty or the budget refused its head job, so
            // further rounds would do nothing.
            if (batch.isEmpty()) break;
            // run charges the bytes and jobs before calling the uploader. The finally block
            // releases the batch whether or not the upload throws.
            budget.run(bytes, batch.size(), () -> {
                Throwable failure = null;
                try {
                    uploader.accept(batch);
                } catch (RuntimeException | Error uploadFailure) {
                    failure = uploadFailure;
                    throw uploadFailure;
                } finally {
                    releaseAll(batch, releaser, failure);
                }
            });
            batches++;
        }
        return batches;
    }

    private static <O> void releaseAll(ArrayList<O> batch, Consumer<O> releaser, Throwable cause) {
        // Every object gets a release attempt. The first release failure becomes the thrown
        // exception and later ones are suppressed onto it. When cause is given, all release
        // failures are suppressed onto cause instead.
        Throwable failure = cause;
        for (O object : batch) {
            try {
                releaser.accept(object);
            } catch (RuntimeException | Error releaseFailure) {
                if (failure == null) failure = releaseFailure;
                else if (failure != releaseFailure) failure.addSuppressed(releaseFailure);
            }
        }
        // When a cause is given, the caller is already rethrowing it, so release failures travel
        // only as suppressed exceptions.
        if (cause == null) {
            if (failure instanceof RuntimeException runtime) throw runtime;
            if (failure instanceof Error error) throw error;
        }
    }
}
