/*
 * Four plain sound categories, with no data attached to any constant.
 */
package com.solsanor.utils.type;

public enum SounType {
    DEATH,
    BLOCKFALL,
    HURT,
    SWIM;
}
