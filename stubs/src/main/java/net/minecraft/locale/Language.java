// Stand-in for Minecraft's Language (host engine, not rebuilt): only the members this project calls.
package net.minecraft.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Translations by key. The current instance starts empty (keys translate to themselves); the host may add entries or inject another. */
public class Language {
    private static volatile Language instance = new Language(new ConcurrentHashMap<>());
    private final Map<String, String> entries;

    public Language(Map<String, String> entries) { this.entries = entries; }

    public static Language m_128107_() { return instance; }
    public static void inject(Language language) { instance = language; }

    public Map<String, String> entries() { return entries; }

    public String m_6834_(String key) { return entries.getOrDefault(key, key); }

    /** The text's styled pieces as one left-to-right character sequence. */
    public FormattedCharSequence m_5536_(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.m_7451_((style, piece) -> {
            parts.add(FormattedCharSequence.forward(piece, style));
            return Optional.empty();
        }, net.minecraft.network.chat.Style.f_131099_);
        return FormattedCharSequence.composite(parts);
    }
}
