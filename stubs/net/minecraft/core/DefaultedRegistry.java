// Stand-in for Minecraft's DefaultedRegistry: unknown ids and objects fall back to the default entry (air).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> extends Registry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public T get(ResourceLocation id) {
        T value = super.get(id);
        return value != null ? value : super.get(defaultKey);
    }
}
