/*
 * Start and end markers, NONE, then five priority levels declared highest first.
 */
package com.solsanor.utils.type;

public enum PhaseType {
    //----预处理和后处理------
    START,
    END,

    NONE,

    //----优先级------
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST;
}
