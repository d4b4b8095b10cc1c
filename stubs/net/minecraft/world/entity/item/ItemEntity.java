// Stand-in for the host (Minecraft), not the real class: an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {

    private final ItemStack item;
    private Vec3 motion;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        super(level, "Item");
        setPos(x, y, z);
        this.item = item;
        this.motion = new Vec3(dx, dy, dz);
    }

    public ItemStack getItem() {
        return item;
    }

    /** Half a second (10 ticks) before anyone can pick it up. */
    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }
}
