package com.pelletia.hwidtracker.event;

import java.util.UUID;

import net.neoforged.bus.api.Event;

/**
 * Posted on {@code NeoForge.EVENT_BUS} when a joining account is kicked because another online
 * account already holds its HWID, so other mods can react.
 */
public class HwidMultiAccountEvent extends Event {

    /**
     * The fields are final and the event does not implement ICancellableEvent, so listeners can
     * only observe the kick and cannot undo it.
     */
    private final String joiningName;
    private final UUID joiningUuid;
    private final String holderName;
    private final UUID holderUuid;
    private final String hwidHash;
    private final String ip;
    private final String timestamp;

    /**
     * Values are stored as given, with no null checks. The timestamp is kept as preformatted text
     * and is never parsed here.
     */
    public HwidMultiAccountEvent(String joiningName, UUID joiningUuid, String holderName, UUID holderUuid,
                                 String hwidHash, String ip, String timestamp) {
        this.joiningName = joiningName;
        this.joiningUuid = joiningUuid;
        this.holderName = holderName;
        this.holderUuid = holderUuid;
        this.hwidHash = hwidHash;
        this.ip = ip;
        this.timestamp = timestamp;
    }

    /** Name of the account that tried to join and was kicked. */
    public String getJoiningName() {
        return joiningName;
    }

    /** UUID of the account that tried to join and was kicked. */
    public UUID getJoiningUuid() {
        return joiningUuid;
    }

    /** Name of the online account that already holds the HWID (its UUID if it could not be resolved). */
    public String getHolderName() {
        return holderName;
    }

    /** UUID of the online account that already holds the HWID. */
    public UUID getHolderUuid() {
        return holderUuid;
    }

    /** The shared HWID hash. */
    public String getHwidHash() {
        return hwidHash;
    }

    /** IP address of the joining account. */
    public String getIp() {
        return ip;
    }

    /** When the multi-account was detected, as "yyyy-MM-dd HH:mm:ss UTC". */
    public String getTimestamp() {
        return timestamp;
    }
}
