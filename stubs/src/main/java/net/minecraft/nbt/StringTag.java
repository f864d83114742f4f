// Stand-in for Minecraft's StringTag (host engine, not rebuilt): only the members this project calls.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
    private final String data;

    private StringTag(String data) { this.data = data; }

    /** A null string is refused, as the game refuses it. */
    public static StringTag m_129297_(String data) { return new StringTag(Objects.requireNonNull(data)); }

    @Override public byte getId() { return Tag.TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public String getAsString() { return data; }

    /** Double-quoted with backslash escapes, as SNBT writes strings. */
    public static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
    @Override public String toString() { return quote(data); }
}
