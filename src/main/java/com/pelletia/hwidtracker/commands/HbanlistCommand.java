/*
 * Registers /hbanlist for permission level 3. It prints every entry that BanStorage.loadAll
 * returns as a single chat message, numbered from 1 in list order. Each entry shows one of three
 * states (permanent, expired but still stored, or temporary with its stored expiry string), then
 * who banned and when, the optional reason, and the UUID, IP and HWID.
 */
package com.pelletia.hwidtracker.commands;

import com.pelletia.hwidtracker.BanStorage;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * /hbanlist — Level 3 only.
 * Displays all stored HWID ban entries including expiry times.
 */
public final class HbanlistCommand {

    private HbanlistCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("hbanlist")
                .requires(src -> src.hasPermission(3))
                .executes(HbanlistCommand::execute)
        );
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        List<BanStorage.BanEntry> bans = BanStorage.loadAll();

        // An empty store still counts as success and returns 1, with only a grey notice.
        if (bans.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7No HWID bans on record."), false);
            return 1;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("§6§l── HWID Ban List (").append(bans.size()).append(" entries) ──\n");

        for (int i = 0; i < bans.size(); i++) {
            BanStorage.BanEntry e = bans.get(i);

            String durationInfo;
            // The permanent test comes first, so the expiry test only ever runs on temporary
            // entries.
            if (e.isPermanent()) {
                durationInfo = "§cPermanent";
            } else if (e.isExpired()) {
                durationInfo = "§7Expired (pending cleanup)";
            } else {
                durationInfo = "§eTemporary §7– expires §f" + e.expiresAt();
            }

            sb.append("§e#").append(i + 1)
              .append(" §f").append(e.name())
              .append("\n  §7Type:      ").append(durationInfo)
              .append("\n  §7Banned by: §f").append(e.bannedBy())
              .append(" §7at §f").append(e.bannedAt());

            // The reason line is left out for entries stored with an empty reason.
            if (!e.reason().isEmpty()) {
                sb.append("\n  §7Reason:    §f").append(e.reason());
            }
            sb.append("\n  §7UUID: §8").append(e.uuid())
              .append("\n  §7IP:   §8").append(e.ip())
              .append("\n  §7HWID: §8").append(e.hwid());

            // A newline is placed only between entries, so the message has no trailing blank line.
            if (i < bans.size() - 1) sb.append("\n");
        }

        final String output = sb.toString();
        // Passing false shows the list to the caller only, without echoing it to other operators.
        src.sendSuccess(() -> Component.literal(output), false);
        return 1;
    }
}
