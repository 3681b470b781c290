package dev.cynotro.warnings.client;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Derived data products sourced from PMWU-RE's radar API.
 * <p>
 * Everything here is reached through reflection and probed ONCE: if PMWU-RE's classes are absent, or any member
 * isn't present, the methods return the "unavailable" sentinel (-1) and the caller falls back to its own
 * estimate. Nothing is brightened or altered; these return the RE's own products.
 * <p>
 * Color sentinels: an input below the product's gate returns 0 (draw transparent), an unavailable product
 * returns -1 — so a "0" can never be mistaken for "no data".
 */
@OnlyIn(Dist.CLIENT)
public final class ReProducts {

    /**
     * Set before probing so a failed lookup is never retried; availability is decided once for the
     * life of this class.
     */
    private static boolean resolved;
    private static boolean available;

    // StormDataCache (singleton + indexed lookups), accessed via reflection so a missing member just degrades
    // instead of throwing.
    @Nullable private static Method cacheGetInstance;
    @Nullable private static Method cacheForceRefresh;          // forceRefresh(long worldTime)
    @Nullable private static Method cacheGetStorms;             // List<StormSnapshot>
    @Nullable private static Method cacheFindNearest;           // StormSnapshot findNearestStorm(Vec3)
    @Nullable private static Method cacheGetHailAt;             // getHailAt(StormSnapshot, Vec3)
    @Nullable private static Method cacheCalcDebrisBall;        // calcDebrisBall(Vec3, StormSnapshot)

    // StormSnapshot members.
    @Nullable private static Method snapIsSupercell;
    @Nullable private static Field snapStormTypeId;
    @Nullable private static Field snapStage;
    @Nullable private static Field snapEnergy;
    @Nullable private static Field snapWindspeed;
    @Nullable private static Field snapDebrisCount;

    // Product calculators and color lookups (static).
    @Nullable private static Method etCalcKft;                  // KFT(stormType, stage, energy, windspeed)
    @Nullable private static Method ccHailCC;                   // CC(stage, energy, hailIntensity)
    @Nullable private static Method ccDebrisCC;                 // CC(debrisBall)
    @Nullable private static Method colGetEchoTops;             // RadarColorTables.getEchoTopsColor(float)
    @Nullable private static Method colGetCC;                   // RadarColorTables.getCCColor(float)

    // Color-table presets: gated on ModList.isLoaded("pmwure") and on every member resolving.
    @Nullable private static Class<?> snapClass;
    private static boolean colorsResolved;
    private static boolean colorsAvailable;
    @Nullable private static Class<?> presetClass;
    @Nullable private static Class<?> velPresetClass;
    @Nullable private static Method rccGetPreset;               // ColorTablePreset RadarColorConfig.getCurrentPreset()
    @Nullable private static Method rccSetPreset;               // void RadarColorConfig.setCurrentPreset(ColorTablePreset)
    @Nullable private static Method presetValues;               // ColorTablePreset[] values()
    @Nullable private static Method presetDisplayName;          // String getDisplayName()
    @Nullable private static Method rccGetVelPreset;
    @Nullable private static Method rccSetVelPreset;
    @Nullable private static Method velValues;
    @Nullable private static Method velDisplayName;
    @Nullable private static Method rctGetReflectivity;         // Color RadarColorTables.getReflectivity(ct, float, Color)
    @Nullable private static Method rctGetVelocity;             // Color RadarColorTables.getVelocity(vt, float)

    private ReProducts() {}

    /**
     * All-or-nothing probe. The flag available becomes true only after every class, method and
     * field below resolves, so the product methods use these members without null checks once
     * isAvailable() is true.
     */
    private static void resolve() {
        if (resolved) return;
        resolved = true;
        try {
            Class<?> cache = Class.forName("dev.cynotro.radar.product.StormDataCache");
            snapClass = Class.forName("dev.cynotro.radar.product.StormDataCache$StormSnapshot");
            cacheGetInstance = cache.getMethod("getInstance");
            cacheForceRefresh = cache.getMethod("forceRefresh", long.class);
            cacheGetStorms = cache.getMethod("getStorms");
            cacheFindNearest = cache.getMethod("findNearestStorm", Vec3.class);
            cacheGetHailAt = cache.getMethod("getHailAt", snapClass, Vec3.class);
            cacheCalcDebrisBall = cache.getMethod("calcDebrisBall", Vec3.class, snapClass);

            snapIsSupercell = snapClass.getMethod("isSupercell");
            snapStormTypeId = snapClass.getField("stormTypeId");
            snapStage = snapClass.getField("stage");
            snapEnergy = snapClass.getField("energy");
            snapWindspeed = snapClass.getField("windspeed");
            snapDebrisCount = snapClass.getField("debrisCount");

            etCalcKft = Class.forName("dev.cynotro.radar.product.EchoTopsProduct")
                    .getMethod("calculateKFT", int.class, int.class, int.class, int.class);
            Class<?> ccProduct = Class.forName("dev.cynotro.radar.product.CCProduct");
            ccHailCC = ccProduct.getMethod("calculateHailCC", int.class, int.class, float.class);
            ccDebrisCC = ccProduct.getMethod("calculateDebrisCC", float.class);

            Class<?> colors = Class.forName("dev.cynotro.radar.config.RadarColorTables");
            colGetEchoTops = colors.getMethod("getEchoTopsColor", float.class);
            colGetCC = colors.getMethod("getCCColor", float.class);
            available = true;
        } catch (Throwable t) {
            available = false;
        }
    }

    public static boolean isAvailable() { resolve(); return available; }

    /**
     * Returns null both when the singleton getter is absent and when invoking it throws. echoTops
     * and cc treat that as "no storm here" (0), not as unavailable (-1).
     */
    @Nullable private static Object cache() {
        try { return cacheGetInstance != null ? cacheGetInstance.invoke(null) : null; }
        catch (Throwable t) { return null; }
    }

    /**
     * Re-scan live RE storms for the given world tick.
     */
    public static void refreshCache(long tick) {
        // Does nothing, silently, when the RE members did not resolve or the refresh throws.
        if (!isAvailable()) return;
        try {
            Object c = cache();
            if (c != null && cacheForceRefresh != null) cacheForceRefresh.invoke(c, tick);
        } catch (Throwable ignored) {}
    }

    /** Echo-tops color (RGB) for a mosaic point, or -1 to keep the local estimate. {@code ir} = IR brightness 0..400. */
    public static int echoTops(float ir, Vec3 worldPos) {
        // Availability is checked before the gate, so a missing RE yields -1 even for a weak
        // signal.
        if (!isAvailable()) return -1;
        if (ir < 100f) return 0; // below the echo gate: nominal, not "missing"
        try {
            Object c = cache();
            if (c == null) return 0;
            Object storm = cacheFindNearest.invoke(c, worldPos);
            if (storm == null) return 0; // no cached storm at this point yet — draw nothing rather than guess
            // Scale the storm's peak tops by the signal strength above the gate.
            float baseKFT = ((Number) etCalcKft.invoke(null,
                    snapStormTypeId.getInt(storm),
                    snapStage.getInt(storm),
                    snapEnergy.getInt(storm),
                    snapWindspeed.getInt(storm))).floatValue();
            // This is the fraction of the range above the gate, capped at 1. ir 100 gives 0, ir
            // 250 gives 0.5, and ir 400 or more gives 1.
            float signalNorm = Math.min((ir - 100f) / 300f, 1f);
            // Tops run from 40% of the storm's KFT at the gate to 100% at full signal. For
            // example, baseKFT 50 with ir 250 gives 50 × 0.7 = 35.
            float kft = baseKFT * (0.4f + 0.6f * signalNorm);
            return rgbOf(colGetEchoTops.invoke(null, kft));
        } catch (Throwable t) {
            // Any reflective failure reports unavailable, so the caller keeps its own estimate.
            // This covers a missing instance, an unexpected return type or an exception inside RE.
            return -1;
        }
    }

    /**
     * Correlation-coefficient color (RGB) for a fallout-cloud point, or -1 to keep the local estimate.
     * {@code rdbz} = surface equivalent reflectivity (dBZ).
     */
    public static int cc(float rdbz, Vec3 worldPos) {
        // Unavailable takes precedence over the gate, as in echoTops.
        if (!isAvailable()) return -1;
        if (rdbz < 0.1f) return 0; // below RE's gate: nominal, not "missing"
        try {
            Object c = cache();
            if (c == null) return 0;
            List<?> storms = (List<?>) cacheGetStorms.invoke(c);
            // Storms are scanned in the order getStorms returns them. The first supercell at stage
            // 2 or later, with debris and a positive debris-ball value at this point, decides the
            // color ahead of the nearest-storm path below.
            for (Object s : storms) if ((Boolean) snapIsSupercell.invoke(s) && snapStage.getInt(s) >= 2 && snapDebrisCount.getFloat(s) > 0f) {
                // PMWU-RE's own debris-ball product + debris-CC formula: a genuine anomaly wins.
                float dbi = ((Number) cacheCalcDebrisBall.invoke(c, worldPos, s)).floatValue();
                if (dbi > 0f) {
                    float hail = ((Number) cacheGetHailAt.invoke(c, s, worldPos)).floatValue();
                    // Also derive hail from reflectivity and take the larger of the two.
                    float hailFromRefl = clamp((rdbz - 40f) / 20f, 0f, 1f);
                    float hailCC = ((Number) ccHailCC.invoke(null, snapStage.getInt(s), snapEnergy.getInt(s), Math.max(hail, hailFromRefl))).floatValue();
                    // The debris-ball value is multiplied by 1250 before the debris CC formula;
                    // 0.002 becomes 2.5.
                    float debrisCC = ((Number) ccDebrisCC.invoke(null, 1250f * dbi)).floatValue();

                    // The lower CC of the two is used, so whichever anomaly is stronger sets the
                    // color.
                    return rgbOf(colGetCC.invoke(null, Math.min(hailCC, debrisCC)));
                }
            }
            // Weak returns without a debris anomaly get a fixed CC of 1.05 and skip the per-storm
            // lookup.
            if (rdbz < 10f) return rgbOf(colGetCC.invoke(null, 1.05f));
            // Routine precip: build the value from rain, hail and debris contributions and take the lowest.
            // Rain CC drops slightly as reflectivity rises.
            Object storm = cacheFindNearest.invoke(c, worldPos);
            // With no cached storm nearby, this draws transparent rather than guess.
            if (storm == null) return 0;
            boolean sc = (Boolean) snapIsSupercell.invoke(storm);
            int stage = snapStage.getInt(storm);
            int energy = snapEnergy.getInt(storm);
            // Rain CC falls linearly from 1.0 at 15 dBZ to 0.94 at 65 dBZ and above. For example,
            // 40 dBZ gives 1 − 0.5 × 0.06 = 0.97.
            float rainCC = 1f - clamp((rdbz - 15f) / 50f, 0f, 1f) * 0.06f;
            float hailIntensity = 0f;
            if (sc && stage >= 2 && rdbz >= 60f) {
                // Max the hail field with a dBZ-derived proxy for core cells.
                float hailFromField = ((Number) cacheGetHailAt.invoke(c, storm, worldPos)).floatValue();
                // The dBZ proxy is 0 at 60 dBZ, 0.5 at 67.5 and 1 at 75 and above.
                hailIntensity = Math.max(hailFromField, clamp((rdbz - 60f) / 15f, 0f, 1f));
            }
            // Non-supercells contribute no hail depression (CC 1).
            float hailCC = sc ? ((Number) ccHailCC.invoke(null, stage, energy, hailIntensity)).floatValue() : 1f;
            float debrisCC = 1f;
            // These are the same debris conditions as the scan above, applied to the nearest storm
            // only.
            if (sc && stage >= 2 && snapDebrisCount.getFloat(storm) > 0f) {
                float dbi = ((Number) cacheCalcDebrisBall.invoke(c, worldPos, storm)).floatValue();
                if (dbi > 0f) debrisCC = ((Number) ccDebrisCC.invoke(null, 1250f * dbi)).floatValue();
            }
            // The lowest of rain, hail and debris CC wins.
            return rgbOf(colGetCC.invoke(null, Math.min(rainCC, Math.min(hailCC, debrisCC))));
        } catch (Throwable t) {
            return -1;
        }
    }

    /**
     * This probe is independent of resolve() and has its own one-shot flag. It also requires the
     * pmwure mod to be loaded, so the products and the color presets can be available separately.
     */
    private static void resolveColors() {
        if (colorsResolved) return;
        colorsResolved = true;
        try {
            // Requires PMWU-RE to be loaded and every member below to resolve; any failure disables color tables.
            if (!ModList.get().isLoaded("pmwure")) { colorsAvailable = false; return; }
            Class<?> cfg = Class.forName("dev.cynotro.radar.config.RadarColorConfig");
            Class<?> tables = Class.forName("dev.cynotro.radar.config.RadarColorTables");

            presetClass = Class.forName("dev.cynotro.radar.config.ColorTablePreset");
            rccGetPreset = cfg.getMethod("getCurrentPreset");
            rccSetPreset = cfg.getMethod("setCurrentPreset", presetClass);
            presetValues = presetClass.getMethod("values");
            presetDisplayName = presetClass.getMethod("getDisplayName");
            rctGetReflectivity = tables.getMethod("getReflectivity", presetClass, float.class, Color.class);

            velPresetClass = Class.forName("dev.cynotro.radar.config.VelocityColorTablePreset");
            rccGetVelPreset = cfg.getMethod("getCurrentVelocityPreset");
            rccSetVelPreset = cfg.getMethod("setCurrentVelocityPreset", velPresetClass);
            velValues = velPresetClass.getMethod("values");
            velDisplayName = velPresetClass.getMethod("getDisplayName");
            rctGetVelocity = tables.getMethod("getVelocity", velPresetClass, float.class);
            colorsAvailable = true;
        } catch (Throwable t) {
            colorsAvailable = false;
        }
    }

    public static boolean colorTablesAvailable() { resolveColors(); return colorsAvailable; }

    /** Display names of RE's built-in presets (reflectivity, or velocity). Empty if unavailable. */
    public static List<String> presetNames(boolean velocity) {
        resolveColors();
        List<String> out = new ArrayList<>();
        if (!colorsAvailable) return out;
        try {
            Method values = velocity ? velValues : presetValues;
            Method name = velocity ? velDisplayName : presetDisplayName;
            // If a call fails part way through, the names gathered so far are still returned.
            for (Object v : (Object[]) values.invoke(null)) out.add((String) name.invoke(v));
        } catch (Throwable ignored) {}
        return out;
    }

    /** Display name of RE's active preset (reflectivity, or velocity), or "" if unavailable. */
    public static String currentPresetName(boolean velocity) {
        resolveColors();
        if (!colorsAvailable) return "";
        try {
            Object p = (velocity ? rccGetVelPreset : rccGetPreset).invoke(null);
            Method name = velocity ? velDisplayName : presetDisplayName;
            // A null current preset also yields "".
            return p != null ? (String) name.invoke(p) : "";
        } catch (Throwable t) { return ""; }
    }

    /** Switch RE's reflectivity (or velocity) preset by index into its preset enum. No-op if unavailable/out of range. */
    public static void selectPreset(boolean velocity, int index) {
        resolveColors();
        if (!colorsAvailable) return;
        try {
            Object[] vals = (Object[]) (velocity ? velValues : presetValues).invoke(null);
            if (index < 0 || index >= vals.length) return;
            (velocity ? rccSetVelPreset : rccSetPreset).invoke(null, vals[index]);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns true only when the getter returns an enum constant whose name is not
     * PMWEATHER_DEFAULT. A null getter, a non-enum value or an exception all count as not custom.
     */
    private static boolean isCustom(@Nullable Method getter) {
        if (getter == null) return false;
        try {
            Object p = getter.invoke(null);
            return p instanceof Enum<?> e && !"PMWEATHER_DEFAULT".equals(e.name());
        } catch (Throwable t) { return false; }
    }

    /**
     * Reflectivity color for a dBZ, or -1 when not available or RE is on its default preset.
     */
    public static int reflectivity(float rdbz, int terrainRgb) {
        resolveColors();
        // On RE's default preset this returns -1, so the caller's own palette is used.
        if (!colorsAvailable || !isCustom(rccGetPreset)) return -1;
        try {
            Object preset = rccGetPreset.invoke(null);
            // terrainRgb is wrapped as a Color and passed through to RE's reflectivity lookup.
            Object col = rctGetReflectivity.invoke(null, preset, rdbz, new Color(terrainRgb));
            // Alpha is masked off, so only 24-bit RGB is returned.
            return col instanceof Color c ? (c.getRGB() & 0xFFFFFF) : -1;
        } catch (Throwable t) { return -1; }
    }

    /** Velocity color for a mean radial wind, or -1 unless RE is on a custom velocity preset. */
    public static int velocity(float vel) {
        resolveColors();
        if (!colorsAvailable || !isCustom(rccGetVelPreset)) return -1;
        try {
            Object preset = rccGetVelPreset.invoke(null);
            Object col = rctGetVelocity.invoke(null, preset, vel);
            return col instanceof Color c ? (c.getRGB() & 0xFFFFFF) : -1;
        } catch (Throwable t) { return -1; }
    }

    private static int rgbOf(Object color) {
        // Anything other than a Color maps to 0 (transparent), whereas reflectivity() and
        // velocity() return -1.
        return color instanceof Color c ? (c.getRGB() & 0xFFFFFF) : 0;
    }

    private static float clamp(float v, float lo, float hi) { return v < lo ? lo : v > hi ? hi : v; }
}
