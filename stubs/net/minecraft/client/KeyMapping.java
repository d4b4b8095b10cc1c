// Stand-in for the host (Minecraft), not the real class: a named key binding that counts its clicks.
package net.minecraft.client;

public class KeyMapping {

    public enum Category {
        MISC
    }

    public final String name;
    private final Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.key = new Key(keyCode);
    }

    public Key getKey() {
        return key;
    }

    /** The host counts a press of the bound key. */
    public void click() {
        clickCount++;
    }

    /** Takes one counted press, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public static final class Key {
        private final int value;

        Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
