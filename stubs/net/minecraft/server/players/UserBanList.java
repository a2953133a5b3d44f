// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

/** Banned accounts, by UUID. */
public class UserBanList extends StoredUserList<GameProfile, UserBanListEntry> {

    @Override
    protected String getKeyForUser(GameProfile user) {
        return user.getId().toString();
    }
}
