package com.solsanor.utils;

/**
 * Toggle marking whether a font instance is currently receiving shaking effects.
 */
public interface IShakeableFont {
    /**
     * Per-instance flag; the getter returns whatever was last set.
     */
    void eod$setShakingActive(boolean active);
    boolean eod$isShakingActive();
}
