// Stand-in for the host (Minecraft), not the real class: marks a hostile mob.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
