// Stand-in for the host (Minecraft), not the real class: a clickable button.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {

    public interface OnPress {
        void onPress(Button button);
    }

    private final Component message;
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        this.message = message;
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component getMessage() {
        return message;
    }

    /** What a click on the button does. */
    public void onPress() {
        onPress.onPress(this);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** The stand-in does not lay buttons out, so where and how big is not kept. */
        public Builder pos(int x, int y) {
            return this;
        }

        public Builder size(int width, int height) {
            return this;
        }

        public Button build() {
            return new Button(message, onPress);
        }
    }
}
