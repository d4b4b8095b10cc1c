// Stand-in for the host (Minecraft), not the real class: a passive mob.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class Animal extends Mob {
    protected Animal(Level level, String typeName, double maxHealth, double movementSpeed) {
        super(level, typeName, maxHealth, movementSpeed);
    }
}
