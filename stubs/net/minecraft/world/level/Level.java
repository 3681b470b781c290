// Stand-in for Minecraft's Level: block states and block entities by position, kept in chunks; time and dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jetbrains.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Holder<Biome> biome = Holder.direct(new Biome(0x3F76E4, 0x91BD59));
    /** Loaded chunks by ChunkPos.asLong. */
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public abstract HolderLookup.Provider registryAccess();

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /**
     * Fixed for every dimension here; the real level reads its height limits from its dimension
     * type.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** The world is generated as one plains biome. */
    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The chunk, loaded (or made) if it is not. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(chunkX, chunkZ));
        return chunk != null ? chunk : loadChunk(chunkX, chunkZ);
    }

    /** With require false, null for a chunk that is not loaded. */
    @Nullable
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean require) {
        return require ? getChunk(chunkX, chunkZ) : chunks.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    protected LevelChunk loadChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
        chunks.put(ChunkPos.asLong(chunkX, chunkZ), chunk);
        return chunk;
    }

    public BlockState getBlockState(BlockPos pos) {
        // Gives plain air above and below the build limits, where the real level gives void air.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    /** Flag 2 sends the change to clients; the block entity follows the block, made or removed through it. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        // Only flag bits 2 and 64 are read; bit 1 sends no neighbour updates here, unlike the real
        // level.
        BlockState old = getChunkAt(pos).setBlockState(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3 | (isMoving ? 64 : 0));
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    /** Tells clients that the block (and its block entity's data) at pos changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** Runs the ticker of every loaded block entity that has one. */
    public void tickBlockEntities() {
        List<Runnable> tickers = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) tickers.addAll(chunk.getTickers());
        for (Runnable ticker : tickers) ticker.run();
    }
}
