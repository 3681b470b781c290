// Stand-in for Minecraft's ChunkAccess: a chunk at some stage of loading; only LevelChunk is used.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }
}
