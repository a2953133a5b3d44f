// Stand-in for NeoForge: the host cannot be had here.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows of the packet it handles. */
public interface IPayloadContext {

    /** The player whose client sent the packet. */
    Player player();

    /** Runs the work on the server thread. */
    CompletableFuture<Void> enqueueWork(Runnable work);
}
