// Stand-in for PMWeather's Clouds: cloud density around the storms (their anvil shields).
package dev.protomanly.pmweather.weather;

import org.joml.Vector2f;

public class Clouds {
    /** Densest (0.25) over a storm's centre, thinning to 0 at 1.5 times its radar range. */
    public static float getCloudDensity(WeatherHandler handler, Vector2f pos, float time) {
        float density = 0f;
        for (Storm storm : handler.getStorms()) {
            if (storm.dead) continue;
            double dx = pos.x - storm.position.x, dz = pos.y - storm.position.z;
            double f = 1.0 - Math.sqrt(dx * dx + dz * dz) / (storm.getRadarRenderRange() * 1.5);
            if (f > 0) density = Math.max(density, (float) (0.25 * f));
        }
        return density;
    }
}
