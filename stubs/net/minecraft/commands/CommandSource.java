// Stand-in for Minecraft's CommandSource: what command feedback is sent to (a player or the server console).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void sendSystemMessage(Component message);
}
