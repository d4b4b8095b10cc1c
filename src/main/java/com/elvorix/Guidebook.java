/*
 * Builds the guide as a single written book and hands it to players. create assembles each chapter
 * from styled text parts that page merges into one component, with pill highlighting commands, and
 * then stores the page list in the book's written-content component. give calls create for every
 * request, so each player gets a freshly built copy that reflects the current text and the current
 * XP figure. The chapter text is typed by hand, so numbers that mirror constants elsewhere must be
 * edited here when those constants change.
 */
package com.elvorix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/** Builds the Adventurer's Guide: one written book with a page per chapter. */
public final class Guidebook {
    /** Book title. */
    public static final String TITLE = "Adventurer's Guide";

    /**
     * Only static members are used, so no instance is ever made.
     */
    private Guidebook() {}

    /**
     * Puts a fresh guide in the player's inventory, or says so in chat if
     * there is no room. Never drops items on the ground.
     */
    public static void give(ServerPlayer player) {
        // A new stack is built on every call, so text changes reach players the next time they get
        // a book.
        ItemStack book = create();
        // add returns false when the book could not be placed; the stack is then simply discarded,
        // and the chat message points the player to the command that calls this again.
        if (!player.getInventory().add(book)) {
            player.sendSystemMessage(Component
                    .literal("Your inventory is full. Make room and use /stats book to get the Adventurer's Guide.")
                    .withStyle(ChatFormatting.RED));
        }
    }

    /** One written book, one page per chapter. */
    public static ItemStack create() {
        // The order of this list is the page order in the book.
        List<Filterable<Component>> pages = new ArrayList<>();

        // Title page; the trailing pill sets the command apart from the black body text.
        pages.add(page(
                Component.literal(TITLE).withStyle(ChatFormatting.DARK_PURPLE),
                Component.literal("\n\nThis world has levels, stats and danger zones.\n\nRead on to learn how they work.\n\n")
                        .withStyle(ChatFormatting.BLACK),
                pill("Type /stats any time to see your character.")));

        // The two LEVELING pages form one chapter that spans two pages because of the page size.
        pages.add(page(
                Component.literal("LEVELING").withStyle(ChatFormatting.DARK_GREEN),
                Component.literal("\nKill mobs to earn XP.\n\nHostile mobs give XP equal to their max health. Passive mobs give half.\n\nKills by your tamed pets count as yours.\n\nEvery level up gives you 2 stat points.").withStyle(ChatFormatting.BLACK)));

        // The level 1 cost is read live from StatMath, but the growth of 25 XP per level is typed
        // by hand.
        pages.add(page(
                Component.literal("LEVELING").withStyle(ChatFormatting.DARK_GREEN),
                Component.literal("\nLevel 1 to 2 needs " + StatMath.xpToNextLevel(1)
                        + " XP. Each level after needs 25 more XP than the last.\n\n").withStyle(ChatFormatting.BLACK),
                pill("/stats"),
                Component.literal(" then click [+1] or [+5] to spend points.\n\n").withStyle(ChatFormatting.BLACK),
                pill("/stats reset"),
                Component.literal(" refunds every point.").withStyle(ChatFormatting.BLACK)));

        // Two stats share this page because each entry is short.
        pages.add(page(
                Component.literal("STRENGTH").withStyle(ChatFormatting.DARK_RED),
                Component.literal("\nEach point: +0.1 damage on all your attacks, melee and arrows.\n\n").withStyle(ChatFormatting.BLACK),
                Component.literal("AGILITY").withStyle(ChatFormatting.DARK_AQUA),
                Component.literal("\nEach point: +1% attack speed and +0.5% movement speed.").withStyle(ChatFormatting.BLACK)));

        pages.add(page(
                Component.literal("VITALITY").withStyle(ChatFormatting.RED),
                Component.literal("\nEach point:\n- +0.5 hearts max health\n- +1% healing and regen\n- 0.5% less damage from everything (max 80%)").withStyle(ChatFormatting.BLACK)));

        pages.add(page(
                Component.literal("DEXTERITY").withStyle(ChatFormatting.DARK_GREEN),
                Component.literal("\nEach point:\n- +1% bow draw speed\n- +2% chance to hit mobs\n\nEvery 5 points: +1 attack damage.").withStyle(ChatFormatting.BLACK)));

        pages.add(page(
                Component.literal("LUCK").withStyle(ChatFormatting.GOLD),
                Component.literal("\nEach point:\n- +1% critical hit chance (crits do 1.5x damage)\n- +0.5% dodge chance (a dodge blocks all damage, max 80%)\n- +0.25% double loot chance").withStyle(ChatFormatting.BLACK)));

        // The numbers agree with each other: 25 points × 2% = 50%, which cancels the stated 50%
        // base dodge.
        pages.add(page(
                Component.literal("MOBS DODGE TOO").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal("\nEvery mob dodges 50% of your attacks.\n\nEach Dexterity point cancels 2% of a mob's dodge. With 25 Dexterity you never miss a Zone 0 mob.").withStyle(ChatFormatting.BLACK)));

        pages.add(page(
                Component.literal("DANGER ZONES").withStyle(ChatFormatting.DARK_RED),
                Component.literal("\nThe world is split into rings every 250 blocks out from 0,0.\n\nYou always spawn and respawn at 0,0, in Zone 0.\n\nThe panel on the left of your screen shows your zone.").withStyle(ChatFormatting.BLACK)));

        // These per-zone percentages are plain text and are not read from any constant.
        pages.add(page(
                Component.literal("ZONE BONUSES").withStyle(ChatFormatting.DARK_RED),
                Component.literal("\nFor every zone further out, hostile mobs get:\n- +25% health\n- +15% damage\n- +4% speed\n- +2% dodge\n\nBut they give +25% more XP!").withStyle(ChatFormatting.BLACK)));

        pages.add(page(
                Component.literal("ZONES & ANIMALS").withStyle(ChatFormatting.DARK_RED),
                Component.literal("\nZone buffs only apply to hostile mobs.\n\nPassive mobs like cows, sheep, pigs, chickens, horses, fish and squid are the same in every zone.").withStyle(ChatFormatting.BLACK)));

        // The labels and the +30% match Mutation.label and Mutation.BONUS, but they are typed here
        // rather than read from the enum.
        pages.add(page(
                Component.literal("MUTATIONS").withStyle(ChatFormatting.DARK_PURPLE),
                Component.literal("\nEvery mob is born with one random mutation, +30% on top of its zone buffs:\n").withStyle(ChatFormatting.BLACK),
                Component.literal("Tough").withStyle(ChatFormatting.LIGHT_PURPLE),
                Component.literal(" health\n").withStyle(ChatFormatting.BLACK),
                Component.literal("Brutal").withStyle(ChatFormatting.RED),
                Component.literal(" damage\n").withStyle(ChatFormatting.BLACK),
                Component.literal("Swift").withStyle(ChatFormatting.DARK_AQUA),
                Component.literal(" speed\n").withStyle(ChatFormatting.BLACK),
                Component.literal("Evasive").withStyle(ChatFormatting.DARK_GRAY),
                Component.literal(" dodge\n\nIt shows by its health bar.").withStyle(ChatFormatting.BLACK)));

        // "Twice as big" and "5x" match Bosses.SIZE_MULTIPLIER (2.0) and Bosses.STAT_MULTIPLIER
        // (5).
        pages.add(page(
                Component.literal("BOSSES").withStyle(ChatFormatting.DARK_RED),
                Component.literal("\nAny hostile mob has a small chance to spawn as a BOSS,"
                        + " with a lightning strike and a server-wide warning.\n\nBosses are twice as big, with "
                        + "5x health, damage and dodge for their zone.").withStyle(ChatFormatting.BLACK)));

        // The sample line copies the gold "BOSS SLAIN BY: " prefix that Bosses.announceSlain
        // broadcasts; the 5x XP matches Bosses.XP_MULTIPLIER.
        pages.add(page(
                Component.literal("BOSS REWARDS").withStyle(ChatFormatting.GOLD),
                Component.literal("\nBosses give 5x XP on top of their huge health-based XP.\n\nWhoever lands the final blow is announced to everyone:\n\n").withStyle(ChatFormatting.BLACK),
                Component.literal("BOSS SLAIN BY: You").withStyle(ChatFormatting.GOLD)));

        pages.add(page(
                Component.literal("HEALTH BARS").withStyle(ChatFormatting.DARK_GREEN),
                Component.literal("\nLook at a mob (up to 25 blocks away) to see its health bar and the zone they spawned in, like:\n\n").withStyle(ChatFormatting.BLACK),
                Component.literal("[Zone 2]").withStyle(ChatFormatting.GOLD),
                Component.literal(" Zombie 18 / 30\n\nMobs keep their zone even if they wander.").withStyle(ChatFormatting.BLACK)));

        // The 20% and 25 repeat BleedWeapons.SETZER as fixed text, so a change there needs this
        // page edited too.
        pages.add(page(
                Component.literal("THE SETZER").withStyle(ChatFormatting.DARK_RED),
                Component.literal("\nA quick blade. Craft it from 1 stick, 1 iron ingot and 1 bone.\n\nIron sword damage, but swings 25% faster.\n\nEach hit has a 20% chance to add 25 bleed.").withStyle(ChatFormatting.BLACK)));

        // 2 points a second follows from BleedMeter.TICKS_PER_POINT of 10 at 20 ticks a second,
        // and 15% matches BleedEvents.BURST_FRACTION.
        pages.add(page(
                Component.literal("BLEED").withStyle(ChatFormatting.DARK_RED),
                Component.literal("\nOnly weapons whose tooltip lists Bleed can cause it.\n\nEvery mob has a bleed meter out of 100 that drains 2 points a second. When it fills, the mob takes 15% of its max health and the meter resets.").withStyle(ChatFormatting.BLACK)));

        // The closing page names the command that calls give again, because a lost book is not
        // restored automatically.
        pages.add(page(
                Component.literal("TIPS").withStyle(ChatFormatting.DARK_PURPLE),
                Component.literal("\n- Level up near 0,0 before heading out.\n- Dexterity matters most early on.\n- Lost this book? Type ").withStyle(ChatFormatting.BLACK),
                pill("/stats book"),
                Component.literal("\n\nGood luck, adventurer!").withStyle(ChatFormatting.BLACK)));

        // The written-content component below holds all of the book's data.
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK, 1);
        // The arguments are the title, the author text, generation 0, the pages, and true, which
        // marks the pages as already resolved.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(
                Filterable.passThrough(TITLE), "RPG Leveling", 0, pages, true));
        return book;
    }

    /** Combines styled parts into one book page. */
    private static Filterable<Component> page(Component... parts) {
        // The empty literal is only a root; each appended part keeps its own style, so colours do
        // not spread between parts.
        MutableComponent content = Component.literal("");
        for (Component part : parts) {
            content.append(part);
        }
        // passThrough gives filtered and unfiltered readers the same text.
        return Filterable.passThrough(content);
    }

    /** Highlighted text, such as a command to type. */
    private static Component pill(String command) {
        // Dark blue stands out against the black body text used on every page.
        return Component.literal(command).withStyle(ChatFormatting.DARK_BLUE);
    }

}
