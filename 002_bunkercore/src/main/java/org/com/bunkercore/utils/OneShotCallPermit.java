package org.com.bunkercore.utils;

import java.util.Objects;

/** Thread-confined one-shot permit bound to a single receiver. */
public final class OneShotCallPermit {
    private static final class Slot { Object receiver; }
    /**
     * Each thread has its own slot, so arming on one thread never lets a take succeed on another.
     * Receivers match by identity, and arming again replaces the earlier receiver.
     */
    private final ThreadLocal<Slot> local = ThreadLocal.withInitial(Slot::new);
    /** Allows exactly one matching receiver on the current thread. */
    public void arm(Object receiver) { local.get().receiver = Objects.requireNonNull(receiver); }
    /** Consumes the armed permit only for the same receiver and leaves all other calls untouched. */
    public boolean take(Object receiver) { Slot s = local.get(); if (receiver == null || s.receiver != receiver) return false; s.receiver = null; return true; }
    /**
     * Drops an unused permit, so a later take for that receiver fails.
     */
    public void clear() { local.get().receiver = null; }
}
