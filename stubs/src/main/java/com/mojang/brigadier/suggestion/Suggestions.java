// Stand-in for Mojang's brigadier Suggestions (small working replacement): the completions offered for the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());
    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() { return range; }
    public List<Suggestion> getList() { return suggestions; }
    public boolean isEmpty() { return suggestions.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() { return CompletableFuture.completedFuture(EMPTY); }

    /** All suggestions together, duplicates dropped, sorted by text. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        Map<String, Suggestion> texts = new LinkedHashMap<>();
        int start = Integer.MAX_VALUE, end = Integer.MIN_VALUE;
        for (Suggestions s : input) {
            for (Suggestion suggestion : s.getList()) {
                // Duplicates are matched by text alone, and each suggestion keeps its own range.
                // Brigadier's merge instead compares whole suggestions and widens each one to the
                // merged range.
                texts.putIfAbsent(suggestion.getText(), suggestion);
                start = Math.min(start, suggestion.getRange().getStart());
                end = Math.max(end, suggestion.getRange().getEnd());
            }
        }
        if (texts.isEmpty()) return EMPTY;
        List<Suggestion> list = new ArrayList<>(texts.values());
        list.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(StringRange.between(start, end), list);
    }

    @Override public String toString() { return "Suggestions{" + range + ", " + suggestions + "}"; }
}
