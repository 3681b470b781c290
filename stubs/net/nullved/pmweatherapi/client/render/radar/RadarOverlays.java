// Stand-in for PMWeatherAPI's RadarOverlays: the registered radar overlays, which the radar renderer draws.
package net.nullved.pmweatherapi.client.render.radar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RadarOverlays {
    private static final List<IRadarOverlay> OVERLAYS = new ArrayList<>();

    private RadarOverlays() {}

    public static void registerOverlay(IRadarOverlay overlay) {
        OVERLAYS.add(overlay);
    }

    public static List<IRadarOverlay> getOverlays() {
        return Collections.unmodifiableList(OVERLAYS);
    }
}
