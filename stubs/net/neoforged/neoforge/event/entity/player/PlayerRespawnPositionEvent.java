// Stand-in for the host (NeoForge), not the real class: where a respawning player will be put; listeners may change it.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.portal.TeleportTransition;

public class PlayerRespawnPositionEvent extends PlayerEvent {

    private TeleportTransition teleportTransition;

    public PlayerRespawnPositionEvent(ServerPlayer player, TeleportTransition teleportTransition) {
        super(player);
        this.teleportTransition = teleportTransition;
    }

    public TeleportTransition getTeleportTransition() {
        return teleportTransition;
    }

    public void setTeleportTransition(TeleportTransition teleportTransition) {
        this.teleportTransition = teleportTransition;
    }
}
