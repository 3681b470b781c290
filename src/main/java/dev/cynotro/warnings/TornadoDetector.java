package dev.cynotro.warnings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Detects active tornadoes by using reflection to access PMWeather's internal state.
 */
public class TornadoDetector {

    // Reflection cache for PMWeather classes and methods
    private static Class<?> gameBusEventsClass = null;
    /**
     * A static cache separate from StormTracker's; both resolve the same PMWeather classes.
     */
    private static Class<?> weatherHandlerClass = null;
    private static Class<?> stormClass = null;
    private static Field managersField = null;
    private static Method getStormsMethod = null;
    private static Field stormTypeField = null;
    private static Field stageField = null;
    private static Field tornadoOnGroundTicksField = null;
    private static Field stormIdField = null;
    private static Field positionField = null;
    private static Field windspeedField = null;
    private static Field velocityField = null;
    private static Field deadField = null;

    private static boolean pmWeatherAvailable = false;
    private static boolean checkedPMWeather = false;

    /**
     * Information about a detected tornado.
     */
    public static class TornadoInfo {
        /**
         * An immutable snapshot taken when the tornado was found.
         */
        public final long stormId;
        public final Vec3 position;
        public final int windspeed;
        public final double distance;
        public final double angleFromPlayer; // degrees from player's look direction
        public final String direction;       // cardinal direction (N, NE, E, etc.)

        public TornadoInfo(long stormId, Vec3 position, int windspeed, double distance,
                           double angleFromPlayer, String direction) {
            this.stormId = stormId;
            this.position = position;
            this.windspeed = windspeed;
            this.distance = distance;
            this.angleFromPlayer = angleFromPlayer;
            this.direction = direction;
        }
    }

    /**
     * Initialize reflection to access PMWeather classes.
     */
    private static void initializePMWeatherReflection() {
        // Unlike StormTracker, this uses getField only, so a single missing or non-public field
        // makes PMWeather unavailable here.
        checkedPMWeather = true;
        try {
            gameBusEventsClass = Class.forName("dev.protomanly.pmweather.event.GameBusEvents");
            weatherHandlerClass = Class.forName("dev.protomanly.pmweather.weather.WeatherHandler");
            stormClass = Class.forName("dev.protomanly.pmweather.weather.Storm");

            managersField = gameBusEventsClass.getField("MANAGERS");
            getStormsMethod = weatherHandlerClass.getMethod("getStorms");

            // Get Storm fields
            stormTypeField = stormClass.getField("stormType");
            stageField = stormClass.getField("stage");
            tornadoOnGroundTicksField = stormClass.getField("tornadoOnGroundTicks");
            stormIdField = stormClass.getField("ID");
            positionField = stormClass.getField("position");
            windspeedField = stormClass.getField("windspeed");
            velocityField = stormClass.getField("velocity");
            deadField = stormClass.getField("dead");

            pmWeatherAvailable = true;
        } catch (Exception e) {
            pmWeatherAvailable = false;
        }
    }

    /**
     * Check if PMWeather is available.
     */
    public static boolean isPMWeatherAvailable() {
        // Reflection runs on the first call only; the result is then reused.
        if (!checkedPMWeather) {
            initializePMWeatherReflection();
        }
        return pmWeatherAvailable;
    }

    /**
     * Find the active tornado in the player's field of view.
     *
     * @param player The player to check
     * @return TornadoInfo if a tornado is in view, null otherwise
     */
    public static TornadoInfo findTornadoInPlayerView(ServerPlayer player) {
        if (!isPMWeatherAvailable()) {
            return null;
        }

        try {
            // Only the player's current dimension is searched.
            ServerLevel level = player.serverLevel();
            Object weatherHandler = getWeatherHandler(level);
            if (weatherHandler == null) {
                return null;
            }

            List<?> storms = getStorms(weatherHandler);
            if (storms == null || storms.isEmpty()) {
                return null;
            }

            // Get player's look direction
            Vec3 playerEyePos = player.getEyePosition();
            // Both vectors are normalized so that their dot product equals the cosine of the angle
            // between them.
            Vec3 playerLookDir = player.getViewVector(1.0F).normalize();

            // Maximum detection range (512 blocks)
            double maxDistance = 512.0;
            // FOV angle for detection (30 degrees = ~60 degree total FOV)
            double angleTolerance = 30.0;
            // cos 30° is about 0.866; a tornado 45° off the look direction gives about 0.707 and
            // is rejected.
            double cosAngleTolerance = Math.cos(Math.toRadians(angleTolerance));

            TornadoInfo closestTornado = null;
            // The tornado chosen is the one closest to the look direction, not the nearest by
            // distance.
            double closestAngle = Double.MAX_VALUE;

            for (Object storm : storms) {
                if (!isActiveTornado(storm)) {
                    continue;
                }

                Vec3 tornadoPos = (Vec3) positionField.get(storm);
                if (tornadoPos == null) {
                    continue;
                }

                long stormId = stormIdField.getLong(storm);
                int windspeed = windspeedField.getInt(storm);

                // Check distance
                double distance = playerEyePos.distanceTo(tornadoPos);
                if (distance > maxDistance) {
                    continue;
                }

                // Check if tornado is in player's field of view
                Vec3 toTornado = tornadoPos.subtract(playerEyePos).normalize();
                double dotProduct = playerLookDir.dot(toTornado);

                // dotProduct must be >= cos(angleTolerance) to be within FOV
                if (dotProduct >= cosAngleTolerance) {
                    // Rounding can push the dot product slightly above 1, and acos of that value
                    // would be NaN.
                    double angle = Math.toDegrees(Math.acos(Math.min(1.0, dotProduct)));
                    if (angle < closestAngle) {
                        closestAngle = angle;
                        String direction = getCardinalDirection(playerEyePos, tornadoPos);
                        closestTornado = new TornadoInfo(stormId, tornadoPos, windspeed,
                                distance, angle, direction);
                    }
                }
            }

            return closestTornado;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get all active tornadoes (regardless of player's view).
     *
     * @param player The player to calculate distances from
     * @return List of TornadoInfo for all active tornadoes
     */
    public static List<TornadoInfo> getAllTornadoes(ServerPlayer player) {
        List<TornadoInfo> tornadoes = new ArrayList<>();

        if (!isPMWeatherAvailable()) {
            return tornadoes;
        }

        try {
            ServerLevel level = player.serverLevel();
            Object weatherHandler = getWeatherHandler(level);
            if (weatherHandler == null) {
                return tornadoes;
            }

            List<?> storms = getStorms(weatherHandler);
            if (storms == null || storms.isEmpty()) {
                return tornadoes;
            }

            // Measures from the feet, while findTornadoInPlayerView measures from the eyes.
            Vec3 playerPos = player.position();

            for (Object storm : storms) {
                if (!isActiveTornado(storm)) {
                    continue;
                }

                Vec3 tornadoPos = (Vec3) positionField.get(storm);
                if (tornadoPos == null) {
                    continue;
                }

                long stormId = stormIdField.getLong(storm);
                int windspeed = windspeedField.getInt(storm);
                double distance = playerPos.distanceTo(tornadoPos);

                String direction = getCardinalDirection(playerPos, tornadoPos);

                // angleFromPlayer is 0 because no view test is made here.
                tornadoes.add(new TornadoInfo(stormId, tornadoPos, windspeed,
                        distance, 0, direction));
            }

        } catch (Exception e) {
            // Silently fail
        }

        return tornadoes;
    }

    /**
     * Get the WeatherHandler for a level's dimension.
     */
    @SuppressWarnings("unchecked")
    private static Object getWeatherHandler(ServerLevel level) {
        // Not guarded by an availability check; when managersField is null the exception is caught
        // and null is returned.
        try {
            Map<?, ?> managers = (Map<?, ?>) managersField.get(null);
            return managers.get(level.dimension());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the storms list from WeatherHandler.
     */
    @SuppressWarnings("unchecked")
    private static List<?> getStorms(Object weatherHandler) {
        // Returns null on failure; both callers check for it.
        try {
            return (List<?>) getStormsMethod.invoke(weatherHandler);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Check if a storm is an active tornado.
     */
    private static boolean isActiveTornado(Object storm) {
        try {
            // stormType as int (its shader id)
            int stormType = getStormTypeLegacyId(storm);
            // All fields are read before the dead check, so any unreadable field makes the storm
            // count as not a tornado.
            int stage = stageField.getInt(storm);
            int tornadoOnGroundTicks = tornadoOnGroundTicksField.getInt(storm);
            boolean dead = deadField.getBoolean(storm);

            if (dead) {
                return false;
            }

            // For type 0: stage >= 3 AND tornadoOnGroundTicks > 0
            // For tornado type (legacy id 3): always a tornado
            return (stormType == 0 && stage >= 3 && tornadoOnGroundTicks > 0)
                    || (stormType == 3);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get the legacy ID (shaderId) of the storm type, or -1 if unavailable.
     */
    private static int getStormTypeLegacyId(Object storm) {
        try {
            Object stormType = stormTypeField.get(storm);
            if (stormType == null) return -1;
            // StormType has a getShaderId() method
            Method getShaderIdMethod = stormType.getClass().getMethod("getShaderId");
            return (int) getShaderIdMethod.invoke(stormType);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Get cardinal direction from observer to target.
     */
    public static String getCardinalDirection(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;

        // Calculate angle (0 = North, 90 = East)
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        // This maps atan2's range of -180..180 onto 0..360.
        if (angle < 0) angle += 360;

        // Convert to cardinal direction
        if (angle >= 337.5 || angle < 22.5) return "N";
        if (angle >= 22.5 && angle < 67.5) return "NE";
        if (angle >= 67.5 && angle < 112.5) return "E";
        if (angle >= 112.5 && angle < 157.5) return "SE";
        if (angle >= 157.5 && angle < 202.5) return "S";
        if (angle >= 202.5 && angle < 247.5) return "SW";
        if (angle >= 247.5 && angle < 292.5) return "W";
        if (angle >= 292.5 && angle < 337.5) return "NW";
        // Reached only when the angle is NaN, because the ranges above cover 0 to 360.
        return "N";
    }
}
