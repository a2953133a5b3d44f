package com.pelletia.hwidtracker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Stores one HWID record per player as a text file in:
 *   config/user-hwids/<uuid>.txt
 *
 * Each file contains key: value pairs, one per line:
 *   Name:       Steve
 *   UUID:       xxxxxxxx-...
 *   HWID:       a3f8c2...
 *   IP:         203.0.113.4
 *   First seen: yyyy-MM-dd HH:mm:ss UTC
 *   Last seen:  yyyy-MM-dd HH:mm:ss UTC
 */
public final class HwidStorage {

    /**
     * Same pattern as HwidPacket's timestamps; "First seen" is read back as plain text, so a
     * pattern change only affects newly written values.
     */
    private static final DateTimeFormatter FMT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'")
            .withZone(ZoneOffset.UTC);

    private HwidStorage() {}

    /**
     * Creates the directory on first use, so every caller may assume it exists afterwards.
     */
    private static Path getDir() throws IOException {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("user-hwids");
        if (!Files.exists(dir)) {
            Files.createDirectories(dir);
        }
        return dir;
    }

    public static Path getPlayerFile(String uuid) throws IOException {
        // The uuid string is used directly as the file name.
        return getDir().resolve(uuid + ".txt");
    }

    /**
     * Saves the player's HWID to their file.
     * The "First seen" timestamp is preserved if the file already exists.
     */
    public static void saveHwid(String uuid, String name, String hwidHash, String ip) {
        try {
            Path file = getPlayerFile(uuid);
            // A new file gets the same value for "First seen" and "Last seen".
            String now = FMT.format(Instant.now());
            String firstSeen = now;

            // Preserve original first-seen timestamp if the file already exists
            if (Files.exists(file)) {
                Map<String, String> existing = readFields(file);
                // readFields trims keys, so the padded label on disk still matches "First seen".
                if (existing.containsKey("First seen")) {
                    firstSeen = existing.get("First seen");
                }
            }

            String content = "Name:       " + name      + System.lineSeparator()
                    + "UUID:       " + uuid      + System.lineSeparator()
                    + "HWID:       " + hwidHash  + System.lineSeparator()
                    + "IP:         " + ip         + System.lineSeparator()
                    + "First seen: " + firstSeen  + System.lineSeparator()
                    + "Last seen:  " + now        + System.lineSeparator();

            // writeString with default options truncates, so the whole record is replaced on each
            // save.
            Files.writeString(file, content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Errors are logged and swallowed; the login checks continue without a stored record.
            HwidTracker.LOGGER.error("[HwidTracker] Failed to save HWID for {}: {}", uuid, e.getMessage());
        }
    }

    /**
     * Returns all stored fields for a player as a name→value map, or null if not found.
     */
    public static Map<String, String> getPlayerData(String uuid) {
        try {
            Path file = getPlayerFile(uuid);
            if (!Files.exists(file)) return null;
            return readFields(file);
        } catch (IOException e) {
            HwidTracker.LOGGER.error("[HwidTracker] Failed to read HWID for {}: {}", uuid, e.getMessage());
            return null;
        }
    }

    /**
     * Looks up a player's UUID by their last-known name (case-insensitive).
     * Returns null if not found.
     */
    public static String findUuidByName(String name) {
        try {
            Path dir = getDir();
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.txt")) {
                for (Path file : files) {
                    Map<String, String> data = readFields(file);
                    // Files without a Name line give null, which equalsIgnoreCase rejects. If two
                    // files share a name, the first one the directory stream yields wins, and that
                    // order is unspecified.
                    if (name.equalsIgnoreCase(data.get("Name"))) {
                        return data.get("UUID");
                    }
                }
            }
        } catch (IOException e) {
            HwidTracker.LOGGER.error("[HwidTracker] Error scanning HWID files: {}", e.getMessage());
        }
        return null;
    }

    /** Reads key: value lines from a file and returns them as a map. */
    private static Map<String, String> readFields(Path file) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // Splits on the first colon only, so values that contain colons survive: "IP: ::1"
            // gives key "IP" and value "::1". Lines with no colon or a leading colon are skipped;
            // a repeated key keeps its last value.
            int colon = line.indexOf(':');
            if (colon > 0) {
                String key   = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                map.put(key, value);
            }
        }
        return map;
    }
}
