package com.pelletia.hwidtracker;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * Listens for client-side login events and sends the player's HWID hash
 * to the server immediately after joining.
 */
@EventBusSubscriber(modid = HwidTracker.MODID, value = Dist.CLIENT)
public class ClientEventHandler {

    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Collect the HWID and send it to the server
        try {
            String hwidHash = buildHwidHash();
            PacketDistributor.sendToServer(new HwidPacket(hwidHash));
            HwidTracker.LOGGER.debug("[HwidTracker] HWID sent to server.");
        } catch (Exception e) {
            HwidTracker.LOGGER.warn("[HwidTracker] Could not read hardware info: {}", e.getMessage());
            // Send a fallback hash when the hardware info cannot be read
            try {
                // All clients whose hardware cannot be read send this same hash, so they share one
                // HWID.
                PacketDistributor.sendToServer(new HwidPacket(sha256("UNKNOWN_HWID")));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Builds a consistent SHA-256 hash from baseboard serial + CPU identifier + total RAM (MB).
     */
    private static String buildHwidHash() throws Exception {
        SystemInfo si = new SystemInfo();
        HardwareAbstractionLayer hal = si.getHardware();

        String boardSerial = hal.getComputerSystem().getBaseboard().getSerialNumber();
        String cpuId       = hal.getProcessor().getProcessorIdentifier().getIdentifier();
        // RAM is reduced to whole megabytes so small reporting differences do not change the hash.
        long   ramMb       = hal.getMemory().getTotal() / (1024 * 1024);

        // The "||" separators keep adjacent fields from merging into the same raw string.
        String raw = boardSerial + "||" + cpuId + "||" + ramMb;
        return sha256(raw);
    }

    static String sha256(String input) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] bytes = md.digest(input.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(64);
        // Two lowercase hex digits per byte give a fixed 64-character string.
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
