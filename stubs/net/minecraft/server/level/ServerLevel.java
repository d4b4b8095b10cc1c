// Stand-in for the host (Minecraft), not the real class: the server's overworld: a clock, entities and a surface height per column.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class ServerLevel extends Level {

    private final MinecraftServer server;
    /** Surface heights set by the host; a column not set is empty down to the floor. */
    private final Map<Long, Integer> surface = new HashMap<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Game time moves on one tick. */
    public void tick() {
        gameTime++;
    }

    /** The stand-in generates no terrain, so there is nothing to load. */
    public void getChunk(int chunkX, int chunkZ) {
    }

    public int getMinY() {
        return -64;
    }

    public void setSurface(int x, int z, int y) {
        surface.put(((long) x << 32) | (z & 0xFFFFFFFFL), y);
    }

    /** The first free y above the column's top block, or the floor for an empty column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return surface.getOrDefault(((long) x << 32) | (z & 0xFFFFFFFFL), getMinY());
    }
}
