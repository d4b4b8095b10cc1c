// Stand-in for the host (Minecraft), not the real class: an entity with health, attributes and a held item.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Keeps health, attributes and the held stack in plain fields; health starts at the given maximum.
 */
public abstract class LivingEntity extends Entity {

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private float health;
    private ItemStack mainHand = ItemStack.EMPTY;

    protected LivingEntity(Level level, String typeName, double maxHealth, double movementSpeed) {
        super(level, typeName);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(movementSpeed);
        health = (float) maxHealth;
    }

    /** Every living entity of the stand-in has every attribute, at its default until set. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.computeIfAbsent(attribute,
                a -> new AttributeInstance(((Attribute) a).getDefaultValue()));
    }

    public float getMaxHealth() {
        return (float) getAttribute(Attributes.MAX_HEALTH).getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0F, Math.min(health, getMaxHealth()));
    }

    @Override
    public boolean isAlive() {
        // Only health decides here, while in Minecraft a removed entity is not alive either.
        return health > 0;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHand = stack;
    }
}
