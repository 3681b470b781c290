// Stand-in for PMWeather's ServerConfig: whether radars need a completed WSR-88D.
package dev.protomanly.pmweather.config;

public class ServerConfig {
    public static boolean requireWSR88D = false;
}
