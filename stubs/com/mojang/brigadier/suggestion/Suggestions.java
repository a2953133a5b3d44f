// Stand-in for Brigadier (the host's command library): the host cannot be had here.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The texts offered for the word being typed. */
public class Suggestions {

    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list;
    }

    /**
     * These are plain strings here; Brigadier returns Suggestion objects with a range.
     */
    public List<String> getList() {
        return list;
    }
}
