// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.server.players;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** A ban list kept in memory; it has no expiry logic of its own. */
public abstract class StoredUserList<K, V extends BanListEntry<K>> {

    private final Map<String, V> entries = new LinkedHashMap<>();

    protected abstract String getKeyForUser(K user);

    public void add(V entry) {
        entries.put(getKeyForUser(entry.getUser()), entry);
    }

    public V get(K user) {
        return entries.get(getKeyForUser(user));
    }

    public boolean isBanned(K user) {
        return entries.containsKey(getKeyForUser(user));
    }

    public void remove(K user) {
        entries.remove(getKeyForUser(user));
    }

    public void remove(BanListEntry<K> entry) {
        remove(entry.getUser());
    }

    public Collection<V> getEntries() {
        return entries.values();
    }

    /** Nothing to write: the list lives in memory. */
    public void save() {}
}
