// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The online players, the ops and the ban lists. */
public class PlayerList {

    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> ops = new HashSet<>();
    private final UserBanList bans = new UserBanList();
    private final IpBanList ipBans = new IpBanList();

    public UserBanList getBans() {
        return bans;
    }

    public IpBanList getIpBans() {
        return ipBans;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getName().getString().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Places a joining player on the server and posts {@code PlayerLoggedInEvent}. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Removes a leaving player and posts {@code PlayerLoggedOutEvent}. */
    public void remove(ServerPlayer player) {
        if (players.remove(player)) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    public void op(String name) {
        // Ops are kept by lowercased name here; Minecraft keeps them by profile.
        ops.add(name.toLowerCase());
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }
}
