// Stand-in for the host (Minecraft), not the real class: the chat colours the mod uses.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY,
    GREEN, AQUA, RED, LIGHT_PURPLE, YELLOW, WHITE
}
