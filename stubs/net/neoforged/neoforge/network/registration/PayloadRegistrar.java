// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.neoforge.network.registration;

import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Registers payloads with their codec and handler. */
public class PayloadRegistrar {

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        PacketDistributor.register(type, codec, handler);
        return this;
    }
}
