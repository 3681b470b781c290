// Stand-in for NeoForge's PermissionGatherEvent: Nodes collects the permission nodes mods declare.
package net.neoforged.neoforge.server.permission.events;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {
    public static class Nodes extends PermissionGatherEvent {
        private final Set<PermissionNode<?>> nodes = new LinkedHashSet<>();

        public Collection<PermissionNode<?>> getNodes() {
            return Collections.unmodifiableSet(nodes);
        }

        public void addNodes(PermissionNode<?>... nodes) {
            for (PermissionNode<?> node : nodes) {
                if (!this.nodes.add(node)) {
                    throw new IllegalArgumentException("Tried to register duplicate PermissionNode '" + node.getNodeName() + "'");
                }
            }
        }
    }
}
