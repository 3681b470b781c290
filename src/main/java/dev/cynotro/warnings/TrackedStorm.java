package dev.cynotro.warnings;

import net.minecraft.world.phys.Vec3;

/**
 * One storm read from PMWeather, as StormTracker.parseStorm fills it, plus the warning and
 * spotter state that StormTracker.updateFromLevel carries from cycle to cycle.
 */
public class TrackedStorm {

    private final long id;
    private String dimensionKey;
    // The storm type's shader id: 0 supercell, 1 squall line.
    private int stormType;
    private int stage;
    private int maxStage;
    private int energy;
    private int windspeed;
    private int maxWindspeed;
    private float width;
    private Vec3 position = Vec3.ZERO;
    private Vec3 velocity = Vec3.ZERO;
    private int tornadoOnGroundTicks;
    private boolean dying;
    private float occlusion;

    // Carried over by StormTracker; everything above is refreshed every cycle.
    private WarningLevel currentWarningLevel = WarningLevel.NONE;
    private boolean spotterConfirmed;
    private boolean spotterReportedHail;
    private boolean spotterReportedWind;
    private String clientWarningId;

    public TrackedStorm(long id) {
        this.id = id;
    }

    public long getId() { return id; }
    public String getDimensionKey() { return dimensionKey; }
    public void setDimensionKey(String dimensionKey) { this.dimensionKey = dimensionKey; }
    public int getStormType() { return stormType; }
    public void setStormType(int stormType) { this.stormType = stormType; }
    public int getStage() { return stage; }
    public void setStage(int stage) { this.stage = stage; }
    public int getMaxStage() { return maxStage; }
    public void setMaxStage(int maxStage) { this.maxStage = maxStage; }
    public int getEnergy() { return energy; }
    public void setEnergy(int energy) { this.energy = energy; }
    public int getWindspeed() { return windspeed; }
    public void setWindspeed(int windspeed) { this.windspeed = windspeed; }
    public void setMaxWindspeed(int maxWindspeed) { this.maxWindspeed = maxWindspeed; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public Vec3 getPosition() { return position; }
    public void setPosition(Vec3 position) { this.position = position; }
    public Vec3 getVelocity() { return velocity; }
    public void setVelocity(Vec3 velocity) { this.velocity = velocity; }
    public int getTornadoOnGroundTicks() { return tornadoOnGroundTicks; }
    public void setTornadoOnGroundTicks(int ticks) { this.tornadoOnGroundTicks = ticks; }
    public void setDying(boolean dying) { this.dying = dying; }
    public float getOcclusion() { return occlusion; }
    public void setOcclusion(float occlusion) { this.occlusion = occlusion; }
    public WarningLevel getCurrentWarningLevel() { return currentWarningLevel; }
    public void setCurrentWarningLevel(WarningLevel level) { this.currentWarningLevel = level; }
    public boolean isSpotterConfirmed() { return spotterConfirmed; }
    public void setSpotterConfirmed(boolean confirmed) { this.spotterConfirmed = confirmed; }
    public boolean isSpotterReportedHail() { return spotterReportedHail; }
    public void setSpotterReportedHail(boolean reported) { this.spotterReportedHail = reported; }
    public boolean isSpotterReportedWind() { return spotterReportedWind; }
    public void setSpotterReportedWind(boolean reported) { this.spotterReportedWind = reported; }
    public void setClientWarningId(String clientWarningId) { this.clientWarningId = clientWarningId; }

    public boolean isSupercell() {
        return stormType == 0;
    }

    public boolean isSquallLine() {
        return stormType == 1;
    }

    public String getStormTypeName() {
        return switch (stormType) {
            case 0 -> "Supercell";
            case 1 -> "Squall Line";
            // TornadoDetector treats legacy id 3 as a tornado.
            case 3 -> "Tornado";
            default -> "Type " + stormType;
        };
    }

    /**
     * The same rule as TornadoDetector.isActiveTornado (dead storms are never tracked).
     */
    public boolean hasTornadoOnGround() {
        return (stormType == 0 && stage >= 3 && tornadoOnGroundTicks > 0) || stormType == 3;
    }

    public int getTornadoOnGroundSeconds() {
        return tornadoOnGroundTicks / 20;
    }

    /**
     * A storm whose occlusion has begun is cycling.
     */
    public boolean isCycling() {
        return occlusion > 0f;
    }

    /**
     * The precipitation core that severe polygons follow. PMWeather's position is the
     * mesocyclone; a supercell's core lies ahead of it along the motion, half a storm size away.
     * Other storms, and a supercell that does not move, have their core at the position.
     */
    public Vec3 getCorePosition() {
        Vec3 motion = new Vec3(velocity.x, 0, velocity.z);
        if (!isSupercell() || motion.horizontalDistance() <= 0.01) return position;
        return position.add(motion.normalize().scale(IssuedWarning.PMWEATHER_STORM_SIZE * 0.5f));
    }

    /**
     * Heading in degrees 0..360: 0 moves toward -Z (north), 90 toward +X (east), as
     * IssuedWarning.fromStorm turns it back into a direction. A storm that does not move gives 0.
     */
    public float getMovementDirection() {
        if (velocity.x == 0 && velocity.z == 0) return 0f;
        double angle = Math.toDegrees(Math.atan2(velocity.x, -velocity.z));
        if (angle < 0) angle += 360;
        return (float) angle;
    }

    public String getMovementDirectionString() {
        String[] names = {"north", "northeast", "east", "southeast",
                "south", "southwest", "west", "northwest"};
        // 45-degree sectors centred on each direction; 360 wraps to north.
        return names[(int) Math.round(getMovementDirection() / 45.0) % 8];
    }

    /**
     * Blocks per MC-hour (1000 ticks) from the horizontal velocity in blocks per tick.
     */
    public int getMovementSpeedBlocksPerMCHour() {
        return (int) Math.round(velocity.horizontalDistance() * 1000.0);
    }

    /**
     * The inverse of WarningGenerator.paramsManual's conversion, bph = mph × 22.7272.
     */
    public int getMovementSpeedMPH() {
        return (int) Math.round(getMovementSpeedBlocksPerMCHour() / 22.727272727272727);
    }
}
