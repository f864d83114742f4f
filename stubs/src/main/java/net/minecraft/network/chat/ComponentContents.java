// Stand-in for Minecraft's ComponentContents (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

import java.util.Optional;

/** The own content of a component (literal text, a translation, ...), without its style or siblings. */
public interface ComponentContents {
    ComponentContents EMPTY = new ComponentContents() {
        @Override public String toString() { return "empty"; }
    };

    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) { return Optional.empty(); }
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) { return Optional.empty(); }
}
