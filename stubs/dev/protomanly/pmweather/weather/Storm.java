// Stand-in for PMWeather's Storm: the public state the mod reads, and its radar footprint and return.
package dev.protomanly.pmweather.weather;

import dev.protomanly.pmweather.block.entity.RadarBlockEntity;

import net.minecraft.world.phys.Vec3;

public class Storm {
    /** Radius of a storm's radar echo, in blocks, for one unit of footprint (supercells span 3, squall lines 2). */
    static final float CELL_SIZE = 300f;

    public long ID;
    public StormType stormType = StormType.SUPERCELL;
    public int stage;
    public int maxStage;
    public int energy;
    public int windspeed;
    public int maxWindspeed;
    /** The tornado's width in blocks. */
    public float width;
    public Vec3 position = Vec3.ZERO;
    /** Blocks per tick. */
    public Vec3 velocity = Vec3.ZERO;
    public int tornadoOnGroundTicks;
    public boolean dead;
    public boolean isDying;
    public float occlusion;
    public boolean visualOnly;

    public Storm(long id) {
        this.ID = id;
    }

    public boolean hasRadarRepresentation() {
        return !dead;
    }

    /** How far from its centre the storm gives radar returns. */
    public float getRadarRenderRange() {
        return switch (stormType) {
            case SUPERCELL -> CELL_SIZE * 3f;
            case SQUALL -> CELL_SIZE * 2f;
            default -> CELL_SIZE;
        };
    }

    /**
     * Reflectivity at a point (1.0 = 60 dBZ): the storm's peak at its centre, falling linearly to 0 at the edge of
     * its range. The peak grows with stage and energy (stage 0 about 27 dBZ, stage 3 with energy 80 about 64 dBZ).
     */
    public float getRadarReflectivityReturn(RadarBlockEntity radar, Vec3 pos) {
        double dx = pos.x - position.x, dz = pos.z - position.z;
        double f = 1.0 - Math.sqrt(dx * dx + dz * dz) / getRadarRenderRange();
        if (f <= 0) return 0f;
        float peak = 0.45f + 0.15f * stage + energy / 500f;
        return (float) (peak * f);
    }
}
