// Stand-in for Minecraft: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            // Case-sensitive here; Minecraft matches names ignoring case.
            if (player.getGameProfile().getName().equals(name)) return player;
        }
        return null;
    }
}
