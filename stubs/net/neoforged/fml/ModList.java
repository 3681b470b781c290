// Stand-in for FML's ModList: answers which mod ids are loaded; the host adds the ids it loads.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    /** Host side: the loaded mod ids (each ModContainer adds its own; the example adds the others it loads). */
    public final Set<String> loadedMods = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedMods.contains(modId);
    }
}
