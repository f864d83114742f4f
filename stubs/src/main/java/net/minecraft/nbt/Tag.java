// Stand-in for Minecraft's Tag (host engine, not rebuilt): only the members this project calls.
package net.minecraft.nbt;

/** One NBT value. Ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array; 99 matches any number. */
public interface Tag {
    byte TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6;
    /**
     * The game's ids 0, 7 and 12 (end, byte array, long array) have no constant here.
     */
    byte TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

    byte getId();
    Tag m_6426_();
    /** The value as SNBT text (strings unquoted at top level). */
    String getAsString();
}
