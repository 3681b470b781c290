// Stand-in for PMWU-RE's RadarColorConfig: the selected reflectivity and velocity presets.
package dev.cynotro.radar.config;

public final class RadarColorConfig {
    private static ColorTablePreset currentPreset = ColorTablePreset.PMWEATHER_DEFAULT;
    private static VelocityColorTablePreset currentVelocityPreset = VelocityColorTablePreset.PMWEATHER_DEFAULT;

    private RadarColorConfig() {}

    public static ColorTablePreset getCurrentPreset() {
        return currentPreset;
    }

    public static void setCurrentPreset(ColorTablePreset preset) {
        currentPreset = preset;
    }

    public static VelocityColorTablePreset getCurrentVelocityPreset() {
        return currentVelocityPreset;
    }

    public static void setCurrentVelocityPreset(VelocityColorTablePreset preset) {
        currentVelocityPreset = preset;
    }
}
