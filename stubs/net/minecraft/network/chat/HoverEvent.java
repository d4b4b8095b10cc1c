// Stand-in for the host (Minecraft), not the real class: what hovering a chat part shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
