// Stand-in for PMWU-AO's ServerSoundingManager: the day time of today's forecast peak, set by the example.
// As for a mod that is not installed, the class fails to load unless ModList has "pmwuao".
package dev.cynotro.ao.sounding;

import net.neoforged.fml.ModList;

public final class ServerSoundingManager {
    static {
        if (!ModList.get().isLoaded("pmwuao")) throw new IllegalStateException("PMWU-AO is not loaded");
    }

    /** Day time (0..23999) of the peak, or -1 when there is none. */
    public static long peakDayTime = -1L;

    private ServerSoundingManager() {}

    public static long getPeakDayTime() {
        return peakDayTime;
    }
}
