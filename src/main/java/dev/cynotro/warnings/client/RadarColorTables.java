package dev.cynotro.warnings.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The PC radar's own colour palettes, as 0xRRGGBB, used when PMWU-RE's tables are absent.
 * Each palette is a list of stops; a value between two stops blends them linearly, and a value
 * beyond the last stop takes that stop's colour.
 */
@OnlyIn(Dist.CLIENT)
public final class RadarColorTables {

    private RadarColorTables() {}

    /** Lowest echo shown; below it reflectivity shows the terrain. */
    private static final float MIN_ECHO_DBZ = 5.0f;

    private static final float[] REF_DBZ = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75};
    private static final int[] REF_RGB = {
            0x04E9E7, 0x019FF4, 0x0300F4, 0x02FD02, 0x01C501, 0x008E00, 0xFDF802, 0xE5BC00,
            0xFD9500, 0xFD0000, 0xD40000, 0xBC0000, 0xF800FD, 0x9854C6, 0xFDFDFD};

    private static final float[] MIX_DBZ = {5, 20, 35, 50, 65};
    private static final int[] MIX_RGB = {0xF9B1D3, 0xF26DAE, 0xD6337E, 0xA1004F, 0x6B0036};

    private static final float[] SNOW_DBZ = {5, 20, 35, 50, 65};
    private static final int[] SNOW_RGB = {0xB4DCFF, 0x6EAAF5, 0x3366D9, 0x1A2FA6, 0x0A0F6E};

    /** Negative = toward the radar (greens), positive = away (reds), grey near zero. */
    private static final float[] VEL = {-70, -50, -30, -10, 0, 10, 30, 50, 70};
    private static final int[] VEL_RGB = {
            0x00FF7F, 0x00E000, 0x00A000, 0x305030, 0x777777, 0x503030, 0xA00000, 0xE00000, 0xFF6080};

    public static int getReflectivity(float dbz, int terrainRgb) {
        if (dbz < MIN_ECHO_DBZ) return terrainRgb;
        return gradient(dbz, REF_DBZ, REF_RGB);
    }

    public static int getVelocity(float v) {
        return gradient(v, VEL, VEL_RGB);
    }

    public static int getMixedReflectivity(float dbz) {
        return gradient(dbz, MIX_DBZ, MIX_RGB);
    }

    public static int getSnowReflectivity(float dbz) {
        return gradient(dbz, SNOW_DBZ, SNOW_RGB);
    }

    /** Per-channel blend from {@code rgbA} (t = 0) to {@code rgbB} (t = 1); t is clamped to 0..1. */
    public static int lerp(float t, int rgbA, int rgbB) {
        t = Math.max(0f, Math.min(1f, t));
        int r = Math.round(((rgbA >> 16) & 0xFF) + (((rgbB >> 16) & 0xFF) - ((rgbA >> 16) & 0xFF)) * t);
        int g = Math.round(((rgbA >> 8) & 0xFF) + (((rgbB >> 8) & 0xFF) - ((rgbA >> 8) & 0xFF)) * t);
        int b = Math.round((rgbA & 0xFF) + ((rgbB & 0xFF) - (rgbA & 0xFF)) * t);
        return (r << 16) | (g << 8) | b;
    }

    private static int gradient(float x, float[] at, int[] rgb) {
        if (x <= at[0]) return rgb[0];
        for (int i = 1; i < at.length; i++) {
            if (x < at[i]) return lerp((x - at[i - 1]) / (at[i] - at[i - 1]), rgb[i - 1], rgb[i]);
        }
        return rgb[rgb.length - 1];
    }
}
