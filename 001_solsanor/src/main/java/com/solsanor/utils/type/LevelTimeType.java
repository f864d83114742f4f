/*
 * Tags each level-time state with a long value, widened from the given int.
 */
package com.solsanor.utils.type;

public enum LevelTimeType {
    DAY(990),
    NIGHT(12990),
    NONE(-1),
    EVENT(-2),
    WARN(-3);
    public long value;
    LevelTimeType(int time){
        this.value = time;
    }
}
