package com.pelletia.hwidtracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Periodically removes expired temporary bans.
 * <p>
 * The vanilla ban lists are checked on the server tick; a separate scheduled task cleans up
 * bans.json (the mod's own ban storage) every minute, so expired bans disappear from
 * /hbanlist and no longer trigger the login check soon after their expiry.
 */
@EventBusSubscriber(modid = HwidTracker.MODID)
public final class BanExpiryTask {

    private static final int VANILLA_PURGE_INTERVAL_TICKS = 20; // 1 second

    /**
     * One daemon thread runs the bans.json cleanup, so it never keeps the JVM alive after shutdown
     * and two cleanups never overlap.
     */
    private static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "hwidtracker-expiry");
                t.setDaemon(true);
                return t;
            });

    private static ScheduledFuture<?> bansJsonCleanupTask = null;
    private static MinecraftServer trackedServer = null;
    private static int tickCounter = 0;

    private BanExpiryTask() {}

    /**
     * Starts the periodic expiry checks. Call once when the server starts.
     * A purge runs immediately on the calling thread to clear any expired
     * entries from the vanilla ban lists.
     */
    public static void start(MinecraftServer server) {
        trackedServer = server;
        tickCounter = 0;

        // Immediate clean on startup – remove any expired entries from vanilla ban lists
        // so that a player whose ban has already lapsed can log back in instantly
        // after the server restarts.
        try {
            purgeExpiredVanillaBans(server);
        } catch (Exception e) {
            HwidTracker.LOGGER.error("[HwidTracker] Error in initial vanilla ban purge: {}", e.getMessage());
        }

        // Clean up our own bans.json once a minute (check every 60 seconds)
        if (bansJsonCleanupTask == null || bansJsonCleanupTask.isCancelled()) {
            // Guarded by the null/cancelled check so a repeated start does not stack a second
            // cleanup; the first run is 60 s after start, not immediate.
            bansJsonCleanupTask = SCHEDULER.scheduleAtFixedRate(() -> {
                try {
                    List<BanStorage.BanEntry> removed = BanStorage.removeExpiredBans();
                    for (BanStorage.BanEntry entry : removed) {
                        HwidTracker.LOGGER.info(
                                "[HwidTracker] Temporary ban expired for {} (was banned by {} until {}).",
                                entry.name(), entry.bannedBy(), entry.expiresAt());
                    }
                } catch (Exception e) {
                    HwidTracker.LOGGER.error("[HwidTracker] Error cleaning up bans.json: {}", e.getMessage());
                }
            }, 60, 60, TimeUnit.SECONDS);
        }

        HwidTracker.LOGGER.info(
                "[HwidTracker] Ban expiry task started (vanilla ban lists checked every {} ticks, bans.json cleanup every 60s).",
                VANILLA_PURGE_INTERVAL_TICKS);
    }

    /** Stops the bans.json cleanup scheduler. Call once when the server stops. */
    public static void stop() {
        // Cleared first so the tick handler stops purging even if the cleanup task was never
        // scheduled.
        trackedServer = null;
        if (bansJsonCleanupTask != null) {
            // false lets a cleanup already writing bans.json finish rather than interrupting it
            // mid-write.
            bansJsonCleanupTask.cancel(false);
            bansJsonCleanupTask = null;
        }
        HwidTracker.LOGGER.info("[HwidTracker] Ban expiry task stopped.");
    }

    /**
     * Every VANILLA_PURGE_INTERVAL_TICKS server ticks, scan the vanilla player and IP ban lists
     * and remove any entry whose expires date has passed.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Null between stop and the next start, so ticks are ignored while no server is tracked.
        if (trackedServer == null) return;
        tickCounter++;
        // At 20 ticks a second, 20 ticks is about one second; the counter is reset before purging
        // so a failing purge still waits a full interval.
        if (tickCounter >= VANILLA_PURGE_INTERVAL_TICKS) {
            tickCounter = 0;
            try {
                purgeExpiredVanillaBans(trackedServer);
            } catch (Exception e) {
                HwidTracker.LOGGER.error("[HwidTracker] Error purging expired vanilla bans: {}", e.getMessage());
            }
        }
    }

    /**
     * Iterates over the live vanilla ban lists and removes any entry whose expires date
     * has passed.
     */
    private static void purgeExpiredVanillaBans(MinecraftServer server) {
        Date now = new Date();

        // Purge player bans
        UserBanList ubl = server.getPlayerList().getBans();
        // Expired entries are collected first and removed afterwards so the ban list is not
        // changed while its entries are being iterated.
        List<UserBanListEntry> expiredUserBans = new ArrayList<>();
        for (UserBanListEntry entry : ubl.getEntries()) {
            Date expires = entry.getExpires();
            // A null expiry means a permanent vanilla ban and is never removed here.
            if (expires != null && expires.before(now)) {
                expiredUserBans.add(entry);
            }
        }
        for (UserBanListEntry entry : expiredUserBans) {
            ubl.remove(entry);
            HwidTracker.LOGGER.info("[HwidTracker] Removed expired vanilla ban entry for {}.",
                    entry.getDisplayName().getString());
        }

        // Purge IP bans
        IpBanList ibl = server.getPlayerList().getIpBans();
        List<IpBanListEntry> expiredIpBans = new ArrayList<>();
        for (IpBanListEntry entry : ibl.getEntries()) {
            Date expires = entry.getExpires();
            if (expires != null && expires.before(now)) {
                expiredIpBans.add(entry);
            }
        }
        for (IpBanListEntry entry : expiredIpBans) {
            ibl.remove(entry);
            HwidTracker.LOGGER.info("[HwidTracker] Removed expired vanilla IP-ban entry for {}.",
                    entry.getDisplayName().getString());
        }
    }
}
