// Stand-in for the host (Minecraft), not the real class: the tamable animal of the stand-in: 8 health.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    public Wolf(Level level) {
        super(level, "Wolf", 8.0, 0.3);
        setSize(0.6F, 0.85F);
    }
}
