/*
 * Tests storage and session rules without a server: duration parsing and formatting, expiry of
 * timed bans, the in-memory HWID holder map, and case-insensitive name lookup. Tests that touch
 * files first point FMLPaths at a fresh temp directory.
 */
package com.pelletia.hwidtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {

    @TempDir
    Path gameDir;

    @Test
    void durationsParseByUnitAndRefuseTheRest() {
        // 30m is 1800 s, 12H is 12 × 3600 = 43200 (units ignore case), 1d is 86400, and 2w is 2 ×
        // 7 × 86400 = 1209600.
        assertEquals(List.of(1800L, 43200L, 86400L, 1209600L),
                List.of(BanStorage.parseDurationSeconds("30m"), BanStorage.parseDurationSeconds("12H"),
                        BanStorage.parseDurationSeconds("1d"), BanStorage.parseDurationSeconds("2w")));
        // Null, empty, no number, unknown unit, zero, negative and fractional amounts all give -1.
        for (String bad : new String[] {null, "", "h", "5x", "0h", "-1d", "1.5h"}) {
            assertEquals(-1, BanStorage.parseDurationSeconds(bad), bad);
        }
        // 604800 + 90061 is one week plus 86400 + 3600 + 60 + 1, so each unit shows once; units at
        // zero are dropped, but a zero total gives "0s".
        assertEquals("1w 1d 1h 1m 1s", BanStorage.formatDuration(604800 + 90061));
        assertEquals("2h", BanStorage.formatDuration(7200));
        assertEquals("0s", BanStorage.formatDuration(0));
    }

    @Test
    void expiredBansNoLongerCountAndAreCleanedUp() {
        FMLPaths.setGameDir(gameDir);
        String past = BanStorage.formatInstant(Instant.now().minusSeconds(5));
        String future = BanStorage.formatInstant(Instant.now().plusSeconds(3600));
        BanStorage.addBan("u1", "Perm", "hw-perm", "ip", "r", "Server");
        BanStorage.addBan("u2", "Old", "hw-old", "ip", "r", "Server", past);
        BanStorage.addBan("u3", "Soon", "hw-soon", "ip", "r", "Server", future);

        assertEquals("Perm", BanStorage.findBanByHwid("hw-perm").name());
        assertNull(BanStorage.findBanByHwid("hw-old"));
        assertEquals("Soon", BanStorage.findBanByHwid("hw-soon").name());

        // Removal returns the removed entries and keeps the rest in order; a second pass finds
        // nothing.
        assertEquals(List.of("Old"), BanStorage.removeExpiredBans().stream().map(BanStorage.BanEntry::name).toList());
        assertEquals(List.of("Perm", "Soon"), BanStorage.loadAll().stream().map(BanStorage.BanEntry::name).toList());
        assertEquals(List.of(), BanStorage.removeExpiredBans());
    }

    @Test
    void sessionMapReportsTheHolderUntilItLeaves() {
        UUID alice = UUID.randomUUID();
        UUID bob = UUID.randomUUID();
        // register returns the previous holder, or null if the HWID was free; unregistering
        // someone who is not the holder keeps the holder.
        assertNull(HwidSessionMap.register(alice, "hw-session"));
        assertEquals(alice, HwidSessionMap.register(bob, "hw-session"));

        HwidSessionMap.unregister(bob);
        assertEquals(alice, HwidSessionMap.getHolder("hw-session"));

        HwidSessionMap.unregister(alice);
        assertNull(HwidSessionMap.register(bob, "hw-session"));
        // The map's state outlives the test, so the HWID is left unheld.
        HwidSessionMap.unregister(bob);
    }

    @Test
    void storageFindsPlayersByNameIgnoringCase() {
        FMLPaths.setGameDir(gameDir);
        HwidStorage.saveHwid("uuid-1", "Alice", "hw", "1.2.3.4");
        // Lookup ignores case but does not match partial names.
        assertEquals("uuid-1", HwidStorage.findUuidByName("aLICE"));
        assertNull(HwidStorage.findUuidByName("Alic"));
    }
}
