/*
 * Turns config strings into Minecraft text components and, separately, into plain text with the
 * same markers removed. parse walks the string once and collects literal characters in a run.
 * Whenever a marker changes the style, it flushes that run as a styled child of an empty root, so
 * each child carries the style that was in force when its text was read. stripCodes repeats the
 * same marker recognition without building components, so its output is the visible text of parse.
 */
package org.com.bunkercore.utils;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Parses the lightweight formatting language used by config strings into Minecraft text components.
 */
public final class FormattedTextUtils {
    private FormattedTextUtils() {
    }

    /**
     * Parses {@code &} codes, section-sign codes, and {@code #RRGGBB} or {@code #RRGGBBAA} markers.
     *
     * <p>Unrecognized markers are kept as literal text. The alpha part of a color marker is ignored.</p>
     */
    public static MutableComponent parse(String raw) {
        MutableComponent root = Component.m_237113_("");
        // Null and empty input both give an empty root with no children.
        if (raw == null || raw.isEmpty()) return root;
        // The style accumulates across markers, and only a reset code returns it to this starting
        // style.
        Style style = Style.f_131099_;
        StringBuilder run = new StringBuilder();
        for (int i = 0, n = raw.length(); i < n; ) {
            char c = raw.charAt(i);
            // A marker needs a following character. A trailing '&', or one followed by an
            // unrecognized character, falls through and is kept as text. The code letter is
            // lower-cased, so &C and &c select the same formatting.
            if (c == '&' && i + 1 < n) {
                ChatFormatting f = ChatFormatting.m_126645_(Character.toLowerCase(raw.charAt(i + 1)));
                if (f != null) {
                    // Flushing before the style changes keeps the earlier text in the old style.
                    flush(root, run, style);
                    style = applyFormatting(style, f);
                    i += 2;
                    continue;
                }
            }
            // The section sign is handled exactly like '&'.
            if (c == '\u00A7' && i + 1 < n) {
                ChatFormatting f = ChatFormatting.m_126645_(Character.toLowerCase(raw.charAt(i + 1)));
                if (f != null) {
                    flush(root, run, style);
                    style = applyFormatting(style, f);
                    i += 2;
                    continue;
                }
            }
            if (c == '#' && i + 1 < n) {
                int len = -1;
                // The check i + 6 < n guarantees that the six characters after '#' exist. A
                // '#FF00' at the end of the string is too short and stays literal.
                if (i + 6 < n) {
                    boolean hex6 = isHex(raw.charAt(i + 1)) && isHex(raw.charAt(i + 2))
                            && isHex(raw.charAt(i + 3)) && isHex(raw.charAt(i + 4))
                            && isHex(raw.charAt(i + 5)) && isHex(raw.charAt(i + 6));
                    if (hex6) {
                        len = 7;
                        // Two more hex digits extend the marker to nine characters. For '#FF0000A'
                        // with nothing after the 'A', len stays 7 and the 'A' becomes text.
                        if (i + 8 < n && isHex(raw.charAt(i + 7)) && isHex(raw.charAt(i + 8))) len = 9;
                    }
                }
                if (len > 0) {
                    String rgba = raw.substring(i + 1, i + len);
                    flush(root, run, style);
                    try {
                        // Only the first six digits set the color. '#FF000080' yields 0xFF0000,
                        // and the '80' is consumed and discarded.
                        int rgb = Integer.parseInt(rgba.substring(0, 6), 16);
                        style = style.m_131148_(TextColor.m_131266_(rgb));
                    } catch (Exception ignored) {
                    }
                    i += len;
                    continue;
                }
            }
            run.append(c);
            i++;
        }
        // Text after the last marker is still pending and would be lost without this final flush.
        flush(root, run, style);
        return root;
    }

    /**
     * Removes recognized formatting markers while preserving other text and unrecognized markers literally.
     */
    public static String stripCodes(String raw) {
        if (raw == null || raw.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0, n = raw.length(); i < n; ) {
            char c = raw.charAt(i);
            // These conditions mirror parse, so every character that parse keeps as text is kept
            // here too.
            if (c == '&' && i + 1 < n && ChatFormatting.m_126645_(Character.toLowerCase(raw.charAt(i + 1))) != null) {
                i += 2;
                continue;
            }
            if (c == '\u00A7' && i + 1 < n && ChatFormatting.m_126645_(Character.toLowerCase(raw.charAt(i + 1))) != null) {
                i += 2;
                continue;
            }
            if (c == '#' && i + 1 < n) {
                int len = -1;
                if (i + 6 < n) {
                    boolean hex6 = isHex(raw.charAt(i + 1)) && isHex(raw.charAt(i + 2))
                            && isHex(raw.charAt(i + 3)) && isHex(raw.charAt(i + 4))
                            && isHex(raw.charAt(i + 5)) && isHex(raw.charAt(i + 6));
                    if (hex6) {
                        len = 7;
                        if (i + 8 < n && isHex(raw.charAt(i + 7)) && isHex(raw.charAt(i + 8))) len = 9;
                    }
                }
                if (len > 0) {
                    i += len;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** Appends the pending text run to {@code parent} with {@code style} and clears the run. */
    private static void flush(MutableComponent parent, StringBuilder run, Style style) {
        // Skipping an empty run avoids empty children when markers sit next to each other, as in
        // '&l&c'.
        if (run.length() == 0) return;
        parent.m_7220_(Component.m_237113_(run.toString()).m_130948_(style));
        run.setLength(0);
    }

    /** Applies one formatting code to {@code style}; colors replace only the color. */
    private static Style applyFormatting(Style style, ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) return Style.f_131099_;
        if (formatting.m_126664_()) {
            Integer color = formatting.m_126665_();
            return style.m_131148_(color != null ? TextColor.m_131266_(color.intValue()) : null);
        }
        // A color code does not clear these flags, so '&l&cX' is bold and red. A decoration code
        // adds its flag on top of the current color and other flags. Codes not listed here leave
        // the style as it is.
        return switch (formatting) {
            case BOLD -> style.m_131136_(true);
            case ITALIC -> style.m_131155_(true);
            case UNDERLINE -> style.m_131162_(true);
            case STRIKETHROUGH -> style.m_178522_(true);
            case OBFUSCATED -> style.m_178524_(true);
            default -> style;
        };
    }

    /** Returns whether {@code c} is an ASCII hexadecimal digit. */
    private static boolean isHex(char c) {
        // Both letter cases are accepted, so '#ff0000' and '#FF0000' give the same color.
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
