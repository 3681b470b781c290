package dev.cynotro.warnings.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector2f;

/**
 * Radar map for a PC, rendered into a per-PC {@link DynamicTexture}.
 * Reflectivity is the max over storms plus an ambient-cloud term; velocity is the
 * radial component of the wind relative to the radar; CC and echo tops come from
 * {@link ReProducts} when it is available.
 *
 * <h2>Rendering design</h2>
 * <ul>
 *   <li><b>Fixed 160×160 texture.</b> One reusable texture per PC, registered under
 *       a per-PC {@link ResourceLocation}, re-pixelled in place on each recompute.</li>
 *   <li><b>Recompute on view change or every 3 s.</b> {@link #tick} recomputes only
 *       when the view was invalidated ({@link #invalidate()}, {@link #setView},
 *       {@link #setMode}) or {@code MIN_RECOMPUTE_MS} have passed since the last compute.</li>
 *   <li><b>Reflective.</b> All pmWeather members are resolved once by name, and every
 *       reflective call is wrapped in a {@code Throwable} catch, so the view is safe to
 *       use without pmWeather present.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public final class RadarView implements AutoCloseable {

    /** The radar data products. */
    public enum Mode { REFLECTIVITY, VELOCITY, CC, ECHO_TOPS }

    private static final int GRID = 160;
    private static final float SIM_SIZE_BASE = 2048.0f;
    private static final long MIN_RECOMPUTE_MS = 3000L;
    private static final float MIN_VISIBLE_DBZ = 5.0f;

    // Reflective dispatch into pmWeather, resolved once.
    private static boolean reflectionResolved = false;
    private static boolean pmwAvailable = false;
    @Nullable private static Field gbceWeatherHandlerField;
    @Nullable private static Method getStormsMethod;               // getStorms() -> List
    @Nullable private static Field stormPositionField;             // position/visualOnly: fields, NOT methods
    @Nullable private static Field stormVisualOnlyField;
    @Nullable private static Method stormHasRadarRepr;
    @Nullable private static Method stormRenderRange;
    @Nullable private static Method stormReflectivity;             // (RadarBlockEntity, Vec3) -> float; the primary reflectivity path
    @Nullable private static Field radarRangeUpgradeField;         // on RadarBlockEntity: boolean hasRangeUpgrade (NOT a getter)
    // Ambient cloud echo, per-pixel wind and the temperature at a horizontal point,
    // so areas away from storm cores don't read as zero (temperature picks precip type).
    @Nullable private static Method cloudsGetDensity;               //  Clouds.getCloudDensity(WeatherHandler, Vector2f, float) -> float
    @Nullable private static Method windGetWind;                    //  WindEngine.getWind(Vec3, Level, bool, bool, bool) -> Vec3
    @Nullable private static Method thermoSamplePoint;              //  ThermodynamicEngine.samplePoint(WeatherHandler, Vec3, Level, RadarBlockEntity, int)
    @Nullable private static Method adpTemperature;                 //  temperature() on the sampled point

    private static void resolveReflection() {
        // Set before the lookups so a failing resolution is not retried every tick. The state is
        // static, shared by all views.
        if (reflectionResolved) return;
        reflectionResolved = true;
        try {
            Class<?> gbce = Class.forName("dev.protomanly.pmweather.event.GameBusClientEvents");
            gbceWeatherHandlerField = gbce.getField("weatherHandler");   // static: .get(null) -> live WeatherHandler

            Class<?> weatherHandler = Class.forName("dev.protomanly.pmweather.weather.WeatherHandler");
            getStormsMethod = weatherHandler.getMethod("getStorms");

            Class<?> storm = Class.forName("dev.protomanly.pmweather.weather.Storm");
            stormPositionField = storm.getField("position");             // Vec3 storm center
            stormVisualOnlyField = storm.getField("visualOnly");         // boolean
            stormHasRadarRepr = storm.getMethod("hasRadarRepresentation"); // () -> boolean
            stormRenderRange = storm.getMethod("getRadarRenderRange");
            Class<?> radarBe = Class.forName("dev.protomanly.pmweather.block.entity.RadarBlockEntity");
            stormReflectivity = storm.getMethod("getRadarReflectivityReturn", radarBe, Vec3.class);
            radarRangeUpgradeField = radarBe.getField("hasRangeUpgrade"); // boolean

            // Set only after every required member has resolved. Any failure above lands in the
            // outer catch and leaves it false.
            pmwAvailable = true;

            // Optional (own try — absence degrades only the ambient-cloud /
            // velocity / temperature layers, never the storm path, so
            // pmwAvailable stays true).
            try {
                cloudsGetDensity = Class.forName("dev.protomanly.pmweather.weather.Clouds")
                        .getMethod("getCloudDensity", weatherHandler, Vector2f.class, float.class);
            } catch (Throwable ignored) { cloudsGetDensity = null; }
            try {
                windGetWind = Class.forName("dev.protomanly.pmweather.weather.WindEngine")
                        .getMethod("getWind", Vec3.class, Level.class, boolean.class, boolean.class, boolean.class);
            } catch (Throwable ignored) { windGetWind = null; }
            try {
                thermoSamplePoint = Class.forName("dev.protomanly.pmweather.weather.ThermodynamicEngine")
                        .getMethod("samplePoint", weatherHandler, Vec3.class, Level.class, radarBe, int.class);
            } catch (Throwable ignored) { thermoSamplePoint = null; }
        } catch (Throwable t) {
            pmwAvailable = false; // pmWeather absent or incompatible
        }
    }

    // ---------------------------------------------------------------- state

    private final ResourceLocation textureId;
    @Nullable private DynamicTexture texture;
    private Mode mode = Mode.REFLECTIVITY;

    private double zoom = 1.0; // screen-controlled; sets the half span (simSize/zoom) and drives recompute
    private double panX = 0; // screen-controlled world pan offset; drives center on recompute
    private double panZ = 0;
    private long lastComputeMs = 0;
    private boolean everComputed = false;
    // did the last compute produce any pixel above MIN_VISIBLE_DBZ?
    private boolean hadData = false;
    // The storm list from the last compute, kept so the screen can plot storm positions
    // without re-running the reflective getStorms() per frame.
    @Nullable private List<?> lastStorms;

    // Cached base-layer colours (one biome lookup per texel). Rebuilt only when the
    // window's centre or span changes.
    private final int[] terrainBase = new int[GRID * GRID];
    private boolean terrainValid = false;
    /**
     * A half span of -1 never matches a real window, so the first compute always rebuilds.
     */
    private double terrCenterX, terrCenterZ, terrHalfSpan = -1; // window the cache was built for

    private double centerX, centerZ, halfSpan; // half-extent of the map in world units
    private int texSize = GRID;
    // Blit source region in texels; the whole texture.
    private float blitU0 = 0, blitV0 = 0, blitUW = GRID, blitVH = GRID;

    private final Random noiseRng = new Random();

    public RadarView(BlockPos pcPos) {
        // The id depends only on the PC position, so views for the same PC share one texture id.
        this.textureId = ResourceLocation.fromNamespaceAndPath("pmwueas",
                "pc_radar/" + pcPos.getX() + "_" + pcPos.getY() + "_" + pcPos.getZ());
    }

    public Mode getMode() { return mode; }

    public void setMode(Mode m) { if (this.mode != m) { this.mode = m; lastComputeMs = 0; } }

    /** Force the next {@link #tick} to recompute. */
    public void invalidate() { lastComputeMs = 0; }

    // ---------------------------------------------------------------- product colours

    /** Reflectivity colour: the {@link ReProducts} palette when present, else the
     *  {@link RadarColorTables} table. */
    private static int reflectivityColor(float rdbz, int terrainRgb) {
        int re = ReProducts.reflectivity(rdbz, terrainRgb);
        return re >= 0 ? re : RadarColorTables.getReflectivity(rdbz, terrainRgb);
    }

    // ---------------------------------------------------------------- view + data probes
    // The screen drives zoom/pan; the widget reads the resulting region to build the
    // projection and the 2D overlay.

    public double getZoom() { return zoom; }

    /** Set the user view (zoom clamped to 1..8, pan in world units). Changing it forces
     *  the next {@link #tick} to recompute for the new region. */
    public void setView(double zoom, double panX, double panZ) {
        double z = Math.max(1.0, Math.min(8.0, zoom));
        // Compares the clamped zoom. Asking for 10 while already at 8 changes nothing and does not
        // recompute.
        if (z != this.zoom || panX != this.panX || panZ != this.panZ) {
            this.zoom = z; this.panX = panX; this.panZ = panZ;
            lastComputeMs = 0; // force recompute for the new region
        }
    }

    public double getCenterX() { return centerX; }

    public double getCenterZ() { return centerZ; }

    public double getHalfSpan() { return halfSpan; }

    public int getTexSize() { return texSize; }

    public float getBlitU0() { return blitU0; }

    public float getBlitV0() { return blitV0; }

    public float getBlitUW() { return blitUW; }

    public float getBlitVH() { return blitVH; }

    /** World (x, z) of every radar-visible storm center from the last compute. Reads
     *  {@code lastStorms}, not the reflective {@code getStorms()}. Empty without pmWeather. */
    public List<double[]> stormPositions() {
        List<double[]> out = new ArrayList<>();
        List<?> storms = lastStorms;
        // Without the position field, or before the first compute, the overlay is empty.
        if (storms == null || stormPositionField == null) return out;
        for (Object storm : storms) {
            if (storm == null) continue;
            try {
                // Uses the same filters as snapshotStorms, so plotted positions match the storms
                // that give echoes.
                if (getBool(stormVisualOnlyField, storm, false)) continue;
                if (stormHasRadarRepr != null && !((Boolean) stormHasRadarRepr.invoke(storm))) continue;
                Vec3 pos = (Vec3) stormPositionField.get(storm);
                if (pos != null) out.add(new double[]{pos.x, pos.z});
            } catch (Throwable ignored) {}
        }
        return out;
    }

    public boolean hasData() { return hadData; }

    public boolean isReady() { return everComputed && texture != null; }

    public ResourceLocation getTextureId() { return textureId; }

    // ---------------------------------------------------------------- per-frame tick

    /**
     * Recomputes only on view invalidation ({@link #invalidate()}/{@link #setView}/{@link #setMode})
     * or after {@code MIN_RECOMPUTE_MS} since the last compute. Safe to call with no
     * pmWeather present.
     */
    public void tick(BlockPos radarPos) {
        resolveReflection();
        long now = System.currentTimeMillis();
        // A lastComputeMs of 0 makes this difference huge, which is how the setters force a
        // recompute.
        if (now - lastComputeMs < MIN_RECOMPUTE_MS) return;
        lastComputeMs = now;
        compute(radarPos);
    }

    private void compute(BlockPos radarPos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        final Level level = mc.level;

        // May be null or some other block entity. The storm path then yields nothing and the range
        // upgrade reads false.
        Object radarBe = mc.level.getBlockEntity(radarPos);
        Object weatherHandler = getWeatherHandler();
        // Stored before rendering, so the overlay and the echoes come from the same list. Null
        // without pmWeather.
        lastStorms = pmwAvailable ? getStorms() : null; // cache for the 2D overlay

        // The range upgrade widens the view 4×.
        float simSize = SIM_SIZE_BASE;
        boolean rangeUpgrade = false;
        if (radarBe != null && radarRangeUpgradeField != null) {
            try { rangeUpgrade = radarRangeUpgradeField.getBoolean(radarBe); } catch (Throwable ignored) {}
        }
        // The range upgrade raises simSize from 2048 to 8192.
        if (rangeUpgrade) simSize *= 4.0f;

        // Anchor the map to the radar position; the user pan is an additive offset clamped
        // so the view stays within the simulated area.
        double baseCenterX = radarPos.getX() + 0.5;
        double baseCenterZ = radarPos.getZ() + 0.5;
        // Zoom is clamped to 1..8, so this is 2048..256 blocks, or 8192..1024 with the range
        // upgrade.
        halfSpan = simSize / zoom;
        // Pan is clamped so the window never leaves ±simSize of the radar. At zoom 1 halfSpan
        // equals simSize, so maxPan is 0 and pan has no effect. At zoom 4 with simSize 2048,
        // halfSpan is 512 and maxPan is 1536, so the far edge reaches exactly 2048.
        double maxPan = Math.max(0, simSize - halfSpan);
        double px = Math.max(-maxPan, Math.min(maxPan, panX));
        double pz = Math.max(-maxPan, Math.min(maxPan, panZ));
        centerX = baseCenterX + px;
        centerZ = baseCenterZ + pz;

        // The unpanned radar position is passed, not the view centre, so velocity stays radial to
        // the radar however far the user pans.
        renderRadar(level, radarBe, weatherHandler, baseCenterX, baseCenterZ, rangeUpgrade);
        everComputed = true;
    }

    // ---------------------------------------------------------------- render

    /**
     * Re-pixel the cached texture: storm returns, then the ambient-cloud term, per-texel
     * noise and soft compression above 60 dBZ, coloured for the current mode over the
     * biome base layer.
     */
    private void renderRadar(Level level, Object radarBe, @Nullable Object weatherHandler,
                             double radarCenterX, double radarCenterZ, boolean rangeUpgrade) {
        ensureTexture(GRID);
        // Without pixels the compute is skipped, but tick has already reset the 3 s timer.
        if (texture == null || texture.getPixels() == null) return;
        NativeImage img = texture.getPixels();

        // Rebuild the static world base only when the window actually moved (centre OR span).
        if (!terrainValid || terrCenterX != centerX || terrCenterZ != centerZ
                || terrHalfSpan != halfSpan) {
            rebuildTerrain(level);
        }

        // Snapshot the radar-visible storms once per compute (not per texel). Empty when quiet.
        List<StormSnap> snaps = (pmwAvailable && lastStorms != null && radarBe != null
                && stormReflectivity != null) ? snapshotStorms(lastStorms) : List.of();

        // Without ReProducts, CC and ECHO_TOPS fall through to the reflectivity branch below,
        // temperature recolour included.
        boolean product = (mode == Mode.CC || mode == Mode.ECHO_TOPS) && ReProducts.isAvailable();
        // The product cache is refreshed once per compute, keyed by game time, not per texel.
        if (product) ReProducts.refreshCache(level.getGameTime());
        boolean velMode = mode == Mode.VELOCITY;
        double windHeight = level.getMaxBuildHeight() + 1; // wind sampled at maxY+1
        boolean any = false;

        for (int py = 0; py < GRID; py++) {
            // Texel 0 maps to -1 and texel GRID-1 to +1, so edge texels sit exactly on ±halfSpan.
            // With halfSpan 2048, row 0 is centerZ-2048 and row 159 is centerZ+2048.
            // rebuildTerrain uses the same mapping, and the two must stay identical or the base
            // layer shifts under the echoes.
            double nz = (py / (double) (GRID - 1)) * 2.0 - 1.0; // -1..+1
            double wz = centerZ + nz * halfSpan;
            for (int pxi = 0; pxi < GRID; pxi++) {
                double nx = (pxi / (double) (GRID - 1)) * 2.0 - 1.0;
                double wx = centerX + nx * halfSpan;
                int idx = py * GRID + pxi;

                // 1) storm returns: max over in-range storms (normalized, 1.0 = 60 dBZ)
                float dbz = snaps.isEmpty() ? 0f : maxStormReflectivity(snaps, radarBe, wx, wz);
                // 2) ambient cloud echo, softened above 0.4
                float clouds = cloudDensity(weatherHandler, wx, wz);
                if (clouds > 0f) {
                    // Density at or below 0.15 gives no echo. Example: density 0.3 gives v 0.6,
                    // reduced to about 0.467, which is 28 dBZ.
                    float v = Math.max(clouds - 0.15f, 0f) * 4.0f;
                    if (v > 0.4f) v -= (v - 0.4f) / 1.5f;
                    dbz = Math.max(dbz, v);
                }
                // 3) per-texel noise ±2.5 dBZ
                dbz += (noiseRng.nextFloat() - 0.5f) * (5.0f / 60.0f);
                // 4) compress past 60 dBZ
                if (dbz > 1.0f) dbz = (dbz - 1.0f) / 3.0f + 1.0f;
                float rdbz = dbz * 60.0f;

                int terrainRgb = terrainBase[idx]; // cached once per window, not per compute
                int rgb;
                if (product) {
                    // echo-tops input derived from reflectivity
                    float ir = rdbz * 10.0f;
                    if (rdbz > 10.0f) ir = 100.0f + (rdbz - 10.0f) * 2.5f;
                    if (rdbz > 50.0f) ir += (rdbz - 50.0f) * 5.0f;
                    Vec3 worldPos = new Vec3(wx, 0, wz);
                    int p = mode == Mode.CC
                            ? ReProducts.cc(rdbz, worldPos)
                            : ReProducts.echoTops(ir, worldPos);
                    // A negative product colour falls back to the reflectivity colour for this
                    // texel.
                    rgb = p >= 0 ? p : reflectivityColor(rdbz, terrainRgb);
                } else if (velMode) {
                    // radial component of the wind vs. the radar position, noise ±1.5;
                    // the colour fades in with reflectivity or strong velocity
                    float vel = radialVelocity(level, weatherHandler, wx, wz,
                            radarCenterX, radarCenterZ, windHeight);
                    vel += (noiseRng.nextFloat() - 0.5f) * 3.0f;
                    float v = vel / 1.75f;
                    // The fade factor reaches 1 at rdbz 12, or at |v| 57 since (57-39)/1.5 = 12.
                    // Example: rdbz 6 and |v| 30 give 6/12 = 0.5. Noise can push rdbz below 0, so
                    // the value is clamped to 0..1.
                    float f = Math.max(0f, Math.min(1f, Math.max(rdbz, (Math.abs(v) - 39.0f) / 1.5f) / 12.0f));
                    int re = ReProducts.velocity(v);
                    int velColor = re >= 0 ? re : RadarColorTables.getVelocity(v);
                    rgb = RadarColorTables.lerp(f, 0, velColor); // blend from black to the velocity colour
                } else {
                    rgb = reflectivityColor(rdbz, terrainRgb);
                    // Recolour visible echoes as mixed or snow by surface temperature;
                    // skipped with the range upgrade.
                    if (rdbz > MIN_VISIBLE_DBZ && !rangeUpgrade) {
                        float temp = sampleTemperature(weatherHandler, level, radarBe, wx, wz);
                        if (temp < 3.0f && temp > -1.0f) rgb = RadarColorTables.getMixedReflectivity(rdbz);
                        else if (temp <= -1.0f) rgb = RadarColorTables.getSnowReflectivity(rdbz);
                    }
                }
                img.setPixelRGBA(pxi, py, toAbgr(rgb, 0xFF));

                // Counts only returns above 5 dBZ, so noise over an empty map leaves hadData
                // false.
                if (rdbz > MIN_VISIBLE_DBZ) any = true;
            }
        }
        texture.upload();
        hadData = any; // any visible return anywhere on the map

        // The map fills the whole 160² texture — the blit is the full texture.
        texSize = GRID;
        // These are reset on every compute because the map always fills the full texture.
        blitU0 = 0; blitV0 = 0; blitUW = GRID; blitVH = GRID;
    }

    /** Ambient cloud density at a horizontal point — {@code Clouds.getCloudDensity}. */
    private float cloudDensity(@Nullable Object weatherHandler, double wx, double wz) {
        if (cloudsGetDensity == null || weatherHandler == null) return 0f;
        // The outlook gate is looked up once, but queried for every texel.
        if (aoGatesAmbientClouds()) return 0f;
        try {
            return ((Number) cloudsGetDensity.invoke(null, weatherHandler,
                    new Vector2f((float) wx, (float) wz), 0.0f)).floatValue();
        } catch (Throwable t) { return 0f; }
    }

    // -------------------- optional outlook gate for the ambient cloud layer ---------
    // When the outlook mod is present, ambient clouds only show on radar while its
    // winter day-1 category is set. Absent or failing, the clouds are always shown.
    private static boolean aoResolved = false;
    @Nullable private static Method aoWinterDay1; // OutlookManager.getWinterDay1()

    private static boolean aoGatesAmbientClouds() {
        if (!aoResolved) {
            aoResolved = true;
            try {
                aoWinterDay1 = Class.forName("dev.cynotro.ao.outlook.OutlookManager")
                        .getMethod("getWinterDay1");
            } catch (Throwable t) {
                aoWinterDay1 = null;
            }
        }
        if (aoWinterDay1 == null) return false; // outlook mod absent: clouds shown
        try {
            // getWinterDay1 is invoked as a static method.
            Object cat = aoWinterDay1.invoke(null);
            // Gate when there is no category or it is NONE.
            return cat == null || "NONE".equals(cat.toString());
        } catch (Throwable t) {
            return false; // on error keep showing the clouds
        }
    }

    /** Radial velocity: the wind projected on the unit vector from the radar, via {@code WindEngine.getWind}. */
    private float radialVelocity(Level level, @Nullable Object weatherHandler, double wx, double wz,
                                 double radarCenterX, double radarCenterZ, double windHeight) {
        if (windGetWind == null) return 0f;
        try {
            Vec3 wind = (Vec3) windGetWind.invoke(null, new Vec3(wx, windHeight, wz),
                    level, false, false, false);
            double rdx = wx - radarCenterX, rdz = wz - radarCenterZ;
            double rlen = Math.sqrt(rdx * rdx + rdz * rdz);
            // Guards the division when the texel coincides with the radar centre.
            if (rlen < 1e-6) return 0f;
            // This is the dot product with the unit vector from the radar, so a positive value is
            // wind moving away from the radar.
            return (float) ((rdx / rlen) * wind.x + (rdz / rlen) * wind.z);
        } catch (Throwable t) { return 0f; }
    }

    /**
     * Surface temperature at a horizontal point via {@code ThermodynamicEngine.samplePoint}.
     * Between -1 and 3 C is shown as mixed, {@code <= -1} C as snow. Defaults to 15 C.
     */
    private float sampleTemperature(@Nullable Object weatherHandler, Level level, @Nullable Object radarBe,
                                    double wx, double wz) {
        if (thermoSamplePoint == null || weatherHandler == null) return 15f;
        try {
            Object adp = thermoSamplePoint.invoke(null, weatherHandler,
                    new Vec3(wx, 0, wz), level, radarBe, 0);
            if (adp == null) return 15f;
            // Resolved once from the runtime class of the first sampled point, then reused for
            // every later call.
            if (adpTemperature == null) adpTemperature = adp.getClass().getMethod("temperature");
            return ((Number) adpTemperature.invoke(adp)).floatValue();
        } catch (Throwable t) { return 15f; }
    }

    /** Rebuild the cached biome base layer for the current window. */
    private void rebuildTerrain(Level level) {
        for (int py = 0; py < GRID; py++) {
            double nz = (py / (double) (GRID - 1)) * 2.0 - 1.0;
            double wz = centerZ + nz * halfSpan;
            for (int pxi = 0; pxi < GRID; pxi++) {
                double nx = (pxi / (double) (GRID - 1)) * 2.0 - 1.0;
                double wx = centerX + nx * halfSpan;
                terrainBase[py * GRID + pxi] = biomeColor(level, wx, wz);
            }
        }
        terrainValid = true;
        terrCenterX = centerX; terrCenterZ = centerZ; terrHalfSpan = halfSpan;
    }

    /** Base-layer colour of the biome at a world column. */
    private static int biomeColor(Level level, double wx, double wz) {
        // Biomes are sampled at a fixed height of 96.
        BlockPos p = BlockPos.containing(wx, 96, wz);
        Holder<Biome> h = level.getBiome(p);
        // An unregistered biome gives an empty name, which matches no branch and falls to the
        // grass colour.
        String name = h.unwrapKey().map(k -> k.location().getPath()).orElse("");
        int rgb;
        if (name.contains("ocean") || name.contains("river")) {
            rgb = h.value().getWaterColor();
        } else if (name.contains("beach") || name.contains("desert")) {
            rgb = 0xE3C696; // tan
        } else if (name.contains("badlands")) {
            rgb = 0xD66F2A; // red
        } else {
            rgb = h.value().getGrassColor(wx, wz);
        }
        // darken so storm colours stand out against the terrain
        int r = ((rgb >> 16) & 0xFF) / 2;
        int g = ((rgb >> 8) & 0xFF) / 2;
        int b = (rgb & 0xFF) / 2;
        return (r << 16) | (g << 8) | b;
    }

    // ---------------------------------------------------------------- storm snapshot

    /** One radar-visible storm, snapshotted once per compute so the per-texel loop only
     *  distance-checks cached values before calling into the storm. */
    private record StormSnap(Object storm, double x, double z, double rangeSq) {}

    private List<StormSnap> snapshotStorms(List<?> storms) {
        List<StormSnap> out = new ArrayList<>();
        for (Object storm : storms) {
            if (storm == null) continue;
            try {
                if (getBool(stormVisualOnlyField, storm, false)) continue;
                if (stormHasRadarRepr != null && !((Boolean) stormHasRadarRepr.invoke(storm))) continue;
                Vec3 pos = (Vec3) stormPositionField.get(storm); // the storm center, not the radar
                if (pos == null) continue;
                // Falls back to 4096 when the range getter is missing. The range is stored squared
                // so the per-texel test needs no square root.
                double range = stormRenderRange != null ? ((Number) stormRenderRange.invoke(storm)).doubleValue() : 4096.0;
                out.add(new StormSnap(storm, pos.x, pos.z, range * range));
            } catch (Throwable ignored) {}
        }
        return out;
    }

    /**
     * The max radar return at this map texel over every storm in range, via
     * {@code Storm.getRadarReflectivityReturn(RadarBlockEntity, Vec3)}. Returns 0 when no
     * storm contributes.
     */
    private float maxStormReflectivity(List<StormSnap> snaps, Object radarBe, double wx, double wz) {
        float dbz = 0f;
        Vec3 worldPos = null;
        for (StormSnap s : snaps) {
            double dx = s.x - wx, dz = s.z - wz;
            // A storm exactly at its range is excluded.
            if (dx * dx + dz * dz >= s.rangeSq) continue;
            try {
                // The probe point is at y 0, and a storm's return is only queried when the texel
                // is within its range.
                if (worldPos == null) worldPos = new Vec3(wx, 0, wz); // build only when a storm is in reach
                float r = ((Number) stormReflectivity.invoke(s.storm, radarBe, worldPos)).floatValue();
                if (r > dbz) dbz = r;
            } catch (Throwable ignored) {}
        }
        return dbz;
    }

    // ---------------------------------------------------------------- texture plumbing

    /** Pack a 0xRRGGBB colour into NativeImage ABGR with the given alpha. */
    private static int toAbgr(int rgb, int alpha) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        // NativeImage stores ABGR. For example, 0x112233 with alpha 0xFF becomes 0xFF332211.
        return (alpha << 24) | (b << 16) | (g << 8) | r;
    }

    private void ensureTexture(int size) {
        // renderRadar always passes GRID, so the texture is created once and only rebuilt if the
        // size changes.
        if (texture != null && texSize == size) return;
        if (texture != null) {
            // The id is released before closing, then registered again with the new texture below.
            Minecraft.getInstance().getTextureManager().release(textureId);
            texture.close();
        }
        texture = new DynamicTexture(size, size, false);
        texSize = size;
        Minecraft.getInstance().getTextureManager().register(textureId, texture);
    }

    // ---------------------------------------------------------------- PMW reflective queries

    @Nullable
    private static Object getWeatherHandler() {
        try {
            return gbceWeatherHandlerField != null ? gbceWeatherHandlerField.get(null) : null;
        } catch (Throwable t) { return null; }
    }

    @Nullable
    private List<?> getStorms() {
        try {
            Object wh = getWeatherHandler();
            if (wh == null || getStormsMethod == null) return null;
            Object result = getStormsMethod.invoke(wh);
            return result instanceof List<?> list ? list : null;
        } catch (Throwable t) { return null; }
    }

    // ---------------------------------------------------------------- reflective primitives

    private static boolean getBool(@Nullable Field f, Object obj, boolean def) {
        if (f == null) return def;
        try { return f.getBoolean(obj); } catch (Throwable t) { return def; }
    }

    // ---------------------------------------------------------------- cleanup

    @Override
    public void close() {
        // Safe to call twice. After closing, the next tick creates and registers a fresh texture.
        if (texture != null) {
            Minecraft.getInstance().getTextureManager().release(textureId);
            texture.close();
            texture = null;
        }
    }
}
