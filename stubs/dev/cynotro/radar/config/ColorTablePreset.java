// Stand-in for PMWU-RE's ColorTablePreset: reflectivity palettes as dBZ thresholds and colours.
package dev.cynotro.radar.config;

public enum ColorTablePreset {
    PMWEATHER_DEFAULT("PMWeather Default",
            new float[]{10, 20, 30, 40, 50, 60},
            new int[]{0x00C800, 0x009600, 0xFFFF00, 0xFF9600, 0xFF0000, 0xC80064}),
    NWS("NWS Classic",
            new float[]{5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70, 75},
            new int[]{0x04E9E7, 0x019FF4, 0x0300F4, 0x02FD02, 0x01C501, 0x008E00, 0xFDF802, 0xE5BC00,
                    0xFD9500, 0xFD0000, 0xD40000, 0xBC0000, 0xF800FD, 0x9854C6, 0xFDFDFD}),
    GREYSCALE("Greyscale",
            new float[]{5, 20, 35, 50, 65},
            new int[]{0x404040, 0x707070, 0xA0A0A0, 0xD0D0D0, 0xFFFFFF});

    private final String displayName;
    final float[] thresholds;
    final int[] colors;

    ColorTablePreset(String displayName, float[] thresholds, int[] colors) {
        this.displayName = displayName;
        this.thresholds = thresholds;
        this.colors = colors;
    }

    public String getDisplayName() {
        return displayName;
    }
}
