// Stand-in for the host (NeoForge), not the real class: posted on the mod bus for mods to add HUD layers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {

    /** The layers in drawing order, the last on top. */
    public final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.put(id, layer);
    }
}
