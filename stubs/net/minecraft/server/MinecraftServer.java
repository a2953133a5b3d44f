// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server;

import java.io.PrintStream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

/** The server: its players and its console output. */
public class MinecraftServer {

    private final PlayerList playerList = new PlayerList();
    private final PrintStream out;

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** Prints a message on the console, without its colour codes. */
    public void sendSystemMessage(Component message) {
        out.println(message.getString().replaceAll("§.", ""));
    }
}
