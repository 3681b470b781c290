// Stand-in for PMWU-AO's StormCycleManager: the cycle tracker of each storm id, set by the example.
// As for a mod that is not installed, the class fails to load unless ModList has "pmwuao".
package dev.cynotro.ao.cycling;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

public final class StormCycleManager {
    static {
        if (!ModList.get().isLoaded("pmwuao")) throw new IllegalStateException("PMWU-AO is not loaded");
    }

    public static final Map<Long, StormCycleTracker> TRACKERS = new ConcurrentHashMap<>();

    private StormCycleManager() {}

    @Nullable
    public static StormCycleTracker getTracker(long stormId) {
        return TRACKERS.get(stormId);
    }
}
