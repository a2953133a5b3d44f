/*
 * Registers /hwid at permission level 3, a read-only lookup. It resolves a name to a UUID (online
 * player first, else HwidStorage by name), loads that player's stored record and prints it. Ban
 * status is looked up by the stored HWID rather than by UUID or name. Fields missing from the
 * record print as "unknown" instead of failing the command.
 */
package com.pelletia.hwidtracker.commands;

import com.pelletia.hwidtracker.BanStorage;
import com.pelletia.hwidtracker.HwidStorage;
import com.pelletia.hwidtracker.PlayerSuggestions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /hwid <name>} — Level 3 only.
 *
 * <p>Looks up stored HWID data for any player by name.
 * Works for both online and offline players that have ever joined with the mod installed.
 * Name argument suggests all known players.
 * Also shows whether the player is persistently banned.
 */
public final class HwidCommand {

    private HwidCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("hwid")
                .requires(src -> src.hasPermission(3))
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(PlayerSuggestions.ALL_KNOWN_PLAYERS)
                    .executes(HwidCommand::execute))
        );
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String targetName = StringArgumentType.getString(ctx, "name");

        // Resolve UUID — online player takes priority, then offline lookup
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(targetName);
        String uuid;

        // An online player's UUID is used directly. If that player has no stored record yet, the
        // read below still fails.
        if (online != null) {
            uuid = online.getUUID().toString();
        } else {
            uuid = HwidStorage.findUuidByName(targetName);
        }

        // This check covers only the offline path, because an online player always yields a UUID.
        if (uuid == null) {
            src.sendFailure(Component.literal(
                "No HWID data found for \"" + targetName + "\". " +
                "The player must have joined at least once with the mod installed."));
            return 0;
        }

        Map<String, String> data = HwidStorage.getPlayerData(uuid);
        // A null record means HwidStorage returned nothing for this UUID, so the command stops
        // with 0.
        if (data == null) {
            src.sendFailure(Component.literal("HWID file for " + targetName + " could not be read."));
            return 0;
        }

        // Check ban status
        String hwid = data.getOrDefault("HWID", "unknown");
        BanStorage.BanEntry ban = BanStorage.findBanByHwid(hwid);
        String banStatus;
        // Permanent is tested before temporary, so any non-null ban that is not permanent is shown
        // with its stored expiry string.
        if (ban == null) {
            banStatus = "§aNot banned";
        } else if (ban.isPermanent()) {
            banStatus = "§cBANNED §7(permanent, by " + ban.bannedBy() + " at " + ban.bannedAt() + ")";
        } else {
            banStatus = "§eTEMP BANNED §7(until §f" + ban.expiresAt() + "§7, by " + ban.bannedBy() + ")";
        }

        // Build output
        String onlineStatus = online != null ? "§aOnline" : "§7Offline";
        StringBuilder sb = new StringBuilder();
        // The header prefers the stored name and falls back to the typed name, so capitalisation
        // follows the record.
        sb.append("§6§l── HWID Lookup: ").append(data.getOrDefault("Name", targetName)).append(" ──\n");
        sb.append("§7Status:     ").append(onlineStatus).append("\n");
        sb.append("§7Ban status: ").append(banStatus).append("\n");
        // The UUID printed is the one saved in the record, falling back to the UUID resolved
        // above.
        sb.append("§7UUID:       §f").append(data.getOrDefault("UUID", uuid)).append("\n");
        sb.append("§7IP:         §f").append(data.getOrDefault("IP", "unknown")).append("\n");
        sb.append("§7HWID:       §f").append(hwid).append("\n");
        sb.append("§7First seen: §f").append(data.getOrDefault("First seen", "unknown")).append("\n");
        sb.append("§7Last seen:  §f").append(data.getOrDefault("Last seen", "unknown"));
        // A reason line is added only when a ban exists and its reason is not empty.
        if (ban != null && !ban.reason().isEmpty()) {
            sb.append("\n§7Ban reason: §f").append(ban.reason());
        }

        final String output = sb.toString();
        // Passing false shows the lookup only to the caller.
        src.sendSuccess(() -> Component.literal(output), false);
        return 1;
    }
}
