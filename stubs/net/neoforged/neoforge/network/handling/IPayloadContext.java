// Stand-in for the host (NeoForge), not the real class: where a payload came from.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player who sent it (on the server) or the client's player. */
    Player player();
}
