// Stand-in for the host (Minecraft), not the real class: an animal a player can tame and own.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {

    private LivingEntity owner;

    protected TamableAnimal(Level level, String typeName, double maxHealth, double movementSpeed) {
        super(level, typeName, maxHealth, movementSpeed);
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }
}
