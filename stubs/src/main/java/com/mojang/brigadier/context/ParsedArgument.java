// Stand-in for Mojang's brigadier ParsedArgument (small working replacement): a parsed argument value and where it was read.
package com.mojang.brigadier.context;

/**
 * Brigadier's constructor takes start and end ints, not a StringRange.
 */
public record ParsedArgument<S, T>(StringRange getRange, T getResult) {
}
