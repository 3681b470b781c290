// Stand-in for Minecraft's ServerChunkCache: answers which chunks of a server level are loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jetbrains.annotations.Nullable;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded; never loads one. */
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return (LevelChunk) level.getChunk(chunkX, chunkZ, ChunkStatus.FULL, false);
    }
}
