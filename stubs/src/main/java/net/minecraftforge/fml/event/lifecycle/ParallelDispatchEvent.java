// Stand-in for Forge's ParallelDispatchEvent (host engine, not rebuilt): a setup event whose queued work runs.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    /** Runs the work at once on the calling (main) thread; a failure propagates to the host. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge instead queues the work to run later on the main thread.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
