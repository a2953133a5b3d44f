/*
 * Registers the /hban command and funnels its two argument shapes into one ban routine. The
 * "permanent" branch calls execute with a null duration. The greedy branch goes through
 * executeGreedy, which splits off the first word, requires it to start with "t:" and passes the
 * rest of that word on as the duration. execute resolves the target's UUID, HWID and IP from
 * HwidStorage, records the ban in BanStorage, copies it into the server's user and IP ban lists,
 * kicks the player if online and reports back. Any failure before the BanStorage write returns 0
 * without writing anything.
 */
package com.pelletia.hwidtracker.commands;

import com.pelletia.hwidtracker.BanStorage;
import com.pelletia.hwidtracker.HwidStorage;
import com.pelletia.hwidtracker.HwidTracker;
import com.pelletia.hwidtracker.PlayerSuggestions;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;

/**
 * {@code /hban <name> [permanent | t:<duration>] [reason]}
 *
 * <p>All timing syntax is space-free: {@code t:12h}, {@code t:30m},
 * {@code t:1d}, {@code t:2w}, etc.  The tag must start with {@code t:}
 * immediately followed by the duration — no space between them.
 *
 * <ul>
 *   <li><b>Permanent</b> — {@code /hban <name> permanent [reason]}</li>
 *   <li><b>Temporary</b> — {@code /hban <name> t:<duration> [reason]}</li>
 * </ul>
 *
 * <p>Online targets are resolved directly; offline targets through stored HWID data.
 * Behaviour: writes to persistent HWID ban storage, adds to vanilla UserBanList + IpBanList,
 * and disconnects the player if online.
 */
public final class HbanCommand {

    private HbanCommand() {}

    /**
     * Both forms sit under the same name argument, and only sources with permission level 3 see
     * the command. Brigadier picks a matching literal child over argument siblings, so input whose
     * next word is exactly "permanent" always takes form 1 and never reaches executeGreedy.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("hban")
                .requires(src -> src.hasPermission(3))
                // Form 1: /hban <name> permanent [reason...]
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(PlayerSuggestions.ALL_KNOWN_PLAYERS)
                    .then(Commands.literal("permanent")
                        .executes(ctx -> execute(ctx, null, ""))            // no reason
                        .then(Commands.argument("reason", StringArgumentType.greedyString())
                            .executes(ctx -> execute(ctx, null,
                                StringArgumentType.getString(ctx, "reason")))))
                    // Form 2: /hban <name> <greedy: "t:<duration> [reason]">
                    .then(Commands.argument("durationAndReason", StringArgumentType.greedyString())
                        .suggests(PlayerSuggestions.BAN_ARGS)
                        .executes(ctx -> executeGreedy(ctx,
                            StringArgumentType.getString(ctx, "durationAndReason")))))
        );
    }

    // ── Greedy form: parse "t:<duration> [reason...]" ─────────────────────────

    private static int executeGreedy(CommandContext<CommandSourceStack> ctx, String input) {
        // Trimming first keeps extra leading spaces from making the split below yield an empty
        // first word.
        input = input.trim();
        // The input is split at the first space only. For example, "t:12h griefing at spawn" gives
        // token "t:12h" and reason "griefing at spawn". Input with no space gives the whole input
        // as the token and an empty reason.
        int spaceIdx = input.indexOf(' ');
        String token  = spaceIdx >= 0 ? input.substring(0, spaceIdx) : input;
        String reason = spaceIdx >= 0 ? input.substring(spaceIdx + 1).trim() : "";

        // The prefix test is case-insensitive, so "T:1d" is accepted. Any other first word, such
        // as a reason typed without a duration, is rejected with the usage help and returns 0.
        if (!token.toLowerCase().startsWith("t:")) {
            ctx.getSource().sendFailure(Component.literal(
                "§cInvalid syntax.\n" +
                "§7Permanent: §f/hban <name> permanent [reason]\n" +
                "§7Temporary: §f/hban <name> t:<duration> [reason]\n" +
                "§7Examples: §ft:30m  t:12h  t:1d  t:2w"));
            return 0;
        }

        // A bare "t:" leaves an empty duration string, which execute refuses as an invalid
        // duration.
        String durationStr = token.substring(2); // strip "t:"
        // For example, token "t:12h" becomes duration "12h". The rest of the original case is kept
        // and handed to execute unchanged.
        return execute(ctx, durationStr, reason);
    }

    // ── Core implementation ───────────────────────────────────────────────────

    private static int execute(CommandContext<CommandSourceStack> ctx,
                               String durationStr, String reason) {
        CommandSourceStack src = ctx.getSource();
        // Both registered forms define the "name" argument, so this read works whichever path led
        // here.
        String targetName = StringArgumentType.getString(ctx, "name");
        // The source's text name is stored as the banner and also forms the default vanilla ban
        // reason "Banned by <name>".
        String bannerName = src.getTextName();

        // ── Parse duration ────────────────────────────────────────────────────
        long durationSeconds = 0;
        String expiresAt = null;

        // A null duration means permanent; durationSeconds stays 0 and expiresAt stays null, and
        // later steps read a null expiresAt as "permanent".
        if (durationStr != null) {
            // A negative result from BanStorage is the only signal of an unparseable duration. It
            // aborts before any storage is touched.
            durationSeconds = BanStorage.parseDurationSeconds(durationStr);
            if (durationSeconds < 0) {
                src.sendFailure(Component.literal(
                    "§cInvalid duration \"t:" + durationStr + "\".\n" +
                    "§7Examples: §ft:30m  t:12h  t:1d  t:2w"));
                return 0;
            }
            // The expiry is fixed from the current time plus the parsed seconds, then stored as
            // BanStorage's string form rather than as an Instant.
            Instant expiry = Instant.now().plusSeconds(durationSeconds);
            expiresAt = BanStorage.formatInstant(expiry);
        }

        // ── Resolve target ────────────────────────────────────────────────────
        ServerPlayer onlinePlayer = src.getServer().getPlayerList().getPlayerByName(targetName);

        // Each branch below either assigns all four of these or returns early, so later code
        // always sees them set.
        String uuid, name, hwid, ip;

        if (onlinePlayer != null) {
            uuid = onlinePlayer.getUUID().toString();
            name = onlinePlayer.getName().getString();

            Map<String, String> data = HwidStorage.getPlayerData(uuid);
            // An online player with no HWID in their record is refused, because the stored ban
            // needs an HWID.
            if (data == null || !data.containsKey("HWID")) {
                src.sendFailure(Component.literal(
                    "No HWID data on file for " + name +
                    ". Wait a moment after they join for the HWID packet to arrive."));
                return 0;
            }
            hwid = data.get("HWID");
            // A missing IP becomes the placeholder "unknown", which later makes the IP ban step
            // skip entirely.
            ip   = data.getOrDefault("IP", "unknown");

        } else {
            // Offline targets can only be found through the stored name-to-UUID lookup, so a
            // player never recorded by the mod cannot be banned.
            uuid = HwidStorage.findUuidByName(targetName);
            if (uuid == null) {
                src.sendFailure(Component.literal(
                    "No stored HWID data found for \"" + targetName +
                    "\". The player must have joined at least once with the mod installed."));
                return 0;
            }
            Map<String, String> data = HwidStorage.getPlayerData(uuid);
            if (data == null || !data.containsKey("HWID")) {
                src.sendFailure(Component.literal(
                    "HWID file for " + targetName + " exists but is incomplete."));
                return 0;
            }
            // The stored "Name" field is preferred, so the ban keeps the recorded capitalisation.
            // The typed name is used only when the field is absent.
            name = data.getOrDefault("Name", targetName);
            hwid = data.get("HWID");
            ip   = data.getOrDefault("IP", "unknown");
        }

        // ── Write to HWID ban storage ─────────────────────────────────────────
        boolean added = BanStorage.addBan(uuid, name, hwid, ip, reason, bannerName, expiresAt);
        // A false from addBan is reported as a duplicate. Returning here leaves the vanilla lists
        // and any online player untouched on a repeat ban.
        if (!added) {
            src.sendFailure(Component.literal(name + " is already banned."));
            return 0;
        }

        // ── Vanilla UserBanList + IpBanList ───────────────────────────────────
        Instant expiryInstant = expiresAt != null ? BanStorage.parseTimestamp(expiresAt) : null;
        // Both values stay null for a permanent ban. A null expiry on a vanilla ban entry means it
        // never lapses.
        Date expiryDate = expiryInstant != null ? Date.from(expiryInstant) : null;
        // This local-time string doubles as the temporary/permanent switch for the kick message
        // and the feedback below.
        String expiresAtLocal = expiryInstant != null
            ? BanStorage.formatInstantLocal(expiryInstant) : null;

        // Each vanilla list is updated in its own try block. A failure there is only logged, and
        // the BanStorage ban written above stays in place.
        try {
            UserBanList ubl = src.getServer().getPlayerList().getBans();
            // A stored UUID string that is not valid makes UUID.fromString throw, which lands in
            // the catch below.
            GameProfile profile = new GameProfile(UUID.fromString(uuid), name);
            // An existing vanilla ban is left as is, along with its own reason and expiry. It is
            // not overwritten.
            if (!ubl.isBanned(profile)) {
                String banReason = reason.isEmpty() ? "Banned by " + bannerName : reason;
                UserBanListEntry vanillaBan = new UserBanListEntry(
                    profile, null, bannerName, expiryDate, banReason);
                ubl.add(vanillaBan);
                // save() writes the list to disk, so the entry survives a server restart.
                ubl.save();
            }
        } catch (Exception e) {
            HwidTracker.LOGGER.warn("[HwidTracker] Could not add to vanilla ban list: {}", e.getMessage());
        }

        // Only a real recorded address is IP-banned. The "unknown" placeholder set during
        // resolution skips this block.
        if (!ip.equals("unknown")) {
            try {
                IpBanList ibl = src.getServer().getPlayerList().getIpBans();
                if (!ibl.isBanned(ip)) {
                    String banReason = reason.isEmpty() ? "Banned by " + bannerName : reason;
                    IpBanListEntry ipEntry = new IpBanListEntry(
                        ip, null, bannerName, expiryDate, banReason);
                    ibl.add(ipEntry);
                    ibl.save();
                }
            } catch (Exception e) {
                HwidTracker.LOGGER.warn("[HwidTracker] Could not add to vanilla IP ban list: {}", e.getMessage());
            }
        }

        // ── Disconnect if online ──────────────────────────────────────────────
        if (onlinePlayer != null) {
            // Only temporary bans add an expiry line to the kick screen.
            String durationInfo = expiresAtLocal != null
                ? "\n§7Ban expires: §f" + expiresAtLocal : "";
            String kickMessage = reason.isEmpty()
                ? "§cYou have been banned from this server." + durationInfo
                : "§cYou have been banned.\n§7Reason: §f" + reason + durationInfo;
            // The kick comes after both ban stores are written, so an immediate reconnect already
            // meets the ban.
            onlinePlayer.connection.disconnect(Component.literal(kickMessage));
        }

        // ── Feedback ──────────────────────────────────────────────────────────
        String offlineNote = (onlinePlayer == null) ? " §7[offline]" : "";
        // Temporary bans show the parsed seconds through formatDuration plus the local expiry.
        // Permanent bans show a fixed label.
        String durationNote = expiresAtLocal != null
            ? "\n§7Duration:  §f" + BanStorage.formatDuration(durationSeconds) +
              "\n§7Expires:   §f" + expiresAtLocal
            : "\n§7Duration:  §fPermanent";

        final String feedback = "§aBanned §e" + name + offlineNote +
            "\n§7UUID: §f" + uuid +
            "\n§7HWID: §f" + hwid +
            "\n§7IP:   §f" + ip +
            durationNote +
            (reason.isEmpty() ? "" : "\n§7Reason: §f" + reason);

        // The text is built into a final local so the supplier lambda can capture it. Passing true
        // also sends the message to other operators and the log.
        src.sendSuccess(() -> Component.literal(feedback), true);

        HwidTracker.LOGGER.info(
            "[HwidTracker] {} banned {} (offline={}) | Duration: {} | Reason: {}",
            bannerName, name, onlinePlayer == null,
            expiresAt != null ? BanStorage.formatDuration(durationSeconds) : "permanent",
            reason);
        // Returning 1 reports one successful execution to Brigadier. Every failure path above
        // returns 0.
        return 1;
    }
}
