package com.pelletia.hwidtracker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Manages persistent ban storage (bans.json) supporting permanent and temporary bans.
 * Duration format: "1d" (days), "12h" (hours), "30m" (minutes), "2w" (weeks).
 * All timestamps are stored in UTC to eliminate timezone confusion across servers;
 * human-readable formatting is used in UTC format: "yyyy-MM-dd HH:mm:ss UTC".
 */
public final class BanStorage {

    // Human-readable formatter for UTC timestamps
    private static final DateTimeFormatter FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC);
    
    // Formatter for switching display timestamps to local server time
    private static final DateTimeFormatter FMT_LOCAL = 
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss zzz").withZone(ZoneId.systemDefault());

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Set while bans.json exists but cannot be read, so that saveAll leaves its bans alone. */
    private static boolean unreadable = false;

    public record BanEntry(String uuid, String name, String hwid, String ip,
                           String reason, String bannedBy,
                           String bannedAt, String expiresAt) {

        /** Returns true if this is a temporary ban and it has expired. */
        public boolean isExpired() {
            // Permanent bans store an empty expiresAt, which parses to null, so they never count
            // as expired; an unparseable timestamp is treated the same way.
            Instant expiry = parseTimestamp(expiresAt);
            return expiry != null && Instant.now().isAfter(expiry);
        }

        /** Returns true if this is a permanent ban (no expiry). */
        public boolean isPermanent() {
            return expiresAt == null || expiresAt.isEmpty();
        }
    }

    private BanStorage() {}

    // ── Time utilities ────────────────────────────────────────────────────────

    /**
     * Parses a human-readable UTC timestamp back into an {@link Instant}.
     * Returns null if parsing fails.
     */
    public static Instant parseTimestamp(String timestamp) {
        if (timestamp == null || timestamp.isEmpty()) return null;
        try {
            // Only the exact "yyyy-MM-dd HH:mm:ss UTC" form parses; any other text yields null
            // rather than an exception.
            return Instant.from(FMT.parse(timestamp));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses a human-readable duration string into seconds.
     * Supported formats: "1d" (days), "12h" (hours), "30m" (minutes), "2w" (weeks).
     *
     * @param input duration string (e.g. "1d", "12h")
     * @return duration in seconds, or -1 if the format is invalid
     */
    public static long parseDurationSeconds(String input) {
        if (input == null || input.isEmpty()) return -1;
        input = input.trim().toLowerCase();

        try {
            // The last character is the unit and the rest the count, e.g. "12h" gives 12 * 3600 =
            // 43200; a one-character input leaves an empty count, which fails to parse and returns
            // -1.
            char unit = input.charAt(input.length() - 1);
            long value = Long.parseLong(input.substring(0, input.length() - 1));
            // Zero and negative counts are rejected so a temporary ban always lies in the future.
            if (value <= 0) return -1;

            return switch (unit) {
                case 'm' -> value * 60;
                case 'h' -> value * 3600;
                case 'd' -> value * 86400;
                // Very large counts can overflow long here, e.g. a week count above about 1.5e13.
                case 'w' -> value * 604800;
                default  -> -1;
            };
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Formats a duration in seconds as a human-readable string.
     */
    public static String formatDuration(long seconds) {
        // Splits largest unit first, e.g. 90061 s gives "1d 1h 1m 1s"; 0 gives "0s" because an
        // empty result always gets the seconds part.
        long weeks = seconds / 604800;
        seconds %= 604800;
        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        StringBuilder sb = new StringBuilder();
        if (weeks > 0)    sb.append(weeks).append("w ");
        if (days > 0)     sb.append(days).append("d ");
        if (hours > 0)    sb.append(hours).append("h ");
        if (minutes > 0)  sb.append(minutes).append("m ");
        if (seconds > 0 || sb.isEmpty()) sb.append(seconds).append("s");

        return sb.toString().trim();
    }

    // ── File I/O ──────────────────────────────────────────────────────────────

    private static Path getBanFile() throws IOException {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("user-hwids");
        if (!Files.exists(dir)) Files.createDirectories(dir);
        return dir.resolve("bans.json");
    }

    public static synchronized List<BanEntry> loadAll() {
        unreadable = false;
        try {
            Path file = getBanFile();
            // A missing file means no bans yet; any read or parse failure also yields an empty
            // list, so a corrupt file behaves as if nothing is banned, but it is not saved over.
            if (!Files.exists(file)) return new ArrayList<>();
            String json = Files.readString(file, StandardCharsets.UTF_8);
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            List<BanEntry> list = new ArrayList<>();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                list.add(new BanEntry(
                        getString(obj, "uuid"),
                        getString(obj, "name"),
                        getString(obj, "hwid"),
                        getString(obj, "ip"),
                        getString(obj, "reason"),
                        getString(obj, "banned_by"),
                        getString(obj, "banned_at"),
                        getString(obj, "expires_at")
                ));
            }
            return list;
        } catch (Exception e) {
            unreadable = true;
            HwidTracker.LOGGER.error("[HwidTracker] Failed to load bans.json: {}", e.getMessage());
            return new ArrayList<>();
        }
    }

    private static void saveAll(List<BanEntry> entries) throws IOException {
        if (unreadable) throw new IOException("bans.json could not be read, so it is left as it is");
        JsonArray arr = new JsonArray();
        for (BanEntry entry : entries) {
            JsonObject obj = new JsonObject();
            obj.addProperty("uuid", entry.uuid());
            obj.addProperty("name", entry.name());
            obj.addProperty("hwid", entry.hwid());
            obj.addProperty("ip", entry.ip());
            obj.addProperty("reason", entry.reason());
            obj.addProperty("banned_by", entry.bannedBy());
            obj.addProperty("banned_at", entry.bannedAt());
            // Write expires_at as a human-readable UTC date, or empty string for permanent bans
            obj.addProperty("expires_at", entry.expiresAt() != null ? entry.expiresAt() : "");
            arr.add(obj);
        }
        Files.writeString(getBanFile(), GSON.toJson(arr), StandardCharsets.UTF_8);
    }

    /**
     * Adds a permanent ban entry if the player is not already banned.
     * Overload that calls {@link #addBan(String, String, String, String, String, String, String)}
     * with a null expiry (permanent ban).
     *
     * @return true if the ban was added, false if already banned
     */
    public static boolean addBan(String uuid, String name, String hwid, String ip,
                                 String reason, String bannedBy) {
        return addBan(uuid, name, hwid, ip, reason, bannedBy, null);
    }

    /**
     * Adds a ban entry if the player is not already banned.
     *
     * @param expiresAt UTC timestamp ("yyyy-MM-dd HH:mm:ss UTC") for when the ban expires, or null for permanent
     * @return true if the ban was added, false if already banned
     */
    public static synchronized boolean addBan(String uuid, String name, String hwid, String ip,
                                              String reason, String bannedBy, String expiresAt) {
        // Every change reloads the whole file and rewrites it in full; these methods are
        // synchronized so that concurrent writers (this and the expiry thread) never overlap.
        List<BanEntry> current = loadAll();
        // An expired ban of the same account or hardware gives way to the new one.
        current.removeIf(e -> e.isExpired() && (e.uuid().equals(uuid) || e.hwid().equals(hwid)));
        for (BanEntry e : current) {
            // A match on either UUID or HWID counts as already banned, so one hardware ID holds at
            // most one entry.
            if (e.uuid().equals(uuid) || e.hwid().equals(hwid)) return false;
        }
        // Store banned_at as a human-readable UTC timestamp
        String bannedAtFmt = FMT.format(Instant.now());
        current.add(new BanEntry(uuid, name, hwid, ip, reason != null ? reason : "",
                bannedBy, bannedAtFmt, expiresAt != null ? expiresAt : ""));
        try {
            // A failed save is only logged; true is still returned though nothing was persisted.
            saveAll(current);
        } catch (IOException e) {
            HwidTracker.LOGGER.error("[HwidTracker] Failed to save ban: {}", e.getMessage());
        }
        return true;
    }

    /**
     * Removes all bans that have expired from bans.json.
     * Returns the list of entries that were just removed so callers can log them.
     *
     * @return list of removed BanEntry objects
     */
    public static synchronized List<BanEntry> removeExpiredBans() {
        List<BanEntry> current = loadAll();
        List<BanEntry> removed = new ArrayList<>();
        List<BanEntry> remaining = new ArrayList<>();
        for (BanEntry e : current) {
            if (e.isExpired()) {
                removed.add(e);
            } else {
                remaining.add(e);
            }
        }
        // The file is rewritten only when something actually expired, avoiding a write every
        // minute.
        if (!removed.isEmpty()) {
            try {
                saveAll(remaining);
            } catch (IOException e) {
                HwidTracker.LOGGER.error("[HwidTracker] Failed to save bans after expiry cleanup: {}",
                    e.getMessage());
            }
        }
        return removed;
    }

    /**
     * Removes a ban entry by player name.
     *
     * @return the removed entry, or null if the player was not banned
     */
    public static synchronized BanEntry removeBan(String name) {
        List<BanEntry> current = loadAll();
        BanEntry found = null;
        for (BanEntry e : current) {
            // Name match ignores case and only the first matching entry is removed.
            if (e.name().equalsIgnoreCase(name)) { found = e; break; }
        }
        if (found != null) {
            current.remove(found);
            try {
                saveAll(current);
            } catch (IOException e) {
                HwidTracker.LOGGER.error("[HwidTracker] Failed to save bans after unban: {}", e.getMessage());
            }
        }
        return found;
    }

    /** Finds an active (non-expired) ban by HWID hash. Returns null if none found. */
    public static BanEntry findBanByHwid(String hwid) {
        for (BanEntry e : loadAll()) {
            if (e.hwid().equals(hwid)) {
                // Expired temporary bans are treated as if they don't exist
                return e.isExpired() ? null : e;
            }
        }
        return null;
    }

    /** Finds an active (non-expired) ban by player name. Returns null if none found. */
    public static BanEntry findBanByName(String name) {
        for (BanEntry e : loadAll()) {
            if (e.name().equalsIgnoreCase(name)) {
                // Expired temporary bans are treated as if they don't exist
                return e.isExpired() ? null : e;
            }
        }
        return null;
    }

    /** Formats an instant as a human-readable UTC string. */
    public static String formatInstant(Instant instant) {
        return FMT.format(instant);
    }

    /** Formats an instant as a human-readable local time string with timezone abbreviation. */
    public static String formatInstantLocal(Instant instant) {
        return FMT_LOCAL.format(instant);
    }

    /**
     * Absent keys become empty strings so records never hold null fields from older files.
     */
    private static String getString(JsonObject obj, String key) {
        return obj.has(key) ? obj.get(key).getAsString() : "";
    }
}
