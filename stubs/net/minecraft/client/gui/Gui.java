// Stand-in for the host (Minecraft), not the real class: holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Screen;

public class Gui {

    /** The GUI-scaled window size. */
    public static final int WIDTH = 427, HEIGHT = 240;

    private Screen screen;

    /** Opens {@code screen} (laid out at the window size), or closes the open one for null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(WIDTH, HEIGHT);
    }

    public Screen screen() {
        return screen;
    }
}
