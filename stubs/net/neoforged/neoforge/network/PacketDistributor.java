// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Carries payloads from a client to the server: encoded and decoded with the registered codec,
 * then handed to the registered handler. Client and server are this one process.
 */
public final class PacketDistributor {

    private record Registration<T>(StreamCodec<FriendlyByteBuf, T> codec, BiConsumer<T, IPayloadContext> handler) {}

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTRATIONS = new ConcurrentHashMap<>();
    private static ServerPlayer client;

    private PacketDistributor() {}

    public static <T extends CustomPacketPayload> void register(
            CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec,
            BiConsumer<T, IPayloadContext> handler) {
        REGISTRATIONS.put(type, new Registration<>(codec, handler));
    }

    /** The host names the player whose client sends the next packets. */
    public static void setClient(ServerPlayer player) {
        client = player;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Registration<?> registration = REGISTRATIONS.get(payload.type());
        if (registration == null) throw new IllegalStateException("Unknown payload " + payload.type().id());
        receive(registration, payload, client);
    }

    @SuppressWarnings("unchecked")
    private static <T> void receive(Registration<T> registration, CustomPacketPayload payload, ServerPlayer sender) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        registration.handler().accept(registration.codec().decode(buffer), new IPayloadContext() {
            @Override
            public Player player() {
                return sender;
            }

            // Packets arrive while the host runs a console line, on the server thread.
            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) {
                // Runs the work at once on the calling thread, unlike NeoForge, which queues it
                // for the main thread.
                work.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
