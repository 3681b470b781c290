// Stand-in for NeoForge's PermissionNode: a named permission ("modid.name") with a default resolver.
package net.neoforged.neoforge.server.permission.nodes;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class PermissionNode<T> {
    private final String nodeName;
    private final PermissionResolver<T> defaultResolver;

    /**
     * The type argument is ignored in this stub, whereas NeoForge's PermissionNode stores it and
     * returns it from getType.
     */
    public PermissionNode(String modID, String nodeName, PermissionType<T> type, PermissionResolver<T> defaultResolver) {
        this.nodeName = modID + "." + nodeName;
        this.defaultResolver = defaultResolver;
    }

    public String getNodeName() {
        return nodeName;
    }

    public PermissionResolver<T> getDefaultResolver() {
        return defaultResolver;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PermissionNode<?> other && nodeName.equals(other.nodeName);
    }

    @Override
    public int hashCode() {
        return nodeName.hashCode();
    }

    @FunctionalInterface
    public interface PermissionResolver<T> {
        T resolve(ServerPlayer player, UUID playerUUID, PermissionDynamicContext<?>... context);
    }
}
