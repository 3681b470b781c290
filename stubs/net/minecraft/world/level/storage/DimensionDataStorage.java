// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, kept in memory as NBT when saved.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** What save() wrote, by name: stands in for the level's data folder. */
    private final Map<String, CompoundTag> files;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Map<String, CompoundTag> files, HolderLookup.Provider registries) {
        this.files = files;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag file = files.get(name);
            data = file != null ? factory.deserializer().apply(file.getCompound("data"), registries)
                    : factory.constructor().get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty entry. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", entry.getValue().save(new CompoundTag(), registries));
                files.put(entry.getKey(), file);
                entry.getValue().setDirty(false);
            }
        }
    }
}
