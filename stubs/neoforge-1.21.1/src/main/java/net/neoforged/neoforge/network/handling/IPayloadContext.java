// Stand-in for NeoForge 1.21.1 net.neoforged.neoforge.network.handling.IPayloadContext: what a payload handler may do with the receiving side.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    CompletableFuture<Void> enqueueWork(Runnable task);
}
