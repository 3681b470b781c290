/*
 * Represents one weather warning area on the X/Z plane, with its expiry and below-criteria timers
 * and its geometry tests. A warning is built in one of four ways: from a tracked storm, from a
 * manual rectangle, from a manual point list, or from a network buffer. For storm warnings,
 * fromStorm projects an outline ahead of the storm along its motion axis, and
 * updatePolygonFromStorm later pulls the rear edge forward as the storm advances.
 * containsPosition, intersectsSquare and polygonCornersWorld test against a free polygon when one
 * is set, and against the rotated rectangle or trapezoid otherwise. toSyncBuffer and
 * fromSyncBuffer must read and write fields in the same order.
 */
package dev.cynotro.warnings;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

public class IssuedWarning {

    /**
     * A counter shared by every instance and advanced by every constructor call, including the
     * call inside fromSyncBuffer, which then overwrites the id it drew.
     */
    private static long nextWarningId = 1;
    /**
     * Not final because fromSyncBuffer replaces the id drawn from the counter with the transmitted
     * one.
     */
    private long warningId;
    private final long stormId;
    private WarningLevel level;
    private Vec3 polygonCenter;
    private float polygonHalfWidth;
    private float polygonHalfHeight;
    private float polygonRotation;
    /**
     * axisDir, frontPoint and rearPoint are set only by fromStorm; for manual or synced warnings
     * they stay null, and updatePolygonFromStorm and needsDownstream then return false.
     */
    private Vec3 axisDir;
    private Vec3 frontPoint;
    private Vec3 rearPoint;
    private final int stormType;
    private int stormStage;
    private final long creationTime;
    private final long creationGameTime;
    private long expirationGameTime;
    private boolean stormHasLeft;
    private float lastStormWidth;
    private long lastSizeUpdateGameTime;
    /**
     * -1 means the warning currently meets its criteria; any other value is the game tick at which
     * it first fell below them.
     */
    private long belowCriteriaStartTime = -1;
    private String chatWarningId = null;
    private String dimensionKey = null;
    private boolean manual = false;
    /**
     * When non-null, this point list replaces the rectangle in the containment, corner and radar
     * conversions.
     */
    @Nullable
    private Vec3[] manualPolygon;
    @Nullable
    private UUID issuerUuid;

    /**
     * trimIntervalTicks picks between these two, depending on whether the mod "pmwuao" is loaded.
     */
    public static final long TRIM_INTERVAL_TICKS_NO_AO = 1000;
    public static final long TRIM_INTERVAL_TICKS_AO = 250;
    public static final long BELOW_CRITERIA_EXPIRATION_TICKS = 250;
    public static final long DEFAULT_DURATION_TICKS = 2000;

    public static final float PMWEATHER_STORM_SIZE = 300f;
    public static final float REAR_BUFFER = 200f;
    public static final float FRONT_BUFFER = 200f;
    public static final float MIN_PROJECTION = 250f;
    public static final float MAX_PROJECTION = 1200f;
    public static final float DOWNSTREAM_MINUTES = 30f;
    public static final float WOBBLE_BUFFER = 80f;
    public static final float MAX_OCCLUSION_ROTATION_DEG = 20f;
    public static final float MIN_POLYGON_LENGTH = 150f;

    /**
     * Expiry is counted from the given game tick; for example, tick 1000 with a duration of 2000
     * expires after tick 3000.
     */
    public IssuedWarning(long stormId, WarningLevel level, Vec3 polygonCenter,
                         float halfWidth, float halfHeight, float rotation,
                         int stormType, int stormStage, long durationTicks,
                         float stormWidth, long currentGameTime) {
        this.warningId = nextWarningId++;
        this.stormId = stormId;
        this.level = level;
        this.polygonCenter = polygonCenter;
        this.polygonHalfWidth = halfWidth;
        this.polygonHalfHeight = halfHeight;
        this.polygonRotation = rotation;
        this.stormType = stormType;
        this.stormStage = stormStage;
        this.creationTime = System.currentTimeMillis();
        this.creationGameTime = currentGameTime;
        this.expirationGameTime = currentGameTime + durationTicks;
        this.stormHasLeft = false;
        this.lastStormWidth = stormWidth;
        this.lastSizeUpdateGameTime = currentGameTime;
    }
    /**
     * Storm type sets the core half-width: type 0 gives 300×3×0.4 = 360, type 1 gives 300×2×0.6 =
     * 360, and any other type gives 180; WOBBLE_BUFFER then adds 80.
     */
    public static IssuedWarning fromStorm(TrackedStorm storm, WarningLevel level, long currentGameTime) {
        int type = storm.getStormType();
        int stage = storm.getStage();
        Vec3 mesoPos = storm.getPosition();
        Vec3 corePos = storm.getCorePosition();
        Vec3 velocity = storm.getVelocity();
        float stormWidth = storm.getWidth();

        // Tornado warnings follow the storm position, while other levels follow the core position.
        Vec3 stormPos = level.isTornadoWarning() ? mesoPos : corePos;

        float coreHalfWidth;
        if (type == 0) {
            float supercellFootprint = PMWEATHER_STORM_SIZE * 3f;
            coreHalfWidth = supercellFootprint * 0.4f;
        } else if (type == 1) {
            float squallFootprint = PMWEATHER_STORM_SIZE * 2f;
            coreHalfWidth = squallFootprint * 0.6f;
        } else {
            coreHalfWidth = PMWEATHER_STORM_SIZE * 0.6f;
        }

        float halfW = coreHalfWidth + WOBBLE_BUFFER;

        float stormSpeedBlocksPerTick = (float) velocity.horizontalDistance();
        float stormSpeedBlocksPerMinute = stormSpeedBlocksPerTick * 16.67f;
        // Example: a speed of 0.5 per tick becomes 8.335, and times 30 gives 250.05, which the
        // clamp keeps; a stalled storm is raised to 250, and anything over 1200 is cut to 1200.
        float projectionDistance = stormSpeedBlocksPerMinute * DOWNSTREAM_MINUTES;

        projectionDistance = Math.max(projectionDistance, MIN_PROJECTION);
        projectionDistance = Math.min(projectionDistance, MAX_PROJECTION);

        Vec3 motionDir;
        // Near-zero velocity cannot give a usable direction, so the heading in degrees is used
        // instead: 0 gives (0, 0, -1) and 90 gives (1, 0, 0).
        if (velocity.horizontalDistance() > 0.01) {
            motionDir = new Vec3(velocity.x, 0, velocity.z).normalize();
        } else {
            double headingRad = Math.toRadians(storm.getMovementDirection());
            motionDir = new Vec3(Math.sin(headingRad), 0, -Math.cos(headingRad));
        }

        // With a projection of 250, the front lies 450 ahead and the rear 200 behind, so the
        // length is 650, halfH is 325, and the centre sits 125 ahead of the storm.
        Vec3 frontPoint = stormPos.add(motionDir.scale(projectionDistance + FRONT_BUFFER));
        Vec3 rearPoint = stormPos.subtract(motionDir.scale(REAR_BUFFER));

        Vec3 polygonCenter = frontPoint.add(rearPoint).scale(0.5);

        float halfH = (float) (frontPoint.distanceTo(rearPoint) / 2.0);

        float baseRotation = storm.getMovementDirection();

        // Only cycling type-0 storms tilt the outline, by the occlusion value times 20 degrees.
        float occlusionRotation = 0;
        if (type == 0 && storm.isCycling()) {
            occlusionRotation = storm.getOcclusion() * MAX_OCCLUSION_ROTATION_DEG;
        }

        float finalRotation = baseRotation + occlusionRotation;

        IssuedWarning warning = new IssuedWarning(storm.getId(), level, polygonCenter,
            halfW, halfH, finalRotation, type, stage, DEFAULT_DURATION_TICKS, stormWidth, currentGameTime);
        warning.axisDir = motionDir;
        warning.frontPoint = frontPoint;
        warning.rearPoint = rearPoint;
        warning.dimensionKey = storm.getDimensionKey();
        return warning;
    }

    /**
     * Manual warnings carry storm id -1, stage 3 and width 0, and have no motion axis, so they are
     * never trimmed.
     */
    public static IssuedWarning fromManual(WarningLevel level, Vec3 center,
                                           float halfWidth, float halfHeight, float rotation,
                                           int stormType, long durationTicks, long currentGameTime) {
        IssuedWarning warning = new IssuedWarning(-1, level, center, halfWidth, halfHeight,
            rotation, stormType, 3, durationTicks, 0, currentGameTime);
        warning.manual = true;
        return warning;
    }

    /**
     * Centre and half sizes come from the points' bounding box, and the array itself is stored for
     * the exact tests. An empty array leaves the extremes untouched, giving a centre at the origin
     * and negative infinite half sizes.
     */
    public static IssuedWarning fromManualPolygon(WarningLevel level, Vec3[] points, long durationTicks, long currentGameTime) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (Vec3 p : points) {
            minX = Math.min(minX, p.x); maxX = Math.max(maxX, p.x);
            minZ = Math.min(minZ, p.z); maxZ = Math.max(maxZ, p.z);
        }
        Vec3 center = new Vec3((minX + maxX) / 2.0, 0, (minZ + maxZ) / 2.0);
        float halfW = (float) ((maxX - minX) / 2.0);
        float halfH = (float) ((maxZ - minZ) / 2.0);
        IssuedWarning warning = new IssuedWarning(-1, level, center, halfW, halfH,
            0, 1, 3, durationTicks, 0, currentGameTime);
        warning.manual = true;
        warning.manualPolygon = points;
        return warning;
    }

    @Nullable
    public Vec3[] getManualPolygon() {
        return manualPolygon;
    }

    @Nullable
    public UUID getIssuerUuid() {
        return issuerUuid;
    }

    public void setIssuerUuid(UUID uuid) {
        this.issuerUuid = uuid;
    }

    /**
     * The stage is refreshed before any early return. Positions are measured along axisDir from
     * the front point, so the front is 0 and the rear is negative. The rear moves only forward,
     * toward the storm minus REAR_BUFFER, and stops at -150. Example: rear at -650 and storm at
     * -200 gives -400, for a new halfH of 200.
     */
    public boolean updatePolygonFromStorm(TrackedStorm storm, long currentGameTime) {
        this.stormStage = storm.getStage();

        if (axisDir == null || frontPoint == null || rearPoint == null) return false;

        if (currentGameTime - lastSizeUpdateGameTime < trimIntervalTicks()) return false;

        Vec3 stormPos = level.isTornadoWarning() ? storm.getPosition() : storm.getCorePosition();

        double stormAlong = stormPos.subtract(frontPoint).dot(axisDir);
        double desiredRearAlong = stormAlong - REAR_BUFFER;
        double currentRearAlong = rearPoint.subtract(frontPoint).dot(axisDir);
        double newRearAlong = Math.max(currentRearAlong, desiredRearAlong);

        newRearAlong = Math.min(newRearAlong, -MIN_POLYGON_LENGTH);

        // If the rear would not move, false is returned without touching lastSizeUpdateGameTime,
        // so the next call may try again at once.
        if (newRearAlong <= currentRearAlong + 0.01) return false;

        rearPoint = frontPoint.add(axisDir.scale(newRearAlong));

        polygonCenter = frontPoint.add(rearPoint).scale(0.5);
        polygonHalfHeight = (float) (frontPoint.distanceTo(rearPoint) / 2.0);

        lastSizeUpdateGameTime = currentGameTime;
        return true;
    }

    private static long trimIntervalTicks() {
        return ModList.get().isLoaded("pmwuao")
            ? TRIM_INTERVAL_TICKS_AO
            : TRIM_INTERVAL_TICKS_NO_AO;
    }

    /**
     * True while the storm is no more than REAR_BUFFER behind the front point or past it; for
     * example, -150 gives true and -300 gives false.
     */
    public boolean needsDownstream(TrackedStorm storm) {
        if (axisDir == null || frontPoint == null) return false;
        Vec3 stormPos = level.isTornadoWarning() ? storm.getPosition() : storm.getCorePosition();
        double stormAlong = stormPos.subtract(frontPoint).dot(axisDir);
        return stormAlong >= -REAR_BUFFER;
    }

    public long getWarningId() { return warningId; }
    public long getStormId() { return stormId; }
    public WarningLevel getLevel() { return level; }
    public Vec3 getPolygonCenter() { return polygonCenter; }
    public float getPolygonHalfWidth() { return polygonHalfWidth; }
    public float getPolygonHalfHeight() { return polygonHalfHeight; }
    public float getPolygonRotation() { return polygonRotation; }
    public int getStormType() { return stormType; }
    public int getStormStage() { return stormStage; }
    public long getCreationTime() { return creationTime; }
    public long getCreationGameTime() { return creationGameTime; }
    public long getExpirationGameTime() { return expirationGameTime; }
    public boolean hasStormLeft() { return stormHasLeft; }
    public void setStormHasLeft(boolean left) { this.stormHasLeft = left; }
    public void setLevel(WarningLevel newLevel) { this.level = newLevel; }
    public String getChatWarningId() { return chatWarningId; }
    public void setChatWarningId(String chatWarningId) { this.chatWarningId = chatWarningId; }
    public String getDimensionKey() { return dimensionKey; }
    public void setDimensionKey(String dimensionKey) { this.dimensionKey = dimensionKey; }
    public boolean isManual() { return manual; }

    /**
     * Only the first call records a tick, so repeated calls do not restart the expiry countdown.
     */
    public void markBelowCriteria(long currentGameTime) {
        if (belowCriteriaStartTime < 0) {
            belowCriteriaStartTime = currentGameTime;
        }
    }

    public void markMeetsCriteria() {
        belowCriteriaStartTime = -1;
    }

    public boolean isBelowCriteria() {
        return belowCriteriaStartTime >= 0;
    }

    /**
     * Example: falling below criteria at tick 1000 makes this true from tick 1250 on.
     */
    public boolean shouldExpireDueToCriteria(long currentGameTime) {
        if (belowCriteriaStartTime < 0) return false;
        return (currentGameTime - belowCriteriaStartTime) >= BELOW_CRITERIA_EXPIRATION_TICKS;
    }

    /**
     * The comparison is strict, so the warning still counts as live on its expiration tick itself.
     */
    public boolean isExpired(long currentGameTime) {
        return currentGameTime > expirationGameTime;
    }

    /**
     * The offset is turned by -rotation into the outline's frame, where local Z runs along the
     * height; Y is ignored.
     */
    public boolean containsPosition(Vec3 pos) {
        if (manualPolygon != null) {
            return pointInPolygon(pos.x, pos.z, manualPolygon);
        }
        double dx = pos.x - polygonCenter.x;
        double dz = pos.z - polygonCenter.z;

        double radians = Math.toRadians(-polygonRotation);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        double localX = dx * cos - dz * sin;
        double localZ = dx * sin + dz * cos;

        if (stormType == 0) {
            // The half-width scales with 1 - 0.2×(localZ/hh): it is 1.2×hw at -hh and 0.8×hw at
            // +hh, matching the corners built by rotatedCorners.
            float trapezoidFactor = 0.2f;
            double normalizedZ = localZ / polygonHalfHeight;
            double widthMultiplier = 1.0 - (trapezoidFactor * normalizedZ);
            double adjustedHalfWidth = polygonHalfWidth * widthMultiplier;

            return Math.abs(localX) <= adjustedHalfWidth && Math.abs(localZ) <= polygonHalfHeight;
        }

        return Math.abs(localX) <= polygonHalfWidth && Math.abs(localZ) <= polygonHalfHeight;
    }

    /**
     * Outside the outline, this falls back to a circle around the centre; for example, half sizes
     * 440 and 325 with a maxDistance of 100 accept points within 540. For drawn polygons the
     * centre and half sizes come from the bounding box.
     */
    public boolean isNearPolygon(Vec3 pos, double maxDistance) {
        if (containsPosition(pos)) return true;
        double dist = Math.sqrt(
            Math.pow(pos.x - polygonCenter.x, 2) +
            Math.pow(pos.z - polygonCenter.z, 2)
        );
        return dist <= Math.max(polygonHalfWidth, polygonHalfHeight) + maxDistance;
    }

    /**
     * The outline and an axis-aligned square of side 2×half overlap unless an edge normal of
     * either shape separates them, which is the separating-axis test for convex shapes.
     */
    public boolean intersectsSquare(double sx, double sz, double half) {
        double[][] poly = polygonCornersWorld();
        double[][] square = {
            {sx - half, sz - half},
            {sx + half, sz - half},
            {sx + half, sz + half},
            {sx - half, sz + half}
        };
        return !hasSeparatingAxis(poly, square) && !hasSeparatingAxis(square, poly);
    }

    /**
     * This is an even-odd ray cast toward +X, and each edge straddling z = pz flips the result.
     * The straddle check runs first, so horizontal edges never reach the division.
     */
    private static boolean pointInPolygon(double px, double pz, Vec3[] poly) {
        boolean inside = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++) {
            double xi = poly[i].x, zi = poly[i].z;
            double xj = poly[j].x, zj = poly[j].z;
            boolean intersect = ((zi > pz) != (zj > pz))
                && (px < (xj - xi) * (pz - zi) / (zj - zi) + xi);
            if (intersect) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** The outline's world X/Z corners: the drawn points, or the rotated rectangle/trapezoid. */
    public double[][] polygonCornersWorld() {
        if (manualPolygon != null) {
            double[][] out = new double[manualPolygon.length][2];
            for (int i = 0; i < manualPolygon.length; i++) {
                out[i][0] = manualPolygon[i].x;
                out[i][1] = manualPolygon[i].z;
            }
            return out;
        }
        return rotatedCorners(polygonCenter.x, polygonCenter.z, polygonHalfWidth, polygonHalfHeight,
                polygonRotation, stormType);
    }

    /**
     * The four corners of a warning rectangle centred on (centerX, centerZ), turned by rotation
     * degrees. Storm type 0 gives a trapezoid: 1.2 × hw at -hh, 0.8 × hw at +hh.
     */
    public static double[][] rotatedCorners(double centerX, double centerZ, double hw, double hh,
                                            float rotation, int stormType) {
        double[][] local;
        if (stormType == 0) {
            double topHalf = hw * 0.8;
            double botHalf = hw * 1.2;
            local = new double[][]{
                {-botHalf, -hh}, {botHalf, -hh}, {topHalf, hh}, {-topHalf, hh}
            };
        } else {
            local = new double[][]{
                {-hw, -hh}, {hw, -hh}, {hw, hh}, {-hw, hh}
            };
        }
        // This is the inverse of the rotation in containsPosition, so these corners bound the same
        // region that containsPosition accepts.
        double rad = Math.toRadians(-rotation);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        double[][] world = new double[4][2];
        for (int i = 0; i < 4; i++) {
            double lx = local[i][0];
            double lz = local[i][1];
            double dx = cos * lx + sin * lz;
            double dz = -sin * lx + cos * lz;
            world[i][0] = centerX + dx;
            world[i][1] = centerZ + dz;
        }
        return world;
    }

    /**
     * The edge normal (-dz, dx) is left unnormalised, since only the order of the projected
     * intervals matters. Intervals that merely touch count as overlapping, so touching shapes
     * intersect.
     */
    private static boolean hasSeparatingAxis(double[][] src, double[][] other) {
        int n = src.length;
        for (int i = 0; i < n; i++) {
            double x1 = src[i][0];
            double z1 = src[i][1];
            double x2 = src[(i + 1) % n][0];
            double z2 = src[(i + 1) % n][1];
            double nx = -(z2 - z1);
            double nz = x2 - x1;
            double minA = Double.POSITIVE_INFINITY, maxA = Double.NEGATIVE_INFINITY;
            for (double[] p : src) {
                double d = p[0] * nx + p[1] * nz;
                if (d < minA) minA = d;
                if (d > maxA) maxA = d;
            }
            double minB = Double.POSITIVE_INFINITY, maxB = Double.NEGATIVE_INFINITY;
            for (double[] p : other) {
                double d = p[0] * nx + p[1] * nz;
                if (d < minB) minB = d;
                if (d > maxB) maxB = d;
            }
            if (maxA < minB || maxB < minA) return true;
        }
        return false;
    }

    /**
     * World coordinates map to a unit square with the radar at 0.5 and 2×radarRange spanning 0 to
     * 1; for example, radar at 0, range 500 and centre X 250 give 0.75. Only the centre is clamped
     * to [0, 1], and the half sizes and drawn points are not.
     */
    public AlertPolygon toAlertPolygon(double radarX, double radarZ, double radarRange) {
        double worldDx = polygonCenter.x - radarX;
        double worldDz = polygonCenter.z - radarZ;

        double cx = 0.5 + (worldDx / (radarRange * 2));
        double cz = 0.5 + (worldDz / (radarRange * 2));

        cx = Math.max(0, Math.min(1, cx));
        cz = Math.max(0, Math.min(1, cz));

        float halfW = (float) (polygonHalfWidth / (radarRange * 2));
        float halfH = (float) (polygonHalfHeight / (radarRange * 2));

        AlertPolygon ap = new AlertPolygon(warningId, cx, cz, halfW, halfH,
            polygonRotation, level.ordinal(), stormType, stormStage);
        if (manualPolygon != null) {
            double[][] pts = new double[manualPolygon.length][2];
            for (int i = 0; i < manualPolygon.length; i++) {
                pts[i][0] = 0.5 + (manualPolygon[i].x - radarX) / (radarRange * 2);
                pts[i][1] = 0.5 + (manualPolygon[i].z - radarZ) / (radarRange * 2);
            }
            ap.points = pts;
        }
        return ap;
    }

    /**
     * Only X and Z are written; the expiry, timers, dimension, chat id and motion axis are not
     * sent.
     */
    public void toSyncBuffer(FriendlyByteBuf buf) {
        buf.writeLong(warningId);
        buf.writeLong(stormId);
        buf.writeInt(level.ordinal());
        buf.writeDouble(polygonCenter.x);
        buf.writeDouble(polygonCenter.z);
        buf.writeFloat(polygonHalfWidth);
        buf.writeFloat(polygonHalfHeight);
        buf.writeFloat(polygonRotation);
        buf.writeInt(stormType);
        buf.writeInt(stormStage);
        buf.writeInt(manualPolygon == null ? 0 : manualPolygon.length);
        if (manualPolygon != null) {
            for (Vec3 p : manualPolygon) { buf.writeDouble(p.x); buf.writeDouble(p.z); }
        }
        buf.writeBoolean(issuerUuid != null);
        if (issuerUuid != null) buf.writeUUID(issuerUuid);
    }

    /**
     * Fields are read in the order toSyncBuffer writes them.
     */
    public static IssuedWarning fromSyncBuffer(FriendlyByteBuf buf) {
        long warningId = buf.readLong();
        long stormId = buf.readLong();
        WarningLevel level = WarningLevel.fromOrdinal(buf.readInt());
        double centerX = buf.readDouble();
        double centerZ = buf.readDouble();
        float halfWidth = buf.readFloat();
        float halfHeight = buf.readFloat();
        float rotation = buf.readFloat();
        int stormType = buf.readInt();
        int stormStage = buf.readInt();
        int nPts = buf.readInt();
        Vec3[] poly = null;
        if (nPts > 0) {
            // Each point needs 16 bytes, so 40 readable bytes allow at most two; a larger count
            // throws before the array is allocated.
            if (nPts > buf.readableBytes() / (2 * Double.BYTES)) {
                throw new IndexOutOfBoundsException("Polygon point count " + nPts
                    + " exceeds readable bytes " + buf.readableBytes());
            }
            poly = new Vec3[nPts];
            for (int i = 0; i < nPts; i++) poly[i] = new Vec3(buf.readDouble(), 0, buf.readDouble());
        }
        UUID issuer = buf.readBoolean() ? buf.readUUID() : null;

        Vec3 center = new Vec3(centerX, 0, centerZ);
        // The warning gets a default expiry counted from tick 0 and has no motion axis, so it is
        // never trimmed.
        IssuedWarning warning = new IssuedWarning(
                stormId, level, center, halfWidth, halfHeight, rotation,
                stormType, stormStage, DEFAULT_DURATION_TICKS, 0, 0);
        warning.warningId = warningId;
        warning.manualPolygon = poly;
        warning.issuerUuid = issuer;
        // The manual flag is inferred from a polygon or an issuer, so a manual rectangle without
        // an issuer arrives as non-manual.
        if (poly != null || issuer != null) warning.manual = true;
        return warning;
    }
}
