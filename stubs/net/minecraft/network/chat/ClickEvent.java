// Stand-in for the host (Minecraft), not the real class: what clicking a chat part does.
package net.minecraft.network.chat;

public interface ClickEvent {
    /** Runs {@code command} as the clicking player, as if typed. */
    record RunCommand(String command) implements ClickEvent {}
}
