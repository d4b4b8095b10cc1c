// Stand-in for the host (Minecraft), not the real class: a kind of entity attribute with its default base value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attribute implements Holder<Attribute> {

    private final double defaultValue;

    public Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
