/*
 * Drives the Setzer bleed feature through the host's NeoForge event bus. A player holding the
 * Setzer posts LivingDamageEvent.Pre against mobs, and each test reads back the changed damage,
 * the mob's ElvoRix.BLEED attachment and the action-bar lines the player was shown. Bleed is
 * rolled by chance, so hitUntilBleed repeats hits until the meter changes, which lets the tests
 * step the meter 25 points at a time, through a burst and across server ticks. The other tests
 * check the tooltip, the creative tab, shipped resources, and BleedMeter save/load and network
 * round trips.
 */
package com.elvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import host.ExampleHost;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueStore;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/** Jobs 18 and 19: Setzer bleed meter (fill, burst, drain, save, sync), tooltip, tab and resources. */
class BleedTest {

    /**
     * JUnit's default lifecycle makes a new instance for each test method, so these initialisers
     * run before every test.
     */
    private final ExampleHost host = ExampleHost.boot();
    private final ServerLevel level = host.server.getLevel(Level.OVERWORLD);

    /**
     * Bleed needs the Setzer in the attacker's main hand; the no-bleed test swaps it for a book to
     * show the opposite.
     */
    private ServerPlayer setzerPlayer(String name) {
        ServerPlayer player = host.login(name);
        player.setMainHandItem(new ItemStack(ElvoRix.SETZER.get(), 1));
        return player;
    }

    /**
     * Returns the same event after every listener has run, so callers can read getNewDamage as the
     * bleed listener left it.
     */
    private static LivingDamageEvent.Pre post(Mob mob, DamageSource source, float damage) {
        return NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(mob, source, damage));
    }

    /** Direct hits of 5 until the mob's meter changes (at most 500); returns that hit's event. */
    private static LivingDamageEvent.Pre hitUntilBleed(ServerPlayer player, Mob mob) {
        // The change is found by reference (!=), so a bleed counts only when the attachment first
        // appears or is replaced by a new BleedMeter object; a change made inside the same object
        // would go unseen and the loop would run out.
        BleedMeter before = mob.getExistingDataOrNull(ElvoRix.BLEED);
        for (int i = 0; i < 500; i++) {
            LivingDamageEvent.Pre event = post(mob, new DamageSource(player, player), 5f);
            if (mob.getExistingDataOrNull(ElvoRix.BLEED) != before) return event;
            // Hits that do not bleed must leave the 5 damage untouched, so only a bleeding hit can
            // add damage.
            assertEquals(5f, event.getNewDamage());
        }
        // fail always throws, and its generic return type lets it stand as the return value. At a
        // 20% chance, the odds of 500 hits without a bleed are 0.8^500.
        return fail("no bleed in 500 Setzer hits");
    }

    /**
     * Reads the newest shown message and requires it to be an action-bar line; an empty list
     * throws IndexOutOfBoundsException.
     */
    private static String lastShown(ServerPlayer player) {
        ServerPlayer.Message message = player.shown.get(player.shown.size() - 1);
        assertTrue(message.actionBar());
        return message.text().getString();
    }

    private String resource(String path) throws Exception {
        // A leading slash makes the path absolute from the classpath root. A missing resource
        // gives a null stream, which try-with-resources skips when closing, so assertNotNull
        // reports it.
        try (InputStream in = getClass().getResourceAsStream(path)) {
            assertNotNull(in, "missing resource " + path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void setzerIsInCombatTabAndItsTooltipDescribesBleed() {
        assertTrue(host.combatTab.contains(ElvoRix.SETZER.get()));
        List<Component> tip = NeoForge.EVENT_BUS.post(new ItemTooltipEvent(
                new ItemStack(ElvoRix.SETZER.get(), 1), new ArrayList<>())).getToolTip();
        // The lines must match exactly and in order, and the listener starts from the empty list
        // passed in.
        assertEquals(List.of("Bleed: 20% chance to inflict 25 bleed",
                "Full meter (100): 15% max health damage"), tip.stream().map(Component::getString).toList());
        // Neither another item nor the empty stack may get any tooltip line.
        for (ItemStack other : List.of(new ItemStack(Items.WRITTEN_BOOK, 1), ItemStack.EMPTY)) {
            assertTrue(NeoForge.EVENT_BUS.post(new ItemTooltipEvent(other, new ArrayList<>())).getToolTip().isEmpty());
        }
    }

    @Test
    void setzerHitFillsTheMobsBleedMeter() {
        ServerPlayer player = setzerPlayer("BleedFill");
        Zombie zombie = new Zombie(level);
        LivingDamageEvent.Pre event = hitUntilBleed(player, zombie);
        BleedMeter meter = zombie.getExistingDataOrNull(ElvoRix.BLEED);
        assertEquals(25, meter.points);
        // No tick passes between the hit and this check, so the meter's lastTick must equal the
        // current game time.
        assertEquals(level.getGameTime(), meter.lastTick);
        assertEquals(5f, event.getNewDamage());
        assertEquals("Bleed 25/100", lastShown(player));

        // About one hit in five bleeds (each bleeding hit shows one line): 1000 hits, 200 expected.
        int before = player.shown.size();
        // A fresh zombie for each hit keeps every meter at 25 or below, so no burst adds an extra
        // line and each bleed adds exactly one. With p = 0.2 the count has a mean of 200 and a
        // standard deviation of sqrt(1000 × 0.2 × 0.8) ≈ 12.6, so the range 140 to 260 is a margin
        // of about 4.7 deviations.
        for (int i = 0; i < 1000; i++) post(new Zombie(level), new DamageSource(player, player), 5f);
        int bled = player.shown.size() - before;
        assertTrue(bled > 140 && bled < 260, bled + " of 1000 hits bled");
    }

    @Test
    void modShipsTomlLangItemModelTextureAndRecipe() throws Exception {
        String toml = resource("/META-INF/neoforge.mods.toml");
        assertTrue(toml.contains("modId = \"" + ElvoRix.MODID + "\""), toml);
        assertFalse(toml.contains("versionRange"), toml);

        String lang = resource("/assets/elvorix/lang/en_us.json");
        assertTrue(lang.contains("\"item.elvorix.setzer\":"), lang);
        assertTrue(lang.contains("\"" + com.elvorix.client.Keybinds.OPEN_STATS.name + "\":"), lang);

        assertTrue(resource("/assets/elvorix/items/setzer.json").contains("\"elvorix:item/setzer\""));
        assertTrue(resource("/assets/elvorix/models/item/setzer.json").contains("\"layer0\": \"elvorix:item/setzer\""));
        BufferedImage png = ImageIO.read(getClass().getResource("/assets/elvorix/textures/item/setzer.png"));
        assertEquals(16, png.getWidth());
        assertEquals(16, png.getHeight());
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) assertEquals(0, png.getRGB(x, y) >>> 24, "pixel not blank");
        }

        String recipe = resource("/data/elvorix/recipe/setzer.json").replaceAll("\\s", "");
        assertTrue(recipe.contains("\"type\":\"minecraft:crafting_shapeless\""), recipe);
        assertTrue(recipe.contains("\"ingredients\":[\"minecraft:stick\",\"minecraft:iron_ingot\",\"minecraft:bone\"]"), recipe);
        assertTrue(recipe.contains("\"id\":\"elvorix:setzer\""), recipe);
    }

    @Test
    void fullMeterBurstsAndRestartsAndTheMeterDrainsWithGameTime() {
        ServerPlayer player = setzerPlayer("BleedBurst");
        Zombie zombie = new Zombie(level);
        // Three bleeds take the meter to 25, 50 and 75, each shown as its own action-bar line.
        for (int points = 25; points < 100; points += 25) {
            hitUntilBleed(player, zombie);
            assertEquals("Bleed " + points + "/100", lastShown(player));
        }
        zombie.setHealth(10f); // the burst follows max health, not what is left
        // The fourth bleed reaches 100 and bursts. A Zombie's max health of 20 gives 20 × 0.15 = 3
        // extra damage on top of the 5, which is the +3.0 in the message, and the meter returns to
        // 0.
        LivingDamageEvent.Pre burst = hitUntilBleed(player, zombie);
        assertEquals(5f + 20f * 0.15f, burst.getNewDamage(), 1e-4);
        assertEquals("Bleed burst! +3.0 damage", lastShown(player));
        assertEquals(0, zombie.getExistingDataOrNull(ElvoRix.BLEED).points);

        // This bleed sets the meter to 25 again with a new lastTick. current(gameTime) derives the
        // drained value from that tick, so nine ticks leave 25 and the tenth gives 24.
        hitUntilBleed(player, zombie);
        for (int i = 0; i < 9; i++) host.server.tick();
        assertEquals(25, zombie.getData(ElvoRix.BLEED).current(level.getGameTime()));
        host.server.tick();
        assertEquals(24, zombie.getData(ElvoRix.BLEED).current(level.getGameTime()));
        // The next bleed adds 25 to the drained 24, giving 49, and restarts the drain clock, so
        // nine more ticks still read 49.
        hitUntilBleed(player, zombie);
        assertEquals("Bleed 49/100", lastShown(player));
        for (int i = 0; i < 9; i++) host.server.tick();
        assertEquals(49, zombie.getData(ElvoRix.BLEED).current(level.getGameTime()));
    }

    @Test
    void noBleedFromAnotherWeaponArrowPetOrHarmlessHit() {
        ServerPlayer player = setzerPlayer("BleedNone");
        Wolf pet = new Wolf(level);
        pet.setOwner(player);
        // An anonymous Entity as the direct source, with the player as cause, stands for a
        // projectile. The pet is likewise direct with the player as cause, and the third hit is
        // direct but deals 0.
        Entity arrow = new Entity(level, "Arrow") {};
        Zombie zombie = new Zombie(level);
        int shown = player.shown.size();
        for (int i = 0; i < 200; i++) {
            post(zombie, new DamageSource(arrow, player), 5f);
            post(zombie, new DamageSource(pet, player), 5f);
            post(zombie, new DamageSource(player, player), 0f);
        }
        // With a written book in hand, the player's own direct hits must also leave damage at 5.
        player.setMainHandItem(new ItemStack(Items.WRITTEN_BOOK, 1));
        for (int i = 0; i < 200; i++) assertEquals(5f, post(zombie, new DamageSource(player, player), 5f).getNewDamage());
        // None of the 800 hits may even create the attachment or show a line.
        assertNull(zombie.getExistingDataOrNull(ElvoRix.BLEED));
        assertEquals(shown, player.shown.size());
    }

    @Test
    void meterSavesAndLoadsAndSyncsLargeAndNegativeTicks() {
        ServerPlayer player = setzerPlayer("BleedSave");
        Zombie zombie = new Zombie(level);
        hitUntilBleed(player, zombie);
        ValueStore saved = new ValueStore();
        zombie.getData(ElvoRix.BLEED).serialize(saved);
        // The long lastTick is split into two int entries. The expected key order holds only if
        // ValueStore.values keeps insertion order.
        assertEquals(List.of("points", "last_tick_hi", "last_tick_lo"), List.copyOf(saved.values.keySet()));
        assertEquals(25, saved.values.get("points"));

        // The ticks cover the current time, a value above the int range whose low half is all
        // ones, one whose low half has only the sign bit set, and negative values down to
        // Long.MIN_VALUE. They catch a low half read back as a signed int: hi 1 and lo -1 would
        // then rebuild as 0x1_0000_0000 - 1 = 0xFFFF_FFFF instead of 0x1_FFFF_FFFF.
        for (long tick : new long[] {level.getGameTime(), 0x1_FFFF_FFFFL, 0x7FFF_FFFF_8000_0000L, -1L, -5_000_000_000L, Long.MIN_VALUE}) {
            ValueStore store = new ValueStore();
            new BleedMeter(75, tick).serialize(store);
            BleedMeter loaded = new BleedMeter();
            loaded.deserialize(store);
            assertEquals(75, loaded.points);
            assertEquals(tick, loaded.lastTick, "save/load of " + tick);

            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            ElvoRix.BLEED.get().syncCodec.encode(buf, new BleedMeter(75, tick));
            BleedMeter synced = ElvoRix.BLEED.get().syncCodec.decode(buf);
            assertEquals(75, synced.points);
            assertEquals(tick, synced.lastTick, "sync of " + tick);
            // Decoding must consume every byte the encoder wrote, leaving nothing behind in the
            // buffer.
            assertEquals(0, buf.readableBytes());
        }
    }
}
