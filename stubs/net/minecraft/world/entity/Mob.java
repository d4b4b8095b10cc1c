// Stand-in for the host (Minecraft), not the real class: a living entity that is not a player.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(Level level, String typeName, double maxHealth, double movementSpeed) {
        super(level, typeName, maxHealth, movementSpeed);
    }
}
