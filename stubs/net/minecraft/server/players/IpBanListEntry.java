// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.players;

import java.util.Date;

import net.minecraft.network.chat.Component;

/** The ban of one address. */
public class IpBanListEntry extends BanListEntry<String> {

    public IpBanListEntry(String ip, Date created, String source, Date expires, String reason) {
        super(ip, created, source, expires, reason);
    }

    @Override
    public Component getDisplayName() {
        return Component.literal(getUser());
    }
}
