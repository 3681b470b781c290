// Stand-in for FML's ModContainer: one loaded mod, with its configs and extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Supplier<?>> extensionPoints = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
        ModList.get().loadedMods.add(modId);
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        ConfigTracker.INSTANCE.registerConfig(new ModConfig(type, spec, this, fileName));
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        registerExtensionPoint(point, (Supplier<T>) () -> extension);
    }

    @SuppressWarnings("unchecked")
    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        Supplier<?> extension = extensionPoints.get(point);
        return extension == null ? Optional.empty() : Optional.of((T) extension.get());
    }
}
