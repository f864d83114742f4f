/*
 * Two-way block classification, AIR or BLOCK, with no data attached.
 */
package com.solsanor.utils.type;

public enum BlockKind {
    AIR,
    BLOCK;
}
