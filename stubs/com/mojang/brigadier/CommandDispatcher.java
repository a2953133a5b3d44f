// Stand-in for Brigadier (the host's command library): the host cannot be had here.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * A command tree: runs command lines and lists the suggestions for the word being typed. Nodes
 * whose requirement fails for the source do not exist for it; a word that equals a literal child
 * follows that literal alone.
 */
public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /** Adds a command to the root of the tree. */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A second command with the same name becomes a second root here, while Brigadier merges
        // it into the first.
        roots.add(command);
        return command;
    }

    /** Runs one command line (without its slash) for a source and returns the result code. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        int start = 0;
        while (true) {
            ArgumentBuilder<S, ?> node = match(nodes, input, start, context);
            if (node == null) throw new CommandSyntaxException("Unknown or incomplete command");
            int end = enter(node, input, start, context);
            if (end == input.length()) {
                if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
                return node.getCommand().run(context);
            }
            nodes = node.getChildren();
            start = end + 1;
        }
    }

    /** Lists the suggestions for the last word of a partial command line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        int start = 0;
        ArgumentBuilder<S, ?> node;
        while ((node = match(nodes, input, start, context)) != null && node.parse(input, start) < input.length()) {
            start = enter(node, input, start, context) + 1;
            nodes = node.getChildren();
        }
        List<String> texts = new ArrayList<>();
        for (ArgumentBuilder<S, ?> child : nodes) {
            if (child.canUse(source)) {
                texts.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
            }
        }
        return CompletableFuture.completedFuture(new Suggestions(texts));
    }

    private ArgumentBuilder<S, ?> match(List<ArgumentBuilder<S, ?>> nodes, String input, int start,
                                        CommandContext<S> context) {
        ArgumentBuilder<S, ?> match = null;
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.canUse(context.getSource()) || node.parse(input, start) < 0) continue;
            if (node instanceof LiteralArgumentBuilder) return node;
            // Only the first argument that parses is used, while Brigadier tries each one and
            // keeps the best parse.
            if (match == null) match = node;
        }
        return match;
    }

    private int enter(ArgumentBuilder<S, ?> node, String input, int start, CommandContext<S> context) {
        int end = node.parse(input, start);
        if (node instanceof RequiredArgumentBuilder) {
            context.putArgument(node.getName(), input.substring(start, end));
        }
        return end;
    }
}
