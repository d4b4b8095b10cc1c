// Stand-in for the host (Minecraft), not the real class: the players online.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {

    private final List<ServerPlayer> players = new ArrayList<>();

    /** The live list; the host adds a player to it when the player logs in. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }
}
