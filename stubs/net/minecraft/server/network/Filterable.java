// Stand-in for the host (Minecraft), not the real class: text as the chat filter would show it; the stand-in has no filter.
package net.minecraft.server.network;

public record Filterable<T>(T raw) {

    public static <T> Filterable<T> passThrough(T value) {
        return new Filterable<>(value);
    }
}
