package com.pelletia.hwidtracker;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks which HWID hashes are currently held by online players.
 *
 * <p>This map is the backing store for real-time multi-account detection.
 * It is populated when a player sends their HWID packet and cleared again
 * when the player disconnects.
 */
public final class HwidSessionMap {

    // HWID hash → UUID of the player who currently holds it
    private static final Map<String, UUID> HWID_TO_UUID = new ConcurrentHashMap<>();
    // Reverse index: UUID → HWID hash (used on logout to clean up)
    private static final Map<UUID, String> UUID_TO_HWID = new ConcurrentHashMap<>();

    private HwidSessionMap() {}

    /**
     * Registers a player's HWID as active.
     * Returns the UUID of the player who already held this HWID, or {@code null}
     * if no one else was registered.
     */
    public static UUID register(UUID playerUuid, String hwidHash) {
        // Re-registering the same player with the same hash is allowed and returns null.
        UUID existing = HWID_TO_UUID.get(hwidHash);
        if (existing != null && !existing.equals(playerUuid)) {
            return existing; // another account already holds this HWID
        }
        String previous = UUID_TO_HWID.put(playerUuid, hwidHash);
        // The two-argument remove drops the old hash only while it still points to this player, so
        // another holder's entry is never cleared.
        if (previous != null) HWID_TO_UUID.remove(previous, playerUuid); // a new hash frees the old one
        HWID_TO_UUID.put(hwidHash, playerUuid);
        return null;
    }

    /** Removes a player from the map when they disconnect. */
    public static void unregister(UUID playerUuid) {
        // The reverse index lets logout find the hash without scanning the forward map.
        String hwid = UUID_TO_HWID.remove(playerUuid);
        if (hwid != null) {
            HWID_TO_UUID.remove(hwid, playerUuid); // only removes if value still matches
        }
    }

    /**
     * Returns the UUID of the player currently holding {@code hwidHash}, or
     * {@code null} if the HWID is not in use.
     */
    public static UUID getHolder(String hwidHash) {
        return HWID_TO_UUID.get(hwidHash);
    }
}
