// Stand-in for FML's ConfigTracker: keeps the registered configs and loads them from their files.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public void registerConfig(ModConfig config) {
        // A spec belongs to one file: registering it again (a new mod instance) replaces the old entry.
        configs.removeIf(c -> c.getSpec() == config.getSpec());
        configs.add(config);
    }

    /** Host side: loads every config of the type from configBasePath/<fileName>, writing missing or corrected files. */
    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configs) {
            if (config.getType() == type) {
                config.getSpec().acceptConfig(configBasePath.resolve(config.getFileName()));
            }
        }
    }
}
