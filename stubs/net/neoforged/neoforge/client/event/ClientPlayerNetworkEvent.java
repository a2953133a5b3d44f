// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Client-side events about the connection to a server. */
public abstract class ClientPlayerNetworkEvent extends Event {

    /** Posted on the client when its player has logged in to a server. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {}
}
