// Stand-in for Minecraft's Component (host engine, not rebuilt): only the members this project calls.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** Content, style and appended siblings; getString() is the content's text followed by the siblings' text. */
public interface Component extends Message, FormattedText {
    Style m_7383_();
    ComponentContents m_214077_();
    List<Component> m_7360_();

    @Override default String getString() { return FormattedText.super.getString(); }

    @Override default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        Optional<T> r = m_214077_().visit(consumer);
        if (r.isPresent()) return r;
        for (Component sibling : m_7360_()) {
            r = sibling.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override default <T> Optional<T> m_7451_(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style style = m_7383_().m_131146_(parent);
        Optional<T> r = m_214077_().visit(consumer, style);
        if (r.isPresent()) return r;
        for (Component sibling : m_7360_()) {
            r = sibling.m_7451_(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    default FormattedCharSequence m_7532_() { return Language.m_128107_().m_5536_(this); }

    static MutableComponent m_237113_(String text) { return MutableComponent.create(new LiteralContents(text)); }
    static MutableComponent m_237115_(String key) { return MutableComponent.create(new TranslatableContents(key, new Object[0])); }
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, args)); }
    static MutableComponent m_237119_() { return MutableComponent.create(ComponentContents.EMPTY); }
}
