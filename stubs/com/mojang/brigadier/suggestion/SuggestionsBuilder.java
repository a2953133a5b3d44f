// Stand-in for Brigadier (the host's command library): the host cannot be had here.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects the suggestions for the text from {@code start} to the end of the input. */
public class SuggestionsBuilder {

    private final String input;
    private final int start;
    private final List<String> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    public String getRemaining() {
        return input.substring(start);
    }

    public SuggestionsBuilder suggest(String text) {
        result.add(text);
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        // Suggestions stay in the order added, duplicates included; Brigadier sorts them and drops
        // duplicates.
        return CompletableFuture.completedFuture(new Suggestions(result));
    }
}
