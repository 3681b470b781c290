package dev.cynotro.warnings;

import java.util.UUID;

/**
 * No-op-safe hook registry used to broadcast spotter reports
 * (tornado / hail / wind) to optional add-ons.
 *
 * <p>The callback is held in a volatile static; the common path does a single
 * null-check.
 */
public final class QuestBridgeHooks {

    private QuestBridgeHooks() {}

    /** Nullable callback set by an add-on. */
    public static volatile ReportCallback reportCallback;

    /** Called by the report commands with the reporter, storm and position data. */
    public interface ReportCallback {
        void onReport(UUID reporterUuid, String reporterName, String type,
                      long stormId, int windspeed, double x, double z);
    }

    /**
     * Fire the report callback for {@code type} ("tornado", "hail", or "wind").
     * No-op when {@link #reportCallback} is null (i.e. no add-on registered).
     */
    public static void fireReport(UUID reporterUuid, String reporterName, String type,
                                  long stormId, int windspeed, double x, double z) {
        // The volatile field is read once into a local, so a concurrent reset to null between the
        // check and the call cannot cause a NullPointerException.
        ReportCallback cb = reportCallback;
        if (cb != null) {
            // Catches Throwable, including Errors, so a failing add-on cannot abort the report
            // command.
            try {
                cb.onReport(reporterUuid, reporterName, type, stormId, windspeed, x, z);
            } catch (Throwable ignored) {
                // Never let add-on errors crash the report path.
            }
        }
    }
}
