// Stand-in for NeoForge 1.21.1 net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: the client setup step of mod loading.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        return CompletableFuture.runAsync(work, Runnable::run);
    }
}
