// Stand-in for Minecraft's Registry: ids to objects and back, filled by register().
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    /**
     * Registration works at any time here; Minecraft's built-in registries throw once they are
     * frozen after startup.
     */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key.location());
        if (registry.idOf.containsKey(value)) throw new IllegalStateException("Object registered twice in " + registry.key.location() + ": " + id);
        registry.byId.put(id, value);
        registry.idOf.put(value, id);
        return value;
    }

    /** The id the object was registered under, or null. */
    @Nullable
    public ResourceLocation getKey(T value) { return idOf.get(value); }

    @Nullable
    public T get(ResourceLocation id) { return byId.get(id); }

}
