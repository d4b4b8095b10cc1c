/*
 * Checks what player events do with saved PlayerStats. Login, clone and respawn apply the stat
 * modifiers and settle health, first login hands out a guide book and moves the player to the
 * overworld origin, and respawn positions are redirected there. Stats must also round-trip through
 * ValueStore and the client sync. Each player is built by deserializing a ValueStore into a new
 * ServerPlayer (load) and then joined by hand (join), so a test controls what was saved before the
 * login event fires. setSurface on the origin column decides the Y the teleport lands on.
 */
package com.elvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import host.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueStore;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;

/** Jobs 12 to 15: modifiers and health on login/clone/respawn, first login, respawn position, save/load and sync. */
class LoginRespawnTest {

    private final ExampleHost host = ExampleHost.boot();
    private final ServerLevel overworld = host.server.getLevel(Level.OVERWORLD);

    /** A saved player who earned 30 points (level 16, 25 XP) and spent vitality 10, agility 20. */
    private ValueStore trainedSave(String name) {
        // 3400 XP gives level 16 with 25 XP over and 30 points. This player is never logged in.
        PlayerStats s = ElvoRix.stats(new ServerPlayer(overworld, name));
        s.addXp(3400);
        s.spend(Stat.VITALITY, 10);
        s.spend(Stat.AGILITY, 20);
        return save(s);
    }

    private static ValueStore save(PlayerStats stats) {
        ValueStore store = new ValueStore();
        stats.serialize(store);
        return store;
    }

    private ServerPlayer load(String name, ValueStore save) {
        ServerPlayer p = new ServerPlayer(overworld, name);
        // Only the stats attachment is filled; no login event runs until join.
        ElvoRix.stats(p).deserialize(save);
        return p;
    }

    /** The host's login of a player whose data was loaded. */
    private ServerPlayer join(ServerPlayer p) {
        // The client LocalPlayer is set before the login event is posted, so clientStats can read
        // what the login sync delivered.
        host.server.getPlayerList().getPlayers().add(p);
        Minecraft.getInstance().player = new LocalPlayer(overworld, p);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    private static PlayerStats clientStats() {
        return Minecraft.getInstance().player.getExistingDataOrNull(ElvoRix.PLAYER_STATS);
    }

    private static void assertStatModifiers(ServerPlayer p) {
        // The base values of 20, 0.1 and 4.0 show up after resetStats below. From them, 10
        // vitality adds 10 max health, and 20 agility adds 0.01 movement speed and 0.8 attack
        // speed.
        assertEquals(30.0, p.getMaxHealth(), 1e-6);
        assertEquals(0.11, p.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(4.8, p.getAttribute(Attributes.ATTACK_SPEED).getValue(), 1e-9);
    }

    @Test
    void loginAppliesModifiersSyncsAndRestoresSavedHealth() {
        ServerPlayer first = join(load("LrLogin", trainedSave("LrLogin")));
        assertStatModifiers(first);
        assertEquals(10, clientStats().get(Stat.VITALITY));
        assertEquals(20, clientStats().get(Stat.AGILITY));
        // This health goes into the next save as health_x100 2550.
        first.setHealth(25.5f);

        ServerPlayer back = join(load("LrLogin", save(ElvoRix.stats(first))));
        assertEquals(25.5f, back.getHealth(), 1e-4);
    }

    @Test
    void savedHealthIsClampedAndNeverLowersHealthAndReloginReplacesModifiers() {
        ValueStore save = trainedSave("LrClamp");
        // 9999 stands for 99.99 health and is clamped to the 30 max health.
        save.putInt("health_x100", 9999);
        ServerPlayer over = join(load("LrClamp", save));
        assertEquals(30f, over.getHealth(), 1e-4);

        // 1000 is 10 health, below the 20 the new player starts with, so health stays 20.
        save.putInt("health_x100", 1000);
        ServerPlayer low = join(load("LrClamp", save));
        assertEquals(20f, low.getHealth(), 1e-4);
        // A second login on the same player must give the same values, so the modifiers replace
        // rather than add.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(low));
        assertStatModifiers(low);
        // After a reset, the next login takes the modifiers away again, back to the base values.
        ElvoRix.stats(low).resetStats();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(low));
        assertEquals(20.0, low.getMaxHealth(), 1e-6);
        assertEquals(0.1, low.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(4.0, low.getAttribute(Attributes.ATTACK_SPEED).getValue(), 1e-9);
    }

    @Test
    void cloneAndRespawnReapplyWithoutStackingAndFillHealth() {
        ServerPlayer old = join(load("LrRespawn", trainedSave("LrRespawn")));
        ServerPlayer fresh = new ServerPlayer(overworld, "LrRespawn");
        // The fresh player gets the old one's attachments and becomes the client player.
        fresh.copyAttachmentsFrom(old, true);
        Minecraft.getInstance().player = new LocalPlayer(overworld, fresh);

        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh));
        assertStatModifiers(fresh);
        // Clone applies the modifiers but leaves health at the new player's 20; only the respawn
        // below fills it to the 30 max.
        assertEquals(20f, fresh.getHealth(), 1e-4);
        // Posting each event twice must not stack the modifiers.
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
        assertStatModifiers(fresh);
        assertEquals(30f, fresh.getHealth(), 1e-4);
        assertEquals(10, clientStats().get(Stat.VITALITY));
    }

    @Test
    void firstLoginGivesGuideAndTeleportsToOriginOnce() {
        // At the min Y the origin column has no surface, so the teleport falls back to Y 100, as
        // the Vec3 below expects.
        overworld.setSurface(0, 0, overworld.getMinY()); // the column at the origin is empty
        ServerPlayer p = host.login("LrFirst");
        // The first shown message announces the guide, which lands in inventory slot 0 as a
        // written book titled Adventurer's Guide.
        assertTrue(p.shown.get(0).text().getString().startsWith("You received the Adventurer's Guide"));
        ItemStack book = p.getInventory().getItem(0);
        assertSame(Items.WRITTEN_BOOK, book.getItem());
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        assertEquals("Adventurer's Guide", content.title().raw());
        assertEquals(new Vec3(0.5, 100, 0.5), new Vec3(p.getX(), p.getY(), p.getZ()));

        // The flags saved after the first login make the next join give nothing and move the
        // player nowhere.
        ServerPlayer again = load("LrFirst", save(ElvoRix.stats(p)));
        again.setPos(7, 64, 7);
        join(again);
        assertTrue(again.shown.isEmpty());
        assertTrue(again.getInventory().getItem(0).isEmpty());
        assertEquals(new Vec3(7, 64, 7), new Vec3(again.getX(), again.getY(), again.getZ()));
    }

    @Test
    void guideAndTeleportFlagsAreSeparateAndTeleportLandsOnTheSurface() {
        // A surface at 70 makes the teleport land at Y 70.
        overworld.setSurface(0, 0, 70);
        try {
            ValueStore guideOnly = new ValueStore();
            // Only the guide flag is set, so the player gets no book or message but is still
            // teleported.
            guideOnly.putInt("received_guide", 1);
            ServerPlayer moved = join(load("LrFlags", guideOnly));
            assertTrue(moved.shown.isEmpty());
            assertEquals(new Vec3(0.5, 70, 0.5), new Vec3(moved.getX(), moved.getY(), moved.getZ()));

            ValueStore spawnedOnly = new ValueStore();
            // Only the teleport flag is set, so the player keeps X 7 but still gets the book.
            spawnedOnly.putInt("spawned_at_origin", 1);
            ServerPlayer stayed = load("LrFlags", spawnedOnly);
            stayed.setPos(7, 64, 7);
            join(stayed);
            assertSame(Items.WRITTEN_BOOK, stayed.getInventory().getItem(0).getItem());
            assertEquals(7, stayed.getX());
        } finally {
            // Restores the empty origin column even when an assertion failed, so the raised
            // surface does not outlive this test.
            overworld.setSurface(0, 0, overworld.getMinY());
        }
    }

    @Test
    void respawnPositionBecomesOverworldOriginKeepingRotation() {
        overworld.setSurface(0, 0, overworld.getMinY());
        ServerPlayer p = host.login("LrRespawnPos");
        TeleportTransition.PostTeleportTransition after = e -> {};
        // The bed transition targets a separate ServerLevel. The event must replace the level and
        // position but keep the rotation, relative flags and post-teleport callback.
        TeleportTransition bed = new TeleportTransition(new ServerLevel(host.server), new Vec3(120, 70, -40),
                Vec3.ZERO, 90f, 15f, Set.of("x"), after);
        TeleportTransition t = NeoForge.EVENT_BUS.post(new PlayerRespawnPositionEvent(p, bed)).getTeleportTransition();
        assertSame(overworld, t.newLevel());
        assertEquals(new Vec3(0.5, 100, 0.5), t.position());
        assertEquals(90f, t.yRot());
        assertEquals(15f, t.xRot());
        assertEquals(Set.of("x"), t.relatives());
        assertSame(after, t.postTeleportTransition());
    }

    @Test
    void saveWritesEveryValueAsIntsAndLoadRestoresThem() {
        ServerPlayer p = new ServerPlayer(overworld, "LrSave");
        PlayerStats s = ElvoRix.stats(p);
        s.addXp(3400);
        // Spending ordinal + 1 uses 1 to 5, 15 of the 30 points, leaving 15. The saved keys put
        // strength, agility, vitality, dexterity and luck in ordinal order.
        for (Stat stat : Stat.values()) s.spend(stat, stat.ordinal() + 1);
        s.markReceivedGuide();
        p.setHealth(17.5f);
        ValueStore store = save(s);
        // The TreeMap sorts the keys so the string is stable. Every value is an int: health 17.5
        // as 1750, the guide flag as 1 and the origin flag as 0.
        assertEquals("{agility=2, dexterity=4, health_x100=1750, level=16, luck=5, points=15, received_guide=1,"
                + " spawned_at_origin=0, strength=1, vitality=3, xp=25}", new TreeMap<>(store.values).toString());

        PlayerStats loaded = ElvoRix.stats(load("LrSave", store));
        assertEquals(16, loaded.level());
        assertEquals(25, loaded.xp());
        assertEquals(15, loaded.unspentPoints());
        for (Stat stat : Stat.values()) assertEquals(stat.ordinal() + 1, loaded.get(stat));
        assertEquals(1750, loaded.savedHealthX100());
        assertTrue(loaded.hasReceivedGuide());
        assertFalse(loaded.hasSpawnedAtOrigin());
    }

    @Test
    void loadFallsBackToDefaultsClampsAndDeadSaveKeepsLastHealth() {
        ServerPlayer dead = load("LrDefaults", trainedSave("LrDefaults"));
        // A save taken at zero health writes 2000 (20 health), not 0.
        dead.setHealth(0);
        assertEquals(2000, save(ElvoRix.stats(dead)).values.get("health_x100"));

        ValueStore bad = new ValueStore();
        bad.putInt("level", -3);
        bad.putInt("xp", -5);
        bad.putInt("points", -1);
        bad.putInt("luck", -2);
        bad.putInt("spawned_at_origin", 2);
        PlayerStats s = ElvoRix.stats(dead);
        // Loading into stats that held level 16 and spent points overwrites every field. Missing
        // keys fall back to defaults (all stats 0, health -1, guide false), negative values clamp
        // to level 1 and 0 XP and points, and spawned_at_origin 2 reads as false.
        s.deserialize(bad);
        assertEquals(1, s.level());
        assertEquals(0, s.xp());
        assertEquals(0, s.unspentPoints());
        for (Stat stat : Stat.values()) assertEquals(0, s.get(stat));
        assertEquals(-1, s.savedHealthX100());
        assertFalse(s.hasSpawnedAtOrigin());
        assertFalse(s.hasReceivedGuide());
    }

    @Test
    void syncCarriesLevelXpPointsAndStatsToTheClientCopy() {
        ServerPlayer p = host.login("LrSync");
        PlayerStats s = ElvoRix.stats(p);
        s.addXp(3400);
        s.spend(Stat.LUCK, 4);
        s.spend(Stat.DEXTERITY, 2);
        // The sync is sent explicitly, and the client gets its own PlayerStats object.
        ElvoRix.sync(p);
        PlayerStats client = clientStats();
        assertNotSame(s, client);
        assertEquals(16, client.level());
        assertEquals(25, client.xp());
        // The 30 points minus the 6 spent leave 24.
        assertEquals(24, client.unspentPoints());
        for (Stat stat : Stat.values()) assertEquals(s.get(stat), client.get(stat));
        // Saved health and the guide flag are not carried: the client copy keeps -1 and false.
        assertEquals(-1, client.savedHealthX100());
        assertFalse(client.hasReceivedGuide());
    }
}
