/*
 * Checks that booting the mod writes its server config with the multi-account kick on and
 * registers the five commands, as tab-completing "h" shows.
 */
package com.pelletia.hwidtracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ModLoadTest extends ServerTestBase {

    @Test
    void writesServerConfigAndRegistersCommands() throws Exception {
        String config = Files.readString(gameDir.resolve("world/serverconfig/hwidtracker-server.toml"));
        assertTrue(config.contains("multi_account_kick_enabled = true"), config);
        assertEquals("Suggestions: hban hunban hbanlist hbypass hwid\n", run("tab h"));
    }
}
