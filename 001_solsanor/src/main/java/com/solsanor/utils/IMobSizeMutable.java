package com.solsanor.utils;

/**
 * Allows reading and writing of an individual mob's custom size scaling.
 */
public interface IMobSizeMutable {
    /** Sets the custom scale for this specific entity instance. */
    void solsanor$setCustomScale(float scale);

    /** Returns the custom scale for this specific entity instance. */
    float solsanor$getCustomScale();
}
