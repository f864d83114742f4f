// Stand-in for Minecraft's TextColor (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor m_131266_(int rgb) { return new TextColor(rgb, null); }

    public static TextColor fromFormatting(ChatFormatting formatting) {
        // A new instance is built on every call; Minecraft hands back one shared instance per
        // colour format, so compare with equals, not ==.
        return formatting != null && formatting.m_126664_() ? new TextColor(formatting.m_126665_(), formatting.getName()) : null;
    }

    /** "#RRGGBB" or a colour name ("red", "dark_blue"); null when neither. */
    public static TextColor m_131268_(String text) {
        if (text == null) return null;
        if (text.startsWith("#")) {
            try { return m_131266_(Integer.parseInt(text.substring(1), 16)); } catch (NumberFormatException e) { return null; }
        }
        return fromFormatting(ChatFormatting.byName(text));
    }

    public int m_131265_() { return value; }

    /** The colour name for a named colour, otherwise "#RRGGBB". */
    public String m_131274_() { return name != null ? name : String.format("#%06X", value); }

    @Override public boolean equals(Object o) { return o instanceof TextColor c && c.value == value && Objects.equals(c.name, name); }
    @Override public int hashCode() { return Objects.hash(value, name); }
    @Override public String toString() { return m_131274_(); }
}
