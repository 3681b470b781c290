// Stand-in for NeoForge's ClientPlayerNetworkEvent (LoggingOut: the client leaves a server), fired on the game bus.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
