// Stand-in for Minecraft: the host cannot be had here.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod's own packet, known by its type. */
public interface CustomPacketPayload {

    Type<? extends CustomPacketPayload> type();

    /** The id that a payload is registered and sent under. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
