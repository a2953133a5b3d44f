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
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Manages the bypass list (bypass.json) of players who should not have their HWID blocked.
 */
public final class BypassStorage {

    private static final DateTimeFormatter FMT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC);

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public record BypassEntry(String uuid, String name, String addedBy, String addedAt) {}

    /** Set while bypass.json exists but cannot be read, so that saveAll leaves its entries alone. */
    private static boolean unreadable = false;

    private BypassStorage() {}

    // ── File I/O ──────────────────────────────────────────────────────────────

    private static Path getBypassFile() throws IOException {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("user-hwids");
        if (!Files.exists(dir)) Files.createDirectories(dir);
        return dir.resolve("bypass.json");
    }

    public static List<BypassEntry> loadAll() {
        unreadable = false;
        try {
            Path file = getBypassFile();
            // Missing file or a load failure both give an empty list, so no one is bypassed until
            // the file reads back; an unreadable file is not saved over.
            if (!Files.exists(file)) return new ArrayList<>();
            String json = Files.readString(file, StandardCharsets.UTF_8);
            JsonArray arr = JsonParser.parseString(json).getAsJsonArray();
            List<BypassEntry> list = new ArrayList<>();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                list.add(new BypassEntry(
                        getString(obj, "uuid"),
                        getString(obj, "name"),
                        getString(obj, "added_by"),
                        getString(obj, "added_at")
                ));
            }
            return list;
        } catch (Exception e) {
            unreadable = true;
            HwidTracker.LOGGER.error("[HwidTracker] Failed to load bypass.json: {}", e.getMessage());
            return new ArrayList<>();
        }
    }

    private static void saveAll(List<BypassEntry> entries) throws IOException {
        if (unreadable) throw new IOException("bypass.json could not be read, so it is left as it is");
        JsonArray arr = new JsonArray();
        for (BypassEntry entry : entries) {
            JsonObject obj = new JsonObject();
            obj.addProperty("uuid", entry.uuid());
            obj.addProperty("name", entry.name());
            obj.addProperty("added_by", entry.addedBy());
            obj.addProperty("added_at", entry.addedAt());
            arr.add(obj);
        }
        Files.writeString(getBypassFile(), GSON.toJson(arr), StandardCharsets.UTF_8);
    }

    /**
     * Returns true if the given UUID is in the bypass list.
     */
    public static boolean isBypassed(String uuid) {
        for (BypassEntry e : loadAll()) {
            // Matches by exact UUID string, while removal goes by case-insensitive name.
            if (e.uuid().equals(uuid)) return true;
        }
        return false;
    }

    /**
     * Adds a player to the bypass list.
     * @return true if added, false if already present
     */
    public static boolean addBypass(String uuid, String name, String addedBy) {
        List<BypassEntry> current = loadAll();
        for (BypassEntry e : current) {
            // Duplicates are detected by UUID only, so one UUID appears at most once.
            if (e.uuid().equals(uuid)) return false;
        }
        current.add(new BypassEntry(uuid, name, addedBy, FMT.format(Instant.now())));
        try {
            // A save failure is logged but still reported as added.
            saveAll(current);
        } catch (IOException e) {
            HwidTracker.LOGGER.error("[HwidTracker] Failed to save bypass: {}", e.getMessage());
        }
        return true;
    }

    /**
     * Removes a player from the bypass list by name.
     * @return the removed entry, or null if not found
     */
    public static BypassEntry removeBypass(String name) {
        List<BypassEntry> current = loadAll();
        BypassEntry found = null;
        for (BypassEntry e : current) {
            // Removes only the first case-insensitive name match.
            if (e.name().equalsIgnoreCase(name)) { found = e; break; }
        }
        if (found != null) {
            current.remove(found);
            try {
                saveAll(current);
            } catch (IOException e) {
                HwidTracker.LOGGER.error("[HwidTracker] Failed to save bypass list after removal: {}", e.getMessage());
            }
        }
        return found;
    }

    private static String getString(JsonObject obj, String key) {
        return obj.has(key) ? obj.get(key).getAsString() : "";
    }
}
