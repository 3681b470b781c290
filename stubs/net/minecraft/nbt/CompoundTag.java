// Stand-in for Minecraft's CompoundTag: named tags; numbers, strings, lists and compounds round-trip.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** A number or string stored under a name; its id is the real tag type it stands for. */
    private record Value(byte id, Object value) implements Tag {
        @Override
        public byte getId() { return id; }

        @Override
        public Tag copy() { return this; }

        /**
         * Numbers print bare, so a long shows as 5, where Minecraft's text form adds a type
         * suffix, as in 5L.
         */
        @Override
        public String toString() { return id == TAG_STRING ? "\"" + value + "\"" : String.valueOf(value); }
    }

    @Override
    public byte getId() { return TAG_COMPOUND; }

    @Nullable
    public Tag put(String key, Tag tag) { return tags.put(key, tag); }

    public void putBoolean(String key, boolean value) { tags.put(key, new Value(TAG_BYTE, (byte) (value ? 1 : 0))); }

    public void putInt(String key, int value) { tags.put(key, new Value(TAG_INT, value)); }

    public void putLong(String key, long value) { tags.put(key, new Value(TAG_LONG, value)); }

    public void putFloat(String key, float value) { tags.put(key, new Value(TAG_FLOAT, value)); }

    public void putDouble(String key, double value) { tags.put(key, new Value(TAG_DOUBLE, value)); }

    /**
     * A null value is stored here and later read back as an empty string; Minecraft throws a
     * NullPointerException instead.
     */
    public void putString(String key, String value) { tags.put(key, new Value(TAG_STRING, value)); }

    public boolean contains(String key) { return tags.containsKey(key); }

    /**
     * Compares ids only, so type 99 never matches; Minecraft treats 99 as any numeric tag.
     */
    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) return false;
        return tag.getId() == type;
    }

    private Number number(String key) {
        return tags.get(key) instanceof Value v && v.value instanceof Number n ? n : 0;
    }

    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public int getInt(String key) { return number(key).intValue(); }

    public long getLong(String key) { return number(key).longValue(); }

    public float getFloat(String key) { return number(key).floatValue(); }

    public double getDouble(String key) { return number(key).doubleValue(); }

    public String getString(String key) {
        return tags.get(key) instanceof Value v && v.value instanceof String s ? s : "";
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under the key; empty when absent or when its elements are of another type. */
    public ListTag getList(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) return list;
        return new ListTag();
    }

    public boolean isEmpty() { return tags.isEmpty(); }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        tags.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
