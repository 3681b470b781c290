package dev.cynotro.warnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Thread-safe manager for alert polygons.
 * Stores polygons per radar position for multi-radar coverage.
 * 
 * NO TICK DEPENDENCY: Polygons persist until new data arrives or explicit clear.
 */
public class AlertPolygonManager {
    
    // Radar range in blocks
    public static final double DEFAULT_RADAR_RANGE = 2048.0;
    
    // Thread-safe map using ConcurrentHashMap with lock-protected lists
    private static final Map<BlockPos, List<AlertPolygon>> polygonMap = new ConcurrentHashMap<>();
    /**
     * One lock guards all radars. The ConcurrentHashMap does not protect the ArrayLists inside it,
     * so every list read or write must hold this lock.
     */
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();
    
    /**
     * Append a single polygon to the list for a specific radar position.
     */
    public static void addPolygon(BlockPos radarPos, AlertPolygon polygon) {
        lock.writeLock().lock();
        try {
            // Appends with no duplicate check, so a polygon with the same id can appear twice.
            polygonMap.computeIfAbsent(radarPos, k -> new ArrayList<>()).add(polygon);
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Set polygons for a specific radar position, replacing all existing polygons.
     */
    public static void setPolygons(BlockPos radarPos, List<AlertPolygon> polygons) {
        lock.writeLock().lock();
        try {
            // Null or empty removes the entry, so an empty list is never stored here.
            if (polygons == null || polygons.isEmpty()) {
                polygonMap.remove(radarPos);
            } else {
                // Store a copy to prevent external modifications
                polygonMap.put(radarPos, new ArrayList<>(polygons));
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Clear all polygons for a specific radar position.
     */
    public static void clearPolygons(BlockPos radarPos) {
        lock.writeLock().lock();
        try {
            polygonMap.remove(radarPos);
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Get all polygons stored for a radar position.
     * Returns a copy to prevent concurrent modification.
     */
    public static Collection<AlertPolygon> getPolygonsAt(BlockPos radarPos) {
        lock.readLock().lock();
        try {
            List<AlertPolygon> list = polygonMap.get(radarPos);
            if (list == null || list.isEmpty()) {
                return Collections.emptyList();
            }
            // Return a defensive copy to prevent ConcurrentModificationException
            return new ArrayList<>(list);
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Get the number of polygons at a radar position.
     */
    public static int getPolygonCount(BlockPos radarPos) {
        lock.readLock().lock();
        try {
            List<AlertPolygon> list = polygonMap.get(radarPos);
            // Counts in place under the read lock without copying.
            return list != null ? list.size() : 0;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Get total polygon count across all radars.
     */
    public static int getTotalPolygonCount() {
        lock.readLock().lock();
        try {
            int total = 0;
            for (List<AlertPolygon> list : polygonMap.values()) {
                // The sum is consistent across radars because writers are excluded for the whole
                // loop.
                total += list.size();
            }
            return total;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Clear all polygons from all radars.
     */
    public static void clearAll() {
        lock.writeLock().lock();
        try {
            polygonMap.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Write polygons for a radar position to NBT.
     */
    public static void writePolygons(BlockPos pos, CompoundTag tag) {
        lock.readLock().lock();
        try {
            List<AlertPolygon> list = polygonMap.get(pos);
            // Nothing is written when empty, so the saved tag then has no "polygons" key.
            if (list != null && !list.isEmpty()) {
                ListTag polygonList = new ListTag();
                for (AlertPolygon poly : list) {
                    polygonList.add(poly.toNBT());
                }
                tag.put("polygons", polygonList);
            }
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Read polygons for a radar position from NBT.
     */
    public static void readPolygons(BlockPos pos, CompoundTag tag) {
        lock.writeLock().lock();
        try {
            // With no "polygons" key, the existing in-memory entry is left unchanged rather than
            // cleared. An empty list removes it.
            if (tag.contains("polygons", net.minecraft.nbt.Tag.TAG_LIST)) {
                ListTag polygonList = tag.getList("polygons", net.minecraft.nbt.Tag.TAG_COMPOUND);
                List<AlertPolygon> list = new ArrayList<>();
                for (int i = 0; i < polygonList.size(); i++) {
                    list.add(AlertPolygon.fromNBT(polygonList.getCompound(i)));
                }
                if (!list.isEmpty()) {
                    // The freshly built list is stored directly; no caller holds a reference to
                    // it.
                    polygonMap.put(pos, list);
                } else {
                    polygonMap.remove(pos);
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Get all radar positions that have polygons.
     */
    public static Set<BlockPos> getAllRadarPositions() {
        lock.readLock().lock();
        try {
            // Returns a snapshot; later adds or clears are not reflected.
            return new HashSet<>(polygonMap.keySet());
        } finally {
            lock.readLock().unlock();
        }
    }
}
