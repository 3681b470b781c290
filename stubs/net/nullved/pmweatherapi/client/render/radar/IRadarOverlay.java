// Stand-in for PMWeatherAPI's IRadarOverlay: something drawn over a radar's display.
package net.nullved.pmweatherapi.client.render.radar;

public interface IRadarOverlay {
    void render(boolean canRender, RadarRenderData data, Object... args);

    String getModID();
}
