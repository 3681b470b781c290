/*
 * Holds one warning area as centre, half-extents, rotation, a level ordinal, storm type and stage,
 * plus an optional list of explicit world X/Z points. The area is carried in two formats: NBT with
 * named keys, where points are written as a list of compounds only when there are some, and a
 * network buffer with a fixed field order, then a point count and the coordinate pairs. Each
 * reader must consume fields exactly as its writer produced them. The network reader also checks
 * the point count against the remaining bytes before it allocates.
 */
package dev.cynotro.warnings;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;

import org.jetbrains.annotations.Nullable;

/**
 * Represents a warning polygon, serializable to NBT and network buffers
 */
public class AlertPolygon {
    public final long id;
    public final double centerX;
    public final double centerZ;
    public final float halfWidth;
    public final float halfHeight;
    public final float rotationDeg;
    /**
     * Kept as a raw int, so both formats write it unchanged. getWarningLevel turns it back into a
     * level on every call.
     */
    public final int warningOrdinal;  // WarningLevel ordinal
    public final int stormType;
    public final int stormStage;      // Storm stage
    // Explicit world-XZ polygon points (null = classic rectangle).
    @Nullable public double[][] points;

    /**
     * The points are not a constructor argument. They stay null until a reader or a caller assigns
     * the public field afterwards.
     */
    public AlertPolygon(long id, double centerX, double centerZ, float halfWidth, float halfHeight, 
                       float rotationDeg, int warningOrdinal, int stormType, int stormStage) {
        this.id = id;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
        this.rotationDeg = rotationDeg;
        this.warningOrdinal = warningOrdinal;
        this.stormType = stormType;
        this.stormStage = stormStage;
    }

    /**
     * Get the warning level enum from the ordinal
     */
    public WarningLevel getWarningLevel() {
        return WarningLevel.fromOrdinal(warningOrdinal);
    }

    /**
     * Get the color for this polygon based on warning level
     */
    public int getColor() {
        return getWarningLevel().getColor();
    }

    /**
     * Convert to NBT compound
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("id", id);
        tag.putDouble("cx", centerX);
        tag.putDouble("cz", centerZ);
        tag.putFloat("hw", halfWidth);
        tag.putFloat("hh", halfHeight);
        tag.putFloat("rot", rotationDeg);
        tag.putInt("lvl", warningOrdinal);
        tag.putInt("type", stormType);
        tag.putInt("stage", stormStage);
        // Both a null array and an empty array skip the "points" key, so both read back from NBT
        // as null.
        if (points != null && points.length > 0) {
            ListTag ptList = new ListTag();
            for (double[] p : points) {
                CompoundTag pt = new CompoundTag();
                // Index 0 is world X and index 1 is world Z. A point array shorter than two
                // elements throws here, mid-write.
                pt.putDouble("x", p[0]);
                pt.putDouble("z", p[1]);
                ptList.add(pt);
            }
            tag.put("points", ptList);
        }
        return tag;
    }

    /**
     * Create from NBT compound
     */
    public static AlertPolygon fromNBT(CompoundTag tag) {
        AlertPolygon poly = new AlertPolygon(
            tag.getLong("id"),
            tag.getDouble("cx"),
            tag.getDouble("cz"),
            tag.getFloat("hw"),
            tag.getFloat("hh"),
            tag.getFloat("rot"),
            tag.getInt("lvl"),
            tag.getInt("type"),
            tag.getInt("stage")
        );
        // If "points" is absent or is not a list, or the list is empty, points stays null and the
        // polygon reads back as the plain rectangle.
        if (tag.contains("points", net.minecraft.nbt.Tag.TAG_LIST)) {
            net.minecraft.nbt.ListTag ptList = tag.getList("points", net.minecraft.nbt.Tag.TAG_COMPOUND);
            if (!ptList.isEmpty()) {
                double[][] pts = new double[ptList.size()][2];
                for (int i = 0; i < ptList.size(); i++) {
                    CompoundTag pt = ptList.getCompound(i);
                    pts[i][0] = pt.getDouble("x");
                    pts[i][1] = pt.getDouble("z");
                }
                poly.points = pts;
            }
        }
        return poly;
    }

    /**
     * Write to a network buffer for packet transmission
     */
    public void toNetwork(FriendlyByteBuf buf) {
        buf.writeLong(id);
        buf.writeDouble(centerX);
        buf.writeDouble(centerZ);
        buf.writeFloat(halfWidth);
        buf.writeFloat(halfHeight);
        buf.writeFloat(rotationDeg);
        buf.writeInt(warningOrdinal);
        buf.writeInt(stormType);
        buf.writeInt(stormStage);
        // The count is always written, even when there are no points, so the reader can always
        // read it after stage. Null and empty both send 0.
        buf.writeInt(points == null ? 0 : points.length);
        if (points != null) for (double[] p : points) { buf.writeDouble(p[0]); buf.writeDouble(p[1]); }
    }

    /**
     * Create from a network buffer
     */
    public static AlertPolygon fromNetwork(FriendlyByteBuf buf) {
        AlertPolygon poly = new AlertPolygon(
            buf.readLong(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readInt(),
            buf.readInt(),
            buf.readInt()
        );
        int n = buf.readInt();
        // Each point takes 16 bytes. For example, with 40 readable bytes the limit is 40 / 16 = 2,
        // so a count of 3 is rejected before any array is built. A negative count passes this
        // check but fails n > 0, so it leaves points null.
        if (n > buf.readableBytes() / (2 * Double.BYTES)) {
            throw new IndexOutOfBoundsException("Polygon point count " + n + " exceeds remaining buffer data");
        }
        if (n > 0) {
            poly.points = new double[n][2];
            for (int i = 0; i < n; i++) { poly.points[i][0] = buf.readDouble(); poly.points[i][1] = buf.readDouble(); }
        }
        return poly;
    }

    @Override
    public String toString() {
        // The half-extents are doubled to show full size. For example, halfWidth 300 and
        // halfHeight 150 print as 600.000x300.000.
        return String.format("AlertPolygon[id=%d, center=(%.3f, %.3f), size=%.3fx%.3f, rot=%.1f, level=%s]",
            id, centerX, centerZ, halfWidth * 2, halfHeight * 2, rotationDeg, getWarningLevel().getShortCode());
    }
}
