// Stand-in for Minecraft's ServerPlayer: a connected player; what it is sent to read is recorded in chat.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** Every system message and client message (chat or action bar) the player was sent, in order. */
    public final List<Component> chat = new ArrayList<>();

    /** The real constructor also takes the client's settings. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    @Override
    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        chat.add(message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, serverLevel(), getPermissionLevel(),
                getName().getString(), server, this);
    }
}
