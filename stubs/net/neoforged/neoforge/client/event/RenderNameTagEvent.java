// Stand-in for the host (NeoForge), not the real class: asks whether, and with what text, an entity's name tag is drawn.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public abstract class RenderNameTagEvent extends Event {

    public static class CanRender extends RenderNameTagEvent {
        private final Entity entity;
        private final EntityRenderState renderState;
        private final Component originalContent;
        private Component content;
        private TriState canRender = TriState.DEFAULT;

        public CanRender(Entity entity, EntityRenderState renderState, Component originalContent) {
            this.entity = entity;
            this.renderState = renderState;
            this.originalContent = originalContent;
            this.content = originalContent;
        }

        public Entity getEntity() {
            return entity;
        }

        public EntityRenderState getEntityRenderState() {
            return renderState;
        }

        public Component getOriginalContent() {
            return originalContent;
        }

        public Component getContent() {
            return content;
        }

        public void setContent(Component content) {
            this.content = content;
        }

        public TriState canRender() {
            return canRender;
        }

        public void setCanRender(TriState canRender) {
            this.canRender = canRender;
        }
    }
}
