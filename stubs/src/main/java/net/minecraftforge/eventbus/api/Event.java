// Stand-in for Forge's Event (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.eventbus.api;

/** Base of every event: a cancel flag and a result that listeners set and the poster reads. */
public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean cancel) { this.canceled = cancel; }

    public Result getResult() { return result; }
}
