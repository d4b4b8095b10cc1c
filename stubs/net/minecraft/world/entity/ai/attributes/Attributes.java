// Stand-in for the host (Minecraft), not the real class: the attributes every living entity of the stand-in has.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    private Attributes() {}

    public static final Holder<Attribute> MAX_HEALTH = new Attribute(20.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = new Attribute(0.7);
    public static final Holder<Attribute> ATTACK_SPEED = new Attribute(4.0);
    public static final Holder<Attribute> SCALE = new Attribute(1.0);
}
