package com.elvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.ExampleHost;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Job 1: the mod constructed on a bus as the host does registers all it declares. */
class ModLoadTest {

    @Test
    void loadingRegistersItemAttachmentsTabPayloadAndGameHandlers() throws Exception {
        ExampleHost host = ExampleHost.boot();

        Item setzer = ElvoRix.SETZER.get();
        assertEquals(List.of(setzer), host.combatTab);
        assertInstanceOf(PlayerStats.class, ElvoRix.PLAYER_STATS.get().factory.apply(null));
        assertInstanceOf(MobTier.class, ElvoRix.MOB_TIER.get().factory.apply(null));
        assertInstanceOf(BleedMeter.class, ElvoRix.BLEED.get().factory.apply(null));
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(StatsNetwork.SpendStatPayload.TYPE));

        // Game-bus handlers: WorldEvents gives the guide on login, StatEvents names the tab list,
        // StatCommands answers /stats.
        ServerPlayer player = host.login("Loader");
        assertTrue(player.shown.get(0).text().getString().startsWith("You received the Adventurer's Guide"));
        player.refreshTabListName();
        assertEquals("Loader [Lv 1]", player.getTabListDisplayName().getString());
        assertEquals(1, host.runCommand(player, "/stats"));
    }
}
