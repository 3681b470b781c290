package dev.cynotro.warnings.block;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.jetbrains.annotations.Nullable;

/** Resolves which radar a Meteorologist's Console is linked to and whether a completed WSR-88D is
 *  near that radar. Pure block/level queries. */
public final class RadarLink {
    /** Search radius, in blocks, for the radar a console links to. */
    public static final int RADAR_SEARCH = 48;
    /** Cubic half-extent searched around the radar for a completed WSR-88D. */
    public static final int WSR_SEARCH = 24;
    /** Radar range in blocks without a Range Upgrade Module. */
    public static final int SIM_RANGE_BASE = 2048;

    private RadarLink() {}

    public record Link(BlockPos radarPos, boolean hasWsr88d) {}

    /** Radar range in blocks: 8192 when a Range Upgrade Module is within one block of the radar,
     *  otherwise SIM_RANGE_BASE. */
    public static int radarRange(Level level, BlockPos radarPos) {
        // 8192 is fixed and does not scale with SIM_RANGE_BASE.
        return hasRangeUpgrade(level, radarPos) ? 8192 : SIM_RANGE_BASE;
    }

    /**
     * Checks the 3x3x3 cube around the radar, 27 positions including the radar itself. Unloaded
     * positions count as no module.
     */
    private static boolean hasRangeUpgrade(Level level, BlockPos radarPos) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) {
                    m.set(radarPos.getX() + x, radarPos.getY() + y, radarPos.getZ() + z);
                    if (!level.isLoaded(m)) continue;
                    var id = BuiltInRegistries.BLOCK
                            .getKey(level.getBlockState(m).getBlock());
                    // Matching by registry id lets the check work without linking against
                    // pmweather.
                    if (id.getNamespace().equals("pmweather") && id.getPath().equals("range_upgrade_module"))
                        return true;
                }
        return false;
    }

    // pmweather's WSR-88D gate: when on, a console needs a COMPLETED (built) WSR-88D near its radar.
    // ServerConfig.requireWSR88D is read reflectively so there is no hard dependency on pmweather;
    // any failure counts as required.
    private static boolean wsrFieldResolved;
    private static @Nullable Field wsrRequiredField;

    public static boolean wsr88dRequired() {
        // The lookup is tried once. After a failure, every later call returns true without
        // retrying.
        if (!wsrFieldResolved) {
            wsrFieldResolved = true;
            try {
                Class<?> cfg = Class.forName("dev.protomanly.pmweather.config.ServerConfig");
                // getField finds only public fields, and getBoolean(null) needs a static field. A
                // non-boolean field throws and counts as required.
                wsrRequiredField = cfg.getField("requireWSR88D");
            } catch (Throwable t) {
                wsrRequiredField = null;
            }
        }
        if (wsrRequiredField == null) return true; // fail closed → require WSR
        try {
            return wsrRequiredField.getBoolean(null);
        } catch (Throwable t) {
            return true;
        }
    }

    /** Resolve the console's radar link: the nearest radar within RADAR_SEARCH in loaded chunks
     *  around the console wins; null when nothing is in range. `hasWsr88d` is measured around that
     *  radar. */
    public static @Nullable Link resolve(Level level, BlockPos from) {
        BlockPos radar = findRadar(level, from);
        if (radar == null) return null;
        return new Link(radar, hasCompletedWSR88D(level, radar));
    }

    /** Nearest mod radar within RADAR_SEARCH blocks of `from` (Euclidean), found by scanning the
     *  block entities of loaded chunks around it. */
    public static @Nullable BlockPos findRadar(Level level, BlockPos from) {
        // Enough chunks to cover RADAR_SEARCH from anywhere inside the console's chunk.
        int chunkRadius = 4;
        // Radius 4 covers 9x9 = 81 chunks, reaching at least 64 blocks past the console chunk's
        // edges, beyond RADAR_SEARCH. The >> 4 shift floors negative coordinates too.
        int cx = from.getX() >> 4, cz = from.getZ() >> 4;
        long rangeSq = (long) RADAR_SEARCH * RADAR_SEARCH;
        BlockPos nearest = null;
        double nearestSq = Double.MAX_VALUE;
        for (int dx = -chunkRadius; dx <= chunkRadius; dx++)
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                // Passing false never loads a chunk. An unloaded chunk yields null, which the
                // instanceof check skips.
                var c = level.getChunk(cx + dx, cz + dz, ChunkStatus.FULL, false); // null if not loaded
                if (!(c instanceof LevelChunk chunk)) continue;
                for (BlockPos pos : chunk.getBlockEntities().keySet()) {
                    if (!isRadar(level.getBlockState(pos))) continue;
                    // Distance is measured between block corners, so a radar exactly 48 blocks
                    // away on one axis still counts (2304 <= 2304).
                    double d = pos.distSqr(from);
                    // The strict < keeps the first radar found on a distance tie.
                    if (d <= rangeSq && d < nearestSq) { nearestSq = d; nearest = pos.immutable(); }
                }
            }
        return nearest;
    }

    /** Whether a *completed* WSR-88D is within WSR_SEARCH of `radarPos`. Scans loaded blocks
     *  in a cube; matches any pmweather block whose path contains "wsr88d" and whose "completed"
     *  property (if present) is true. Skips unloaded blocks. */
    public static boolean hasCompletedWSR88D(Level level, BlockPos radarPos) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // A call checks 49^3 = 117,649 positions and repeats on every console scan. Unloaded
        // positions count as no WSR-88D.
        for (int x = -WSR_SEARCH; x <= WSR_SEARCH; x++)
            for (int y = -WSR_SEARCH; y <= WSR_SEARCH; y++)
                for (int z = -WSR_SEARCH; z <= WSR_SEARCH; z++) {
                    m.set(radarPos.getX() + x, radarPos.getY() + y, radarPos.getZ() + z);
                    if (!level.isLoaded(m)) continue;
                    if (isCompletedWsr88d(level.getBlockState(m))) return true;
                }
        return false;
    }

    private static boolean isRadar(BlockState state) {
        if (state.isAir()) return false;
        var id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return id.getNamespace().equals("pmweather") && id.getPath().contains("radar");
    }

    /** True for a pmweather WSR-88D block that is completed or has no "completed" property. */
    private static boolean isCompletedWsr88d(BlockState state) {
        var id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (!(id.getNamespace().equals("pmweather") && id.getPath().contains("wsr88d"))) return false;
        // If the block exposes a "completed" boolean property, it must be true.
        for (var p : state.getProperties()) {
            // Only a boolean property named "completed" decides. Without one, the block counts as
            // completed.
            if (p.getName().equals("completed") && p instanceof BooleanProperty bp)
                return state.getValue(bp);
        }
        return true;
    }
}
