/*
 * Exercises the operator commands hban, hunban, hbanlist, hbypass and hwid by feeding console
 * lines to the example server and matching the printed text. Each test starts with Alice online
 * and Bob stored but offline. Replies are checked against BanStorage and BypassStorage state and
 * the server's vanilla name and IP ban lists. Two tests corrupt a storage file to show that a
 * later command does not save over it, and the tab test counts open file descriptors to catch
 * streams that suggestions leave open.
 */
package com.pelletia.hwidtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest extends ServerTestBase {

    @BeforeEach
    void players() {
        // Join lines take a name, an IP and a HWID; Bob joins and then leaves so he has a stored
        // record but no player object, which the offline paths need.
        run("join Alice 127.0.0.2 hw-alice", "join Bob 127.0.0.3 hw-bob", "leave Bob");
    }

    private boolean vanillaBanned(String name, String ip) {
        // Both ban lists must hold the player for this to be true; the UUID comes from the stored
        // record because an offline player has no player object to ask.
        UUID uuid = UUID.fromString(record(name).get("UUID"));
        return server.getPlayerList().getBans().isBanned(new GameProfile(uuid, name))
                && server.getPlayerList().getIpBans().isBanned(ip);
    }

    /** Breaks a storage file, runs a command that saves it, and checks the broken file is left as it was. */
    private void assertNotSavedOver(String fileName, String command) throws IOException {
        Path file = gameDir.resolve("config/user-hwids/" + fileName);
        // Swapping the quoted "Server" (the default banner and adder name, as the list replies
        // show) for null leaves a file the command must not save over; the caller must already
        // have written the file so that it exists to be read.
        String broken = Files.readString(file).replace("\"Server\"", "null");
        Files.writeString(file, broken);
        run(command);
        // Equal text proves the command did not rewrite the file.
        assertEquals(broken, Files.readString(file));
    }

    @Test
    void hbanBansOnlineAndOfflinePlayers() {
        String out = run("hban Alice permanent griefing");
        assertTrue(out.contains("Alice lost connection: You have been banned.\nReason: griefing"), out);
        assertTrue(out.contains("Banned Alice\nUUID: " + record("Alice").get("UUID") + "\nHWID: hw-alice\n"
                + "IP:   127.0.0.2\nDuration:  Permanent\nReason: griefing"), out);
        assertFalse(online("Alice"));
        assertTrue(vanillaBanned("Alice", "127.0.0.2"));
        assertTrue(BanStorage.findBanByHwid("hw-alice").isPermanent());

        // "t:2h" is the timed form; Bob is offline, so the reply carries the "[offline]" tag.
        out = run("hban Bob t:2h spam");
        assertTrue(out.contains("Banned Bob [offline]") && out.contains("Duration:  2h\nExpires:   "), out);
        Instant expiry = BanStorage.parseTimestamp(BanStorage.findBanByName("Bob").expiresAt());
        // 2h is 7200 seconds, so the stored expiry must land within 5 seconds of now plus 7200.
        assertTrue(Duration.between(Instant.now().plusSeconds(7200), expiry).abs().getSeconds() < 5);
        // The reply shows the expiry in local time, while storage keeps the UTC-formatted string.
        assertTrue(out.contains(BanStorage.formatInstantLocal(expiry)), out);
        assertTrue(vanillaBanned("Bob", "127.0.0.3"));
    }

    @Test
    void hbanRefusesBadInput() throws IOException {
        // A duration without the "t:" prefix is a syntax error rather than a bad duration, while
        // "t:" with nothing after it is a bad duration.
        assertTrue(run("hban Bob 2h").contains("Invalid syntax."));
        assertTrue(run("hban Bob t:5x").contains("Invalid duration \"t:5x\"."));
        assertTrue(run("hban Bob t:").contains("Invalid duration \"t:\"."));
        assertTrue(run("hban Nobody permanent").contains("No stored HWID data found for \"Nobody\"."));
        // None of the refused commands may store a ban.
        assertTrue(BanStorage.loadAll().isEmpty());

        run("hban Bob permanent");
        // Lowercase "bob" still finds Bob's ban, so the already-banned check matches names
        // ignoring case.
        assertTrue(run("hban bob t:1d").contains("Bob is already banned."));
        // Bobby joins on Bob's banned HWID, which still leaves a stored record for him; banning
        // him is refused as already banned, so only one ban is stored.
        run("join Bobby 127.0.0.4 hw-bob");
        assertTrue(run("hban Bobby permanent").contains("is already banned."));
        assertEquals(1, BanStorage.loadAll().size());
        assertNotSavedOver("bans.json", "hban Alice permanent");
    }

    @Test
    void hunbanLiftsTheBan() {
        run("hban Bob t:1d spam");
        String out = run("hunban Bob");
        assertTrue(out.contains("Unbanned Bob"), out);
        assertTrue(BanStorage.loadAll().isEmpty());
        // Unbanning also lifts the vanilla IP ban, so Bob can join again from the same address.
        assertFalse(server.getPlayerList().getIpBans().isBanned("127.0.0.3"));
        run("join Bob 127.0.0.3 hw-bob");
        assertTrue(online("Bob"));
        // A second unban has nothing left to remove.
        assertTrue(run("hunban Bob").contains("No HWID ban found for \"Bob\"."));
    }

    @Test
    void hbanlistShowsEachKindOfBan() {
        assertTrue(run("hbanlist").contains("No HWID bans on record."));
        run("hban Alice permanent griefing", "hban Bob t:1d");
        // Carl's ban goes straight into storage with an expiry 5 seconds in the past, so it is
        // still listed, marked as expired and awaiting cleanup.
        BanStorage.addBan("u3", "Carl", "hw-carl", "10.0.0.3", "", "Admin",
                BanStorage.formatInstant(Instant.now().minusSeconds(5)));
        String out = run("hbanlist");
        // Entries are numbered in the order they were added.
        assertTrue(out.startsWith("── HWID Ban List (3 entries) ──\n#1 Alice\n  Type:      Permanent\n"
                + "  Banned by: Server at "), out);
        assertTrue(out.contains("  Reason:    griefing\n  UUID: " + record("Alice").get("UUID")
                + "\n  IP:   127.0.0.2\n  HWID: hw-alice\n"), out);
        // The list shows the stored expiry string as it is, unlike hban's reply, which shows it in
        // local time.
        assertTrue(out.contains("#2 Bob\n  Type:      Temporary – expires " + BanStorage.findBanByName("Bob").expiresAt()), out);
        assertTrue(out.contains("#3 Carl\n  Type:      Expired (pending cleanup)\n  Banned by: Admin"), out);
    }

    @Test
    void hbypassAddsRemovesAndLists() throws IOException {
        assertTrue(run("hbypass list").contains("No multi-account bypass entries on record."));
        // Names resolve ignoring case and are echoed with their stored spelling.
        assertTrue(run("hbypass add alice").contains("Added Alice to the multi-account bypass list."));
        assertTrue(run("hbypass add bob").contains("Added Bob to the multi-account bypass list."));
        assertTrue(run("hbypass add Alice").contains("Alice is already on the bypass list."));
        assertTrue(run("hbypass add Nobody").contains("No stored HWID data found for \"Nobody\"."));
        String out = run("hbypass list");
        assertTrue(out.contains("(2 entries)") && out.contains("#1 Alice\n  Added by: Server at ")
                && out.contains("#2 Bob"), out);
        assertTrue(run("hbypass remove ALICE").contains("Removed Alice from the multi-account bypass list."));
        assertTrue(run("hbypass remove Alice").contains("No bypass entry found for \"Alice\"."));
        // Bypass entries are looked up by UUID, so removing Alice leaves Bob's entry alone.
        assertFalse(BypassStorage.isBypassed(record("Alice").get("UUID")));
        assertTrue(BypassStorage.isBypassed(record("Bob").get("UUID")));
        // Alice was just removed, so adding her again would save bypass.json.
        assertNotSavedOver("bypass.json", "hbypass add Alice");
    }

    @Test
    void hwidShowsTheRecordAndBanStatus() {
        String out = run("hwid alice");
        assertTrue(out.contains("── HWID Lookup: Alice ──\nStatus:     Online\nBan status: Not banned\nUUID:       "
                + record("Alice").get("UUID") + "\nIP:         127.0.0.2\nHWID:       hw-alice\nFirst seen: "), out);
        run("hban Bob t:1d spam");
        out = run("hwid Bob");
        // A temporary ban shows the stored expiry and who banned, and the reason goes on its own
        // line.
        assertTrue(out.contains("Status:     Offline\nBan status: TEMP BANNED (until "
                + BanStorage.findBanByName("Bob").expiresAt() + ", by Server)") && out.contains("Ban reason: spam"), out);
        run("hban Alice permanent");
        // A permanent ban shows when it was made instead of an expiry.
        assertTrue(run("hwid Alice").contains("Ban status: BANNED (permanent, by Server at "));
        assertTrue(run("hwid Nobody").contains("No HWID data found for \"Nobody\"."));
    }

    @Test
    void onlyOpsCanRunOrSeeTheCommands() {
        // For a non-op every command gives the same reply as one that does not exist, since the op
        // requirement hides the nodes.
        for (String command : new String[] {"hban Bob permanent", "hunban Bob", "hbanlist", "hbypass list", "hwid Bob"}) {
            assertEquals("[to Alice] Unknown or incomplete command\n", run("as Alice " + command), command);
        }
        // Tab completion of "h" lists nothing, because the hidden commands offer no suggestions.
        assertEquals("[to Alice] Suggestions: \n", run("as Alice tab h"));
        assertNull(BanStorage.findBanByName("Bob"));

        // Once she is an op, Alice can run hban and the reply goes to her.
        run("op Alice");
        assertTrue(run("as Alice hban Bob permanent").contains("[to Alice] Banned Bob [offline]"));
    }

    @Test
    void tabCompletesNamesDurationsAndLists() throws IOException {
        run("join Anna 127.0.0.5 hw-anna", "join Carl 127.0.0.6 hw-carl");
        // Only stored names that start with the typed "A" are offered, so Bob and Carl are left
        // out.
        assertEquals("Suggestions: Alice Anna\n", run("tab hban A"));
        // Duration suggestions are filtered by the typed prefix "t:1".
        assertEquals("Suggestions: t:1h t:12h t:1d t:14d t:1w\n", run("tab hban Alice t:1"));
        assertTrue(run("tab hban Alice ").startsWith("Suggestions: permanent t:30m t:1h"));
        run("hban Bob permanent", "hbypass add Carl");
        // hunban offers only banned names, and hbypass remove offers only bypassed ones.
        assertEquals("Suggestions: Bob\n", run("tab hunban "));
        assertEquals("Suggestions: Carl\n", run("tab hbypass remove "));
        // hwid offers every stored name; the expected order puts online Alice, Anna and Carl ahead
        // of offline Bob.
        assertEquals("Suggestions: Alice Anna Carl Bob\n", run("tab hwid "));
        // Fifty suggestion runs must leave fewer than fifty extra descriptors, so hwid suggestions
        // may not leave a file open on each run.
        long before = openFiles();
        for (int i = 0; i < 50; i++) run("tab hwid ");
        assertTrue(openFiles() < before + 50, "each suggestion leaves a file open");
    }

    private static long openFiles() throws IOException {
        // Counts this process's open descriptors through Linux's /proc; try-with-resources closes
        // the listing so it is not counted on the next call.
        try (Stream<Path> files = Files.list(Path.of("/proc/self/fd"))) {
            return files.count();
        }
    }
}
