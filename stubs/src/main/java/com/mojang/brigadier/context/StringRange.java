// Stand-in for Mojang's brigadier StringRange (small working replacement): start and end of a piece of the input.
package com.mojang.brigadier.context;

public record StringRange(int getStart, int getEnd) {
    public static StringRange at(int pos) { return new StringRange(pos, pos); }
    public static StringRange between(int start, int end) { return new StringRange(start, end); }
    public String get(String input) { return input.substring(getStart, getEnd); }
    public boolean isEmpty() { return getStart == getEnd; }
    public int getLength() { return getEnd - getStart; }
}
