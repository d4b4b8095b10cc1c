// Stand-in for the host (Minecraft), not the real class: an item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {

    private final ItemStack item;

    /** The stand-in does not move items, so the push (dx, dy, dz) is not kept. */
    public ItemEntity(Level level, double x, double y, double z, ItemStack item, double dx, double dy, double dz) {
        super(level, "Item");
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    /** The stand-in has no picking up, so there is no delay to set. */
    public void setDefaultPickUpDelay() {
    }
}
