package dev.cynotro.warnings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks active storms from PMWeather across all loaded dimensions.
 * Uses reflection to access PMWeather's internal state when available.
 */
public class StormTracker {

    /**
     * Created lazily on the first getInstance call, and PMWeather reflection runs once at that
     * point for the life of the JVM.
     */
    private static StormTracker instance;

    // Reflection handles
    private Class<?> gameBusEventsClass;
    private Class<?> weatherHandlerClass;
    private Class<?> stormClass;
    private Field managersField;
    private Method getStormsMethod;
    private Field stormIdField;
    private Field stormTypeField;
    private Field stageField;
    private Field maxStageField;
    private Field energyField;
    private Field windspeedField;
    private Field maxWindspeedField;
    private Field widthField;
    private Field positionField;
    private Field velocityField;
    private Field tornadoOnGroundTicksField;
    private Field deadField;
    private Field dyingField;
    private Field occlusionField;

    private boolean reflectionInitialized = false;
    private boolean pmWeatherAvailable = false;

    // Tracked storms
    private final Map<Long, TrackedStorm> trackedStorms = new ConcurrentHashMap<>();
    /**
     * Holds ids seen since beginUpdateCycle, across every dimension updated in that cycle;
     * endUpdateCycle compares against it.
     */
    private final Set<Long> currentCycleStormIds = new HashSet<>();

    // Warned storms (to avoid duplicate alerts)
    private final Set<Long> warnedStorms = ConcurrentHashMap.newKeySet();

    private StormTracker() {
        initializeReflection();
    }

    public static StormTracker getInstance() {
        if (instance == null) {
            instance = new StormTracker();
        }
        return instance;
    }

    /**
     * Initialize reflection to access PMWeather classes.
     */
    private void initializeReflection() {
        // The flag is set before the lookups, so a failed lookup is never retried.
        if (reflectionInitialized) return;
        reflectionInitialized = true;

        try {
            // Try to load PMWeather classes
            gameBusEventsClass = Class.forName("dev.protomanly.pmweather.event.GameBusEvents");
            weatherHandlerClass = Class.forName("dev.protomanly.pmweather.weather.WeatherHandler");
            stormClass = Class.forName("dev.protomanly.pmweather.weather.Storm");

            // Get MANAGERS field (public static Map)
            managersField = gameBusEventsClass.getField("MANAGERS");

            // Get getStorms method
            getStormsMethod = weatherHandlerClass.getMethod("getStorms");

            // Get Storm fields (public or declared; missing ones stay null)
            stormIdField = getFieldSafe(stormClass, "ID");
            stormTypeField = getFieldSafe(stormClass, "stormType");
            stageField = getFieldSafe(stormClass, "stage");
            maxStageField = getFieldSafe(stormClass, "maxStage");
            energyField = getFieldSafe(stormClass, "energy");
            windspeedField = getFieldSafe(stormClass, "windspeed");
            maxWindspeedField = getFieldSafe(stormClass, "maxWindspeed");
            widthField = getFieldSafe(stormClass, "width");
            positionField = getFieldSafe(stormClass, "position");
            velocityField = getFieldSafe(stormClass, "velocity");
            tornadoOnGroundTicksField = getFieldSafe(stormClass, "tornadoOnGroundTicks");
            deadField = getFieldSafe(stormClass, "dead");
            dyingField = getFieldSafe(stormClass, "isDying");
            occlusionField = getFieldSafe(stormClass, "occlusion");

            // Set only when the three classes, MANAGERS and getStorms all resolved; individual
            // Storm fields can still be null here.
            pmWeatherAvailable = true;

        } catch (ClassNotFoundException e) {
            pmWeatherAvailable = false;
        } catch (Exception e) {
            pmWeatherAvailable = false;
        }
    }

    /**
     * Try to get a field, checking both public and declared fields.
     */
    private Field getFieldSafe(Class<?> clazz, String name) {
        // getField finds public fields, including inherited ones; getDeclaredField also finds
        // non-public fields, but only those declared on this exact class. A RuntimeException from
        // setAccessible is not caught here and reaches the catch in initializeReflection.
        try {
            Field field = clazz.getField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ex) {
                return null;
            }
        }
    }

    /**
     * Check if PMWeather is available.
     */
    public boolean isPMWeatherAvailable() {
        return pmWeatherAvailable;
    }

    /**
     * Get the WeatherHandler for a dimension.
     */
    @SuppressWarnings("unchecked")
    private Object getWeatherHandler(ServerLevel level) {
        if (!pmWeatherAvailable || managersField == null) return null;

        try {
            Map<Object, Object> managers = (Map<Object, Object>) managersField.get(null);
            // The map is keyed by the level's dimension key; a dimension with no handler gives
            // null.
            return managers.get(level.dimension());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get raw storms from PMWeather for a dimension.
     */
    @SuppressWarnings("unchecked")
    private List<?> getRawStorms(Object weatherHandler) {
        // Returns an empty list rather than null, so callers can iterate without a check.
        if (weatherHandler == null || getStormsMethod == null) return Collections.emptyList();

        try {
            return (List<?>) getStormsMethod.invoke(weatherHandler);
        } catch (Exception e) {
            return Collections.emptyList();
        }
    }

    /**
     * Begin a new update cycle. Clears the set of storms seen this cycle.
     */
    public void beginUpdateCycle() {
        // Call this once before the updateFromLevel calls for all dimensions, or storms seen in
        // the previous cycle would still count as present.
        currentCycleStormIds.clear();
    }

    /**
     * End the update cycle and return all storm IDs that are no longer active.
     * This properly detects storms that disappeared even if other storms are still present.
     * @return Set of storm IDs that were tracked but are no longer in the game
     */
    public Set<Long> endUpdateCycle() {
        // A tracked storm is dropped when no updateFromLevel call in this cycle marked it. This
        // includes storms in a dimension whose handler was missing, and all storms when PMWeather
        // is unavailable.
        Set<Long> removedStormIds = new HashSet<>();

        // Find storms we were tracking that are no longer in the game
        Iterator<Long> iter = trackedStorms.keySet().iterator();
        while (iter.hasNext()) {
            Long stormId = iter.next();
            if (!currentCycleStormIds.contains(stormId)) {
                // This storm is no longer active
                iter.remove();
                // The warned flag goes with the storm, so if the same id comes back later it can
                // be warned again.
                warnedStorms.remove(stormId);
                removedStormIds.add(stormId);
            }
        }

        return removedStormIds;
    }

    /**
     * Update cached storm data from PMWeather storms in a dimension.
     * Converts raw PMWeather storms into TrackedStorm objects.
     * Does NOT clear removed storms - call endUpdateCycle() after all dimensions are processed.
     */
    public void updateFromLevel(ServerLevel level) {
        if (!pmWeatherAvailable) return;

        Object weatherHandler = getWeatherHandler(level);
        if (weatherHandler == null) return;

        List<?> rawStorms = getRawStorms(weatherHandler);
        // The text form of the dimension id, for example "minecraft:overworld".
        String dimKey = level.dimension().location().toString();

        for (Object storm : rawStorms) {
            if (storm == null) continue;

            try {
                TrackedStorm tracked = parseStorm(storm);
                if (tracked != null) {
                    tracked.setDimensionKey(dimKey);

                    // Mark this storm as active in current cycle
                    currentCycleStormIds.add(tracked.getId());

                    // Preserve warning/spotter state from previous tracking
                    TrackedStorm existing = trackedStorms.get(tracked.getId());
                    boolean isNew = (existing == null);

                    // A fresh object replaces the old one every cycle. Only the warning level and
                    // the spotter flags carry over; every other value comes from the current
                    // PMWeather state.
                    if (existing != null) {
                        tracked.setCurrentWarningLevel(existing.getCurrentWarningLevel());
                        tracked.setSpotterConfirmed(existing.isSpotterConfirmed());
                        tracked.setSpotterReportedHail(existing.isSpotterReportedHail());
                        tracked.setSpotterReportedWind(existing.isSpotterReportedWind());
                    }

                    trackedStorms.put(tracked.getId(), tracked);
                }
            } catch (Exception e) {
                // Skip invalid storms
            }
        }
    }

    /**
     * Parse a raw PMWeather storm into a TrackedStorm.
     */
    private TrackedStorm parseStorm(Object storm) {
        try {
            long id = getLongField(storm, stormIdField, 0);
            // An id of 0 also results when the ID field is missing or unreadable, so such storms
            // are never tracked.
            if (id == 0) return null;

            boolean dead = getBooleanField(storm, deadField, false);
            // Dead storms are not marked as seen, so endUpdateCycle removes them if they were
            // tracked.
            if (dead) return null;

            TrackedStorm tracked = new TrackedStorm(id);

            // Get stormType as int (its shader id)
            tracked.setStormType(getStormTypeInt(storm, stormTypeField, 0));
            // Stage and maxStage default to 1 when unreadable, while the numeric values below
            // default to 0.
            tracked.setStage(getIntField(storm, stageField, 1));
            tracked.setMaxStage(getIntField(storm, maxStageField, 1));
            tracked.setEnergy(getIntField(storm, energyField, 0));
            tracked.setWindspeed(getIntField(storm, windspeedField, 0));
            tracked.setMaxWindspeed(getIntField(storm, maxWindspeedField, 0));
            tracked.setWidth(getFloatField(storm, widthField, 0));

            // A missing position becomes the world origin, so radius queries then measure that
            // storm from 0,0,0.
            tracked.setPosition(getVec3Field(storm, positionField, Vec3.ZERO));

            tracked.setVelocity(getVec3Field(storm, velocityField, Vec3.ZERO));

            tracked.setTornadoOnGroundTicks(getIntField(storm, tornadoOnGroundTicksField, 0));
            tracked.setDying(getBooleanField(storm, dyingField, false));
            tracked.setOcclusion(getFloatField(storm, occlusionField, 0));

            return tracked;
        } catch (Exception e) {
            return null;
        }
    }

    // Helper methods for field access
    private int getIntField(Object obj, Field field, int defaultValue) {
        // Field.getInt accepts byte, short, char and int fields; a long or float field throws, and
        // the default is returned.
        if (field == null) return defaultValue;
        try {
            return field.getInt(obj);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private long getLongField(Object obj, Field field, long defaultValue) {
        if (field == null) return defaultValue;
        try {
            return field.getLong(obj);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private float getFloatField(Object obj, Field field, float defaultValue) {
        if (field == null) return defaultValue;
        try {
            return field.getFloat(obj);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private boolean getBooleanField(Object obj, Field field, boolean defaultValue) {
        if (field == null) return defaultValue;
        try {
            return field.getBoolean(obj);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private Vec3 getVec3Field(Object obj, Field field, Vec3 defaultValue) {
        if (field == null) return defaultValue;
        try {
            Object value = field.get(obj);
            if (value instanceof Vec3) {
                return (Vec3) value;
            }
            return defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Get stormType as int via the storm type's getShaderId() method.
     */
    private int getStormTypeInt(Object obj, Field field, int defaultValue) {
        if (field == null) return defaultValue;
        try {
            Object stormType = field.get(obj);
            if (stormType == null) return defaultValue;
            // Looked up on the runtime class on every call; a result that is not an Integer fails
            // the cast and gives the default.
            Method getShaderIdMethod = stormType.getClass().getMethod("getShaderId");
            return (int) getShaderIdMethod.invoke(stormType);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Get all tracked storms.
     */
    public Collection<TrackedStorm> getTrackedStorms() {
        // A read-only live view, so later updates and removals show through it.
        return Collections.unmodifiableCollection(trackedStorms.values());
    }

    /**
     * Get a storm by ID.
     */
    public TrackedStorm getStorm(long id) {
        return trackedStorms.get(id);
    }

    /**
     * Get currently active supercells.
     */
    public List<TrackedStorm> getSupercells() {
        // toList returns an unmodifiable snapshot.
        return trackedStorms.values().stream()
                .filter(TrackedStorm::isSupercell)
                .toList();
    }

    /**
     * Get storms with active tornadoes.
     */
    public List<TrackedStorm> getTornadoStorms() {
        // Returns a new mutable list that callers may change.
        List<TrackedStorm> result = new ArrayList<>();
        for (TrackedStorm storm : trackedStorms.values()) {
            if (storm.hasTornadoOnGround()) {
                result.add(storm);
            }
        }
        return result;
    }

    /**
     * Get storms within a distance of a position.
     */
    public List<TrackedStorm> getStormsWithinRadius(Vec3 position, double radius) {
        // Comparing squared distances avoids a square root; radius 100 compares against 10000. A
        // negative radius squares to the same value as a positive one.
        double radiusSq = radius * radius;
        return trackedStorms.values().stream()
                .filter(storm -> storm.getPosition().distanceToSqr(position) <= radiusSq)
                .toList();
    }

    /**
     * Get the count of tracked storms.
     */
    public int getStormCount() {
        return trackedStorms.size();
    }

    /**
     * Clear all tracked storms.
     */
    public void clearStorms() {
        // After this, the next cycle treats every storm as new, with no warning level, spotter
        // state or warned flag.
        trackedStorms.clear();
        warnedStorms.clear();
        currentCycleStormIds.clear();
    }

    /**
     * Update storm warning level after warning issuance.
     */
    public void updateStormWarningLevel(long stormId, WarningLevel level) {
        // Does nothing for an id that is not tracked. The level is copied forward by
        // updateFromLevel, so it survives later cycles.
        TrackedStorm storm = trackedStorms.get(stormId);
        if (storm != null) {
            storm.setCurrentWarningLevel(level);
        }
    }

    /**
     * Mark a storm as having already been warned.
     */
    public void markStormWarned(long stormId) {
        // Not checked against tracked ids; an id that is never tracked stays here until
        // clearStorms, because endUpdateCycle only removes tracked ids.
        warnedStorms.add(stormId);
    }

    /**
     * Check if a storm has been warned already.
     */
    public boolean hasBeenWarned(long stormId) {
        return warnedStorms.contains(stormId);
    }
}
