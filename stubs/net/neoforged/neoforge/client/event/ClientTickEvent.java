// Stand-in for the host (NeoForge), not the real class: a client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** After the tick's work. */
    public static class Post extends ClientTickEvent {
    }
}
