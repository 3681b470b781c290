// Stand-in for PMWeather's WeatherHandler: the storms of one dimension (the example puts them in).
package dev.protomanly.pmweather.weather;

import java.util.ArrayList;
import java.util.List;

public class WeatherHandler {
    private final List<Storm> storms = new ArrayList<>();

    public List<Storm> getStorms() {
        return storms;
    }

    /** One game tick of the weather mod: each live storm moves by its velocity. */
    public void tick() {
        for (Storm storm : storms) {
            if (!storm.dead) storm.position = storm.position.add(storm.velocity);
        }
    }
}
