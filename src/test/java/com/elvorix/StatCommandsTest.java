/*
 * Drives the /stats commands through the host's dispatcher as a logged-in player types them. It
 * checks the chat lines, click actions, stat changes, attribute modifiers and client sync that
 * each command produces. texts reads the chat lines from a recorded index, which each test takes
 * before a command so it sees only that command's output. clicks pulls the run-command actions out
 * of a line, which is how the panel's buttons are checked. runCommand results are asserted too:
 * the points spent or refunded for add and reset, 1 for the panel and book, and 0 for a refusal.
 */
package com.elvorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.ExampleHost;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/** Jobs 2 to 5: /stats panel, /stats add, /stats reset and /stats book, typed as the player. */
class StatCommandsTest {

    /**
     * Each instance boots its own host, and every test logs in a player under its own name.
     */
    private final ExampleHost host = ExampleHost.boot();

    private static List<String> texts(ServerPlayer player, int from) {
        List<String> out = new ArrayList<>();
        // Lines before from, such as login messages, are left out.
        for (ServerPlayer.Message m : player.shown.subList(from, player.shown.size())) out.add(m.text().getString());
        return out;
    }

    /** The commands run by clicking the part itself or its appended parts. */
    private static List<String> clicks(Component line) {
        // Only the top-level component and its direct siblings are scanned, so deeper nesting is
        // not seen.
        List<Component> parts = new ArrayList<>(List.of(line));
        parts.addAll(line.getSiblings());
        List<String> out = new ArrayList<>();
        for (Component part : parts) {
            // Parts with no click event, or another kind of click, are skipped, so a plain stat
            // row gives an empty list.
            if (part.getStyle().clickEvent() instanceof ClickEvent.RunCommand run) out.add(run.command());
        }
        return out;
    }

    /**
     * The order matches the panel rows and the Stat order, so STATS[i] pairs with row from + 4 +
     * i.
     */
    private static final String[] STATS = {"strength", "agility", "vitality", "dexterity", "luck"};
    /**
     * The | marks where the buttons go. It is removed when no points are free and replaced by
     * "[+1] [+5]  " when some are.
     */
    private static final String[] SUMMARIES = {"Strength: 0  |+0.0 dmg", "Agility: 0  |+0% atk spd, +0% move",
            "Vitality: 0  |+0.0 hearts, +0% regen, 0% def", "Dexterity: 0  |+0% draw, 0% hit, +0 dmg",
            "Luck: 0  |0% crit, 0% dodge, 0% 2x loot"};

    @Test
    void statsShowsPanelInOrderWithButtonsOnlyWhilePointsAreFree() throws Exception {
        ServerPlayer player = host.login("PanelViewer");
        player.setPos(300, 64, 400);
        // At 300, 400 the player is 500 blocks out, which is zone 2. The line shows 54% mob dodge
        // and a 46% hit chance, the rest of 100.
        String zone = "Danger zone: 2  (mobs here: +50% hp, +30% dmg, 54% dodge, your hit chance 46%)";

        int from = player.shown.size();
        assertEquals(1, host.runCommand(player, "/stats"));
        // Panel rows are: header, level, zone, unspent points, five stat rows at indexes 4 to 8,
        // then the reset and book buttons at 9.
        List<String> expected = new ArrayList<>(List.of("======== Character ========",
                "Level 1   XP 0 / 50", zone, "Unspent points: 0"));
        for (String s : SUMMARIES) expected.add(s.replace("|", ""));
        expected.add("[Reset stats]  [Guide book]");
        assertEquals(expected, texts(player, from));
        // With no points free the stat rows carry no click actions at all.
        for (int i = 0; i < 5; i++) assertEquals(List.of(), clicks(player.shown.get(from + 4 + i).text()));
        assertEquals(List.of("/stats reset", "/stats book"), clicks(player.shown.get(from + 9).text()));

        // 50 XP is exactly level 1's need, so the player is at level 2 with 0 of 75 XP and 2
        // points.
        ElvoRix.stats(player).addXp(50);
        from = player.shown.size();
        assertEquals(1, host.runCommand(player, "/stats"));
        expected = new ArrayList<>(List.of("======== Character ========",
                "Level 2   XP 0 / 75", zone, "Unspent points: 2"));
        for (String s : SUMMARIES) expected.add(s.replace("|", "[+1] [+5]  "));
        expected.add("[Reset stats]  [Guide book]");
        assertEquals(expected, texts(player, from));
        for (int i = 0; i < 5; i++) {
            // Each row's buttons run add for its stat, once with no amount and once with 5.
            assertEquals(List.of("/stats add " + STATS[i], "/stats add " + STATS[i] + " 5"),
                    clicks(player.shown.get(from + 4 + i).text()));
        }
        assertEquals(List.of("/stats reset", "/stats book"), clicks(player.shown.get(from + 9).text()));

        // The [+1] button's command runs through the dispatcher as typed.
        assertEquals(1, host.runCommand(player, clicks(player.shown.get(from + 8).text()).get(0)));
        // Row 8 is Luck, so its +1 button spends one point on Luck.
        assertEquals(1, ElvoRix.stats(player).get(Stat.LUCK));
    }

    @Test
    void addSpendsClampedAppliesModifiersSyncsAndRedraws() throws Exception {
        ServerPlayer player = host.login("Spender");
        LocalPlayer client = Minecraft.getInstance().player;
        PlayerStats stats = ElvoRix.stats(player);
        // Levels need 50, 75 and 100 XP, so 225 XP gives exactly three levels at 2 points each, 6
        // in all.
        assertEquals(3, stats.addXp(50 + 75 + 100));
        assertEquals(6, stats.unspentPoints());

        assertEquals(2, host.runCommand(player, "/stats add agility 2"));
        // With two Agility points, base attack speed 4.0 becomes 4.08 and base movement 0.1
        // becomes 0.101. That is +1% and +0.5% per point.
        assertEquals(4.08, player.getAttribute(Attributes.ATTACK_SPEED).getValue(), 1e-9);
        assertEquals(0.101, player.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(2, host.runCommand(player, "/stats add vitality 2"));
        // Two Vitality points add 2 max health on top of 20.
        assertEquals(22.0, player.getMaxHealth(), 1e-6);

        int from = player.shown.size();
        // Asking for 5 with only 2 points left spends the 2 and returns 2 rather than failing.
        assertEquals(2, host.runCommand(player, "/stats add strength 5"));
        List<String> lines = texts(player, from);
        // The confirmation comes first and the panel is redrawn after it, so the unspent row is at
        // index 4 and Strength at 5.
        assertEquals("+2 Strength (now 2)", lines.get(0));
        assertEquals("======== Character ========", lines.get(1));
        assertEquals("Unspent points: 0", lines.get(4));
        assertEquals("Strength: 2  +0.2 dmg", lines.get(5));
        assertEquals(0, stats.unspentPoints());
        assertEquals(2, stats.get(Stat.STRENGTH));

        // The client copy must already match the server after the command, with no sync call made
        // here.
        PlayerStats synced = client.getExistingDataOrNull(ElvoRix.PLAYER_STATS);
        assertEquals(4, synced.level());
        assertEquals(0, synced.unspentPoints());
        assertEquals(2, synced.get(Stat.STRENGTH));
        assertEquals(2, synced.get(Stat.AGILITY));
        assertEquals(2, synced.get(Stat.VITALITY));
    }

    @Test
    void resetRefundsEveryPointAndRemovesModifiers() throws Exception {
        ServerPlayer player = host.login("Refunder");
        LocalPlayer client = Minecraft.getInstance().player;
        PlayerStats stats = ElvoRix.stats(player);
        stats.addXp(50);
        assertEquals(1, host.runCommand(player, "/stats add agility"));
        assertEquals(1, host.runCommand(player, "/stats add vitality"));
        // Health is set above the base 20, so removing the Vitality bonus must also bring current
        // health down to the new max.
        player.setHealth(21f);

        int from = player.shown.size();
        // The result is the refunded count, and every point goes back to unspent.
        assertEquals(2, host.runCommand(player, "/stats reset"));
        assertEquals("Refunded 2 stat points.", texts(player, from).get(0));
        assertEquals("======== Character ========", texts(player, from).get(1));
        assertEquals(2, stats.unspentPoints());
        assertEquals(0, stats.totalSpent());
        assertEquals(4.0, player.getAttribute(Attributes.ATTACK_SPEED).getValue(), 1e-9);
        assertEquals(0.1, player.getAttribute(Attributes.MOVEMENT_SPEED).getValue(), 1e-9);
        assertEquals(20f, player.getMaxHealth(), 1e-6);
        assertEquals(20f, player.getHealth(), 1e-6);
        PlayerStats synced = client.getExistingDataOrNull(ElvoRix.PLAYER_STATS);
        assertEquals(2, synced.unspentPoints());
        assertEquals(0, synced.get(Stat.VITALITY));
    }

    @Test
    void bookGivesTheWrittenGuideWithOnePagePerChapter() throws Exception {
        ServerPlayer player = host.login("Reader");
        // Login already placed one guide in slot 0, so the command's copy lands in slot 1.
        assertEquals(Items.WRITTEN_BOOK, player.getInventory().getItem(0).getItem());
        int from = player.shown.size();

        assertEquals(1, host.runCommand(player, "/stats book"));
        ItemStack book = player.getInventory().getItem(1);
        assertEquals(Items.WRITTEN_BOOK, book.getItem());
        WrittenBookContent content = book.get(DataComponents.WRITTEN_BOOK_CONTENT);
        assertEquals("Adventurer's Guide", content.title().raw());
        // Intro, leveling (2), strength/agility, vitality, dexterity, luck, mob dodge, zones,
        // zone bonuses, animals, mutations, bosses, boss rewards, health bars, Setzer, bleed, tips.
        assertEquals(18, content.pages().size());
        assertTrue(content.pages().get(0).raw().getString().startsWith("Adventurer's Guide"));
        assertTrue(content.pages().get(17).raw().getString().startsWith("TIPS"));
        // Giving the book sends no chat line.
        assertEquals(List.of(), texts(player, from));
    }

    @Test
    void errorPathsRefuseWithoutChangingAnything() throws Exception {
        ServerPlayer player = host.login("Broke");
        PlayerStats stats = ElvoRix.stats(player);

        // No points free: a message, 0, no panel.
        int from = player.shown.size();
        // With no points the command returns 0, prints one hint and leaves Luck at 0.
        assertEquals(0, host.runCommand(player, "/stats add luck"));
        assertEquals(List.of("You have no stat points to spend. Kill mobs to level up!"), texts(player, from));
        assertEquals(0, stats.get(Stat.LUCK));

        // With points free, bad amounts and unknown stats are parser errors.
        stats.addXp(50);
        // Zero and negative amounts and an unknown stat name each throw a syntax error, and the 2
        // points stay unspent.
        for (String line : List.of("/stats add luck 0", "/stats add luck -3", "/stats add charisma",
                "/stats add charisma 1")) {
            assertThrows(CommandSyntaxException.class, () -> host.runCommand(player, line), line);
        }
        assertEquals(2, stats.unspentPoints());
        assertEquals(0, stats.totalSpent());

        // Full inventory: a message and nothing given.
        ItemStack filler = new ItemStack(ElvoRix.SETZER.get(), 1);
        while (player.getInventory().add(filler)) { }
        from = player.shown.size();
        host.runCommand(player, "/stats book");
        assertEquals(1, texts(player, from).size());
        assertTrue(texts(player, from).get(0).startsWith("Your inventory is full"));
        // Slot 35 still holds the filler, so the book replaced nothing.
        assertEquals(filler, player.getInventory().getItem(35));

        // The console has no player.
        assertThrows(CommandSyntaxException.class,
                () -> host.commands.execute("stats book", new CommandSourceStack(null)));
    }
}
