package com.pelletia.hwidtracker;

import host.ExampleServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Boots the mod through the example server in a fresh game directory for each test. */
abstract class ServerTestBase {

    /**
     * A fresh directory for each test keeps stored HWIDs, bans and config from carrying over
     * between tests.
     */
    @TempDir
    Path gameDir;
    ExampleServer server;
    /**
     * One buffer serves the whole server lifetime. run clears it so each call returns only its own
     * output.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void boot() throws Exception {
        // Autoflush ensures printed lines are in the buffer before run reads it.
        server = new ExampleServer(gameDir, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    @AfterEach
    void shutDown() {
        server.stop();
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) server.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    /** The stored HWID record of a player, by name. */
    static Map<String, String> record(String name) {
        return HwidStorage.getPlayerData(HwidStorage.findUuidByName(name));
    }

    boolean online(String name) {
        return server.getPlayerList().getPlayerByName(name) != null;
    }
}
