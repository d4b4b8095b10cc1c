// Stand-in for the host (Minecraft), not the real class: a lightning strike; visual-only ones neither burn nor hurt.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {

    private boolean visualOnly;

    public LightningBolt(EntityType<LightningBolt> type, Level level) {
        super(level, "Lightning Bolt");
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public boolean isVisualOnly() {
        return visualOnly;
    }
}
