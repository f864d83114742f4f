/*
 * Structure.change maps each value to a cell table, and PathFinder chooses it from the sign of dy.
 */
package com.solsanor.utils.type;

/**
 * Which way one building step goes: a block up, a block down, or level.
 */
public enum Height {
    UP,
    DOWN,
    NONE
}
