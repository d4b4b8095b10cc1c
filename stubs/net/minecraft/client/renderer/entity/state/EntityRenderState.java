// Stand-in for the host (Minecraft), not the real class: what the renderer knows of an entity this frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public double distanceToCameraSq;
    /** A second line drawn under the name tag. */
    public Component scoreText;
}
