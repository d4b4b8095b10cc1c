/*
 * Checks how kills become XP. A LivingDeathEvent posted with the killer as damage source must
 * credit the killing player or a pet's owning player, show the gain on the action bar and roll
 * over levels with stat points. It must also announce level-ups and boss kills in chat, refresh
 * the tab-list name and sync the stats to the client copy. The asserted amounts fit max health,
 * halved for a passive mob, times 1 + 0.25 per zone tier, times 5 for a boss, rounded half up and
 * at least 1.
 */
package com.elvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import host.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Jobs 6 and 8: XP, level-ups and the tab list from kills. */
class KillXpTest {

    private final ExampleHost host = ExampleHost.boot();
    private final ServerLevel level = host.server.getLevel(Level.OVERWORLD);

    /**
     * The killer is both the direct and the causing entity; null stands for a death with no one
     * behind it.
     */
    private static void kill(LivingEntity dead, Entity killer) {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(dead, new DamageSource(killer, killer)));
    }

    /**
     * Searches from the newest message back, so it returns the latest action-bar line, or null if
     * there is none.
     */
    private static String bar(ServerPlayer p) {
        for (int i = p.shown.size() - 1; i >= 0; i--) {
            if (p.shown.get(i).actionBar()) return p.shown.get(i).text().getString();
        }
        return null;
    }

    private static boolean saw(ServerPlayer p, String text) {
        // Only chat lines count, so the action-bar XP line can never match.
        return p.shown.stream().anyMatch(m -> !m.actionBar() && m.text().getString().equals(text));
    }

    private Mob mob(Mob mob, double maxHealth, int tier, boolean boss) {
        // The base value sets the mob's max health, which the XP is derived from.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        MobTier data = new MobTier(tier, -1);
        data.boss = boss;
        mob.setData(ElvoRix.MOB_TIER, data);
        return mob;
    }

    @Test
    void zombieKillGivesMaxHealthXpOnActionBarAndSyncsClient() {
        ServerPlayer p = host.login("KillXpZombie");
        // A Zombie has 20 max health, and a zone-0 hostile kill is worth exactly that: 20 XP,
        // short of the 50 needed for level 2.
        kill(new Zombie(level), p);

        PlayerStats stats = ElvoRix.stats(p);
        assertEquals(1, stats.level());
        assertEquals(20, stats.xp());
        assertEquals("+20 XP  Lv 1  (20/50)", bar(p));
        // The host's client player mirrors this server player, and the kill must have pushed a
        // copy of the stats to it.
        assertSame(p, Minecraft.getInstance().player.serverPlayer);
        PlayerStats client = Minecraft.getInstance().player.getExistingDataOrNull(ElvoRix.PLAYER_STATS);
        assertNotNull(client, "kill did not sync the stats to the client");
        assertEquals(1, client.level());
        assertEquals(20, client.xp());
    }

    @Test
    void tabListShowsNameAndLevel() {
        ServerPlayer p = host.login("KillXpTab");
        // 50 XP is the first level's full cost, so the player reaches level 2.
        ElvoRix.stats(p).addXp(50);
        p.refreshTabListName();
        assertEquals("KillXpTab [Lv 2]", p.getTabListDisplayName().getString());
    }

    @Test
    void xpScalesByHostilityZoneAndBoss() {
        ServerPlayer p = host.login("KillXpRules");
        ServerPlayer witness = host.login("KillXpWitness");
        PlayerStats stats = ElvoRix.stats(p);

        // An untiered Cow gives 5 XP, and the bar shows no zone note.
        kill(new Cow(level), p);
        assertEquals(5, stats.xp());
        assertEquals("+5 XP  Lv 1  (5/50)", bar(p));

        kill(mob(new Cow(level), 0.8, 0, false), p); // 0.4 rounds to 0, floored at 1
        assertEquals(6, stats.xp());

        kill(mob(new Zombie(level), 10, 3, false), p); // 10 x 1.75 = 17.5 -> 18
        assertEquals(24, stats.xp());
        assertEquals("+18 XP (zone 3)  Lv 1  (24/50)", bar(p));

        kill(mob(new Zombie(level), 20, 1, true), p); // 20 x 1.25 = 25, x5 = 125
        assertEquals(3, stats.level());
        // 24 + 125 = 149 pays 50 for level 2 and 75 for level 3, leaving 24.
        assertEquals(24 + 125 - 50 - 75, stats.xp());
        assertTrue(bar(p).startsWith("+125 XP (zone 1)"), bar(p));
        // Boss kills are announced in chat to every logged-in player, the witness included.
        assertTrue(saw(p, "BOSS SLAIN BY: KillXpRules"));
        assertTrue(saw(witness, "BOSS SLAIN BY: KillXpRules"));
    }

    @Test
    void bigKillRollsOverSeveralLevelsAnnouncesAndRefreshesTabList() {
        ServerPlayer p = host.login("KillXpLevels");
        kill(mob(new Zombie(level), 20, 40, false), p); // 20 x 11 = 220 = 50 + 75 + 95

        PlayerStats stats = ElvoRix.stats(p);
        assertEquals(3, stats.level());
        assertEquals(95, stats.xp());
        // Two level-ups at 2 points each give 4.
        assertEquals(4, stats.unspentPoints());
        assertEquals("+220 XP (zone 40)  Lv 3  (95/100)", bar(p));

        // The level-up line is the last message, after the action bar, and one line covers both
        // levels gained.
        Component up = p.shown.get(p.shown.size() - 1).text();
        assertEquals("LEVEL UP! You are now level 3. +4 stat points. [Open stats]", up.getString());
        Component button = up.getSiblings().get(up.getSiblings().size() - 1);
        assertEquals("[Open stats]", button.getString());
        // The last sibling is a clickable button that runs /stats.
        assertEquals(new ClickEvent.RunCommand("/stats"), button.getStyle().clickEvent());

        // The level-up itself refreshes the tab-list name; refreshTabListName is not called in
        // this test.
        assertNotNull(p.getTabListDisplayName(), "tab list not refreshed on level-up");
        assertEquals("KillXpLevels [Lv 3]", p.getTabListDisplayName().getString());
        assertEquals(3, Minecraft.getInstance().player.getExistingDataOrNull(ElvoRix.PLAYER_STATS).level());
    }

    @Test
    void onlyPlayersAndTheirPetsEarnXp() {
        ServerPlayer p = host.login("KillXpOwner");
        PlayerStats stats = ElvoRix.stats(p);

        // A pet's kill credits its owner with the same XP a direct kill would give, and the bar
        // names the pet.
        Wolf pet = new Wolf(level);
        pet.setOwner(p);
        kill(new Zombie(level), pet);
        assertEquals(20, stats.xp());
        assertEquals("+20 XP from your pet  Lv 1  (20/50)", bar(p));

        // None of the five kills below may give XP or show anything: a wild pet, a pet owned by a
        // mob, a mob's kill, a null killer and a killed player.
        int shown = p.shown.size();
        Wolf wild = new Wolf(level);
        kill(new Zombie(level), wild); // no owner
        wild.setOwner(new Zombie(level));
        kill(new Zombie(level), wild); // owner is not a player
        kill(new Cow(level), new Zombie(level)); // a mob's kill
        kill(new Zombie(level), null); // no one behind it
        kill(host.login("KillXpVictim"), p); // a killed player is no mob
        assertEquals(20, stats.xp());
        assertEquals(1, stats.level());
        assertEquals(shown, p.shown.size());
    }
}
