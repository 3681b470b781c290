// Stand-in for PMWeather's GameBusClientEvents: the client's weather handler (of the level it is in).
package dev.protomanly.pmweather.event;

import dev.protomanly.pmweather.weather.WeatherHandler;

import org.jetbrains.annotations.Nullable;

public class GameBusClientEvents {
    @Nullable public static WeatherHandler weatherHandler;
}
