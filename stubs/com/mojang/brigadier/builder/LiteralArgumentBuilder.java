// Stand-in for Brigadier (the host's command library): the host cannot be had here.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

/** A node that matches one fixed word. */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {

    public LiteralArgumentBuilder(String literal) {
        super(literal);
    }

    @Override
    public int parse(String input, int start) {
        int end = StringArgumentType.word().parse(input, start);
        return end - start == getName().length() && input.startsWith(getName(), start) ? end : -1;
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Only the typed text is lowercased here, whereas Brigadier lowercases the literal too, so
        // a mixed-case literal is suggested there but not here.
        if (getName().startsWith(builder.getRemaining().toLowerCase())) builder.suggest(getName());
        return builder.buildFuture();
    }
}
