// Stand-in for the host (Minecraft), not the real class: a world with a game clock and the entities added to it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {

    public static final Identifier OVERWORLD = Identifier.fromNamespaceAndPath("minecraft", "overworld");

    public final List<Entity> entities = new ArrayList<>();
    protected long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    public abstract boolean isClientSide();

    public abstract MinecraftServer getServer();

    /** Adds the entity and tells the mods it joined. */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }
}
