// Stand-in for the host (Minecraft), not the real class: a player's 36 inventory slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class Inventory {

    private final ItemStack[] slots = new ItemStack[36];

    public Inventory() {
        Arrays.fill(slots, ItemStack.EMPTY);
    }

    /** Puts the stack in the first empty slot; false when all 36 are taken. */
    public boolean add(ItemStack stack) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isEmpty()) {
                slots[i] = stack;
                return true;
            }
        }
        return false;
    }

    public ItemStack getItem(int slot) {
        return slots[slot];
    }
}
