// Stand-in for Minecraft's LevelChunk: the block states, block entities and tickers of one 16x16 column.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    /** Non-air states by (y, local x, local z). */
    private final Map<Long, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    /** Block entities saved when the chunk unloaded, made again when it loads. */
    private final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
    private final Map<BlockPos, Runnable> tickersInLevel = new HashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    private static long index(BlockPos pos) {
        return (long) pos.getY() << 8 | (pos.getX() & 15) << 4 | (pos.getZ() & 15);
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(index(pos));
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /** Returns the previous state, or null when nothing changed. */
    @Nullable
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean isMoving) {
        BlockState old = getBlockState(pos);
        if (old == state) return null;
        if (state.isAir()) states.remove(index(pos));
        else states.put(index(pos), state);
        if (old.hasBlockEntity() && !old.is(state.getBlock())) {
            removeBlockEntity(pos);
        }
        if (state.hasBlockEntity()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null) {
                be = ((EntityBlock) state.getBlock()).newBlockEntity(pos.immutable(), state);
                if (be != null) addAndRegisterBlockEntity(be);
            } else {
                be.setBlockState(state);
                updateBlockEntityTicker(be);
            }
        }
        return old;
    }

    /**
     * A position whose saved block entity is still pending gives null here until runPostLoad,
     * where Minecraft's chunk reads the pending data back on this lookup.
     */
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    public void addAndRegisterBlockEntity(BlockEntity blockEntity) {
        setBlockEntity(blockEntity);
        updateBlockEntityTicker(blockEntity);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) return;
        blockEntity.setLevel(level);
        blockEntity.clearRemoved();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) old.setRemoved();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        if (be != null) be.setRemoved();
        tickersInLevel.remove(pos);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void updateBlockEntityTicker(T blockEntity) {
        BlockState state = blockEntity.getBlockState();
        BlockEntityTicker<T> ticker = ((EntityBlock) state.getBlock())
                .getTicker(level, state, (BlockEntityType<T>) blockEntity.getType());
        if (ticker == null) {
            tickersInLevel.remove(blockEntity.getBlockPos());
        } else {
            tickersInLevel.put(blockEntity.getBlockPos(), () -> {
                if (!blockEntity.isRemoved()) {
                    ticker.tick(level, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
                }
            });
        }
    }

    /** The tickers of this chunk's block entities, copied so that ticking may change the chunk. */
    public List<Runnable> getTickers() {
        return new ArrayList<>(tickersInLevel.values());
    }

    /** Unload: every block entity is saved and removed. */
    public void clearAllBlockEntities() {
        for (BlockEntity be : blockEntities.values()) {
            // Saving happens here only in this stub, where Minecraft's clearAllBlockEntities just
            // marks and drops block entities and chunk serialization writes their data.
            pendingBlockEntities.put(be.getBlockPos(), be.saveWithoutMetadata(level.registryAccess()));
            be.setRemoved();
        }
        blockEntities.clear();
        tickersInLevel.clear();
    }

    /** Load: the saved block entities are made again by their blocks and read back. */
    public void runPostLoad() {
        for (Map.Entry<BlockPos, CompoundTag> entry : pendingBlockEntities.entrySet()) {
            BlockState state = getBlockState(entry.getKey());
            if (!(state.getBlock() instanceof EntityBlock entityBlock)) continue;
            BlockEntity be = entityBlock.newBlockEntity(entry.getKey(), state);
            if (be == null) continue;
            be.loadWithComponents(entry.getValue(), level.registryAccess());
            addAndRegisterBlockEntity(be);
        }
        pendingBlockEntities.clear();
    }
}
