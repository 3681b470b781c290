// Stand-in for NeoForge's IPayloadContext: the receiving side's context of a payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender for server-bound payloads; the client's player for client-bound ones. */
    Player player();

    /** Runs the task on the receiving side's main thread: in this one-thread host, at once. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
