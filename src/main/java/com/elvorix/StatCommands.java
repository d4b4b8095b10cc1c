/*
 * Registers the /stats command tree and renders the chat stat panel, whose buttons run those same
 * commands. Spending and resetting each resolve the calling player, change their PlayerStats, call
 * StatEvents.applyModifiers, sync the attachment, report the result and resend the panel, so a
 * click leads back to a refreshed panel. announceLevelUp and sendPanel are public for other
 * handlers, and effectSummary turns a stat and its point count into the panel's grey effect text.
 */
package com.elvorix;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /stats} — opens the stat panel in chat with clickable allocation
 * buttons, and the {@code reset} / {@code book} helpers. Server-side so it
 * works in singleplayer and on servers alike.
 *
 * <pre>
 * /stats                               show the panel
 * /stats add &lt;stat&gt; [amount]            spend points (default 1)
 * /stats reset                         refund every point
 * /stats book                          (re)get the Adventurer's Guide
 * </pre>
 */
public class StatCommands {

    /**
     * The tree is built from Stat.values(), so every Stat constant gets its own add subcommand.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        var addBranch = Commands.literal("add");
        // Each stat gets a literal from its id: /stats add agility spends 1 and /stats add agility
        // 5 spends 5. integer(1) makes Brigadier reject 0 or negative amounts before spend runs.
        // The enhanced-for variable is fresh on each pass, so each lambda captures its own stat.
        for (Stat stat : Stat.values()) {
            addBranch.then(Commands.literal(stat.id())
                    .executes(ctx -> spend(ctx.getSource(), stat, 1))
                    .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> spend(ctx.getSource(), stat,
                                    IntegerArgumentType.getInteger(ctx, "amount")))));
        }

        dispatcher.register(Commands.literal("stats")
                .executes(ctx -> show(ctx.getSource()))
                .then(addBranch)
                .then(Commands.literal("reset").executes(ctx -> reset(ctx.getSource())))
                .then(Commands.literal("book").executes(ctx -> {
                    // getPlayerOrException throws CommandSyntaxException for a non-player source
                    // such as the console, which fails the command instead of giving a book.
                    Guidebook.give(ctx.getSource().getPlayerOrException());
                    return 1;
                })));
    }

    // ---- commands -------------------------------------------------------

    private static int show(CommandSourceStack source) throws CommandSyntaxException {
        sendPanel(source.getPlayerOrException());
        return 1;
    }

    private static int spend(CommandSourceStack source, Stat stat, int amount)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        PlayerStats data = ElvoRix.stats(player);
        // With no points the command returns 0 early and skips the modifier refresh, the sync and
        // the panel.
        if (data.unspentPoints() <= 0) {
            player.sendSystemMessage(Component.literal(
                    "You have no stat points to spend. Kill mobs to level up!")
                    .withStyle(ChatFormatting.RED));
            return 0;
        }
        // spend clamps to the points on hand: with 3 unspent, /stats add luck 5 spends 3, the
        // message reads +3 and the command returns 3.
        int spent = data.spend(stat, amount);
        // Modifiers are refreshed and the attachment synced before any message, so the client copy
        // matches the totals the panel is about to show.
        StatEvents.applyModifiers(player);
        ElvoRix.sync(player);
        player.sendSystemMessage(Component.literal(
                "+" + spent + " " + stat.displayName + " (now " + data.get(stat) + ")")
                .withStyle(ChatFormatting.GREEN));
        sendPanel(player);
        return spent;
    }

    private static int reset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // resetStats moves every spent point back into unspent: with totals 3, 0, 2, 0, 0 and 1
        // unspent, refunded is 5 and unspent becomes 6. Nothing checks for zero, so a player with
        // nothing spent still gets a sync and "Refunded 0".
        int refunded = ElvoRix.stats(player).resetStats();
        StatEvents.applyModifiers(player);
        ElvoRix.sync(player);
        player.sendSystemMessage(Component.literal("Refunded " + refunded + " stat points.")
                .withStyle(ChatFormatting.YELLOW));
        sendPanel(player);
        return refunded;
    }

    // ---- level-up announcement -------------------------------------------

    /** Tells the player they leveled up, with a one-click button to open the panel. */
    public static void announceLevelUp(ServerPlayer player, PlayerStats data, int levelsGained) {
        // data.level() is already the new level because addXp increments before returning. The
        // points shown are levelsGained times POINTS_PER_LEVEL, so two levels at once show twice
        // the per-level grant.
        player.sendSystemMessage(Component.literal("LEVEL UP! ")
                .withStyle(ChatFormatting.GOLD)
                .append(Component.literal(
                        "You are now level " + data.level() + ". "
                                + "+" + (levelsGained * StatMath.POINTS_PER_LEVEL) + " stat points. ")
                        .withStyle(ChatFormatting.YELLOW))
                .append(button("[Open stats]", "/stats", "Spend your stat points", ChatFormatting.AQUA)));
    }

    // ---- panel ----------------------------------------------------------

    /** Renders the stat panel to {@code player} with clickable [+1]/[+5] buttons. */
    public static void sendPanel(ServerPlayer player) {
        PlayerStats data = ElvoRix.stats(player);

        player.sendSystemMessage(Component.literal("======== Character ========")
                .withStyle(ChatFormatting.GOLD));
        // The XP denominator is xpToNextLevel of the current level, the same threshold addXp
        // compares against before rolling over.
        player.sendSystemMessage(Component.literal("Level " + data.level()).withStyle(ChatFormatting.YELLOW)
                .append(Component.literal("   XP " + data.xp() + " / " + StatMath.xpToNextLevel(data.level()))
                        .withStyle(ChatFormatting.GRAY)));

        // Danger tier of the zone the player stands in: how mobs there scale,
        // and the player's own hit chance against them.
        int zone = Zones.tierAt(player.getX(), player.getZ());
        // Zone 0 shows green, any other tier red. healthBonus is a fraction turned into a rounded
        // percent, while damageMultiplier is a factor with 1 subtracted first, so 1.25 prints +25%
        // dmg. The hit chance combines the player's Dexterity with that zone's mob dodge chance.
        player.sendSystemMessage(Component.literal("Danger zone: " + zone)
                .withStyle(zone == 0 ? ChatFormatting.GREEN : ChatFormatting.RED)
                .append(Component.literal("  (mobs here: +"
                        + Math.round(Zones.healthBonus(zone) * 100.0) + "% hp, +"
                        + Math.round((Zones.damageMultiplier(zone) - 1f) * 100) + "% dmg, "
                        + StatMath.pct(Zones.mobDodgeChance(zone)) + " dodge, your hit chance "
                        + StatMath.pct(StatMath.hitChance(data.get(Stat.DEXTERITY),
                                Zones.mobDodgeChance(zone))) + ")")
                        .withStyle(ChatFormatting.GRAY)));

        player.sendSystemMessage(Component.literal("Unspent points: ").withStyle(ChatFormatting.WHITE)
                .append(Component.literal(String.valueOf(data.unspentPoints()))
                        .withStyle(data.unspentPoints() > 0 ? ChatFormatting.GREEN : ChatFormatting.GRAY)));

        for (Stat stat : Stat.values()) {
            MutableComponent line = Component.literal(
                    stat.displayName + ": " + data.get(stat) + "  ").withStyle(ChatFormatting.WHITE);

            // Allocation buttons appear only while points remain. [+5] may ask for more than the
            // player has, and spend then clamps it.
            if (data.unspentPoints() > 0) {
                line.append(button("[+1]", "/stats add " + stat.id(),
                        stat.description, ChatFormatting.GREEN));
                line.append(Component.literal(" "));
                line.append(button("[+5]", "/stats add " + stat.id() + " 5",
                        stat.description, ChatFormatting.DARK_GREEN));
                line.append(Component.literal("  "));
            }
            line.append(Component.literal(effectSummary(stat, data.get(stat)))
                    .withStyle(ChatFormatting.DARK_GRAY));
            player.sendSystemMessage(line);
        }

        player.sendSystemMessage(button("[Reset stats]", "/stats reset",
                "Refund all spent points", ChatFormatting.RED)
                .append(Component.literal("  "))
                .append(button("[Guide book]", "/stats book",
                        "Get a new copy of the Adventurer's Guide", ChatFormatting.LIGHT_PURPLE)));
    }

    /** Uncolored one-line summary of what a stat currently grants. */
    public static String effectSummary(Stat stat, int level) {
        // A switch expression over an enum with no default must cover every constant, so adding a
        // Stat breaks compilation here until it gets a case.
        return switch (stat) {
            case STRENGTH -> String.format(Locale.ROOT, "+%.1f dmg",
                    StatMath.strengthBonusDamage(level));
            // Hearts come from level * 0.5F joined as a float, so 3 points print +1.5 hearts and 4
            // print +2.0 hearts; regen is 1% per point.
            case VITALITY -> "+" + (level * 0.5F) + " hearts, +"
                    + StatMath.pct(level * 0.01F) + " regen, "
                    + StatMath.pct(StatMath.vitalityDamageReduction(level)) + " def";
            case AGILITY -> "+" + StatMath.pct((float) StatMath.agilityAttackSpeed(level)) + " atk spd, +"
                    + StatMath.pct((float) StatMath.agilityMoveSpeed(level)) + " move";
            // The hit figure is 2% per point computed inline rather than through
            // StatMath.hitChance, and the int cast drops any fraction of the Dexterity bonus
            // damage.
            case DEXTERITY -> "+" + StatMath.pct(StatMath.dexterityDrawSpeed(level)) + " draw, "
                    + StatMath.pct(0.02F * level) + " hit, +"
                    + (int) StatMath.dexterityBonusDamage(level) + " dmg";
            case LUCK -> StatMath.pct(StatMath.luckCritChance(level)) + " crit, "
                    + StatMath.pct(StatMath.luckDodgeChance(level)) + " dodge, "
                    + StatMath.pct(StatMath.luckDoubleLootChance(level)) + " 2x loot";
        };
    }

    /**
     * RunCommand makes a click send the command from the player's client, so it passes through the
     * same /stats tree as typed input. The hover shows the stat description or an action hint.
     */
    private static MutableComponent button(String label, String command,
                                           String hover, ChatFormatting color) {
        return Component.literal(label).withStyle(color)
                .withStyle(style -> style
                        .withClickEvent(new ClickEvent.RunCommand(command))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(hover))));
    }
}
