// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.players;

import java.util.Date;

import net.minecraft.network.chat.Component;

/** A ban of one user: its reason and expiry (null for permanent). */
public abstract class BanListEntry<T> {

    private final T user;
    private final Date expires;
    private final String reason;

    protected BanListEntry(T user, Date created, String source, Date expires, String reason) {
        this.user = user;
        this.expires = expires;
        // A null reason stays null here; Minecraft puts in a default reason.
        this.reason = reason;
    }

    public T getUser() {
        return user;
    }

    public Date getExpires() {
        return expires;
    }

    public String getReason() {
        return reason;
    }

    public abstract Component getDisplayName();
}
