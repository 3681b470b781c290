// Stand-in for PMWU-RE's VelocityColorTablePreset: velocity palettes as thresholds (negative = toward) and colours.
package dev.cynotro.radar.config;

public enum VelocityColorTablePreset {
    PMWEATHER_DEFAULT("PMWeather Default",
            new float[]{-50, -20, -5, 5, 20, 50},
            new int[]{0x00FF90, 0x00C000, 0x006000, 0x707070, 0x600000, 0xC00000, 0xFF5050}),
    NWS("NWS Classic",
            new float[]{-64, -50, -36, -26, -20, -10, -1, 1, 10, 20, 26, 36, 50, 64},
            new int[]{0x90A0FF, 0x02FC02, 0x01E401, 0x01C501, 0x07AC04, 0x068F03, 0x044D02, 0x767676,
                    0x890000, 0xA20000, 0xB90000, 0xD80000, 0xEF0000, 0xFE0000, 0xFF90A0});

    private final String displayName;
    /** colors[i] is for values below thresholds[i]; the last colour for values at or above the last threshold. */
    final float[] thresholds;
    final int[] colors;

    VelocityColorTablePreset(String displayName, float[] thresholds, int[] colors) {
        this.displayName = displayName;
        this.thresholds = thresholds;
        this.colors = colors;
    }

    public String getDisplayName() {
        return displayName;
    }
}
