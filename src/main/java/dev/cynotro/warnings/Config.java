/*
 * Defines the mod's configuration spec. The static initializer hands the constructor to a builder.
 * The constructor defines every entry under the sections warning_system, volume, cooldowns and
 * debug, and stores each returned handle in a static field. SPEC and INSTANCE then keep the built
 * pair. The value fields are assigned only as a side effect of that constructor, so they are null
 * until this class has been initialised.
 */
package dev.cynotro.warnings;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class Config {
    public static final ModConfigSpec SPEC;
    public static final Config INSTANCE;
    
    // Warning System Settings
    public static ModConfigSpec.BooleanValue WARNING_SYSTEM_ENABLED;
    public static ModConfigSpec.BooleanValue PLAY_ALERT_SOUND;
    public static ModConfigSpec.BooleanValue SHOW_CHAT_WARNINGS;
    public static ModConfigSpec.BooleanValue SHOW_RADAR_POLYGONS;
    public static ModConfigSpec.IntValue MINIMUM_WARNING_LEVEL;
    public static ModConfigSpec.DoubleValue WARNING_RADIUS;

    // Manual warning issuance (PC) + auto-warning radar coverage gate
    public static ModConfigSpec.BooleanValue ALLOW_MANUAL_WARNINGS;
    public static ModConfigSpec.IntValue MANUAL_WARNING_COOLDOWN_SECONDS;
    public static ModConfigSpec.DoubleValue AUTO_WARNING_COVERAGE_RANGE;
    
    // Volume Settings
    public static ModConfigSpec.DoubleValue EAS_ALERT_VOLUME;
    
    // Cooldown Settings
    public static ModConfigSpec.IntValue WARNING_COOLDOWN_SECONDS;
    public static ModConfigSpec.IntValue UPGRADE_COOLDOWN_SECONDS;
    
    // Debug Settings
    public static ModConfigSpec.BooleanValue DEBUG_MODE;
    public static ModConfigSpec.BooleanValue LOG_RADAR_SCANS;
    
    static {
        // configure calls the constructor with the builder and only then builds the spec, so every
        // static value field is already assigned when SPEC is set.
        final Pair<Config, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(Config::new);
        INSTANCE = specPair.getLeft();
        SPEC = specPair.getRight();
    }
    
    public Config(final ModConfigSpec.Builder builder) {
        builder.comment("PMWU Warnings & Polygons Configuration");
        
        // Each push opens a TOML section that lasts until the matching pop. For example, "radius"
        // ends up at warning_system.radius. A missing pop would nest the later sections inside
        // this one.
        builder.push("warning_system");
        WARNING_SYSTEM_ENABLED = builder
                .comment("Enable the warning system")
                .define("enabled", true);
        
        PLAY_ALERT_SOUND = builder
                .comment("Play alert sound when warnings are received")
                .define("play_sound", true);
        
        SHOW_CHAT_WARNINGS = builder
                .comment("Show warning messages in chat")
                .define("show_chat", true);
        
        SHOW_RADAR_POLYGONS = builder
                .comment("Show warning polygons on radar displays")
                .define("show_polygons", true);
        
        // The range 0 to 8 covers the nine values listed in the comment. The default of 1 lets
        // everything from STATEMENT upward through.
        MINIMUM_WARNING_LEVEL = builder
                .comment("Minimum warning level to send alerts (0=NONE, 1=STATEMENT, 2=SVR_WARNING, 3=SVR_PDS, 4=SVR_DESTRUCTIVE, 5=TOR_INDICATED, 6=TOR_CONFIRMED, 7=TOR_PDS, 8=TOR_EMERGENCY)")
                .defineInRange("minimum_level", 1, 0, 8);
        
        // The default of 2048 equals the value of AlertPolygonManager.DEFAULT_RADAR_RANGE. Values
        // outside 100 to 10000 are rejected by the range check.
        WARNING_RADIUS = builder
                .comment("Maximum distance (blocks) from storm to receive warnings")
                .defineInRange("radius", 2048.0, 100.0, 10000.0);
        
        ALLOW_MANUAL_WARNINGS = builder
                .comment("Allow players with the pmwueas.issue permission to issue warnings manually (from a PC)")
                .define("allow_manual_warnings", true);
        
        // The lower bound of 0 lets a server turn the per-player cooldown off entirely.
        MANUAL_WARNING_COOLDOWN_SECONDS = builder
                .comment("Minimum seconds between manual warnings issued by the same player (anti-grief)")
                .defineInRange("manual_warning_cooldown", 20, 0, 3600);
        
        // Bounded 256..8192 blocks.
        AUTO_WARNING_COVERAGE_RANGE = builder
                .comment("Radar coverage radius (blocks) around a console's radar used when auto-warnings",
                         "are gated by PC consoles (i.e. once at least one operational console exists in a world)")
                .defineInRange("auto_warning_coverage_range", AlertPolygonManager.DEFAULT_RADAR_RANGE, 256.0, 8192.0);
        
        builder.pop();
        
        builder.push("volume");
        // The range allows values above normal, up to 5.0, as well as 0.0 for silence.
        EAS_ALERT_VOLUME = builder
                .comment("Volume for EAS warning alert tones (0.0 = silent, 1.0 = normal)")
                .defineInRange("eas_alert_volume", 1.0, 0.0, 5.0);
        builder.pop();
        
        builder.push("cooldowns");
        // The lower bound of 10 seconds means this cooldown cannot be disabled, unlike the manual
        // cooldown.
        WARNING_COOLDOWN_SECONDS = builder
                .comment("Cooldown in seconds between warning messages for the same storm")
                .defineInRange("warning_cooldown", 60, 10, 600);
        
        // The bounds are 5 to 300 seconds, half of those for warning_cooldown, and the default is
        // likewise half.
        UPGRADE_COOLDOWN_SECONDS = builder
                .comment("Cooldown in seconds between warning upgrades for the same storm")
                .defineInRange("upgrade_cooldown", 30, 5, 300);
        builder.pop();
        
        builder.push("debug");
        // Both debug flags default to off.
        DEBUG_MODE = builder
                .comment("Enable debug logging for the warning system")
                .define("debug_mode", false);
        
        LOG_RADAR_SCANS = builder
                .comment("Log radar scan operations (verbose)")
                .define("log_radar_scans", false);
        builder.pop();
    }
}
