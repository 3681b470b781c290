// Stand-in for NeoForge's ServerStartingEvent.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class ServerStartingEvent extends Event {
    /**
     * No getServer(), unlike NeoForge's.
     */
    private final MinecraftServer server;

    public ServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }
}
