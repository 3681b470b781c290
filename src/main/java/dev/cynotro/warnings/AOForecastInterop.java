package dev.cynotro.warnings;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Soft-reference bridge to PMWU-AO's forecast systems (the outlook + sounding),
 * resolved reflectively so PMWU-EAS does not hard-depend on PMWU-AO at compile/link time and keeps
 * loading when AO is absent.
 *
 * <p>All reflection is resolved once in the static initializer and exposed only through safe
 * accessors that degrade to "no risk info" on any failure. The two forecast getters are handles to
 * these static accessors:
 * <ul>
 *   <li>{@code dev.cynotro.ao.outlook.OutlookManager#getDay1()} — the Day-1 risk; reported by
 *       {@code Enum.name()}.</li>
 *   <li>{@code dev.cynotro.ao.sounding.ServerSoundingManager#getPeakDayTime()} — daytime tick at which
 *       that day's forecast peaks.</li>
 * </ul>
 */
public final class AOForecastInterop {

    /**
     * Must match the mod id that PMWU-AO registers. Only logIntegrationStatus uses it, to tell
     * "not installed" apart from "installed but unresolvable".
     */
    static final String AO_MODID = "pmwuao";

    private static final Logger LOGGER = LogUtils.getLogger();

    private static final boolean AVAILABLE;
    /** {@code OutlookManager.getDay1()} — the Day-1 risk ({@code null} = none). */
    private static final Method GET_DAY1;
    /** {@code ServerSoundingManager.getPeakDayTime()} — daytime tick of that day's peak forecast. */
    private static final Method GET_PEAK_DAY_TIME;
    /** Why integration failed to resolve, when {@link #AVAILABLE} is false. */
    private static final String INIT_FAILURE;

    static {
        Method day1 = null;
        Method peak = null;
        // Set only after both lookups succeed. If either fails, AVAILABLE stays false and every
        // accessor reports "no risk info", even if getDay1 did resolve.
        boolean ok = false;
        String initFailure = null;
        try {
            Class<?> om = Class.forName("dev.cynotro.ao.outlook.OutlookManager");
            day1 = om.getDeclaredMethod("getDay1");
            Class<?> ssm = Class.forName("dev.cynotro.ao.sounding.ServerSoundingManager");
            peak = ssm.getDeclaredMethod("getPeakDayTime");
            ok = true;
        } catch (Throwable t) {
            initFailure = t.toString();
        }
        AVAILABLE = ok;
        GET_DAY1 = day1;
        GET_PEAK_DAY_TIME = peak;
        INIT_FAILURE = initFailure;
    }

    private AOForecastInterop() {}

    public static boolean isAvailable() {
        return AVAILABLE;
    }

    /**
     * Logs the resolved AO-integration state. The mod-missing case is an expected
     * optional-dependency state and logged at {@code info}; the loaded-but-unresolvable case
     * is an actual error and logged at {@code error}.
     */
    public static void logIntegrationStatus() {
        // AVAILABLE alone cannot tell a missing mod from a mismatched one; the ModList check
        // chooses between the info and error messages.
        boolean modLoaded = ModList.get().isLoaded(AO_MODID);
        if (!modLoaded) {
            LOGGER.info("[PMWU-AO] Not installed — Mesoscale Discussions and Watches are disabled "
                    + "(they require PMWU-AO's outlook and sounding state).");
        } else if (AVAILABLE) {
            LOGGER.info("[PMWU-AO] Forecast integration active — OutlookManager.getDay1() and "
                    + "ServerSoundingManager.getPeakDayTime() resolved; MDs/Watches will gate on the AO outlook.");
        } else {
            LOGGER.error("[PMWU-AO] Mod '{}' is loaded but its forecast accessors could not be resolved — "
                    + "Mesoscale Discussions and Watches are DISABLED. This is almost certainly a PMWU-AO "
                    + "version mismatch (expected dev.cynotro.ao.outlook.OutlookManager#getDay1 and "
                    + "dev.cynotro.ao.sounding.ServerSoundingManager#getPeakDayTime). Cause: {}", AO_MODID, INIT_FAILURE);
        }
    }

    /** {@code OutlookManager.getDay1().name()}. {@code null} if absent/unavailable. */
    public static String severeDay1Name() {
        if (!AVAILABLE) return null;
        try {
            // The null receiver works only because the target is static. Any failure, including an
            // exception thrown inside AO, falls to the catch and yields null.
            Object risk = GET_DAY1.invoke(null);
            // A null result (no Day-1 risk) or any non-enum return is reported as null.
            return (risk instanceof Enum<?> e) ? e.name() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** {@code ServerSoundingManager.getPeakDayTime()}, or {@code -1} if unavailable/none. */
    public static long peakDayTime() {
        if (!AVAILABLE) return -1L;
        try {
            Object v = GET_PEAK_DAY_TIME.invoke(null);
            // invoke boxes a primitive long return into Long. Any other return type falls back to
            // -1.
            return (v instanceof Long l) ? l : -1L;
        } catch (Throwable t) {
            return -1L;
        }
    }
}
