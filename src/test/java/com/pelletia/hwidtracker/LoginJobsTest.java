/*
 * Drives player joins through the example server to test the login side of the mod. It covers
 * recording each account's HWID and IP, kicking and vanilla-banning accounts on banned hardware,
 * and kicking a second account that joins while another online account holds the same HWID. It
 * also checks the HwidMultiAccountEvent payload, the bypass list and the config switch that stop
 * that kick, and the purge of expired vanilla and HWID bans. Listeners go on the shared NeoForge
 * bus and are removed in finally blocks so that they do not collect later tests' events.
 */
package com.pelletia.hwidtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.pelletia.hwidtracker.event.HwidMultiAccountEvent;
import host.ExampleServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.players.UserBanListEntry;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class LoginJobsTest extends ServerTestBase {

    @Test
    void clientSendsThisMachinesHwid() {
        // Without IP and HWID arguments, each join sends the HWID computed on this machine, so
        // both accounts share it and it is 64 lowercase hex digits.
        run("join Alice", "join Bob");
        String hwid = record("Alice").get("HWID");
        assertTrue(hwid.matches("[0-9a-f]{64}"), hwid);
        assertEquals(hwid, record("Bob").get("HWID"));
    }

    @Test
    void serverRecordsHwidAndKeepsFirstSeen() throws Exception {
        run("join Alice 127.0.0.2 hw-alice");
        Map<String, String> first = record("Alice");
        assertEquals("Alice", first.get("Name"));
        assertEquals(server.getPlayerList().getPlayerByName("Alice").getUUID().toString(), first.get("UUID"));
        assertEquals("hw-alice", first.get("HWID"));
        assertEquals("127.0.0.2", first.get("IP"));

        Path file = HwidStorage.getPlayerFile(first.get("UUID"));
        // Rewrites both seen stamps to a fixed past time; the $1 keeps each label.
        Files.writeString(file, Files.readString(file).replaceAll("(First|Last) seen: .*", "$1 seen: 2020-01-01 00:00:00 UTC"));
        run("leave Alice", "join Alice 127.0.0.3 hw-alice");
        Map<String, String> later = record("Alice");
        // Rejoining keeps First seen but updates Last seen and IP.
        assertEquals("2020-01-01 00:00:00 UTC", later.get("First seen"));
        assertNotEquals("2020-01-01 00:00:00 UTC", later.get("Last seen"));
        assertEquals("127.0.0.3", later.get("IP"));
    }

    @Test
    void bannedHardwareIsKickedAndBannedByTheVanillaLists() {
        // Six arguments store a permanent ban.
        BanStorage.addBan("u1", "Old", "hw-banned", "10.0.0.1", "cheating", "Server");
        List<UUID> loggedOut = new ArrayList<>();
        // Carl is fully logged in before the kick, so exactly one logout event is seen.
        Consumer<PlayerEvent.PlayerLoggedOutEvent> listener = event -> loggedOut.add(event.getEntity().getUUID());
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedOutEvent.class, listener);
        try {
            String out = run("join Carl 127.0.0.5 hw-banned");
            assertTrue(out.contains("Carl lost connection: You are permanently banned from this server.\nReason: cheating"), out);
            assertFalse(online("Carl"));
            assertEquals(1, loggedOut.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
        // Carl's UUID comes from the logout event; the kick also put his profile and IP on the
        // vanilla ban lists.
        assertTrue(server.getPlayerList().getBans().isBanned(new GameProfile(loggedOut.get(0), "Carl")));
        assertTrue(server.getPlayerList().getIpBans().isBanned("127.0.0.5"));
        // From then on the vanilla lists refuse Carl by name on other hardware and refuse Dave by
        // IP.
        assertTrue(run("join Carl 127.0.0.6 hw-other").contains("Carl was refused: You are banned"));
        assertTrue(run("join Dave 127.0.0.5 hw-other").contains("Dave was refused: Your IP address is banned"));

        String expiry = BanStorage.formatInstant(Instant.now().plusSeconds(3600));
        // The seventh argument is the expiry, and an empty reason shows as "Temporarily banned.".
        BanStorage.addBan("u2", "Temp", "hw-temp", "10.0.0.2", "", "Server", expiry);
        String out = run("join Erin 127.0.0.7 hw-temp");
        assertTrue(out.contains("You are temporarily banned from this server.\nReason: Temporarily banned.\n"
                + "Ban expires: " + expiry), out);
        // The vanilla IP ban gets the same expiry as the HWID ban.
        assertEquals(Date.from(BanStorage.parseTimestamp(expiry)),
                server.getPlayerList().getIpBans().get("127.0.0.7").getExpires());
    }

    @Test
    void secondAccountOnTheSameHardwareIsKicked() {
        List<HwidMultiAccountEvent> events = new ArrayList<>();
        Consumer<HwidMultiAccountEvent> listener = events::add;
        NeoForge.EVENT_BUS.addListener(HwidMultiAccountEvent.class, listener);
        try {
            // Admin is made an op so the alert reaches an online operator; Bob then joins on
            // Alice's HWID.
            String out = run("join Admin 127.0.0.9 hw-admin", "op Admin", "join Alice 127.0.0.2 hw-1",
                    "join Bob 127.0.0.3 hw-1");
            assertTrue(out.contains("Bob lost connection: Multi-accounting is not allowed on this server.\n"
                    + "Account Alice is already online with your hardware."), out);
            assertTrue(out.contains("[to Admin] [HwidTracker] Multi-account detected!\n"
                    + "Account Bob (joining) shares a HWID with\nAccount Alice (already online).\nHWID: hw-1"), out);
            assertFalse(online("Bob"));
            assertEquals(1, events.size());
            HwidMultiAccountEvent event = events.get(0);
            // The event names Bob as joining and Alice as holder, and carries the shared HWID and
            // Bob's IP.
            assertEquals(List.of("Bob", record("Bob").get("UUID"), "Alice", record("Alice").get("UUID"), "hw-1", "127.0.0.3"),
                    List.of(event.getJoiningName(), event.getJoiningUuid().toString(), event.getHolderName(),
                            event.getHolderUuid().toString(), event.getHwidHash(), event.getIp()));
            assertTrue(event.getTimestamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d UTC"));

            // Once Alice leaves, the HWID is free, so Bob stays and no second event fires.
            run("leave Alice", "join Bob 127.0.0.3 hw-1");
            assertTrue(online("Bob"));
            assertEquals(1, events.size());
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    @Test
    void bypassOrDisabledKickLetsTheSecondAccountStay() throws Exception {
        List<HwidMultiAccountEvent> events = new ArrayList<>();
        Consumer<HwidMultiAccountEvent> listener = events::add;
        NeoForge.EVENT_BUS.addListener(HwidMultiAccountEvent.class, listener);
        try {
            // Bob first joins on other hardware so that a record exists for hbypass add; once
            // bypassed, he may share Alice's HWID.
            run("join Bob 127.0.0.3 hw-2", "leave Bob", "hbypass add Bob", "join Alice 127.0.0.2 hw-1",
                    "join Bob 127.0.0.3 hw-1");
            assertTrue(online("Bob"));

            // The config is read at startup, so the server is restarted after the flag is set to
            // false; its output is discarded, and the base class stops this new server.
            server.stop();
            Path config = gameDir.resolve("world/serverconfig/hwidtracker-server.toml");
            Files.writeString(config, Files.readString(config).replace("= true", "= false"));
            server = new ExampleServer(gameDir, new PrintStream(OutputStream.nullOutputStream()));
            server.start();
            run("join Alice 127.0.0.2 hw-1", "join Carol 127.0.0.4 hw-1");
            assertTrue(online("Carol"));
            // Neither a bypassed join nor a disabled kick posts the event.
            assertTrue(events.isEmpty());
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    @Test
    void expiredBansArePurgedAndNoLongerBlock() throws Exception {
        Date past = Date.from(Instant.now().minusSeconds(60));
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Gone");
        // This vanilla ban expired a minute ago, and twenty ticks must purge it.
        server.getPlayerList().getBans().add(new UserBanListEntry(profile, null, "Server", past, "old"));
        for (int i = 0; i < 20; i++) server.tick();
        assertFalse(server.getPlayerList().getBans().isBanned(profile));

        server.stop();
        server = new ExampleServer(gameDir, new PrintStream(OutputStream.nullOutputStream()));
        // The expired ban is added before start and must be gone once the server has started.
        server.getPlayerList().getBans().add(new UserBanListEntry(profile, null, "Server", past, "old"));
        server.start();
        assertFalse(server.getPlayerList().getBans().isBanned(profile));

        // A HWID ban that expired a minute ago no longer blocks a join.
        BanStorage.addBan("u3", "Was", "hw-old", "10.0.0.3", "", "Server",
                BanStorage.formatInstant(Instant.now().minusSeconds(60)));
        run("join Fay 127.0.0.8 hw-old");
        assertTrue(online("Fay"));
    }
}
