// Stand-in for the host (Minecraft), not the real class: the entity kinds the mod creates.
package net.minecraft.world.entity;

public final class EntityTypes {
    private EntityTypes() {}

    public static final EntityType<LightningBolt> LIGHTNING_BOLT = new EntityType<>("lightning_bolt");
}
