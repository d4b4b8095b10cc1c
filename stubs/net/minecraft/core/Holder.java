// Stand-in for the host (Minecraft), not the real class: a reference to a registered value (here the value itself implements it).
package net.minecraft.core;

public interface Holder<T> {
}
