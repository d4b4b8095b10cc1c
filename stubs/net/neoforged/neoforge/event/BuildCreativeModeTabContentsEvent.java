// Stand-in for the host (NeoForge), not the real class: fills one creative tab; mods add their items to it.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {

    private final Identifier tabKey;
    public final List<Item> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(Identifier tabKey) {
        this.tabKey = tabKey;
    }

    public Identifier getTabKey() {
        return tabKey;
    }

    public void accept(Supplier<? extends Item> item) {
        entries.add(item.get());
    }
}
