// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/** A player on the server, with the offline-mode UUID of its name and its connection. */
public class ServerPlayer extends Player {

    public final ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, String name, SocketAddress address) {
        super(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this, address);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Op level 4 for the names the console made op, 0 for the rest. */
    public boolean hasPermissions(int level) {
        // Every op has level 4 here; Minecraft uses the level stored with the op entry.
        return level <= (server.getPlayerList().isOp(getName().getString()) ? 4 : 0);
    }

    public void sendSystemMessage(Component message) {
        server.sendSystemMessage(Component.literal("[to " + getName().getString() + "] " + message.getString()));
    }
}
