// Stand-in for PMWU-RE's RadarColorTables: colours for reflectivity, velocity, echo tops and CC.
package dev.cynotro.radar.config;

import java.awt.Color;

public final class RadarColorTables {
    private static final float[] ET_KFT = {10, 20, 30, 40, 50, 60};
    private static final int[] ET_COLORS = {0x767676, 0x0050FF, 0x00C800, 0xFFFF00, 0xFF9600, 0xFF0000, 0xFF00FF};
    private static final float[] CC_VALUES = {0.2f, 0.45f, 0.6f, 0.75f, 0.85f, 0.95f, 0.97f, 1.0f};
    private static final int[] CC_COLORS = {0x000000, 0x15157A, 0x4B8BE6, 0x3CB93C, 0xF0E63C, 0xFF8C00, 0xDC1E1E, 0x8B0000, 0xFF9BFF};

    private RadarColorTables() {}

    /** The preset's colour for the highest threshold at or below dBZ; below the lowest, the terrain shows. */
    public static Color getReflectivity(ColorTablePreset preset, float dbz, Color terrain) {
        int rgb = -1;
        for (int i = 0; i < preset.thresholds.length; i++) if (dbz >= preset.thresholds[i]) rgb = preset.colors[i];
        return rgb < 0 ? terrain : new Color(rgb);
    }

    public static Color getVelocity(VelocityColorTablePreset preset, float velocity) {
        return new Color(band(preset.thresholds, preset.colors, velocity));
    }

    public static Color getEchoTopsColor(float kft) {
        return new Color(band(ET_KFT, ET_COLORS, kft));
    }

    public static Color getCCColor(float cc) {
        return new Color(band(CC_VALUES, CC_COLORS, cc));
    }

    /** colors[i] for values below thresholds[i] (the first such i); the last colour above every threshold. */
    private static int band(float[] thresholds, int[] colors, float v) {
        for (int i = 0; i < thresholds.length; i++) if (v < thresholds[i]) return colors[i];
        return colors[colors.length - 1];
    }
}
