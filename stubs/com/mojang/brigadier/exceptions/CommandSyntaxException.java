// Stand-in for Brigadier (the host's command library): the host cannot be had here.
package com.mojang.brigadier.exceptions;

/** A command line that the tree cannot run. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
