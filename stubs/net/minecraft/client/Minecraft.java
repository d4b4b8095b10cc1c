// Stand-in for the host (Minecraft), not the real class: the client: its screen holder, options, font and player.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final Font font = new Font();
    /** Set by the host when the client logs in. */
    public LocalPlayer player;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
