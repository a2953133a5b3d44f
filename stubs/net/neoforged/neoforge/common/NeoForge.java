// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** Holds the game's event bus. */
public final class NeoForge {

    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {}
}
