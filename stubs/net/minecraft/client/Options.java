// Stand-in for the host (Minecraft), not the real class: the client's options.
package net.minecraft.client;

public class Options {
    /** F1: the HUD is hidden. */
    public boolean hideGui;
}
