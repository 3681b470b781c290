package dev.cynotro.warnings;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Client-side configuration for polygon display settings
 */
public class PolygonConfig {

    /**
     * Set once in the static block. The constructor fills the public value fields as a side
     * effect, so they stay null until this class is initialized.
     */
    public static final ModConfigSpec SPEC;
    public static final PolygonConfig INSTANCE;

    public static ModConfigSpec.DoubleValue POLYGON_LINE_OPACITY;
    public static ModConfigSpec.DoubleValue POLYGON_LINE_WIDTH;

    // Color configuration for each warning level
    public static ModConfigSpec.ConfigValue<String> COLOR_STATEMENT;
    public static ModConfigSpec.ConfigValue<String> COLOR_SVR_WARNING;
    public static ModConfigSpec.ConfigValue<String> COLOR_SVR_PDS;
    public static ModConfigSpec.ConfigValue<String> COLOR_SVR_DESTRUCTIVE;
    public static ModConfigSpec.ConfigValue<String> COLOR_TOR_INDICATED;
    public static ModConfigSpec.ConfigValue<String> COLOR_TOR_CONFIRMED;
    public static ModConfigSpec.ConfigValue<String> COLOR_TOR_PDS;
    public static ModConfigSpec.ConfigValue<String> COLOR_TOR_EMERGENCY;

    static {
        // configure runs the constructor with the builder and returns both the instance and the
        // finished spec.
        final Pair<PolygonConfig, ModConfigSpec> specPair = new ModConfigSpec.Builder()
                .configure(PolygonConfig::new);
        INSTANCE = specPair.getLeft();
        SPEC = specPair.getRight();
    }

    public PolygonConfig(ModConfigSpec.Builder builder) {
        builder.comment("PMWU Radar Polygon Display Configuration");
        builder.push("display");

        // Accepted range is 0.0 to 1.0, with a default of 0.7. getPolygonOpacity falls back to the
        // same 0.7.
        POLYGON_LINE_OPACITY = builder
                .comment("Opacity of polygon outline lines (0.0 = invisible, 1.0 = fully opaque)")
                .defineInRange("line_opacity", 0.7, 0.0, 1.0);

        // Accepted range is 0.005 to 0.1, with a default of 0.015. getPolygonLineWidth falls back
        // to the same 0.015.
        POLYGON_LINE_WIDTH = builder
                .comment("Width of polygon outline lines")
                .defineInRange("line_width", 0.015, 0.005, 0.1);

        builder.pop();

        builder.push("colors");
        builder.comment("Customize polygon colors for each warning type",
                       "Use HEX color codes without the # symbol",
                       "Examples: FF0000 (red), FFA500 (orange), FFE4B5 (tan)");

        // Colors are stored as strings and parsed on every read by parseHexColor. A malformed
        // entry falls back per level instead of failing config load.
        COLOR_STATEMENT = builder
                .comment("Color for Special Weather Statement polygons",
                        "Default: FFE4B5 (Tan)")
                .define("statement", "FFE4B5");

        COLOR_SVR_WARNING = builder
                .comment("Color for Severe Thunderstorm Warning polygons",
                        "Default: FFA500 (Orange)")
                .define("svr_warning", "FFA500");

        COLOR_SVR_PDS = builder
                .comment("Color for Severe Thunderstorm Warning - PDS polygons",
                        "Default: FFA500 (Orange)")
                .define("svr_pds", "FFA500");

        COLOR_SVR_DESTRUCTIVE = builder
                .comment("Color for Severe Thunderstorm Warning - Destructive polygons",
                        "Default: FFA500 (Orange)")
                .define("svr_destructive", "FFA500");

        COLOR_TOR_INDICATED = builder
                .comment("Color for Tornado Warning - Radar Indicated polygons",
                        "Default: FF0000 (Red)")
                .define("tor_indicated", "FF0000");

        COLOR_TOR_CONFIRMED = builder
                .comment("Color for Tornado Warning - Confirmed polygons",
                        "Default: FF0000 (Red)")
                .define("tor_confirmed", "FF0000");

        COLOR_TOR_PDS = builder
                .comment("Color for Tornado Warning - PDS polygons",
                        "Default: FF0000 (Red)")
                .define("tor_pds", "FF0000");

        COLOR_TOR_EMERGENCY = builder
                .comment("Color for Tornado Emergency polygons",
                        "Default: FF0000 (Red)")
                .define("tor_emergency", "FF0000");

        builder.pop();
    }

    /**
     * Get the polygon line opacity value
     * @return Opacity as a float between 0.0 and 1.0
     */
    public static float getPolygonOpacity() {
        try {
            // The fallback must stay equal to the defineInRange default so unloaded and default
            // configs render alike.
            return POLYGON_LINE_OPACITY.get().floatValue();
        } catch (IllegalStateException e) {
            // Config not yet loaded, use default
            return 0.7f;
        }
    }

    /**
     * Get the polygon line width value
     * @return Line width as a float
     */
    public static float getPolygonLineWidth() {
        try {
            return POLYGON_LINE_WIDTH.get().floatValue();
        } catch (IllegalStateException e) {
            // Config not yet loaded, use default
            return 0.015f;
        }
    }

    /**
     * Parse a HEX color string to an integer RGB value
     * @param hex HEX color string (with or without # prefix)
     * @param defaultColor Default color to return if parsing fails
     * @return Integer RGB color value
     */
    private static int parseHexColor(String hex, int defaultColor) {
        // "#FFA500" and "FFA500" both give 0xFFA500 (16753920). Non-hex text, and values too large
        // for an int such as "FFFFFFFF", throw NumberFormatException and return defaultColor.
        try {
            // Remove # if present
            if (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            // Parse the hex string
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return defaultColor;
        }
    }

    /**
     * Get the configured color for a warning level
     * @param level WarningLevel to get color for
     * @return Integer RGB color value
     */
    public static int getColorForLevel(WarningLevel level) {
        // A null level gets white and never reaches level.getColor().
        if (level == null) {
            return 0xFFFFFF;
        }

        try {
            // Make sure config is loaded before accessing values
            if (COLOR_STATEMENT == null || COLOR_SVR_WARNING == null || COLOR_TOR_INDICATED == null) {
                return level.getColor();
            }

            // Each fallback matches that entry's define default, so a malformed string shows the
            // stock color.
            return switch (level) {
                case STATEMENT -> parseHexColor(COLOR_STATEMENT.get(), 0xFFE4B5);
                case SVR_WARNING -> parseHexColor(COLOR_SVR_WARNING.get(), 0xFFA500);
                case SVR_PDS -> parseHexColor(COLOR_SVR_PDS.get(), 0xFFA500);
                case SVR_DESTRUCTIVE -> parseHexColor(COLOR_SVR_DESTRUCTIVE.get(), 0xFFA500);
                case TOR_INDICATED -> parseHexColor(COLOR_TOR_INDICATED.get(), 0xFF0000);
                case TOR_CONFIRMED -> parseHexColor(COLOR_TOR_CONFIRMED.get(), 0xFF0000);
                case TOR_PDS -> parseHexColor(COLOR_TOR_PDS.get(), 0xFF0000);
                case TOR_EMERGENCY -> parseHexColor(COLOR_TOR_EMERGENCY.get(), 0xFF0000);
                // Covers any WarningLevel constant without its own config entry.
                default -> 0xFFFFFF;
            };
        } catch (Exception e) {
            // Config not loaded yet, fall back to defaults
            return level.getColor();
        }
    }
}
