// Stand-in for Forge 1.20.1 net.minecraftforge.event.level.ChunkEvent: events about a chunk of a level (Unload when it is
// unloaded).
package net.minecraftforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk, Level level) {
        super(level);
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk, Level level) {
            super(chunk, level);
        }
    }
}
