// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.api.distmarker;

/** The side a class runs on. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
