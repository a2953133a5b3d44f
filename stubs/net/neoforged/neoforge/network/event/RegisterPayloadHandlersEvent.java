// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Posted on the mod bus for mods to register their payloads. */
public class RegisterPayloadHandlersEvent extends Event {

    /**
     * The version goes unused here.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
