// Stand-in for NeoForge's PermissionAPI with its default handler: a registered node resolves through its default resolver.
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static Collection<PermissionNode<?>> registeredNodes = List.of();

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (!registeredNodes.contains(node)) {
            throw new IllegalStateException("Tried to query PermissionNode '" + node.getNodeName()
                    + "' although it has not been registered");
        }
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }

    /** Host side, at server start: posts PermissionGatherEvent.Nodes on the game bus and keeps the nodes it gathered. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        registeredNodes = List.copyOf(event.getNodes());
    }
}
