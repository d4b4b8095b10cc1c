// Stand-in for the host (Minecraft), not the real class: where saved data is read from.
package net.minecraft.world.level.storage;

public interface ValueInput {
    int getIntOr(String key, int fallback);
}
