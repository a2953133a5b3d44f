// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Folders under the game directory that the host sets. */
public enum FMLPaths {
    GAMEDIR("."),
    CONFIGDIR("config");

    private static Path gameDir = Path.of("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return gameDir.resolve(relative).normalize();
    }
}
