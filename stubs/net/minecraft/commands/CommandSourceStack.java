// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: the console (level 4) or a player (its op level). */
public class CommandSourceStack {

    private final MinecraftServer server;
    private final ServerPlayer player;

    /** {@code player} is null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public boolean hasPermission(int level) {
        return player == null ? level <= 4 : player.hasPermissions(level);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return player == null ? "Server" : player.getName().getString();
    }

    /** Tells the source; with {@code broadcastToAdmins}, the other online ops too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        tell(text);
        // Unlike Minecraft, admin broadcasts never reach the console and ignore the gamerules.
        if (!broadcastToAdmins) return;
        for (ServerPlayer op : server.getPlayerList().getPlayers()) {
            if (op != player && op.hasPermissions(4)) {
                op.sendSystemMessage(Component.literal("[" + getTextName() + ": " + text.getString() + "]"));
            }
        }
    }

    public void sendFailure(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (player == null) server.sendSystemMessage(message);
        else player.sendSystemMessage(message);
    }
}
