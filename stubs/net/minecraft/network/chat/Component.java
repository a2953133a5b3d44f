// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.network.chat;

/** A piece of text shown to a player or the console. */
public interface Component {

    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
