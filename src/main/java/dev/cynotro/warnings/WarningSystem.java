package dev.cynotro.warnings;

import dev.cynotro.warnings.block.ModBlocks;
import dev.cynotro.warnings.block.PcRegistry;
import dev.cynotro.warnings.block.RadarLink;
import dev.cynotro.warnings.block.RadarOverlayBlock;
import dev.cynotro.warnings.block.RadarOverlayBlockEntity;
import dev.cynotro.warnings.item.EASReceiverItem;
import dev.cynotro.warnings.network.WarningNetworkHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.LogicalSide;
import net.neoforged.fml.util.thread.EffectiveSide;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Main coordinator for the warning system.
 * Handles tick updates, storm tracking, warning generation, and chat output.
 */
public class WarningSystem {
    
    /**
     * At the standard 20 ticks per second, storms are checked once a second and radars scanned
     * every 10 seconds.
     */
    private static final int CHECK_INTERVAL = 20;
    private static final int RADAR_SCAN_INTERVAL = 200;

    /**
     * These counters are only advanced from the server tick and are not reset by clearWarningData.
     */
    private static int tickCounter = 0;
    private static int radarScanCounter = 0;

    // Active radars across the server: radar position -> dimension key
    private static final Map<BlockPos, String> activeRadars = new ConcurrentHashMap<>();
    // Overlay block positions placed above radars
    private static final Set<BlockPos> knownRadarOverlays = ConcurrentHashMap.newKeySet();

    public static final double NEAR_POLYGON_DISTANCE = 512.0;
    
    // Last time a warning was sent per storm (to avoid spam)
    private static final Map<Long, Long> lastTorWarningTimes = new ConcurrentHashMap<>();  // stormId -> timestamp
    private static final Map<Long, Long> lastSvrWarningTimes = new ConcurrentHashMap<>();  // stormId -> timestamp
    
    // Active warnings - tracks all currently active warning polygons
    private static final Map<Long, IssuedWarning> activeWarnings = new ConcurrentHashMap<>();
    
    // Track storm -> active warning mapping (for cancellation when storm clears)
    private static final Map<Long, Long> stormToTorWarningMap = new ConcurrentHashMap<>();  // stormId -> warningId
    private static final Map<Long, Long> stormToSvrWarningMap = new ConcurrentHashMap<>();  // stormId -> warningId
    
    /**
     * Called every server tick. Updates storm data and generates warnings.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // While the system is disabled the counters stop and existing warnings are neither expired
        // nor synced.
        if (!WarningConfig.WARNING_SYSTEM_ENABLED.get()) {
            return;
        }
        
        tickCounter++;
        radarScanCounter++;
        
        // Scan for radar blocks in loaded chunks periodically
        if (radarScanCounter >= RADAR_SCAN_INTERVAL) {
            radarScanCounter = 0;
            for (ServerLevel level : event.getServer().getAllLevels()) {
                scanForRadarsInLoadedChunks(level);
            }
            cleanupUnloadedRadars(event.getServer().getAllLevels());
        }
        
        // Update storm data periodically
        if (tickCounter >= CHECK_INTERVAL) {
            tickCounter = 0;
            
            StormTracker tracker = StormTracker.getInstance();

            // Update storm data from PMWeather using two-phase update
            tracker.beginUpdateCycle();
            
            for (ServerLevel level : event.getServer().getAllLevels()) {
                tracker.updateFromLevel(level);
            }

            // endUpdateCycle must follow the update of every level, because only then are storms
            // missing from all levels reported as cleared.
            Set<Long> clearedStormIds = tracker.endUpdateCycle();
            
            // FIRST: Cancel warnings for cleared storms (before time-based expiration)
            boolean warningsCleared = false;
            // Cancelling cleared storms first removes their warnings outright, whatever their time
            // or criteria state. Both this step and expiry feed the forced radar sync below.
            if (!clearedStormIds.isEmpty()) {
                warningsCleared = cancelWarningsForClearedStorms(clearedStormIds);
            }
            
            // Get current game time for expiration checks
            ServerLevel firstLevel = event.getServer().getAllLevels().iterator().next();
            long currentGameTime = firstLevel.getGameTime();
            
            // Remove expired warnings (by time or by criteria)
            boolean warningsExpired = removeExpiredWarnings(currentGameTime);
            
            // Check warning criteria for remaining storms (mark warnings that fall below criteria)
            checkWarningCriteria(tracker, currentGameTime);
            
            // Process each dimension
            for (ServerLevel level : event.getServer().getAllLevels()) {
                // Warnings are processed before polygons are rebuilt, so warnings issued in this
                // cycle appear on radars in the same cycle.
                processWarningsForLevel(level, tracker);
                updatePolygonsForLevel(level, tracker);
            }
            
            // Force polygon sync to all radars if warnings were removed
            if (warningsCleared || warningsExpired) {
                // The regular update above skips radars that are not loaded; this pass pushes the
                // shortened lists to every tracked radar so that removed polygons disappear.
                forcePolygonSyncAllRadars(event.getServer().getAllLevels());
            }
            
            // Broadcast warnings to all players
            WarningNetworkHandler.broadcastWarningsSync(activeWarnings.values());
        }
    }
    
    /**
     * Called when server is stopping.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        clearWarningData();
    }
    
    /**
     * Clean up radar blocks when they're broken.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            BlockPos pos = event.getPos();
            BlockState state = event.getState();
            
            // Check if it's a PMWeather radar block
            ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            String namespace = blockId.getNamespace();
            String path = blockId.getPath().toLowerCase();
            
            // This matches the same namespace and path rule as isRadarBlock; the two must stay in
            // step.
            if (namespace.equals("pmweather") && (path.contains("radar") || path.contains("wsr88d"))) {
                // This runs even for untracked positions. deactivateRadar still removes any
                // overlay above and broadcasts the removal.
                removeRadarImmediate(level, pos);
            }
            
            // Also check if we broke the overlay block itself
            if (state.is(ModBlocks.RADAR_OVERLAY.get())) {
                BlockPos radarPos = pos.below();
                removeRadarImmediate(level, radarPos);
            }
        }
    }
    
    /**
     * Scans for radar blocks in loaded chunks near players.
     * Only scans chunks that are actually loaded on the server.
     */
    private static void scanForRadarsInLoadedChunks(ServerLevel level) {
        String dimensionKey = level.dimension().location().toString();
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            return;
        }
        
        int viewDistance = level.getServer().getPlayerList().getViewDistance();
        // For example, a view distance of 10 gives a radius of 14, which is 29 x 29 = 841 chunks
        // per player. The cap of 20 limits this to 41 x 41 = 1681 chunks.
        int chunkRadius = Math.min(viewDistance + 4, 20);

        // This shared set stops chunks in overlapping player areas from being scanned twice in one
        // pass.
        Set<ChunkPos> scannedChunks = new HashSet<>();
        
        for (ServerPlayer player : players) {
            ChunkPos playerChunk = new ChunkPos(player.blockPosition());
            
            for (int cx = -chunkRadius; cx <= chunkRadius; cx++) {
                for (int cz = -chunkRadius; cz <= chunkRadius; cz++) {
                    ChunkPos checkPos = new ChunkPos(playerChunk.x + cx, playerChunk.z + cz);
                    
                    if (scannedChunks.add(checkPos)) {
                        // getChunkNow returns null for chunks that are not loaded and does not
                        // load them. Unloaded chunks in range are simply skipped.
                        LevelChunk chunk = level.getChunkSource().getChunkNow(checkPos.x, checkPos.z);
                        if (chunk != null) {
                            // Only scan block entities in this chunk (much faster than scanning all blocks!)
                            for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
                                BlockPos pos = be.getBlockPos();
                                // Check if it's a radar we don't already know about
                                if (!activeRadars.containsKey(pos) && isRadarBlock(level, pos)) {
                                    activateRadar(level, pos, dimensionKey);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Activates a radar block.
     */
    private static void activateRadar(ServerLevel level, BlockPos radarPos, String dimensionKey) {
        // The radar is registered before its overlay is placed and its polygons are synced.
        activeRadars.put(radarPos, dimensionKey);
        placeOverlayIfNeeded(level, radarPos);
        syncRadarPolygons(level, radarPos);
    }
    
    /**
     * Drops radars whose dimension is gone, and deactivates radars that are
     * unloaded or no longer a radar block.
     */
    private static void cleanupUnloadedRadars(Iterable<ServerLevel> levels) {
        Map<String, ServerLevel> levelsByDimension = new HashMap<>();
        for (ServerLevel level : levels) {
            levelsByDimension.put(level.dimension().location().toString(), level);
        }

        Iterator<Map.Entry<BlockPos, String>> iter = activeRadars.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<BlockPos, String> entry = iter.next();
            BlockPos radarPos = entry.getKey();
            String dimensionKey = entry.getValue();

            ServerLevel level = levelsByDimension.get(dimensionKey);
            // Radars whose dimension is no longer present are dropped without deactivation, so no
            // overlay removal or removal broadcast happens for them.
            if (level == null) {
                iter.remove();
                continue;
            }
            
            // Keep radars that are loaded and still exist
            if (level.isLoaded(radarPos) && isRadarBlock(level, radarPos)) {
                continue;
            }
            
            deactivateRadar(level, radarPos);
            iter.remove();
        }
    }
    
    /**
     * Deactivates a radar and removes its overlay.
     */
    private static void deactivateRadar(ServerLevel level, BlockPos radarPos) {
        BlockPos overlayPos = radarPos.above();
        // The overlay is only removed while its chunk is loaded. Otherwise the block stays in the
        // world while its tracking and polygons are still cleared.
        if (level.isLoaded(overlayPos)) {
            BlockState overlayState = level.getBlockState(overlayPos);
            if (overlayState.is(ModBlocks.RADAR_OVERLAY.get())) {
                level.removeBlock(overlayPos, false);
            }
        }
        knownRadarOverlays.remove(overlayPos);
        // Clear polygons for the overlay position
        AlertPolygonManager.clearPolygons(overlayPos);
        WarningNetworkHandler.broadcastRadarRemoved(radarPos);
    }
    
    /**
     * Immediately removes a radar from tracking (called on block break event).
     */
    private static void removeRadarImmediate(ServerLevel level, BlockPos radarPos) {
        activeRadars.remove(radarPos);
        deactivateRadar(level, radarPos);
    }
    
    /**
     * Checks if a block is a PMWeather radar.
     */
    private static boolean isRadarBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        
        // Check block registry name for radar identifiers
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        String namespace = blockId.getNamespace();
        String path = blockId.getPath().toLowerCase();
        
        // PMWeather radar detection
        return namespace.equals("pmweather") && (path.contains("radar") || path.contains("wsr88d"));
    }
    
    /**
     * Place overlay block above radar if not already present.
     */
    private static void placeOverlayIfNeeded(ServerLevel level, BlockPos radarPos) {
        BlockPos overlayPos = radarPos.above();
        BlockState currentState = level.getBlockState(overlayPos);
        
        // An occupied, non-replaceable spot is left alone. syncRadarPolygons still adds the
        // position to knownRadarOverlays afterwards.
        if (currentState.isAir() || currentState.canBeReplaced()) {
            level.setBlockAndUpdate(overlayPos, ModBlocks.RADAR_OVERLAY.get().defaultBlockState());
            knownRadarOverlays.add(overlayPos);
        }
    }
    
    /**
     * Removes expired warnings based on game tick expiration.
     * Returns true if any warnings were removed.
     */
    private static boolean removeExpiredWarnings(long currentGameTime) {
        boolean anyRemoved = false;
        Iterator<Map.Entry<Long, IssuedWarning>> iter = activeWarnings.entrySet().iterator();
        while (iter.hasNext()) {
            IssuedWarning warning = iter.next().getValue();
            if (warning.isExpired(currentGameTime) || warning.shouldExpireDueToCriteria(currentGameTime)) {
                long stormId = warning.getStormId();
                // Expiry clears only the map and timestamp of this warning's type, so a warning of
                // the other type for the same storm stays tracked.
                boolean isTorWarning = warning.getLevel().isTornadoWarning();
                
                // Clean up tracking maps
                if (isTorWarning) {
                    stormToTorWarningMap.remove(stormId);
                    lastTorWarningTimes.remove(stormId);
                } else {
                    stormToSvrWarningMap.remove(stormId);
                    lastSvrWarningTimes.remove(stormId);
                }
                
                iter.remove();
                anyRemoved = true;
            }
        }
        return anyRemoved;
    }

    /**
     * Removes automatic warnings in this dimension whose polygon center is not
     * covered by an operational console. Does nothing if the level has none.
     */
    public static void clearUncoveredAutoWarnings(ServerLevel level) {
        if (!PcRegistry.hasOperationalConsole(level)) {
            return;
        }
        String dim = level.dimension().location().toString();
        double range = Config.AUTO_WARNING_COVERAGE_RANGE.get();
        boolean anyRemoved = false;
        Iterator<Map.Entry<Long, IssuedWarning>> iter = activeWarnings.entrySet().iterator();
        while (iter.hasNext()) {
            IssuedWarning warning = iter.next().getValue();
            // Manual warnings, warnings from other dimensions and warnings still covered are kept.
            // A warning with a null dimension key also fails the equals check and is never removed
            // here.
            if (warning.isManual() || !dim.equals(warning.getDimensionKey())
                    || PcRegistry.isCovered(level, warning.getPolygonCenter(), range)) {
                continue;
            }
            long stormId = warning.getStormId();
            if (warning.getLevel().isTornadoWarning()) {
                stormToTorWarningMap.remove(stormId);
                lastTorWarningTimes.remove(stormId);
            } else {
                stormToSvrWarningMap.remove(stormId);
                lastSvrWarningTimes.remove(stormId);
            }
            iter.remove();
            anyRemoved = true;
        }
        if (anyRemoved) {
            forcePolygonSyncAllRadars(level.getServer().getAllLevels());
            WarningNetworkHandler.broadcastWarningsSync(activeWarnings.values());
        }
    }

    /**
     * Cancels a manual warning. Only the player who issued it may cancel it.
     * Returns true if the warning was removed.
     */
    public static boolean cancelIssuedWarning(long warningId, ServerPlayer player) {
        // This returns false for an unknown id, an automatic warning, or an issuer that is null or
        // is another player.
        IssuedWarning w = activeWarnings.get(warningId);
        if (w != null && w.isManual()) {
            UUID issuer = w.getIssuerUuid();
            if (issuer != null && issuer.equals(player.getUUID())) {
                activeWarnings.remove(warningId);
                long stormId = w.getStormId();
                stormToTorWarningMap.remove(stormId);
                stormToSvrWarningMap.remove(stormId);
                lastTorWarningTimes.remove(stormId);
                lastSvrWarningTimes.remove(stormId);
                forcePolygonSyncAllRadars(player.getServer().getAllLevels());
                WarningNetworkHandler.broadcastWarningsSync(activeWarnings.values());
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * Cancels warnings for storms that have cleared (quiet period elapsed).
     * Returns true if any warnings were canceled.
     */
    private static boolean cancelWarningsForClearedStorms(Set<Long> clearedStormIds) {
        boolean anyRemoved = false;
        Iterator<Map.Entry<Long, IssuedWarning>> iter = activeWarnings.entrySet().iterator();
        while (iter.hasNext()) {
            IssuedWarning warning = iter.next().getValue();
            // Unlike expiry, a cleared storm loses both its tornado and severe tracking entries.
            if (clearedStormIds.contains(warning.getStormId())) {
                // Clean up tracking maps
                stormToTorWarningMap.remove(warning.getStormId());
                stormToSvrWarningMap.remove(warning.getStormId());
                lastTorWarningTimes.remove(warning.getStormId());
                lastSvrWarningTimes.remove(warning.getStormId());
                
                iter.remove();
                anyRemoved = true;
            }
        }
        return anyRemoved;
    }
    
    /**
     * Checks current warning criteria for all automatic warnings and marks
     * whether each still meets its criteria.
     */
    private static void checkWarningCriteria(StormTracker tracker, long currentGameTime) {
        
        // Manual warnings never receive criteria marks here, so they can end only through their
        // own expiry or through cancellation.
        for (IssuedWarning warning : activeWarnings.values()) {
            if (warning.isManual()) {
                continue;
            }
            TrackedStorm storm = tracker.getStorm(warning.getStormId());
            // A storm that is gone is treated as below criteria and expires through
            // shouldExpireDueToCriteria.
            if (storm == null) {
                // Storm no longer exists - mark for expiration
                warning.markBelowCriteria(currentGameTime);
                continue;
            }
            
            // Calculate current severity based on warning type
            boolean isTorWarning = warning.getLevel().isTornadoWarning();
            WarningLevel currentLevel;
            if (isTorWarning) {
                currentLevel = WarningGenerator.calculateTornadoLevel(storm);
            } else if (storm.isSquallLine()) {
                currentLevel = WarningGenerator.calculateSquallSevereLevel(storm);
            } else {
                currentLevel = WarningGenerator.calculateSevereLevel(storm);
            }
            
            // Any level other than NONE counts as meeting criteria, even one lower than the level
            // the warning was issued at.
            if (currentLevel != WarningLevel.NONE) {
                warning.markMeetsCriteria();
            } else {
                warning.markBelowCriteria(currentGameTime);
            }
        }
    }
    
    /**
     * Issues a new warning and tracks it.
     */
    public static IssuedWarning issueWarning(TrackedStorm storm, WarningLevel level, long currentGameTime) {
        boolean isTorWarning = level.isTornadoWarning();
        Map<Long, Long> targetMap = isTorWarning ? stormToTorWarningMap : stormToSvrWarningMap;

        // Replace any earlier warning of this type for this storm
        Long oldWarningId = targetMap.get(storm.getId());
        if (oldWarningId != null) {
            // The replaced warning leaves activeWarnings and its id mapping is overwritten. Send
            // timestamps are not touched here.
            activeWarnings.remove(oldWarningId);
        }
        
        // Create new warning
        IssuedWarning warning = IssuedWarning.fromStorm(storm, level, currentGameTime);
        activeWarnings.put(warning.getWarningId(), warning);
        targetMap.put(storm.getId(), warning.getWarningId());
        return warning;
    }

    /**
     * Issues a player-authored warning. The polygon comes from the caller and
     * is inserted into the active set so status queries and the map see it.
     */
    public static void issueManualWarning(ServerLevel level, IssuedWarning warning, WarningParams params) {
        // The dimension key is set before insertion so that dimension filters see it as soon as it
        // is active.
        warning.setDimensionKey(level.dimension().location().toString());
        activeWarnings.put(warning.getWarningId(), warning);

        // With chat warnings off, the manual warning stays active and on the map, but no alert is
        // sent.
        if (!WarningConfig.SHOW_CHAT_WARNINGS.get()) return;
        String template = WarningGenerator.getFilledTemplate(params);
        // Manually-issued warnings have no storm-based warning id; give each a
        // stable synthetic id so the receiver can dedupe/replace it.
        String chatWarningId = "manual_" + warning.getWarningId();
        warning.setChatWarningId(chatWarningId);
        int color = WarningGenerator.getWarningHexColor(params.level);
        Vec3 center = warning.getPolygonCenter();
        for (ServerPlayer player : level.players()) {
            Vec3 pos = player.position();
            boolean inside = warning.containsPosition(pos);
            // An alert goes only to players inside the polygon or within NEAR_POLYGON_DISTANCE of
            // it who also carry an enabled receiver.
            if ((inside || warning.isNearPolygon(pos, NEAR_POLYGON_DISTANCE))
                    && EASReceiverItem.playerHasEnabledReceiver(player)) {
                WarningNetworkHandler.sendWarningAlert(player, warning.getStormId(), params.level,
                        WarningGenerator.getCompactWarningText(params.level, inside), center.x, center.z,
                        params.direction, template, color, chatWarningId);
            }
        }
    }
    
    /**
     * Client-side cache of warnings received from the server.
     */
    private static final Map<Long, IssuedWarning> clientActiveWarnings = new ConcurrentHashMap<>();
    
    /**
     * Gets all active warnings (works on both server and client).
     */
    public static Collection<IssuedWarning> getActiveWarnings() {
        // On the logical client the received cache is returned; the server thread sees the
        // server's own map.
        if (EffectiveSide.get() == LogicalSide.CLIENT) {
            return Collections.unmodifiableCollection(clientActiveWarnings.values());
        }
        return Collections.unmodifiableCollection(activeWarnings.values());
    }

    /**
     * Gets active warnings whose polygon contains the position, or is within
     * {@code NEAR_POLYGON_DISTANCE} of it, the same criteria used by {@link #processWarningsForLevel}.
     */
    public static List<IssuedWarning> getWarningsNear(ServerLevel level, Vec3 pos) {
        String dim = level.dimension().location().toString();
        List<IssuedWarning> out = new ArrayList<>();
        for (IssuedWarning warning : activeWarnings.values()) {
            String wdim = warning.getDimensionKey();
            // A warning with no dimension key matches every dimension.
            if (wdim != null && !wdim.equals(dim)) continue;
            if (warning.containsPosition(pos) || warning.isNearPolygon(pos, NEAR_POLYGON_DISTANCE)) {
                out.add(warning);
            }
        }
        return out;
    }
    
    /**
     * Updates the client-side warning cache (called by network handler).
     */
    public static void updateClientWarnings(List<IssuedWarning> warnings) {
        // The cache is replaced wholesale on each sync, and another thread reading during the
        // refill can see it empty or partial.
        clientActiveWarnings.clear();
        for (IssuedWarning warning : warnings) {
            clientActiveWarnings.put(warning.getWarningId(), warning);
        }
    }
    
    /**
     * Gets the active warning level for a storm.
     */
    public static WarningLevel getActiveWarningLevelForStorm(long stormId) {
        WarningLevel highest = WarningLevel.NONE;
        
        // Check ToR warning
        Long torId = stormToTorWarningMap.get(stormId);
        if (torId != null) {
            IssuedWarning w = activeWarnings.get(torId);
            if (w != null && w.getLevel().isHigherThan(highest)) {
                highest = w.getLevel();
            }
        }
        
        // Check SVR warning
        Long svrId = stormToSvrWarningMap.get(stormId);
        if (svrId != null) {
            IssuedWarning w = activeWarnings.get(svrId);
            if (w != null && w.getLevel().isHigherThan(highest)) {
                highest = w.getLevel();
            }
        }

        // Cap at TOR_INDICATED while the storm is weak and no tornado is on the ground
        if (highest.isTornadoWarning()
                && highest.isHigherThan(WarningLevel.TOR_INDICATED)) {
            TrackedStorm s = StormTracker.getInstance().getStorm(stormId);
            if (s != null && s.getWindspeed() < 40 && s.getTornadoOnGroundTicks() == 0) {
                return WarningLevel.TOR_INDICATED;
            }
        }
        
        return highest;
    }
    
    /**
     * Updates polygons for all radars in a level.
     */
    private static void updatePolygonsForLevel(ServerLevel level, StormTracker tracker) {
        String dimensionKey = level.dimension().location().toString();
        
        // Get all radars in this dimension
        Set<BlockPos> radarsInDimension = new HashSet<>();
        for (Map.Entry<BlockPos, String> entry : activeRadars.entrySet()) {
            if (dimensionKey.equals(entry.getValue())) {
                radarsInDimension.add(entry.getKey());
            }
        }
        
        for (BlockPos radarPos : radarsInDimension) {
            // An unloaded radar keeps whatever polygons were stored for it last.
            if (!level.isLoaded(radarPos)) continue;
            
            List<AlertPolygon> polygons = getPolygonsForRadar(level, radarPos);
            
            // Store polygons for both radar position and overlay block position
            BlockPos overlayPos = radarPos.above();
            AlertPolygonManager.setPolygons(radarPos, polygons);
            AlertPolygonManager.setPolygons(overlayPos, polygons);
            
            // Sync polygons to block entity for client rendering
            if (knownRadarOverlays.contains(overlayPos)) {
                BlockEntity be = level.getBlockEntity(overlayPos);
                if (be instanceof RadarOverlayBlockEntity overlayBE) {
                    overlayBE.requestClientUpdate();
                }
            }
            
            // Send polygons to all nearby players
            WarningNetworkHandler.broadcastRadarPolygons(radarPos, polygons);
        }
    }
    
    /**
     * Generates the list of polygons for a radar (from active warnings).
     */
    private static List<AlertPolygon> getPolygonsForRadar(ServerLevel level, BlockPos radarPos) {
        String dim = level.dimension().location().toString();
        List<AlertPolygon> polygons = new ArrayList<>();
        double radarRange = RadarLink.radarRange(level, radarPos);

        // The 0.5 offset measures from the centre of the radar block.
        double radarX = radarPos.getX() + 0.5;
        double radarZ = radarPos.getZ() + 0.5;
        
        // Add polygons from active warnings within range
        for (IssuedWarning warning : activeWarnings.values()) {
            // As in getWarningsNear, a warning with no dimension key matches every dimension.
            if (warning.getDimensionKey() != null && !warning.getDimensionKey().equals(dim)) continue;
            Vec3 polygonCenter = warning.getPolygonCenter();
            // This is a horizontal distance only. For example, a radar at (0.5, 0.5) and a center
            // at (300.5, 400.5) give 500.
            double distance = Math.sqrt(
                Math.pow(polygonCenter.x - radarX, 2) + 
                Math.pow(polygonCenter.z - radarZ, 2)
            );
            
            // The half width lets a polygon whose center is outside the range still reach a radar.
            // For example, a range of 2048 with a half width of 100 admits centers up to 2148
            // away.
            if (distance <= radarRange + warning.getPolygonHalfWidth()) {
                polygons.add(warning.toAlertPolygon(radarX, radarZ, radarRange));
            }
        }
        
        return polygons;
    }
    
    /**
     * Processes warnings for all storms in a level.
     */
    private static void processWarningsForLevel(ServerLevel level, StormTracker tracker) {
        String dimensionKey = level.dimension().location().toString();
        Collection<TrackedStorm> storms = tracker.getTrackedStorms().stream()
            .filter(storm -> dimensionKey.equals(storm.getDimensionKey()))
            .toList();
        
        // Returning here also skips the timestamp pruning at the end, so stale entries are only
        // pruned while this level has storms.
        if (storms.isEmpty()) return;
        
        // Cooldowns use wall-clock milliseconds, while warning lifetimes and polygons use level
        // game time, which neither stops nor goes back with the time of day.
        long currentTime = System.currentTimeMillis();
        long currentGameTime = level.getGameTime();
        long upgradeCooldownMs = WarningConfig.getUpgradeCooldownMs();
        boolean pcGated = PcRegistry.hasOperationalConsole(level);
        double coverageRange = Config.AUTO_WARNING_COVERAGE_RANGE.get();
        
        for (TrackedStorm storm : storms) {
            // Only process storm types 0 and 1; with a console present, only covered storms
            if (storm.getStormType() != 0 && storm.getStormType() != 1
                    || pcGated && !PcRegistry.isCovered(level, storm.getPosition(), coverageRange)) {
                continue;
            }

            if (storm.isSquallLine()) {
                WarningLevel svrLevel = WarningGenerator.calculateSquallSevereLevel(storm);
                // The storm's level is recorded even when no warning is sent for it.
                storm.setCurrentWarningLevel(svrLevel);
                tracker.updateStormWarningLevel(storm.getId(), svrLevel);

                if (svrLevel != WarningLevel.NONE 
                        && WarningConfig.shouldSendWarning(svrLevel)) {
                    processWarningType(storm, svrLevel, false, level, tracker, 
                            currentTime, currentGameTime, upgradeCooldownMs);
                }
            } else {
                WarningLevel torLevel = WarningGenerator.calculateTornadoLevel(storm);
                WarningLevel svrLevel = WarningGenerator.calculateSevereLevel(storm);

                // On a tie the severe level is used; the storm records the higher of the two
                // calculated levels.
                WarningLevel highestLevel = torLevel.isHigherThan(svrLevel) ? torLevel : svrLevel;
                storm.setCurrentWarningLevel(highestLevel);
                tracker.updateStormWarningLevel(storm.getId(), highestLevel);

                // A non-squall storm can hold a tornado warning and a severe warning at the same
                // time, each tracked in its own map.
                if (torLevel != WarningLevel.NONE 
                        && WarningConfig.shouldSendWarning(torLevel)) {
                    processWarningType(storm, torLevel, true, level, tracker,
                            currentTime, currentGameTime, upgradeCooldownMs);
                }

                if (svrLevel != WarningLevel.NONE 
                        && WarningConfig.shouldSendWarning(svrLevel)) {
                    processWarningType(storm, svrLevel, false, level, tracker,
                            currentTime, currentGameTime, upgradeCooldownMs);
                }
            }
        }

        // The timestamp maps are shared by all levels, so this prunes every storm the tracker no
        // longer knows, not just storms in this dimension.
        lastTorWarningTimes.keySet().removeIf(id -> tracker.getStorm(id) == null);
        lastSvrWarningTimes.keySet().removeIf(id -> tracker.getStorm(id) == null);
    }
    
    /**
     * Processes a specific warning type (tornado or severe) for a storm.
     */
    private static void processWarningType(TrackedStorm storm, WarningLevel newLevel, boolean isTorWarning,
            ServerLevel level, StormTracker tracker, long currentTime, long currentGameTime, long upgradeCooldownMs) {
        Map<Long, Long> warningMap = isTorWarning ? stormToTorWarningMap : stormToSvrWarningMap;
        Map<Long, Long> lastWarnTimes = isTorWarning ? lastTorWarningTimes : lastSvrWarningTimes;

        Long existingWarningId = warningMap.get(storm.getId());
        IssuedWarning existingWarning = existingWarningId != null
                ? activeWarnings.get(existingWarningId) : null;
        WarningLevel previousLevel = existingWarning != null ? existingWarning.getLevel() : WarningLevel.NONE;

        // A warning that needs to be handed downstream is reissued for the storm.
        boolean handoff = existingWarning != null && existingWarning.needsDownstream(storm);

        boolean isUpgrade = newLevel.isHigherThan(previousLevel);
        boolean isDowngrade = previousLevel.isHigherThan(newLevel);
        // This is also true when an existing warning is mapped but has been removed from
        // activeWarnings, since previousLevel falls back to NONE.
        boolean isFirstWarning = previousLevel == WarningLevel.NONE;
        
        boolean shouldWarn = false;
        if (handoff || isFirstWarning) {
            shouldWarn = true;
        } else if (isUpgrade) {
            Long lastWarnTime = lastWarnTimes.get(storm.getId());
            // The upgrade is held back until upgradeCooldownMs of wall-clock time has passed since
            // the last send. For example, with a 60000 ms cooldown and a send 45000 ms ago it
            // waits. While waiting, the method returns at the shouldWarn check without refreshing
            // the existing polygon.
            if (lastWarnTime == null || (currentTime - lastWarnTime) >= upgradeCooldownMs) {
                shouldWarn = true;
            }
        } else if (isDowngrade && existingWarning != null) {
            Long lastWarnTime = lastWarnTimes.get(storm.getId());
            // A downgrade inside the cooldown keeps the higher level and only moves the polygon.
            // Once the cooldown has passed, the level is lowered in place and the cooldown clock
            // restarts. A downgrade never issues a new warning or a new id.
            if (lastWarnTime != null && (currentTime - lastWarnTime) < upgradeCooldownMs) {
                existingWarning.updatePolygonFromStorm(storm, currentGameTime);
            } else {
                downgradeWarningInPlace(storm, existingWarning, newLevel, level, currentGameTime);
                lastWarnTimes.put(storm.getId(), currentTime);
            }
            return;
        } else if (existingWarning != null) {
            existingWarning.updatePolygonFromStorm(storm, currentGameTime);
            return;
        }
        
        if (!shouldWarn) return;

        IssuedWarning issuedWarning = issueWarning(storm, newLevel, currentGameTime);
        issuedWarning.setChatWarningId(WarningGenerator.generateWarningId(storm.getId(), newLevel));
        
        // Send warning (chat + world map) to nearby players
        boolean warningSent = false;
        for (ServerPlayer player : level.players()) {
            Vec3 playerPos = player.position();
            boolean isInsidePolygon = issuedWarning.containsPosition(playerPos);
            boolean isNearPolygon = issuedWarning.isNearPolygon(playerPos, NEAR_POLYGON_DISTANCE);
            
            if (isInsidePolygon || isNearPolygon) {
                sendWarningToPlayer(player, storm, newLevel, isUpgrade, issuedWarning, isInsidePolygon);
                warningSent = true;
            }
        }
        
        // The send time and the warned mark are only recorded when some player was inside or near
        // the polygon. This holds even if that player had no enabled receiver and got no alert,
        // because warningSent is set before that check.
        if (warningSent) {
            lastWarnTimes.put(storm.getId(), currentTime);
            tracker.markStormWarned(storm.getId());
        }
    }

    private static void downgradeWarningInPlace(TrackedStorm storm, IssuedWarning warning,
            WarningLevel newLevel, ServerLevel level, long currentGameTime) {
        warning.setLevel(newLevel);
        warning.updatePolygonFromStorm(storm, currentGameTime);

        String chatWarningId = warning.getChatWarningId();
        // Without a chat id, or with chat warnings off, the level and polygon still change but
        // players get no template update.
        if (chatWarningId == null || !WarningConfig.SHOW_CHAT_WARNINGS.get()) return;

        // A day is 24000 ticks. For example, a day time of 50000 gives day 2 at time 2000.
        long worldTime = level.getDayTime() % 24000L;
        long worldDay = level.getDayTime() / 24000L;
        String locationName = TownData.get(level).namesCovering(warning);
        String updatedTemplate = WarningGenerator.getFilledTemplate(storm, newLevel,
                worldTime, worldDay, locationName);

        for (ServerPlayer player : level.players()) {
            // The template update goes to every player in the level with an enabled receiver, not
            // only those near the polygon.
            if (EASReceiverItem.playerHasEnabledReceiver(player)) {
                WarningNetworkHandler.sendWarningTemplateUpdate(player, chatWarningId, updatedTemplate);
            }
        }
    }
    
    /**
     * Sends a warning to a single player (both TOR and SVR warnings use world-time).
     */
    private static void sendWarningToPlayer(ServerPlayer player, TrackedStorm storm, 
            WarningLevel level, boolean isUpgrade, IssuedWarning warning, boolean isInsidePolygon) {
        // Only send broadcast alerts to players carrying an enabled EAS Receiver.
        // The base map polygon overlay is sent separately to all players by the radar sync.
        if (!EASReceiverItem.playerHasEnabledReceiver(player)) {
            return;
        }

        if (WarningConfig.SHOW_CHAT_WARNINGS.get()) {
            long worldTime = player.level().getDayTime() % 24000L;
            long worldDay = player.level().getDayTime() / 24000L;
            String locationName = TownData.get(player.serverLevel()).namesCovering(warning);
            
            WarningGenerator.WarningAlertData alertData = WarningGenerator.generateChatAlertWithData(
                storm, level, worldTime, worldDay, isInsidePolygon, locationName);

            // This is overwritten for every player who receives the alert.
            storm.setClientWarningId(alertData.warningId);
            // The alert position is the storm's position. The manual path uses the polygon center
            // instead.
            WarningNetworkHandler.sendWarningAlert(player, storm.getId(), level, 
                WarningGenerator.getCompactWarningText(level, isInsidePolygon),
                storm.getPosition().x, storm.getPosition().z,
                storm.getMovementDirectionString(),
                alertData.rawTemplate, alertData.color, alertData.warningId);
        }
    }
    
    /**
     * Syncs polygons for a specific radar.
     */
    private static void syncRadarPolygons(ServerLevel level, BlockPos radarPos) {
        BlockPos overlayPos = radarPos.above();
        
        // Track the overlay
        knownRadarOverlays.add(overlayPos);
        
        List<AlertPolygon> polygons = getPolygonsForRadar(level, radarPos);
        
        // Also store for overlay position
        AlertPolygonManager.setPolygons(overlayPos, polygons);
        
        // Sync to block entity
        BlockEntity be = level.getBlockEntity(overlayPos);
        if (be instanceof RadarOverlayBlockEntity overlayBE) {
            overlayBE.requestClientUpdate();
        }
    }
    
    /**
     * Gets status summary for commands.
     */
    public static String getStatusSummary() {
        StormTracker tracker = StormTracker.getInstance();
        StringBuilder sb = new StringBuilder();

        // The section sign followed by a letter or digit is a Minecraft chat formatting code, and
        // r resets formatting.
        sb.append("\u00a76=== Warning System Status ===\u00a7r\n");
        sb.append("\u00a77PMWeather Available: \u00a7" + (tracker.isPMWeatherAvailable() ? "a\u2713 Yes" : "c\u2717 No") + "\u00a7r\n");
        sb.append("\u00a77System Enabled: \u00a7" + (WarningConfig.WARNING_SYSTEM_ENABLED.get() ? "aYes" : "cNo") + "\u00a7r\n");
        sb.append("\u00a77Active Storms: \u00a7f" + tracker.getStormCount() + "\u00a7r\n");
        sb.append("\u00a77Active Warnings: \u00a7f" + activeWarnings.size() + "\u00a7r\n");
        sb.append("\u00a77Active Radars: \u00a7f" + activeRadars.size() + "\u00a7r\n");
        sb.append("\u00a77Debug Mode: \u00a7" + (WarningConfig.isDebugMode() ? "eEnabled" : "7Disabled") + "\u00a7r");
        return sb.toString();
    }
    
    /**
     * Gets detailed radar status for commands.
     */
    public static String getRadarStatusSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("\u00a76=== Radar System Status ===\u00a7r\n");
        sb.append("\u00a77Active Radars: \u00a7f" + activeRadars.size() + "\u00a7r\n");
        sb.append("\u00a77Overlay Blocks: \u00a7f" + knownRadarOverlays.size() + "\u00a7r\n");
        sb.append("\u00a77Total Polygons: \u00a7f" + AlertPolygonManager.getTotalPolygonCount() + "\u00a7r\n");

        if (!activeRadars.isEmpty()) {
            sb.append("\u00a77Radar Positions:\u00a7r\n");
            for (Map.Entry<BlockPos, String> entry : activeRadars.entrySet()) {
                BlockPos pos = entry.getKey();
                sb.append("\u00a77  - \u00a7f" + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "\u00a7r\n");
            }
        }
        
        return sb.toString();
    }
    
    /**
     * Clears all warning data (called on server stop).
     */
    public static void clearWarningData() {
        // The client warning cache and the tick counters are not cleared here.
        lastTorWarningTimes.clear();
        lastSvrWarningTimes.clear();
        activeWarnings.clear();
        stormToTorWarningMap.clear();
        stormToSvrWarningMap.clear();
        StormTracker.getInstance().clearStorms();
        AlertPolygonManager.clearAll();
        knownRadarOverlays.clear();
        activeRadars.clear();
        PcRegistry.clear();
    }
    
    /**
     * Forces polygon sync to all radars. Used after warning expiration/cancellation
     * to ensure clients remove stale polygons.
     */
    private static void forcePolygonSyncAllRadars(Iterable<ServerLevel> levels) {
        Map<String, ServerLevel> byDim = new HashMap<>();
        for (ServerLevel lvl : levels) {
            byDim.put(lvl.dimension().location().toString(), lvl);
        }

        // Unlike updatePolygonsForLevel, this neither skips unloaded radars nor refreshes overlay
        // block entities.
        for (Map.Entry<BlockPos, String> entry : activeRadars.entrySet()) {
            // Find which level this radar is in
            ServerLevel level = byDim.get(entry.getValue());
            // Radars whose dimension is not among the given levels are skipped.
            if (level == null) continue;
            
            BlockPos radarPos = entry.getKey();
            List<AlertPolygon> polygons = getPolygonsForRadar(level, radarPos);
            BlockPos overlayPos = radarPos.above();
            AlertPolygonManager.setPolygons(radarPos, polygons);
            AlertPolygonManager.setPolygons(overlayPos, polygons);
            WarningNetworkHandler.broadcastRadarPolygons(radarPos, polygons);
        }
    }
}
