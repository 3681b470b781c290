// Stand-in for PMWeather's WindEngine: the wind (mph, horizontal) at a point, from the storms of the level.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.event.GameBusEvents;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WindEngine {
    /** Radius of a supercell's mesocyclone, where its rotation is fastest. */
    static final double MESO_RADIUS = 100.0;
    /** Blocks per tick to mph (20 ticks a second, a block is a metre). */
    static final double BPT_TO_MPH = 20 * 2.237;

    /**
     * Within a storm's range the air moves with the storm; a supercell adds its rotation (counter-clockwise seen
     * from above, at its wind speed on the mesocyclone's edge), a squall line its outflow along its motion.
     */
    public static Vec3 getWind(Vec3 pos, Level level, boolean ignoreStorms, boolean ignoreTornadoes, boolean ignoreHeight) {
        WeatherHandler handler = level.isClientSide() ? GameBusClientEvents.weatherHandler : GameBusEvents.MANAGERS.get(level.dimension());
        Vec3 wind = Vec3.ZERO;
        if (handler == null) return wind;
        for (Storm storm : handler.getStorms()) {
            if (storm.dead) continue;
            double dx = pos.x - storm.position.x, dz = pos.z - storm.position.z;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d >= storm.getRadarRenderRange()) continue;
            wind = wind.add(storm.velocity.x * BPT_TO_MPH, 0, storm.velocity.z * BPT_TO_MPH);
            if (storm.stormType == StormType.SUPERCELL && d > 1e-6) {
                double speed = storm.windspeed * (d < MESO_RADIUS ? d / MESO_RADIUS : MESO_RADIUS / d);
                wind = wind.add(dz / d * speed, 0, -dx / d * speed);
            } else if (storm.stormType == StormType.SQUALL && storm.velocity.horizontalDistance() > 1e-6) {
                Vec3 dir = new Vec3(storm.velocity.x, 0, storm.velocity.z).normalize();
                wind = wind.add(dir.scale(storm.windspeed * (1.0 - d / storm.getRadarRenderRange())));
            }
        }
        return wind;
    }
}
