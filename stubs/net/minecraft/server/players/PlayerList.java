// Stand-in for Minecraft's PlayerList: the players on the server, their operator levels and the view distance.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final int viewDistance = 10;

    /** Joins the player to the server and to its level (the real one also takes the connection). */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    public void remove(ServerPlayer player) {
        player.serverLevel().removePlayerImmediately(player);
        players.remove(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public int getViewDistance() {
        return viewDistance;
    }

    /** Makes the profile an operator of the given level; level 0 removes it from the operators. */
    public void op(GameProfile profile, int level) {
        if (level <= 0) ops.remove(profile.getId());
        else ops.put(profile.getId(), level);
    }

    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    /** 0 for players who are not operators. */
    public int getOpLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }
}
