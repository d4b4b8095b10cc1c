// Stand-in for the host (Minecraft), not the real class: an item kind.
package net.minecraft.world.item;

public class Item {

    public Item(Properties properties) {
    }

    public static class Properties {
        /** The stand-in has no combat of its own, so a sword's numbers are not kept. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            return this;
        }
    }
}
