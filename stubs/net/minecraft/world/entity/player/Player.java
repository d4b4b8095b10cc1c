// Stand-in for the host (Minecraft), not the real class: a player, on either side.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {

    private final Inventory inventory = new Inventory();

    /** 20 health, 0.1 movement speed, 4.0 attack speed. */
    protected Player(Level level, String name) {
        super(level, name, 20.0, 0.1);
        getAttribute(Attributes.ATTACK_SPEED).setBaseValue(4.0);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
