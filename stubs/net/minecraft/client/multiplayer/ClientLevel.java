// Stand-in for Minecraft's ClientLevel: the client's view of a level; here it reads the server level it mirrors.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final Level mirrored;

    /** A client level of the same dimension, its chunks, time and biomes read from the server's level. */
    public ClientLevel(Level mirrored) {
        super(mirrored.dimension(), true);
        this.mirrored = mirrored;
    }

    @Override
    public HolderLookup.Provider registryAccess() {
        return mirrored.registryAccess();
    }

    @Override
    public long getGameTime() {
        return mirrored.getGameTime();
    }

    @Override
    public long getDayTime() {
        return mirrored.getDayTime();
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return mirrored.getBiome(pos);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return mirrored.hasChunk(chunkX, chunkZ);
    }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return mirrored.getChunk(chunkX, chunkZ);
    }

    @Nullable
    @Override
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean require) {
        return mirrored.getChunk(chunkX, chunkZ, status, require);
    }
}
