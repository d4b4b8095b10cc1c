/*
 * Registers the stats key, which defaults to K, and on each client tick turns its pending presses
 * into opening StatsScreen when no other screen is shown.
 */
package com.elvorix.client;

import com.elvorix.Safe;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class Keybinds {

    public static final int KEY_K = 75;

    private Keybinds() {}

    public static final KeyMapping OPEN_STATS = new KeyMapping(
            "key.elvorix.open_stats",
            KEY_K,
            KeyMapping.Category.MISC
    );

    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_STATS);
    }

    public static class TickHandler {
        @SubscribeEvent
        public void onClientTick(ClientTickEvent.Post event) {
            Safe.run("Keybinds.onClientTick", () -> {
                // The loop drains every queued press so none carry over to the next tick, and a
                // screen is opened only while currentScreen reports none.
                while (OPEN_STATS.consumeClick()) {
                    if (Draw.currentScreen() == null) Draw.setScreen(new StatsScreen());
                }
            });
        }
    }
}
