// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.Date;

import net.minecraft.network.chat.Component;

/** The ban of one account. */
public class UserBanListEntry extends BanListEntry<GameProfile> {

    public UserBanListEntry(GameProfile user, Date created, String source, Date expires, String reason) {
        super(user, created, source, expires, reason);
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(getUser().getName());
    }
}
