// Stand-in for Brigadier's Suggestions: the sorted completions offered for a command line.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.context.StringRange;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        List<Suggestion> all = new ArrayList<>();
        for (Suggestions suggestions : input) {
            all.addAll(suggestions.getList());
        }
        return create(command, all);
    }

    /** Joins suggestions over one range: duplicates dropped, sorted without regard to case. */
    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return EMPTY;
        }
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestion suggestion : suggestions) {
            start = Math.min(suggestion.getRange().getStart(), start);
            end = Math.max(suggestion.getRange().getEnd(), end);
            // Duplicates are matched on the raw text and the first one kept, while Brigadier drops
            // only equal expanded suggestions, so equal texts over different ranges can both
            // survive there.
            byText.putIfAbsent(suggestion.getText(), suggestion);
        }
        StringRange range = new StringRange(start, end);
        List<Suggestion> sorted = new ArrayList<>();
        for (Suggestion suggestion : byText.values()) {
            sorted.add(new Suggestion(range, command.substring(range.getStart(), suggestion.getRange().getStart())
                    + suggestion.getText() + command.substring(suggestion.getRange().getEnd(), range.getEnd())));
        }
        sorted.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(range, sorted);
    }
}
