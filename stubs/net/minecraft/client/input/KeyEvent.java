// Stand-in for the host (Minecraft), not the real class: a key pressed on the keyboard.
package net.minecraft.client.input;

public record KeyEvent(int key) {
}
