// Stand-in for Brigadier (the host's command library): the host cannot be had here.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** A string argument: one word, or the whole rest of the line. */
public final class StringArgumentType implements ArgumentType<String> {

    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public int parse(String input, int start) {
        // Only a space ends a word here, unlike Brigadier.
        int space = input.indexOf(' ', start);
        int end = greedy || space < 0 ? input.length() : space;
        return end > start ? end : -1;
    }
}
