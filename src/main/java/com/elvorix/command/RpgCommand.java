/*
 * Registers the admin command tree "rpglevel", which reads or changes the level data a player
 * carries in the PlayerLevelProvider.PLAYER_LEVEL capability. Each subcommand resolves its target
 * player and does all of its work inside that capability's ifPresent: it changes the data, then
 * reapplies StatModifiers.applyAll where stats may have moved, then calls NetworkHandler.sync,
 * then reports back. That order matters because the modifiers and the synced state are both built
 * from the already-changed data. A player without the capability gets no change and no message,
 * yet every subcommand still returns 1.
 */
package com.elvorix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.elvorix.network.NetworkHandler;
import com.elvorix.player.PlayerLevelProvider;
import com.elvorix.player.StatModifiers;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /rpglevel get|set|addxp|addpoints|reset <player> [value]   (op level 2)
 */
public final class RpgCommand {

    /**
     * Only the static register method is used, so no instances are ever created.
     */
    private RpgCommand() {
    }

    /**
     * Builds one root with five branches attached through then, and registers it only at the end,
     * so every branch exists before the dispatcher sees the tree.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Because the permission predicate sits on the root, it gates every subcommand below it.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("rpglevel")
                .requires(source -> source.m_6761_(2));

        root.then(Commands.m_82127_("get")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> {
                            ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                            // Reads only, so the data is neither reapplied nor synced; xp is
                            // formatted to one decimal place, for example 12.345 prints as 12.3.
                            player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(data ->
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            player.m_36316_().getName()
                                                    + ": level " + data.getLevel()
                                                    + ", xp " + String.format("%.1f", data.getXp())
                                                    + ", points " + data.getPoints()), false));
                            // Returns 1 even when the capability was absent and nothing was
                            // printed.
                            return 1;
                        })));

        // The level argument is bounded by integer(1), so the parser rejects 0 and negatives
        // before executes runs.
        root.then(Commands.m_82127_("set")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                                    int level = IntegerArgumentType.getInteger(ctx, "level");
                                    player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(data -> {
                                        data.setLevel(level);
                                        // Modifiers are reapplied after setLevel so they are
                                        // computed from the new level; the message then reads
                                        // level and free points back from data rather than echoing
                                        // the argument.
                                        StatModifiers.applyAll(player, data);
                                        NetworkHandler.sync(player);
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                "Set " + player.m_36316_().getName()
                                                        + " to level " + data.getLevel()
                                                        + " (free points: " + data.getPoints() + ")"), true);
                                    });
                                    return 1;
                                }))));

        // doubleArg(0.0) rejects negative amounts, while 0 is accepted and adds no xp.
        root.then(Commands.m_82127_("addxp")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0))
                                .executes(ctx -> {
                                    ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                                    double amount = DoubleArgumentType.getDouble(ctx, "amount");
                                    player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(data -> {
                                        // addXp reports whether the level changed, and modifiers
                                        // are rebuilt only in that case; sync runs either way
                                        // because the xp value itself has changed.
                                        boolean leveled = data.addXp(amount);
                                        if (leveled) {
                                            StatModifiers.applyAll(player, data);
                                        }
                                        NetworkHandler.sync(player);
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                "Added " + amount + " xp to " + player.m_36316_().getName()
                                                        + " (level " + data.getLevel() + ")"), true);
                                    });
                                    return 1;
                                }))));

        // integer(1) means at least one point must be added.
        root.then(Commands.m_82127_("addpoints")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                    player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(data -> {
                                        // Only free points change here, so this branch syncs
                                        // without calling StatModifiers.applyAll.
                                        data.addPoints(amount);
                                        NetworkHandler.sync(player);
                                        ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                "Added " + amount + " points to "
                                                        + player.m_36316_().getName()), true);
                                    });
                                    return 1;
                                }))));

        root.then(Commands.m_82127_("reset")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> {
                            ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                            player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(data -> {
                                // reset is followed by applyAll so that attribute modifiers match
                                // the reset data before it is synced.
                                data.reset();
                                StatModifiers.applyAll(player, data);
                                NetworkHandler.sync(player);
                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                        "Reset " + player.m_36316_().getName()), true);
                            });
                            return 1;
                        })));

        dispatcher.register(root);
    }
}
