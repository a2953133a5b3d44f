/*
 * Registers /hbypass with add, remove and list subcommands, all requiring permission level 3. They
 * edit or show BypassStorage's record of accounts that are not kicked for sharing hardware with
 * another online account. Add resolves the name to a UUID (online player first, then HwidStorage
 * by name) and stores it together with the issuing source's name. Remove passes the typed name
 * straight to BypassStorage, so it needs no HWID record, and reports the entry it got back. List
 * prints the stored entries numbered from 1.
 */
package com.pelletia.hwidtracker.commands;

import com.pelletia.hwidtracker.BypassStorage;
import com.pelletia.hwidtracker.HwidStorage;
import com.pelletia.hwidtracker.HwidTracker;
import com.pelletia.hwidtracker.PlayerSuggestions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /hbypass — Level 3 only.
 *
 * Subcommands:
 *   /hbypass add &lt;name&gt;     — add an account to the multi-account bypass list
 *   /hbypass remove &lt;name&gt;  — remove an entry from the bypass list
 *   /hbypass list            — print all bypass entries
 *
 * An added account is no longer kicked when another account is online from the
 * same hardware. Each bypass record keeps the staff member who added it.
 */
public final class HbypassCommand {

    private HbypassCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the three subcommand nodes execute anything, so a bare /hbypass is rejected by
        // Brigadier as incomplete. Remove suggests current bypass entries, while add suggests
        // every known player.
        dispatcher.register(
            Commands.literal("hbypass")
                .requires(src -> src.hasPermission(3))

                .then(Commands.literal("add")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(PlayerSuggestions.ALL_KNOWN_PLAYERS)
                        .executes(HbypassCommand::executeAdd)))

                .then(Commands.literal("remove")
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(PlayerSuggestions.BYPASSED_PLAYERS)
                        .executes(HbypassCommand::executeRemove)))

                .then(Commands.literal("list")
                    .executes(HbypassCommand::executeList))
        );
    }

    // ── /hbypass add <name> ───────────────────────────────────────────────────

    private static int executeAdd(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String targetName = StringArgumentType.getString(ctx, "name");

        // Resolve UUID — online player first, then HWID file
        ServerPlayer online = src.getServer().getPlayerList().getPlayerByName(targetName);
        // Both values come from the server or from storage, never from the raw typed text when a
        // match exists. This keeps the stored capitalisation consistent.
        String uuid;
        String name;

        if (online != null) {
            uuid = online.getUUID().toString();
            name = online.getName().getString();
        } else {
            // An offline account is only found if HwidStorage has recorded it, so add fails for
            // players who never joined with the mod.
            uuid = HwidStorage.findUuidByName(targetName);
            if (uuid == null) {
                src.sendFailure(Component.literal(
                    "No stored HWID data found for \"" + targetName + "\". " +
                    "The player must have joined at least once with the mod installed."));
                return 0;
            }
            // Pull name from the stored file (preserves capitalisation)
            Map<String, String> data = HwidStorage.getPlayerData(uuid);
            // Unlike /hban, an unreadable record does not abort here. The typed name is used
            // instead, since a bypass needs only the UUID and a display name.
            name = data != null ? data.getOrDefault("Name", targetName) : targetName;
        }

        // BypassStorage decides duplicates, and a false return is reported as already listed with
        // 0. The issuer's text name is stored as addedBy.
        boolean added = BypassStorage.addBypass(uuid, name, src.getTextName());
        if (!added) {
            src.sendFailure(Component.literal(name + " is already on the bypass list."));
            return 0;
        }

        // Passing true also shows the change to other operators and writes it to the server log.
        src.sendSuccess(() -> Component.literal(
            "§aAdded §e" + name + " §ato the multi-account bypass list.\n" +
            "§7UUID: §f" + uuid + "\n" +
            "§7This account is no longer kicked when another account\n" +
            "§7is online from the same hardware."), true);

        HwidTracker.LOGGER.info(
            "[HwidTracker] {} added {} ({}) to the multi-account bypass list.",
            src.getTextName(), name, uuid);
        return 1;
    }

    // ── /hbypass remove <name> ────────────────────────────────────────────────

    private static int executeRemove(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String targetName = StringArgumentType.getString(ctx, "name");

        // Removal is by name, and BypassStorage decides how the name is matched. It hands back the
        // deleted entry, or null when nothing matched.
        BypassStorage.BypassEntry removed = BypassStorage.removeBypass(targetName);

        if (removed == null) {
            src.sendFailure(Component.literal(
                "No bypass entry found for \"" + targetName + "\"."));
            return 0;
        }

        // The feedback is built from the removed entry, so it shows the stored name and the
        // original adder and time rather than the typed text.
        src.sendSuccess(() -> Component.literal(
            "§aRemoved §e" + removed.name() + " §afrom the multi-account bypass list.\n" +
            "§7UUID: §f" + removed.uuid() + "\n" +
            "§7Originally added by: §f" + removed.addedBy() +
            " §7at §f" + removed.addedAt()), true);

        HwidTracker.LOGGER.info(
            "[HwidTracker] {} removed {} from the multi-account bypass list.",
            src.getTextName(), removed.name());
        return 1;
    }

    // ── /hbypass list ─────────────────────────────────────────────────────────

    private static int executeList(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<BypassStorage.BypassEntry> entries = BypassStorage.loadAll();

        // An empty list is still a success and returns 1.
        if (entries.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7No multi-account bypass entries on record."), false);
            return 1;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("§6§l── Multi-Account Bypass List (")
          .append(entries.size()).append(" entries) ──\n");

        for (int i = 0; i < entries.size(); i++) {
            BypassStorage.BypassEntry e = entries.get(i);
            sb.append("§e#").append(i + 1)
              .append(" §f").append(e.name())
              .append("\n  §7Added by: §f").append(e.addedBy())
              .append(" §7at §f").append(e.addedAt())
              .append("\n  §7UUID: §8").append(e.uuid());
            // Entries are separated by one newline, with none after the last.
            if (i < entries.size() - 1) sb.append("\n");
        }

        final String output = sb.toString();
        // Passing false keeps the list private to the caller.
        src.sendSuccess(() -> Component.literal(output), false);
        return 1;
    }
}
