/*
 * Registers /hunban at permission level 3, which reverses /hban by name. BanStorage.removeBan
 * deletes the stored HWID ban and returns it. That entry's UUID, name and IP then drive removal
 * from the server's user and IP ban lists, each inside its own try block so a failure there is
 * only logged. The command fails only when no stored ban matches the name.
 */
package com.pelletia.hwidtracker.commands;

import com.pelletia.hwidtracker.BanStorage;
import com.pelletia.hwidtracker.HwidTracker;
import com.pelletia.hwidtracker.PlayerSuggestions;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.UserBanList;

/**
 * {@code /hunban <name>} — Level 3 only.
 *
 * <p>Works on any HWID-banned player by name, online or offline.
 * Name argument suggests only currently banned players.
 * Behaviour: removes from persistent HWID ban storage and also removes from the
 * vanilla user and IP ban lists if present.
 */
public final class HunbanCommand {

    private HunbanCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("hunban")
                .requires(src -> src.hasPermission(3))
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(PlayerSuggestions.BANNED_PLAYERS)
                    .executes(HunbanCommand::execute))
        );
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        String targetName = StringArgumentType.getString(ctx, "name");

        // ── Find and remove from our own HWID ban storage ────────────────────
        BanStorage.BanEntry removed = BanStorage.removeBan(targetName);

        // With no stored ban, the vanilla lists are not touched at all, even if the name is banned
        // there by other means.
        if (removed == null) {
            src.sendFailure(Component.literal(
                "No HWID ban found for \"" + targetName + "\"."));
            return 0;
        }

        // ── Remove from vanilla UserBanList ──────────────────────────────────
        try {
            UserBanList ubl = src.getServer().getPlayerList().getBans();
            // The profile is rebuilt from the stored UUID. A malformed UUID string throws from
            // UUID.fromString and is caught below, leaving the stored ban already removed.
            GameProfile profile = new GameProfile(UUID.fromString(removed.uuid()), removed.name());
            // The isBanned check skips the removal and the disk write when the vanilla list has no
            // matching entry.
            if (ubl.isBanned(profile)) {
                ubl.remove(profile);
                ubl.save();
            }
        } catch (Exception e) {
            HwidTracker.LOGGER.warn("[HwidTracker] Could not remove from vanilla ban list: {}", e.getMessage());
        }

        // ── Remove from vanilla IpBanList ────────────────────────────────────
        String ip = removed.ip();
        // Null, empty and the "unknown" placeholder that /hban stores for missing IPs are all
        // skipped, so only a real address is looked up.
        if (ip != null && !ip.equals("unknown") && !ip.isEmpty()) {
            try {
                IpBanList ibl = src.getServer().getPlayerList().getIpBans();
                if (ibl.isBanned(ip)) {
                    // save() persists the shortened list, so the unban survives a restart.
                    ibl.remove(ip);
                    ibl.save();
                }
            } catch (Exception e) {
                HwidTracker.LOGGER.warn("[HwidTracker] Could not remove from vanilla IP ban list: {}", e.getMessage());
            }
        }

        // ── Confirmation feedback ─────────────────────────────────────────────
        final String feedback = "§aUnbanned §e" + removed.name() +
            "\n§7UUID: §f" + removed.uuid() +
            "\n§7HWID: §f" + removed.hwid() +
            "\n§7IP:   §f" + ip +
            "\n§7Original ban by: §f" + removed.bannedBy() +
            " §7at §f" + removed.bannedAt();

        // Passing true also shows the unban to other operators and writes it to the server log.
        src.sendSuccess(() -> Component.literal(feedback), true);

        HwidTracker.LOGGER.info(
            "[HwidTracker] {} unbanned {} (was banned by {} at {})",
            src.getTextName(), removed.name(), removed.bannedBy(), removed.bannedAt());
        // Returning 1 marks success even if a vanilla list update failed and was only logged.
        return 1;
    }
}
