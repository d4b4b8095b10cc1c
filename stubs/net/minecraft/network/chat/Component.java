// Stand-in for the host (Minecraft), not the real class: a piece of chat text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** The plain text of this part and every appended part, in order. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
