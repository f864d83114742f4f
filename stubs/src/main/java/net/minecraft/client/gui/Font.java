// Stand-in for Minecraft's Font (host engine, not rebuilt): only the members this project calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    /** Every character is drawn in a cell of this many pixels. */
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;
    public final int f_92127_ = f_92710_;
    public final int f_92713_ = f_92710_;
    public final int f_92709_ = f_92710_;
    public final int f_92718_ = f_92710_;
    public final int f_92719_ = f_92710_;
    public final int f_92730_ = f_92710_;
    public final int f_92744_ = f_92710_;
    public final int f_92809_ = f_92710_;
    public final int f_92932_ = f_92710_;

    /**
     * In this stub each code point counts 6, so "§cab" gives 24; Minecraft adds each glyph's own
     * width and skips § formatting codes.
     */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int m_92852_(Component text) {
        return text == null ? 0 : m_92895_(plain(text));
    }

    public String m_92834_(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return count <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    static String plain(Component text) {
        return text.getString();
    }
}
