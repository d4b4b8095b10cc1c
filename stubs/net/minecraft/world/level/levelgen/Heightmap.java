// Stand-in for the host (Minecraft), not the real class: which blocks count as the surface.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types {
        MOTION_BLOCKING
    }
}
