// Stand-in for the host (Minecraft), not the real class: the hostile mob of the stand-in: 20 health.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob implements Enemy {
    public Zombie(Level level) {
        super(level, "Zombie", 20.0, 0.23);
        setSize(0.6F, 1.95F);
    }
}
