// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.players;

/** Banned addresses. */
public class IpBanList extends StoredUserList<String, IpBanListEntry> {

    @Override
    protected String getKeyForUser(String ip) {
        return ip;
    }
}
