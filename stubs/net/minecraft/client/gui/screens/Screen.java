// Stand-in for the host (Minecraft), not the real class: a full-window screen with buttons.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {

    public final List<Button> renderables = new ArrayList<>();
    public int width;
    public int height;
    protected Font font;

    protected Screen(Component title) {
    }

    /** Lays the screen out again at this size. */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        this.font = Minecraft.getInstance().font;
        renderables.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends Button> T addRenderableWidget(T widget) {
        renderables.add(widget);
        return widget;
    }

    /** The stand-in draws no background of its own. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public void onClose() {
        Minecraft.getInstance().gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
