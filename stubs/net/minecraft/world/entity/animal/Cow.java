// Stand-in for the host (Minecraft), not the real class: the passive animal of the stand-in: 10 health.
package net.minecraft.world.entity.animal;

import net.minecraft.world.level.Level;

public class Cow extends Animal {
    public Cow(Level level) {
        super(level, "Cow", 10.0, 0.2);
        setSize(0.9F, 1.4F);
    }
}
