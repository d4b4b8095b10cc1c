// Stand-in for the host (Minecraft), not the real class: an item kind.
package net.minecraft.world.item;

public class Item {

    public final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        public ToolMaterial material;
        public float attackDamage;
        public float attackSpeed;

        /** A sword of {@code material}, with bonus damage and attack speed over the hand's. */
        public Properties sword(ToolMaterial material, float attackDamage, float attackSpeed) {
            this.material = material;
            this.attackDamage = attackDamage;
            this.attackSpeed = attackSpeed;
            return this;
        }
    }
}
