// Stand-in for FML's ModContainer: one loaded mod, with its configs and extension points.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final Map<Class<?>, IExtensionPoint> extensionPoints = new HashMap<>();

    public ModContainer(String modId) {
        // The container adds its own id to ModList here, where in FML the loader builds the mod
        // list.
        ModList.get().loadedMods.add(modId);
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        ConfigTracker.INSTANCE.registerConfig(new ModConfig(type, spec, fileName));
    }

    public <T extends IExtensionPoint> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T extends IExtensionPoint> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
