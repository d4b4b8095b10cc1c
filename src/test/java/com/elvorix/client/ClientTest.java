/*
 * Runs the client side of the stats system against a shared host: the spend payload, the
 * open-stats key, the stats screen, the zone HUD layer and name-tag health bars. HOST and MC are
 * static, so every test uses the same host and client. noScreenAndGuiShown clears the open screen
 * and the hide-GUI option before and after each test so state does not leak between them. Drawing
 * goes into a GuiGraphicsExtractor that records text lines and filled rectangles, and the tests
 * read those back. Server changes reach the client copy that clientCopy reads through ElvoRix.sync
 * or the payload handling.
 */
package com.elvorix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.elvorix.BleedMeter;
import com.elvorix.ElvoRix;
import com.elvorix.PlayerStats;
import com.elvorix.Stat;
import com.elvorix.StatCommands;
import com.elvorix.StatsNetwork;
import com.elvorix.StatsNetwork.SpendStatPayload;

import host.ExampleHost;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

/** Jobs 20-24: spend_stat payload, open-stats key, stats screen, zone HUD layer, health-bar name tags. */
class ClientTest {

    /**
     * Booted once for the whole class, so each test logs in a player with its own name.
     */
    private static final ExampleHost HOST = ExampleHost.boot();
    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Ten block characters, the full bar width expected in health and bleed tags.
     */
    private static final String BAR = "\u2588".repeat(10);

    @BeforeEach
    @AfterEach
    void noScreenAndGuiShown() {
        MC.gui.setScreen(null);
        MC.options.hideGui = false;
    }

    private static ServerPlayer loginWithXp(String name, int xp) {
        ServerPlayer player = HOST.login(name);
        ElvoRix.stats(player).addXp(xp);
        // addXp changes the server record. The sync call makes the client copy, which the screen
        // and HUD read, hold the same values.
        ElvoRix.sync(player);
        return player;
    }

    private static PlayerStats clientCopy() {
        // Null until the server has synced stats to this client player.
        return MC.player.getExistingDataOrNull(ElvoRix.PLAYER_STATS);
    }

    private static void clientTick() {
        // Key handling runs on this event, so a click has no effect until it is posted.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private static GuiGraphicsExtractor draw(Screen screen) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // Only extractBackground is called, and the screen's text and XP bar are expected among
        // what it records.
        screen.extractBackground(g, 0, 0, 0f);
        return g;
    }

    private static GuiGraphicsExtractor hud() {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // The layer is looked up by its elvorix:zone_hud id among the host's registered layers and
        // drawn once.
        HOST.guiLayers.get(Identifier.fromNamespaceAndPath("elvorix", "zone_hud")).render(g, new DeltaTracker());
        return g;
    }

    /** Width of the green XP-bar fill. */
    private static int greenWidth(GuiGraphicsExtractor g) {
        // Index 0 is read as the left edge, 2 as the right edge and 4 as the colour. The first
        // fill in the XP green gives the bar's width, or -1 if none was drawn.
        return g.fills.stream().filter(f -> f[4] == 0xFF55FF55).mapToInt(f -> f[2] - f[0]).findFirst().orElse(-1);
    }

    private static Button button(Screen screen, String label, int nth) {
        // Buttons with the same label are told apart by position: the nth +1 button belongs to the
        // stat with ordinal n.
        return screen.renderables.stream().filter(b -> b.getMessage().getString().equals(label))
                .skip(nth).findFirst().orElseThrow();
    }

    private static <T extends Mob> T spawn(T mob, double x, double z) {
        mob.setPos(x, 64, z);
        mob.level().addFreshEntity(mob);
        return mob;
    }

    private static RenderNameTagEvent.CanRender nameTag(Mob mob, EntityRenderState state, double distance) {
        // The render state holds a squared distance, so the argument is squared here.
        state.distanceToCameraSq = distance * distance;
        return NeoForge.EVENT_BUS.post(new RenderNameTagEvent.CanRender(mob, state, mob.getName()));
    }

    @Test
    void spendPayloadSpendsOrResetsOnServerAndSyncsBack() {
        // 360 XP covers 50 + 75 + 100 + 125 = 350 for four levels and leaves 10 toward 150.
        ServerPlayer player = loginWithXp("Payer", 360); // level 5, 8 points
        PlayerStats server = ElvoRix.stats(player);

        // The send is handled at once in the host, so the server stats and client copy are checked
        // right after it.
        ClientPacketDistributor.sendToServer(new SpendStatPayload(Stat.VITALITY.ordinal(), 3));
        assertEquals(3, server.get(Stat.VITALITY));
        assertEquals(5, server.unspentPoints());
        // Three Vitality points raise max health from 20 to 23.
        assertEquals(23f, player.getMaxHealth()); // modifiers follow the new stats
        assertEquals(3, clientCopy().get(Stat.VITALITY));
        assertEquals(5, clientCopy().unspentPoints());

        // The RESET index with amount 0 refunds everything.
        ClientPacketDistributor.sendToServer(new SpendStatPayload(StatsNetwork.RESET, 0));
        assertEquals(0, server.get(Stat.VITALITY));
        assertEquals(8, server.unspentPoints());
        assertEquals(20f, player.getMaxHealth());
        assertEquals(0, clientCopy().get(Stat.VITALITY));
        assertEquals(8, clientCopy().unspentPoints());
    }

    @Test
    void openStatsKeyOpensStatsScreenOnClientTick() {
        HOST.login("Keyer");
        assertTrue(HOST.keyMappings.contains(Keybinds.OPEN_STATS));
        clientTick();
        // A tick without a click opens nothing.
        assertNull(MC.gui.screen());

        Keybinds.OPEN_STATS.click();
        clientTick();
        Screen screen = MC.gui.screen();
        assertInstanceOf(StatsScreen.class, screen);
        assertFalse(screen.renderables.isEmpty()); // laid out by the gui
    }

    @Test
    void statsScreenDrawsClientStatsAndItsButtonsSpendAndReset() {
        ServerPlayer player = loginWithXp("Sheet", 360); // level 5, XP 10 / 150, 8 points
        // 600 blocks out is zone 2, so the screen shows a 46% chance to hit.
        MC.player.setPos(0, 64, 600); // zone 2: mobs dodge 54%
        StatsScreen screen = new StatsScreen();
        Draw.setScreen(screen);

        GuiGraphicsExtractor g = draw(screen);
        assertTrue(g.lines.containsAll(List.of("Character Stats", "Level 5", "XP 10 / 150",
                "Unspent points: 8", "Hit chance here: 46%")), g.lines::toString);
        for (Stat stat : Stat.values()) {
            assertTrue(g.lines.containsAll(List.of(stat.displayName + ": 0", StatCommands.effectSummary(stat, 0))),
                    g.lines::toString);
        }
        assertEquals(20, greenWidth(g)); // 304 px bar * 10 / 150

        // Five Dexterity and one Luck use 6 of the 8 points and raise the hit chance from 46% to
        // 56%.
        button(screen, "+5", Stat.DEXTERITY.ordinal()).onPress();
        button(screen, "+1", Stat.LUCK.ordinal()).onPress();
        assertEquals(5, ElvoRix.stats(player).get(Stat.DEXTERITY));
        assertEquals(1, ElvoRix.stats(player).get(Stat.LUCK));
        g = draw(screen);
        assertTrue(g.lines.containsAll(List.of("Unspent points: 2", "Hit chance here: 56%", "Dexterity: 5",
                StatCommands.effectSummary(Stat.DEXTERITY, 5), "Luck: 1")), g.lines::toString);

        // Reset refunds all points, so the next draw is back at 8 unspent.
        button(screen, "Reset Points", 0).onPress();
        assertEquals(0, ElvoRix.stats(player).totalSpent());
        g = draw(screen);
        assertTrue(g.lines.containsAll(List.of("Unspent points: 8", "Dexterity: 0", "Luck: 0")), g.lines::toString);

        // Close leaves no screen open.
        button(screen, "Close", 0).onPress();
        assertNull(MC.gui.screen());
    }

    @Test
    void zoneHudLayerDrawsLevelXpPointsAndZone() {
        loginWithXp("Hud", 60); // level 2, XP 10 / 75, 2 points
        // 300, 400 is 500 blocks out: zone 2, with the next boundary at 750.
        MC.player.setPos(300, 64, 400);
        GuiGraphicsExtractor g = hud();
        // The points line shows because 2 points are free, and 65 is 75 minus the 10 XP held.
        assertEquals(List.of("Level 2", "XP 10 / 75", "65 XP to next level", "2 stat points to spend!",
                "Zone 2", "500 blocks from 0,0", "Next zone at 750"), g.lines);
        assertEquals(18, greenWidth(g)); // widest line 23 chars * 6 px = 138, times 10 / 75
    }

    @Test
    void nameTagOfLookedAtMobShowsZoneMutationHealthAndBleed() {
        HOST.login("Looker");
        MC.player.setPos(0, 64, 600);
        // Yaw 0 and pitch 0 look along +z, straight at the zombie 5 blocks ahead.
        MC.player.setRot(0, 0);
        Zombie zombie = spawn(new Zombie(MC.player.level()), 0, 605); // zone 2
        zombie.setHealth(15);
        // A bleed of 35 stamped with the current game time has not drained yet, so the tag shows
        // 35 of 100.
        zombie.setData(ElvoRix.BLEED, new BleedMeter(35, zombie.level().getGameTime()));

        EntityRenderState state = new EntityRenderState();
        // Distance 5 is in range, so the content is rewritten and the tag is forced to render.
        RenderNameTagEvent.CanRender event = nameTag(zombie, state, 5);
        String mutation = zombie.getData(ElvoRix.MOB_TIER).mutation().label;
        // Hostile mobs get a zone prefix. The mutation label is read from the stored record
        // because it is rolled at random.
        assertEquals("[Zone 2] [" + mutation + "] Zombie " + BAR + " 15 / " + Math.round(zombie.getMaxHealth()),
                event.getContent().getString());
        assertEquals(TriState.TRUE, event.canRender());
        assertEquals("Bleed " + BAR + " 35 / 100", state.scoreText.getString());
    }

    @Test
    void openStatsKeyLeavesAnotherScreenAndClosesTheStatsScreen() {
        HOST.login("KeyBranch");
        Screen other = new Screen(Component.literal("Other")) {};
        MC.gui.setScreen(other);
        Keybinds.OPEN_STATS.click();
        // Both clicks happen while another screen is open, and they must be used up without
        // replacing it.
        Keybinds.OPEN_STATS.click();
        clientTick();
        assertSame(other, MC.gui.screen());
        MC.gui.setScreen(null);
        clientTick();
        assertNull(MC.gui.screen()); // the clicks were used up, not kept for later

        Keybinds.OPEN_STATS.click();
        clientTick();
        Screen stats = MC.gui.screen();
        assertInstanceOf(StatsScreen.class, stats);
        // Keys other than the open-stats key return false and leave the screen open.
        assertFalse(stats.keyPressed(new KeyEvent(69)));
        assertFalse(stats.keyPressed(new KeyEvent(340))); // Left Shift is the game's sneak key
        assertSame(stats, MC.gui.screen());
        // The open-stats key pressed inside the screen closes it and reports the key as handled.
        assertTrue(stats.keyPressed(new KeyEvent(Keybinds.OPEN_STATS.getKey().getValue())));
        assertNull(MC.gui.screen());
    }

    @Test
    void screenWaitsForSyncAndServerIgnoresBadIndexAndCapsAmount() {
        ServerPlayer player = HOST.login("Guard");
        // A new client player with no stats record makes the screen show the loading text instead
        // of the panel.
        MC.player = new LocalPlayer(player.level(), player); // client copy before any sync
        StatsScreen screen = new StatsScreen();
        Draw.setScreen(screen);
        assertEquals(List.of("Character Stats", "Loading stats from the server..."), draw(screen).lines);

        PlayerStats server = ElvoRix.stats(player);
        // This grant gives more than 1000 free points, enough to reach the per-request cap.
        server.addXp(5_000_000);
        int points = server.unspentPoints();
        assertTrue(points > 1000);
        // An index equal to the stat count, and -2, match no stat and must change nothing.
        for (int bad : new int[] {Stat.values().length, -2}) {
            ClientPacketDistributor.sendToServer(new SpendStatPayload(bad, 1));
        }
        assertEquals(points, server.unspentPoints());
        assertEquals(0, server.totalSpent());

        // A request for Integer.MAX_VALUE is cut to 1000 points.
        ClientPacketDistributor.sendToServer(new SpendStatPayload(Stat.STRENGTH.ordinal(), Integer.MAX_VALUE));
        assertEquals(1000, server.get(Stat.STRENGTH));
        assertEquals(points - 1000, server.unspentPoints());
        // The open screen reads the synced client copy, so the next draw already shows the new
        // Strength.
        assertTrue(draw(screen).lines.contains("Strength: 1000"));
    }

    @Test
    void zoneHudDropsPointsLineWhenNoneFreeAndDrawsNothingWhileGuiHidden() {
        loginWithXp("HudBranch", 60);
        // Spending both points removes the points line from the HUD.
        ClientPacketDistributor.sendToServer(new SpendStatPayload(Stat.STRENGTH.ordinal(), 2));
        MC.player.setPos(0, 64, 0);
        // At the origin the HUD shows zone 0, 0 blocks out and the next zone at 250.
        assertEquals(List.of("Level 2", "XP 10 / 75", "65 XP to next level", "Zone 0", "0 blocks from 0,0",
                "Next zone at 250"), hud().lines);

        // With hideGui set the layer draws neither text nor fills.
        MC.options.hideGui = true;
        GuiGraphicsExtractor g = hud();
        assertTrue(g.lines.isEmpty());
        assertTrue(g.fills.isEmpty());
    }

    @Test
    void nameTagHasNoZoneForAnimalsNoBleedAtZeroAndNothingOutOfRangeOrAside() {
        HOST.login("TagBranch");
        MC.player.setPos(0, 64, 600);
        // A small downward pitch aims at the cow's body 4 blocks ahead.
        MC.player.setRot(0, 10); // looking a little down at the cow's middle
        Cow cow = spawn(new Cow(MC.player.level()), 0, 604);
        // A bleed of 5 stamped 100 ticks ago has drained to 0, so no bleed line is set.
        cow.setData(ElvoRix.BLEED, new BleedMeter(5, cow.level().getGameTime() - 100)); // drained to 0
        EntityRenderState state = new EntityRenderState();
        RenderNameTagEvent.CanRender event = nameTag(cow, state, 4);
        String mutation = cow.getData(ElvoRix.MOB_TIER).mutation().label;
        // Animals get no zone prefix, only the mutation label, and their health is rounded in the
        // tag.
        assertEquals("[" + mutation + "] Cow " + BAR + " " + Math.round(cow.getHealth()) + " / "
                + Math.round(cow.getMaxHealth()), event.getContent().getString());
        assertNull(state.scoreText);

        MC.player.setRot(0, 0);

        // 23 blocks ahead but the (third-person) camera is 27 away; then a mob 3 blocks off the look ray.
        Zombie far = spawn(new Zombie(MC.player.level()), 0, 623);
        // This zombie stands 3 blocks to the side of the look ray, at z 610.
        Zombie aside = spawn(new Zombie(MC.player.level()), 3, 610);
        for (RenderNameTagEvent.CanRender missed : List.of(nameTag(far, new EntityRenderState(), 27),
                nameTag(aside, new EntityRenderState(), 10))) {
            // A missed mob keeps its original name text and leaves the render decision at DEFAULT.
            assertSame(missed.getOriginalContent(), missed.getContent());
            assertEquals(TriState.DEFAULT, missed.canRender());
        }
    }
}
