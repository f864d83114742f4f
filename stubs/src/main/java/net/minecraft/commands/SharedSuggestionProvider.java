// Stand-in for Minecraft's SharedSuggestionProvider (host engine, not rebuilt): only the members this project calls.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();
    RegistryAccess m_5894_();
    boolean m_6761_(int level);

    /** True when the input is a prefix of the text, or of a part of it after '_', '.', '/' or ':'. */
    static boolean matches(String input, String text) {
        for (int i = 0; !text.startsWith(input, i); i++) {
            int next = -1;
            for (char sep : new char[] {'_', '.', '/', ':'}) {
                int at = text.indexOf(sep, i);
                if (at >= 0 && (next < 0 || at < next)) next = at;
            }
            if (next < 0) return false;
            i = next;
        }
        return true;
    }

    static CompletableFuture<Suggestions> m_82981_(Stream<String> texts, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        texts.filter(text -> matches(remaining, text.toLowerCase(Locale.ROOT))).forEach(builder::suggest);
        return builder.buildFuture();
    }

    /** Ids matched on the full id, on the namespace, or (for any namespace) on the path. */
    static CompletableFuture<Suggestions> m_82926_(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : ids) {
            // Minecraft matches paths only for the minecraft namespace, and only the full id once
            // the input holds ':'; this stub tests both the full id and the path for every id.
            if (matches(remaining, id.toString()) || matches(remaining, id.m_135815_())) builder.suggest(id.toString());
        }
        return builder.buildFuture();
    }
}
