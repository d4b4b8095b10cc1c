// Stand-in for the host (Minecraft), not the real class: the key of one kind of data an item stack can carry.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}
