/*
 * Handles the hardware-hash payload that a client sends to the server, and decides on the main
 * server thread whether the player stays connected. Each received hash is first written to the
 * player's record file. It is then checked against the HWID ban store, and a match copies the ban
 * into the vanilla name and IP ban lists and disconnects the player. Otherwise the hash is claimed
 * in the shared session map. If another online account already holds it and multi-account kicking
 * is on, the joining player is kicked unless either account is bypassed, operators are alerted,
 * and an API event is posted.
 */
package com.pelletia.hwidtracker;

import com.pelletia.hwidtracker.event.HwidMultiAccountEvent;
import com.mojang.authlib.GameProfile;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record HwidPacket(String hwidHash) implements CustomPacketPayload {

    /**
     * Same pattern and UTC zone as the record files, so event timestamps read like the "First
     * seen" and "Last seen" values.
     */
    private static final DateTimeFormatter TIMESTAMP_FMT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'")
            .withZone(ZoneOffset.UTC);

    public static final CustomPacketPayload.Type<HwidPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath(HwidTracker.MODID, "hwid"));

    /**
     * Strings longer than 64 characters are rejected on both encode and decode by
     * FriendlyByteBuf's length-limited UTF methods.
     */
    public static final StreamCodec<FriendlyByteBuf, HwidPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.hwidHash(), 64),
                    buf -> new HwidPacket(buf.readUtf(64))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(HwidPacket packet, IPayloadContext context) {
        // enqueueWork defers the body to the main server thread, where touching the player list,
        // ban lists and connection is expected.
        context.enqueueWork(() -> {
            // Anything other than a server-side player, such as a client-side context, is ignored.
            if (!(context.player() instanceof ServerPlayer player)) return;

            String uuid = player.getUUID().toString();
            String name = player.getName().getString();
            String hwidHash = packet.hwidHash();
            // Uses the IP cached at login, falling back to resolving it from the live connection.
            String ip = ServerEventHandler.getPlayerIp(player);

            // 1. Always save HWID to disk
            HwidStorage.saveHwid(uuid, name, hwidHash, ip);

            // 2. Check if this HWID is banned
            BanStorage.BanEntry ban = BanStorage.findBanByHwid(hwidHash);
            if (ban != null) {
                // An empty or null stored reason is replaced by a generic text chosen by
                // permanence, and that text is reused for both vanilla lists and the kick message.
                String reason = ban.reason() != null && !ban.reason().isEmpty()
                        ? ban.reason()
                        : ban.isPermanent() ? "Permanently banned." : "Temporarily banned.";

                // Parse expiry for vanilla ban list
                Instant expiryInstant = BanStorage.parseTimestamp(ban.expiresAt());
                // A null Date gives a vanilla entry with no expiry, so an unparseable or absent
                // expiresAt becomes a permanent vanilla ban.
                Date expiryDate = expiryInstant != null ? Date.from(expiryInstant) : null;

                // Add to vanilla UserBanList
                try {
                    UserBanList ubl = player.getServer().getPlayerList().getBans();
                    GameProfile profile = new GameProfile(player.getUUID(), name);
                    // Skipping an already-banned profile avoids adding a duplicate entry and
                    // rewriting the ban file on each login attempt.
                    if (!ubl.isBanned(profile)) {
                        ubl.add(new UserBanListEntry(profile, null, ban.bannedBy(), expiryDate, reason));
                        ubl.save();
                    }
                } catch (Exception e) {
                    HwidTracker.LOGGER.warn("[HwidTracker] Could not add to vanilla ban list: {}", e.getMessage());
                }

                // Add IP to vanilla IP ban list so reconnects from the same address are blocked too
                if (!ip.equals("unknown")) {
                    try {
                        IpBanList ibl = player.getServer().getPlayerList().getIpBans();
                        if (!ibl.isBanned(ip)) {
                            ibl.add(new IpBanListEntry(ip, null, ban.bannedBy(), expiryDate, reason));
                            ibl.save();
                        }
                    } catch (Exception e) {
                        HwidTracker.LOGGER.warn("[HwidTracker] Could not add to vanilla IP ban list: {}", e.getMessage());
                    }
                }

                // The § codes are Minecraft colour formatting. Temporary bans show the stored
                // expiresAt string unchanged.
                String kickMessage = ban.isPermanent()
                        ? "§cYou are permanently banned from this server.\n§7Reason: §f" + reason
                        : "§cYou are temporarily banned from this server.\n§7Reason: §f" + reason
                                + "\n§7Ban expires: §f" + ban.expiresAt();

                player.connection.disconnect(Component.literal(kickMessage));
                HwidTracker.LOGGER.info("[HwidTracker] Blocked banned player {} (HWID: {}) on login.", name, hwidHash);
                // Returning here means a banned player never claims the hash in the session map.
                return;
            }

            // 3. Register in session map for real-time multi-account detection
            UUID existingHolder = HwidSessionMap.register(player.getUUID(), hwidHash);

            // If the hash is already held but kicking is disabled, nothing happens and the method
            // falls through to the final debug log.
            if (existingHolder != null && HwidConfig.isMultiAccountKickEnabled()) {
                // Resolve the name of the account that is already online
                ServerPlayer holderPlayer = player.getServer().getPlayerList().getPlayer(existingHolder);
                // The holder may no longer be in the player list, for example after a stale map
                // entry, so its UUID string stands in for the name.
                String holderName = holderPlayer != null
                        ? holderPlayer.getName().getString()
                        : existingHolder.toString();

                // Skip if either account is bypassed
                if (BypassStorage.isBypassed(uuid) || BypassStorage.isBypassed(existingHolder.toString())) {
                    // The joining account is not recorded in the session map here, because
                    // register returned the existing holder without adding it.
                    HwidTracker.LOGGER.info("[HwidTracker] Multi-account allowed (bypass): {} joined while {} is online (HWID: {})",
                            name, holderName, hwidHash);
                    return;
                }

                // Kick joining player with a clear explanation
                player.connection.disconnect(Component.literal(
                        "§cMulti-accounting is not allowed on this server.\n"
                        + "§7Account §f" + holderName + " §7is already online with your hardware."));

                // Broadcast to all operators (permission level 3+)
                String alertMsg = "§6[HwidTracker] §eMulti-account detected!\n"
                        + "§7Account §f" + name + " §7(joining) shares a HWID with\n"
                        + "§7Account §f" + holderName + " §7(already online).\n"
                        + "§7HWID: §8" + hwidHash;
                for (ServerPlayer op : player.getServer().getPlayerList().getPlayers()) {
                    // Only players with permission level 3 or higher receive the alert, and the
                    // kicked player may still be in this list.
                    if (op.hasPermissions(3)) {
                        op.sendSystemMessage(Component.literal(alertMsg));
                    }
                }

                // Fire API event so other mods can react
                NeoForge.EVENT_BUS.post(new HwidMultiAccountEvent(
                        name, player.getUUID(),
                        holderName, existingHolder,
                        hwidHash, ip,
                        TIMESTAMP_FMT.format(Instant.now())));

                HwidTracker.LOGGER.warn("[HwidTracker] Multi-account blocked: {} tried to join while {} was online (HWID: {})",
                        name, holderName, hwidHash);
                return;
            }

            HwidTracker.LOGGER.debug("[HwidTracker] HWID registered for {} in session map.", name);
        });
    }
}
