/*
 * Seven event kinds, including NONE, with no data attached.
 */
package com.solsanor.utils.type;

public enum ModeEventType {
    BLOOD,
    NONE,
    TIME,
    MSG,
    METEOR,
    ACID_RAIN,
    EARTHQUAKE
}
