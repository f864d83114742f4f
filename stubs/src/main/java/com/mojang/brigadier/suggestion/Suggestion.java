// Stand-in for Mojang's brigadier Suggestion (small working replacement): one completion text for a range of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public record Suggestion(StringRange getRange, String getText, Message getTooltip) {
    /** The input with this suggestion put in place of its range. */
    public String apply(String input) {
        return input.substring(0, getRange.getStart()) + getText + (getRange.getEnd() < input.length() ? input.substring(getRange.getEnd()) : "");
    }
}
