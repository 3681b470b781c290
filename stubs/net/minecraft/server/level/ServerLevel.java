// Stand-in for Minecraft's ServerLevel: a level of the server with its players, chunk loading, saved data and tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** Chunks that were unloaded, kept as if on disk until they load again. */
    private final Map<Long, LevelChunk> storedChunks = new HashMap<>();
    private final DimensionDataStorage dataStorage;

    /** The real constructor takes the world's storage, level data and generator. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(new HashMap<>(), server.registryAccess());
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public HolderLookup.Provider registryAccess() {
        return server.registryAccess();
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        updateLoadedChunks();
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
    }

    /** One game tick: time advances, chunks load around players and unload away from them, block entities tick. */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        updateLoadedChunks();
        tickBlockEntities();
    }

    @Override
    protected LevelChunk loadChunk(int chunkX, int chunkZ) {
        LevelChunk stored = storedChunks.remove(ChunkPos.asLong(chunkX, chunkZ));
        if (stored == null) return super.loadChunk(chunkX, chunkZ);
        chunks.put(ChunkPos.asLong(chunkX, chunkZ), stored);
        stored.runPostLoad();
        return stored;
    }

    /** Chunks within the view distance of a player stay loaded; the rest are saved and unloaded. */
    private void updateLoadedChunks() {
        int radius = server.getPlayerList().getViewDistance();
        Set<Long> wanted = new HashSet<>();
        for (ServerPlayer player : players) {
            ChunkPos center = new ChunkPos(player.blockPosition());
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++)
                    wanted.add(ChunkPos.asLong(center.x + dx, center.z + dz));
        }
        for (Long key : new ArrayList<>(chunks.keySet())) {
            if (!wanted.contains(key)) {
                LevelChunk chunk = chunks.remove(key);
                chunk.clearAllBlockEntities();
                storedChunks.put(key, chunk);
            }
        }
        for (Long key : wanted) {
            if (!chunks.containsKey(key)) {
                loadChunk((int) (long) key, (int) (key >> 32));
            }
        }
    }

    /** The connected client sees this level's chunks; what it is sent is the block entity's update packet,
     *  which it loads as NeoForge's default onDataPacket does. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        ServerPlayer client = PacketDistributor.clientPlayer;
        Minecraft mc = Minecraft.getInstance();
        if (client == null || !players.contains(client) || mc.level == null) return;
        BlockEntity be = getBlockEntity(pos);
        if (be != null && be.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            BlockEntity clientBe = mc.level.getBlockEntity(packet.getPos());
            if (clientBe != null && !packet.getTag().isEmpty()) {
                EffectiveSide.runAs(LogicalSide.CLIENT,
                        () -> clientBe.loadWithComponents(packet.getTag(), mc.level.registryAccess()));
            }
        }
    }
}
