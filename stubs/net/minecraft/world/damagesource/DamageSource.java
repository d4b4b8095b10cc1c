// Stand-in for the host (Minecraft), not the real class: who dealt a hit and how.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.world.entity.Entity;

public class DamageSource {

    private final Entity directEntity;
    private final Entity causingEntity;
    private final Set<String> tags;

    /** {@code directEntity} struck the blow (an arrow, a pet); {@code causingEntity} is behind it. */
    public DamageSource(Entity directEntity, Entity causingEntity, String... tags) {
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.tags = Set.of(tags);
    }

    public Entity getEntity() {
        return causingEntity;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public boolean is(String tag) {
        return tags.contains(tag);
    }
}
