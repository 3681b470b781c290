// Stand-in for NeoForge's DeferredHolder: the registered object of one id, available once its registry event has run.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;
    private R value;

    DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        if (value == null) {
            throw new NullPointerException("Trying to access unbound value: " + registryKey.location() + " / " + id);
        }
        return (T) value;
    }

    public ResourceLocation getId() {
        return id;
    }

    /**
     * Bound directly by DeferredRegister; NeoForge's holder resolves its value by looking up the
     * registry.
     */
    void bind(R value) {
        this.value = value;
    }
}
