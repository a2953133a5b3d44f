/*
 * Supplies Brigadier tab-completion for the mod's commands. Player-name suggestions merge online
 * players with names read from the per-player record files. Banned and bypassed suggestions come
 * from their stores, and duration suggestions come from a fixed preset list. Every provider
 * filters by a case-insensitive prefix of what has been typed and completes synchronously through
 * buildFuture.
 */
package com.pelletia.hwidtracker;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Brigadier {@link SuggestionProvider}s that enable tab-completion for
 * player names and preset ban durations in HwidTracker commands.
 */
public final class PlayerSuggestions {

    /**
     * Static holder only, so it has no instances.
     */
    private PlayerSuggestions() {}

    // -------------------------------------------------------------------------
    // Ban argument presets shown when tab-completing a ban duration
    // -------------------------------------------------------------------------
    private static final String[] BAN_ARG_PRESETS = {
            "t:30m", "t:1h", "t:2h", "t:6h", "t:12h",
            "t:1d",  "t:2d", "t:3d", "t:7d",
            "t:14d", "t:1w", "t:2w", "t:4w"
    };

    // -------------------------------------------------------------------------
    // Public providers
    // -------------------------------------------------------------------------

    /**
     * All known players — union of currently-online players and every name
     * recorded in the {@code config/user-hwids/} directory.
     */
    public static final SuggestionProvider<CommandSourceStack> ALL_KNOWN_PLAYERS =
            (ctx, builder) -> suggestPlayers(ctx, builder);

    /**
     * Currently HWID-banned players only.
     */
    public static final SuggestionProvider<CommandSourceStack> BANNED_PLAYERS =
            (ctx, builder) -> suggestBanned(ctx, builder);

    /**
     * Currently HWID-bypassed players only.
     */
    public static final SuggestionProvider<CommandSourceStack> BYPASSED_PLAYERS =
            (ctx, builder) -> {
                // Reloads the bypass store on every keystroke of completion, so suggestions
                // reflect the current contents.
                String input = builder.getRemaining().toLowerCase();
                for (BypassStorage.BypassEntry entry : BypassStorage.loadAll()) {
                    if (entry.name().toLowerCase().startsWith(input)) {
                        builder.suggest(entry.name());
                    }
                }
                return builder.buildFuture();
            };

    /**
     * Preset ban durations matching the typed prefix.
     */
    public static final SuggestionProvider<CommandSourceStack> BAN_ARGS =
            (ctx, builder) -> {
                // Presets are all lower case and the input is lowercased, so "T:1" matches "t:1h"
                // and "t:1d", among others.
                String input = builder.getRemaining().toLowerCase();
                for (String preset : BAN_ARG_PRESETS) {
                    if (preset.startsWith(input)) {
                        builder.suggest(preset);
                    }
                }
                return builder.buildFuture();
            };

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    private static CompletableFuture<Suggestions> suggestPlayers(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        // The LinkedHashSet drops exact-duplicate names and keeps online players first. Names that
        // differ only in case are both kept.
        Set<String> names = new LinkedHashSet<>();

        // 1. Currently-online players (no disk I/O)
        for (ServerPlayer p : ctx.getSource().getServer().getPlayerList().getPlayers()) {
            names.add(p.getName().getString());
        }

        // 2. Every name stored in config/user-hwids/
        try {
            // Same directory HwidStorage writes to, but this path is only read and never created,
            // hence the existence check.
            Path dir = FMLPaths.CONFIGDIR.get().resolve("user-hwids");
            if (Files.exists(dir)) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.txt")) {
                    for (Path file : files) {
                        String name = extractName(file);
                        if (name != null) names.add(name);
                    }
                }
            }
        } catch (IOException e) {
            // A failed scan only loses the offline names, and online players are still suggested.
            HwidTracker.LOGGER.debug("[HwidTracker] Could not scan user-hwids for suggestions: {}", e.getMessage());
        }

        // Example: input "St" becomes "st" and matches both "Steve" and "stone" regardless of
        // their case.
        String input = builder.getRemaining().toLowerCase();
        for (String name : names) {
            if (name.toLowerCase().startsWith(input)) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Reads the ban store fresh on each call, so an unban shows up immediately.
     */
    private static CompletableFuture<Suggestions> suggestBanned(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        String input = builder.getRemaining().toLowerCase();
        for (BanStorage.BanEntry entry : BanStorage.loadAll()) {
            if (entry.name().toLowerCase().startsWith(input)) {
                builder.suggest(entry.name());
            }
        }
        return builder.buildFuture();
    }

    /** Reads the {@code Name:} field from an {@code .txt} player file. */
    private static String extractName(Path file) {
        // Returns the value after the first colon of the first line starting with "Name:". For
        // example, "Name:       Steve" gives "Steve".
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                if (line.startsWith("Name:")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            // Unreadable file — treat as having no name
        }
        // Null means no Name line or an unreadable file, and the caller then skips that file.
        return null;
    }
}
