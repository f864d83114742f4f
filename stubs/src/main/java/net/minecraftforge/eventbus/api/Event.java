// Stand-in for Forge's Event (host engine, not rebuilt): only the members this project calls.
package net.minecraftforge.eventbus.api;

/** Base of every event: a cancel flag and a result that listeners set and the poster reads. */
public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public boolean isCanceled() { return canceled; }
    /** Refused, as Forge refuses it, on an event whose class and superclasses carry no @Cancelable. */
    public void setCanceled(boolean cancel) {
        if (!isCancelable(getClass())) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                    + getClass().getCanonicalName());
        }
        this.canceled = cancel;
    }

    private static boolean isCancelable(Class<?> type) {
        return type != null && (type.isAnnotationPresent(Cancelable.class) || isCancelable(type.getSuperclass()));
    }

    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }
}
