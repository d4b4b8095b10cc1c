// Stand-in for the host (Minecraft), not the real class: takes what a screen or HUD draws; it keeps the text lines and filled boxes instead of
// rendering them.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {

    public final List<String> lines = new ArrayList<>();
    /** Each fill as x1, y1, x2, y2, colour. */
    public final List<int[]> fills = new ArrayList<>();

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        lines.add(text.getString());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    public int guiHeight() {
        return Gui.HEIGHT;
    }
}
