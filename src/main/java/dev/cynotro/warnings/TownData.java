package dev.cynotro.warnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * The towns of one level, kept as that level's saved data.
 */
public class TownData extends SavedData {

    private static final String DATA_NAME = "pmwueas_towns";

    /**
     * Keyed by Town.key(), so names are unique whatever their case; insertion order is kept.
     */
    private final Map<String, Town> towns = new LinkedHashMap<>();

    public static TownData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(TownData::new, TownData::load), DATA_NAME);
    }

    public static TownData load(CompoundTag tag, HolderLookup.Provider registries) {
        TownData data = new TownData();
        ListTag list = tag.getList("towns", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            Town town = new Town(t.getString("name"), t.getDouble("x"), t.getDouble("z"), t.getDouble("radius"));
            data.towns.put(town.key(), town);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Town town : towns.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("name", town.name);
            t.putDouble("x", town.centerX);
            t.putDouble("z", town.centerZ);
            t.putDouble("radius", town.radius);
            list.add(t);
        }
        tag.put("towns", list);
        return tag;
    }

    /**
     * Returns false, leaving the towns unchanged, when a town of that name (in any case) exists.
     */
    public boolean add(Town town) {
        if (towns.containsKey(town.key())) return false;
        towns.put(town.key(), town);
        setDirty();
        return true;
    }

    /**
     * Removes the town whose name matches in any case; null when there is none.
     */
    @Nullable
    public Town remove(String name) {
        Town removed = towns.remove(new Town(name, 0, 0, 0).key());
        if (removed != null) setDirty();
        return removed;
    }

    public Collection<Town> getTowns() {
        return Collections.unmodifiableCollection(towns.values());
    }

    /**
     * The names of the towns whose area the warning's polygon overlaps, joined with ", "; null when
     * none. A town's area is tested as the square around its circle.
     */
    @Nullable
    public String namesCovering(IssuedWarning warning) {
        List<String> names = new ArrayList<>();
        for (Town town : towns.values()) {
            if (warning.intersectsSquare(town.centerX, town.centerZ, town.radius)) {
                names.add(town.name);
            }
        }
        return names.isEmpty() ? null : String.join(", ", names);
    }
}
