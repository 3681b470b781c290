package dev.cynotro.warnings.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Process-global registry of placed Meteorologist's Consoles, and the lookups that depend on them:
 *  whether a server level has any operational console and whether a storm is covered by an
 *  automatic console. */
public final class PcRegistry {
    private PcRegistry() {}

    /** One console's last-known state. `radarPos == null` means unlinked. */
    public record Entry(String dim, @Nullable BlockPos radarPos, boolean auto, boolean operational) {}

    /** A console's dimension and position: consoles at the same position in two dimensions are two. */
    private record Key(String dim, BlockPos pos) {}

    /**
     * Keyed by dimension and position. ConcurrentHashMap lets the sweeps below remove entries
     * mid-iteration without ConcurrentModificationException.
     */
    private static final Map<Key, Entry> CONSOLES = new ConcurrentHashMap<>();

    public static void update(BlockPos pcPos, String dim, @Nullable BlockPos radarPos, boolean auto, boolean operational) {
        // Stored as an immutable key so later changes to a caller's mutable position can't alter
        // it.
        CONSOLES.put(new Key(dim, pcPos.immutable()), new Entry(dim, radarPos, auto, operational));
    }

    public static void remove(String dim, BlockPos pcPos) {
        CONSOLES.remove(new Key(dim, pcPos));
    }

    /** True when at least one console in this dimension is currently operational.
     *  Stale entries in unloaded areas are dropped. */
    public static boolean hasOperationalConsole(ServerLevel level) {
        String dim = level.dimension().location().toString();
        for (var e : CONSOLES.entrySet()) {
            Entry entry = e.getValue();
            if (!dim.equals(entry.dim)) continue;
            // An entry whose console position isn't loaded is removed. A loaded console re-adds
            // itself on its next scan.
            if (!level.isLoaded(e.getKey().pos())) { CONSOLES.remove(e.getKey()); continue; }
            if (entry.operational) return true;
        }
        return false;
    }

    /** True when an AUTOMATIC console can reach this storm: auto flag on, operational, linked radar
     *  within the given horizontal radius of the storm position. */
    public static boolean isCovered(ServerLevel level, Vec3 stormPos, double radiusBlocks) {
        String dim = level.dimension().location().toString();
        // Distances are compared squared to avoid a square root. A 2048-block radius gives r2 =
        // 4194304.
        double r2 = radiusBlocks * radiusBlocks;
        boolean covered = false;
        for (var e : CONSOLES.entrySet()) {
            BlockPos pcPos = e.getKey().pos();
            Entry entry = e.getValue();
            if (!dim.equals(entry.dim)) continue;
            if (!level.isLoaded(pcPos)) { CONSOLES.remove(e.getKey()); continue; }
            if (!entry.auto || !entry.operational || entry.radarPos == null) continue;
            // The +0.5 measures from the radar block's centre.
            double dx = entry.radarPos.getX() + 0.5 - stormPos.x;
            double dz = entry.radarPos.getZ() + 0.5 - stormPos.z;
            if (dx * dx + dz * dz <= r2) covered = true; // keep sweeping so stale entries are still dropped
        }
        return covered;
    }

    /** Forgets all consoles. */
    public static void clear() {
        CONSOLES.clear();
    }
}
