// Stand-in for PMWeather's StormType: the kinds of storm, by the id the mod reads (getShaderId).
package dev.protomanly.pmweather.weather;

public enum StormType {
    SUPERCELL(0),
    SQUALL(1),
    TORNADO(3);

    private final int shaderId;

    StormType(int shaderId) {
        this.shaderId = shaderId;
    }

    public int getShaderId() {
        return shaderId;
    }
}
