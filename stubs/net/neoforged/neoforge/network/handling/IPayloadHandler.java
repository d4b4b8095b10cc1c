// Stand-in for the host (NeoForge), not the real class: handles one received payload.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
