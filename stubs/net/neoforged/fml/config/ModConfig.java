// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** A config file registered by a mod. */
public record ModConfig(Type type, ModConfigSpec spec, String fileName) {

    /** SERVER configs are loaded per world when the server starts. */
    public enum Type {
        SERVER
    }
}
