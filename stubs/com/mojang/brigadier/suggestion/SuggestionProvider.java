// Stand-in for Brigadier (the host's command library): the host cannot be had here.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.CommandContext;

import java.util.concurrent.CompletableFuture;

/** Suggests values for an argument. */
@FunctionalInterface
public interface SuggestionProvider<S> {

    /**
     * Brigadier's version may throw CommandSyntaxException; this one cannot.
     */
    CompletableFuture<Suggestions> getSuggestions(CommandContext<S> context, SuggestionsBuilder builder);
}
