// Stand-in for the host (Minecraft), not the real class: colour, click action and hover text of a chat part.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color, ClickEvent clickEvent, HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(null, null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, clickEvent, hoverEvent);
    }
}
