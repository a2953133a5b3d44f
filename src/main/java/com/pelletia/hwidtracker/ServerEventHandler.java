/*
 * Game-bus listener that ties server and player lifecycle to the mod's shared state. Server start
 * and stop control the ban expiry task. Login caches each player's IP for use when the hash packet
 * arrives, and logout drops that cache entry and frees the player's hash in HwidSessionMap so the
 * same hardware can join again.
 */
package com.pelletia.hwidtracker;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = HwidTracker.MODID)
public class ServerEventHandler {

    // Maps player UUID → IP so we can retrieve it at HWID receipt time
    private static final Map<UUID, String> IP_CACHE = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        BanExpiryTask.start(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        BanExpiryTask.stop();
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Cache the IP at login
        String ip = resolveIp(player);
        // Stored by UUID so HwidPacket.handle can look it up later through getPlayerIp.
        IP_CACHE.put(player.getUUID(), ip);
        HwidTracker.LOGGER.debug("[HwidTracker] Cached IP for {}: {}", player.getName().getString(), ip);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Both removals matter: a leftover session entry would make the next login with the same
        // hash look like a second account.
        IP_CACHE.remove(player.getUUID());
        // Remove HWID from session map so a new login with the same HWID is allowed
        HwidSessionMap.unregister(player.getUUID());
        HwidTracker.LOGGER.debug("[HwidTracker] Session unregistered for {} on logout.", player.getName().getString());
    }

    public static String getPlayerIp(ServerPlayer player) {
        // resolveIp runs on every call because it is an argument, but its result is used only when
        // no cached entry exists, for example if the packet arrives before the login event.
        return IP_CACHE.getOrDefault(player.getUUID(), resolveIp(player));
    }

    private static String resolveIp(ServerPlayer player) {
        try {
            SocketAddress addr = player.connection.getRemoteAddress();
            if (addr instanceof InetSocketAddress inet) {
                return inet.getAddress().getHostAddress();
            }
            return addr.toString();
        } catch (Exception e) {
            // Any failure, such as a missing address, yields "unknown", which HwidPacket checks
            // before adding an IP ban.
            return "unknown";
        }
    }
}
