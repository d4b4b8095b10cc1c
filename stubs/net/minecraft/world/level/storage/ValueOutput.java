// Stand-in for the host (Minecraft), not the real class: where saved data is written.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putInt(String key, int value);
}
