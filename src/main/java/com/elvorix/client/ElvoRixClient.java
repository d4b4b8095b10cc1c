/*
 * Client-only entry point. It registers the health-bar and key-tick handlers on the game event
 * bus, and the key mapping and the zone HUD layer on the mod's own bus.
 */
package com.elvorix.client;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "elvorix", dist = Dist.CLIENT)
public class ElvoRixClient {

    public ElvoRixClient(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.register(new HealthBars());
        NeoForge.EVENT_BUS.register(new Keybinds.TickHandler());
        modEventBus.addListener(RegisterKeyMappingsEvent.class, Keybinds::register);
        // The zone HUD is registered above every other GUI layer.
        modEventBus.addListener(RegisterGuiLayersEvent.class, event ->
                event.registerAboveAll(Identifier.fromNamespaceAndPath("elvorix", "zone_hud"), new ZoneHud()));
    }
}
