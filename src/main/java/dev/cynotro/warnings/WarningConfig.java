package dev.cynotro.warnings;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration values for the warning system
 * Delegates to Config for actual value storage
 */
public class WarningConfig {
    /**
     * These are the same spec objects held by Config, so reading through either class yields the
     * same value.
     */
    public static final ModConfigSpec.BooleanValue WARNING_SYSTEM_ENABLED = Config.WARNING_SYSTEM_ENABLED;
    public static final ModConfigSpec.BooleanValue PLAY_ALERT_SOUND = Config.PLAY_ALERT_SOUND;
    public static final ModConfigSpec.BooleanValue SHOW_CHAT_WARNINGS = Config.SHOW_CHAT_WARNINGS;
    public static final ModConfigSpec.BooleanValue SHOW_RADAR_POLYGONS = Config.SHOW_RADAR_POLYGONS;
    public static final ModConfigSpec.DoubleValue WARNING_RADIUS = Config.WARNING_RADIUS;
    
    // === HELPER METHODS ===
    
    /**
     * Whether debug mode is enabled in the config
     */
    public static boolean isDebugMode() {
        return Config.DEBUG_MODE.get();
    }
    
    /**
     * Whether radar scans should be logged
     */
    public static boolean shouldLogRadarScans() {
        return Config.LOG_RADAR_SCANS.get();
    }
    
    /**
     * Get config's minimum warning level threshold for alerts
     */
    public static int getMinimumWarningLevel() {
        return Config.MINIMUM_WARNING_LEVEL.get();
    }
    
    /**
     * Check if alerts should be sent for a specific warning level
     */
    public static boolean shouldSendWarning(WarningLevel level) {
        // The threshold is compared against priority; a threshold of 2 sends SVR_WARNING and above
        // but skips STATEMENT. NONE passes only when the threshold is 0 or below.
        return level.getPriority() >= getMinimumWarningLevel();
    }
    
    /**
     * Get warning cooldown in milliseconds
     */
    public static long getWarningCooldownMs() {
        // The long literal forces 64-bit multiplication, so large second counts don't overflow
        // int; 30 seconds becomes 30000.
        return Config.WARNING_COOLDOWN_SECONDS.get() * 1000L;
    }
    
    /**
     * Get warning upgrade cooldown in milliseconds
     */
    public static long getUpgradeCooldownMs() {
        return Config.UPGRADE_COOLDOWN_SECONDS.get() * 1000L;
    }
}
