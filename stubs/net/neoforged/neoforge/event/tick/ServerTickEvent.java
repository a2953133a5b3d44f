// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

/** Posted around each server tick. */
public abstract class ServerTickEvent extends Event {

    /** Posted after each tick. */
    public static class Post extends ServerTickEvent {}
}
