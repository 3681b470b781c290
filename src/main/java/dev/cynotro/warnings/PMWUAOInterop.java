package dev.cynotro.warnings;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Reflection bridge into PMWU-AO's StormCycleManager + StormCycleTracker, so
 * /storms can show GROWTH/PEAK/DECAY/GAP remaining time instead of the raw
 * occlusion%.
 *
 * Statically typed against PMWU-AO at compile time would force a hard
 * dependency; reflection keeps PMWU-EAS optional from a build standpoint.
 */
public final class PMWUAOInterop {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * These are assigned once in the static initializer. AVAILABLE is true only if every class,
     * method and field lookup succeeded.
     */
    private static final boolean AVAILABLE;
    private static final String  INIT_FAILURE;
    private static final Method  GET_TRACKER;
    private static final Field   F_STATE;
    private static final Field   F_PEAK_REACHED;
    private static final Field   F_PEAK_ELAPSED;
    private static final Field   F_PEAK_DURATION;
    private static final Field   F_DECAY_ELAPSED;
    private static final Field   F_DECAY_DURATION;
    private static final Field   F_OCCLUSION_REMAINING;
    private static final Field   F_CYCLE;
    private static final Field   F_MAX_CYCLES;
    private static final Field   F_TARGET_MODE;
    private static final Field   F_GROWTH_TICKS;
    private static final Field   F_GROWTH_ESTIMATE;

    static {
        // Lookups go into locals first. A final static cannot be assigned inside the try and then
        // be left definitely assigned on the catch path.
        Method getTracker = null;
        Field state=null, peakReached=null, peakElapsed=null, peakDuration=null,
              decayElapsed=null, decayDuration=null, occlusionRemaining=null,
              cycle=null, maxCycles=null, targetMode=null,
              growthTicks=null, growthEstimate=null;
        boolean available = false;
        String failure = null;
        // Throwable covers a missing class or member as well as linkage errors when PMWU-AO is
        // absent or incompatible. Any one of them disables the whole bridge.
        try {
            Class<?> mgr = Class.forName("dev.cynotro.ao.cycling.StormCycleManager");
            getTracker = mgr.getDeclaredMethod("getTracker", long.class);

            Class<?> trk = Class.forName("dev.cynotro.ao.cycling.StormCycleTracker");
            state              = trk.getDeclaredField("state");
            peakReached        = trk.getDeclaredField("peakReached");
            peakElapsed        = trk.getDeclaredField("currentTornadoElapsedTicks");
            peakDuration       = trk.getDeclaredField("currentTornadoDurationTicks");
            decayElapsed       = trk.getDeclaredField("decayElapsedTicks");
            decayDuration      = trk.getDeclaredField("decayDurationTicks");
            occlusionRemaining = trk.getDeclaredField("occlusionTicksRemaining");
            cycle              = trk.getDeclaredField("currentCycle");
            maxCycles          = trk.getDeclaredField("maxCycles");
            targetMode         = trk.getDeclaredField("targetMode");
            growthTicks        = trk.getDeclaredField("growthTicks");
            growthEstimate     = trk.getDeclaredField("estimatedGrowthTicks");
            available = true;
        } catch (Throwable t) {
            failure = t.toString();
        }
        AVAILABLE           = available;
        INIT_FAILURE        = failure;
        GET_TRACKER         = getTracker;
        F_STATE             = state;
        F_PEAK_REACHED      = peakReached;
        F_PEAK_ELAPSED      = peakElapsed;
        F_PEAK_DURATION     = peakDuration;
        F_DECAY_ELAPSED     = decayElapsed;
        F_DECAY_DURATION    = decayDuration;
        F_OCCLUSION_REMAINING = occlusionRemaining;
        F_CYCLE             = cycle;
        F_MAX_CYCLES        = maxCycles;
        F_TARGET_MODE       = targetMode;
        F_GROWTH_TICKS      = growthTicks;
        F_GROWTH_ESTIMATE   = growthEstimate;
    }

    /**
     * Phase info for one storm. remainingSeconds is the time left in the
     * current sub-phase (or occlusion window in GAP; 0 in TRANSITION).
     * name ∈ {GROWTH, PEAK, DECAY, GAP, TRANSITION}.
     */
    public record StormPhase(String name, int remainingSeconds, int cycle, int maxCycles, String mode) {}

    /**
     * False whenever PMWU-AO is not loaded or any of its members could not be found.
     */
    public static boolean isAvailable() { return AVAILABLE; }

    /**
     * One-line startup status for the integration layer. Silent when PMWU-AO
     * itself isn't loaded. When it IS loaded but the bridge failed, the
     * logged cause usually points at an AO version mismatch.
     */
    public static void logIntegrationStatus() {
        // When the mod is absent the failure is expected, so nothing is logged.
        if (!ModList.get().isLoaded("pmwuao")) return; // AO not present
        if (AVAILABLE) {
            LOGGER.info("[PMWU-AO] Storm-cycle integration active — /storms will show "
                    + "GROWTH/PEAK/DECAY/GAP phases.");
        } else {
            LOGGER.error("[PMWU-AO] Mod '{}' is loaded but StormCycleManager/StormCycleTracker "
                    + "fields could not be resolved — /storms will fall back to raw occlusion%. "
                    + "Likely a PMWU-AO version mismatch. Cause: {}", "pmwuao", INIT_FAILURE);
        }
    }

    /**
     * Resolve the phase for one storm by id. Returns null if the bridge is not
     * available, no tracker is registered for the storm, or reflection fails.
     */
    public static StormPhase queryPhase(long stormId) {
        if (!AVAILABLE) return null;
        try {
            // Invoked with a null receiver, so getTracker must be static. Otherwise this throws
            // and the method returns null.
            Object tracker = GET_TRACKER.invoke(null, stormId);
            if (tracker == null) return null;

            // String.valueOf turns a null state into "null" and an enum into its name.
            String stateName = String.valueOf(F_STATE.get(tracker));
            int currentCycle = F_CYCLE.getInt(tracker);
            int maxCycles    = F_MAX_CYCLES.getInt(tracker);
            String mode      = String.valueOf(F_TARGET_MODE.get(tracker));

            // Occlusion is checked first, so GAP wins regardless of the peak and decay fields.
            if ("OCCLUDING".equals(stateName)) {
                int remaining = F_OCCLUSION_REMAINING.getInt(tracker);
                // Ticks become whole seconds at 20 ticks per second, truncated, e.g. 59 ticks
                // shows 2.
                return new StormPhase("GAP", remaining / 20, currentCycle, maxCycles, mode);
            }

            boolean peakReached = F_PEAK_REACHED.getBoolean(tracker);
            if (!peakReached) {
                int growthElapsed = F_GROWTH_TICKS.getInt(tracker);
                int growthEstimate = F_GROWTH_ESTIMATE.getInt(tracker);
                // Clamped because growth can run past its estimate, which then shows 0.
                int remaining = Math.max(0, growthEstimate - growthElapsed);
                return new StormPhase("GROWTH", remaining / 20, currentCycle, maxCycles, mode);
            }

            int peakElapsed  = F_PEAK_ELAPSED.getInt(tracker);
            int peakDuration = F_PEAK_DURATION.getInt(tracker);
            // The phases are tested in order GROWTH, PEAK, DECAY. Each is reported only while its
            // elapsed count is below its total.
            if (peakElapsed < peakDuration) {
                int remaining = peakDuration - peakElapsed;
                return new StormPhase("PEAK", remaining / 20, currentCycle, maxCycles, mode);
            }

            int decayElapsed  = F_DECAY_ELAPSED.getInt(tracker);
            int decayDuration = F_DECAY_DURATION.getInt(tracker);
            if (decayElapsed < decayDuration) {
                int remaining = decayDuration - decayElapsed;
                return new StormPhase("DECAY", remaining / 20, currentCycle, maxCycles, mode);
            }

            // Past decay but not yet transitioned to the next phase.
            return new StormPhase("TRANSITION", 0, currentCycle, maxCycles, mode);
        } catch (Throwable t) {
            // Any reflection or access failure yields null, the same as having no tracker.
            return null; // swallow — caller falls through to raw occlusion
        }
    }

    private PMWUAOInterop() {}
}
