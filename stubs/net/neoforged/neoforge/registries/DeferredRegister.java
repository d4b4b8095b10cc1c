// Stand-in for the host (NeoForge), not the real class: a mod's list of registry entries, created when the host posts RegisterEvent on the mod bus.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {

    final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    /**
     * registryKey is ignored here; NeoForge keeps it to choose the registry.
     */
    public static <T> DeferredRegister<T> create(Identifier registryKey, String namespace) {
        return new DeferredRegister<>(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        return add(new DeferredHolder<>(Identifier.fromNamespaceAndPath(namespace, name)), factory);
    }

    <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> factory) {
        // Duplicate names are not rejected here; NeoForge throws.
        entries.put(holder, factory);
        return holder;
    }

    /** Each entry is created, in order, when the host posts RegisterEvent on {@code modBus}. */
    @SuppressWarnings("unchecked")
    public void register(IEventBus modBus) {
        // Binds on each RegisterEvent without a registry check; NeoForge fills only its own
        // registry.
        modBus.addListener(RegisterEvent.class, event -> entries.forEach(
                (holder, factory) -> ((DeferredHolder<T, T>) holder).bind(factory.get())));
    }

    public static class Items extends DeferredRegister<Item> {
        private Items(String namespace) {
            super(namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> factory,
                                                             UnaryOperator<Item.Properties> properties) {
            return add(new DeferredItem<>(Identifier.fromNamespaceAndPath(namespace, name)),
                    () -> factory.apply(properties.apply(new Item.Properties())));
        }
    }
}
