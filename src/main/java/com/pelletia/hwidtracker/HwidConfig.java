package com.pelletia.hwidtracker;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side configuration for HwidTracker.
 *
 * <p>Config file: {@code hwidtracker-server.toml}
 *
 * <p>The multi-account kick (blocking a player whose HWID belongs to another
 * *online* player) can be disabled entirely via {@code multi_account_kick_enabled}.
 * HWID tracking itself is never disabled – the /hban, /hunban, /hbanlist and
 * /hwid commands keep working regardless of this setting.
 */
public final class HwidConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * When {@code true} (default), a joining player whose HWID already belongs to
     * another player who is currently on the server is kicked automatically.
     *
     * When {@code false}, this multi-account detection is disabled and players are
     * never auto-kicked just because another account shares their HWID.
     */
    public static final ModConfigSpec.BooleanValue MULTI_ACCOUNT_KICK_ENABLED;

    public static final ModConfigSpec SPEC;

    static {
        // The option lives under the "general" section, so its TOML key is
        // general.multi_account_kick_enabled.
        BUILDER.comment("HwidTracker – General settings").push("general");

        MULTI_ACCOUNT_KICK_ENABLED = BUILDER
                .comment(
                        "If true, a joining player is kicked when their hardware ID (HWID) already",
                        "belongs to another player currently online (multi-account detection).",
                        "Set to false to disable this check entirely – HWID tracking and manual",
                        "/hban, /hunban, /hbanlist and /hwid commands keep working either way.")
                .define("multi_account_kick_enabled", true);

        BUILDER.pop();
        // SPEC must be built after every define and the pop, or the option is missing from the
        // spec.
        SPEC = BUILDER.build();
    }

    private HwidConfig() {}

    /** Registers this spec with the mod container. */
    public static void register(ModContainer container) {
        // SERVER type means the file is read per world and the value is only available once the
        // server config has loaded.
        container.registerConfig(ModConfig.Type.SERVER, SPEC, "hwidtracker-server.toml");
    }

    /** Returns whether the online multi-account HWID kick is enabled. */
    public static boolean isMultiAccountKickEnabled() {
        return MULTI_ACCOUNT_KICK_ENABLED.get();
    }
}
