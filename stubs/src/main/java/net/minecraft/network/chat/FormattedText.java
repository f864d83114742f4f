// Stand-in for Minecraft's FormattedText (host engine, not rebuilt): text that can be walked piece by piece.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Hands each text piece to the consumer; stops at the first non-empty result. */
    <T> Optional<T> visit(ContentConsumer<T> consumer);
    /** Same, with each piece's style applied over the given one. */
    <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(text -> { sb.append(text); return Optional.empty(); });
        return sb.toString();
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
