// Stand-in for Brigadier (the host's command library): the host cannot be had here.
package com.mojang.brigadier.arguments;

/** The kind of text an argument reads. */
public interface ArgumentType<T> {

    /** Returns where the argument starting at {@code start} ends, or -1 if there is none. */
    int parse(String input, int start);
}
