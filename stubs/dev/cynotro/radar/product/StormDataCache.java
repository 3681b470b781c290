// Stand-in for PMWU-RE's StormDataCache: snapshots of the weather mod's (client) storms, with hail and debris fields.
// As for a mod that is not installed, the class fails to load unless ModList has "pmwure".
package dev.cynotro.radar.product;

import dev.protomanly.pmweather.event.GameBusClientEvents;
import dev.protomanly.pmweather.weather.Storm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

public final class StormDataCache {
    static {
        if (!ModList.get().isLoaded("pmwure")) throw new IllegalStateException("PMWU-RE is not loaded");
    }

    private static final StormDataCache INSTANCE = new StormDataCache();
    /** Radius of a supercell's hail core, in blocks. */
    private static final double HAIL_CORE_RADIUS = 300.0;

    private List<StormSnapshot> storms = List.of();

    public static StormDataCache getInstance() {
        return INSTANCE;
    }

    /** Re-reads the live storms (dead and visual-only ones are left out). */
    public void forceRefresh(long worldTime) {
        List<StormSnapshot> out = new ArrayList<>();
        if (GameBusClientEvents.weatherHandler != null) {
            for (Storm s : GameBusClientEvents.weatherHandler.getStorms()) {
                if (!s.dead && !s.visualOnly) out.add(new StormSnapshot(s));
            }
        }
        storms = out;
    }

    public List<StormSnapshot> getStorms() {
        return storms;
    }

    /** The nearest storm whose radar footprint covers the point, or null. */
    @Nullable
    public StormSnapshot findNearestStorm(Vec3 pos) {
        StormSnapshot best = null;
        double bestD = Double.MAX_VALUE;
        for (StormSnapshot s : storms) {
            double d = s.distanceTo(pos);
            if (d <= s.range && d < bestD) { best = s; bestD = d; }
        }
        return best;
    }

    /** Hail intensity 0..1: a supercell from stage 2 has a core that falls off from its centre, scaled by energy. */
    public float getHailAt(StormSnapshot storm, Vec3 pos) {
        if (!storm.isSupercell() || storm.stage < 2) return 0f;
        double f = 1.0 - storm.distanceTo(pos) / HAIL_CORE_RADIUS;
        return f <= 0 ? 0f : (float) (f * Math.min(1.0, storm.energy / 100.0));
    }

    /** Debris-ball index (0..0.004) around a tornado's debris: 1.5 tornado widths wide, growing with the debris. */
    public float calcDebrisBall(Vec3 pos, StormSnapshot storm) {
        if (storm.debrisCount <= 0f) return 0f;
        double radius = Math.max(storm.width, 16f) * 1.5;
        double f = 1.0 - storm.distanceTo(pos) / radius;
        return f <= 0 ? 0f : (float) (0.004 * f * Math.min(1.0, storm.debrisCount / 100.0));
    }

    public static final class StormSnapshot {
        public final double x;
        public final double z;
        public final float width;
        public final double range;
        public final int stormTypeId;
        public final int stage;
        public final int energy;
        public final int windspeed;
        /** Debris lofted by a tornado on the ground: its wind speed, built up over its first 10 s. */
        public final float debrisCount;

        StormSnapshot(Storm s) {
            x = s.position.x;
            z = s.position.z;
            width = s.width;
            range = s.getRadarRenderRange();
            stormTypeId = s.stormType.getShaderId();
            stage = s.stage;
            energy = s.energy;
            windspeed = s.windspeed;
            debrisCount = s.tornadoOnGroundTicks > 0 ? s.windspeed * Math.min(1f, s.tornadoOnGroundTicks / 200f) : 0f;
        }

        public boolean isSupercell() {
            return stormTypeId == 0;
        }

        double distanceTo(Vec3 pos) {
            double dx = pos.x - x, dz = pos.z - z;
            return Math.sqrt(dx * dx + dz * dz);
        }
    }
}
