// Stand-in for the host (Minecraft), not the real class: a kind of entity.
package net.minecraft.world.entity;

public record EntityType<T extends Entity>(String id) {
}
