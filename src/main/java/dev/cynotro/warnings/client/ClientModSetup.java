package dev.cynotro.warnings.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Client-only setup called from the mod constructor on the physical client. */
@OnlyIn(Dist.CLIENT)
public class ClientModSetup {

    /** The mods list opens WarningsConfigScreen, which returns to the list when closed. */
    public static void registerConfigScreen(ModContainer modContainer) {
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, parent) -> new WarningsConfigScreen(parent));
    }
}
