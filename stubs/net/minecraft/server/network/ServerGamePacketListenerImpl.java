// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.network;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection: where it comes from, and the kick. */
public class ServerGamePacketListenerImpl {

    private final ServerPlayer player;
    private final SocketAddress address;

    public ServerGamePacketListenerImpl(ServerPlayer player, SocketAddress address) {
        this.player = player;
        this.address = address;
    }

    public SocketAddress getRemoteAddress() {
        return address;
    }

    /** Shows the player the reason and removes it from the server. */
    public void disconnect(Component reason) {
        String name = player.getName().getString();
        player.getServer().sendSystemMessage(Component.literal(name + " lost connection: " + reason.getString()));
        // The player leaves at once here; Minecraft removes it only after handling the closed
        // connection.
        player.getServer().getPlayerList().remove(player);
    }
}
