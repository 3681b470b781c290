// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final CommandSource source;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    /** The real constructor also takes the position, rotation, display name and a few flags. */
    public CommandSourceStack(CommandSource source, ServerLevel level, int permissionLevel,
                              String textName, MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public boolean isPlayer() {
        return entity instanceof ServerPlayer;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** Sends the message to the source; with broadcastToAdmins, operators and the console see it as "[name: message]". */
    public void sendSuccess(Supplier<Component> messageSupplier, boolean broadcastToAdmins) {
        Component message = messageSupplier.get();
        source.sendSystemMessage(message);
        // Minecraft also needs a source that accepts this output, a stack that is not silent, and
        // the sendCommandFeedback and logAdminCommands game rules; this stub checks none of these.
        if (broadcastToAdmins) {
            Component admin = Component.literal("[" + textName + ": " + message.getString() + "]");
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                if (player != source && server.getPlayerList().isOp(player.getGameProfile())) {
                    player.sendSystemMessage(admin);
                }
            }
            if (source != server) {
                server.sendSystemMessage(admin);
            }
        }
    }

    public void sendFailure(Component message) {
        // Minecraft sends failures coloured red; this stub sends the message unstyled.
        source.sendSystemMessage(message);
    }
}
