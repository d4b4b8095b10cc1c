/*
 * Registers the admin command tree "rpgstat", which edits the stat definitions held in the static
 * StatRegistry at runtime and lets an admin refund a player's allocated points. The list
 * subcommand only reads the registry. The reload, remove and add subcommands each change it and
 * then call resyncAll, which walks every server player, recalculates their points, reapplies
 * modifiers and syncs. A registry change must be followed by that resync, or player data and
 * attribute modifiers would still reflect the old definitions. The respec subcommand works on a
 * single player and leaves the registry alone.
 */
package com.elvorix.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.elvorix.network.NetworkHandler;
import com.elvorix.player.PlayerLevelProvider;
import com.elvorix.player.StatModifiers;
import com.elvorix.stats.StatDefinition;
import com.elvorix.stats.StatModifierDef;
import com.elvorix.stats.StatRegistry;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Admin commands for editing custom stats live (op level 2):
 *
 *   /rpgstat add <id> <label> <attribute> <amount-per-point>
 *   /rpgstat remove <id>                                        — refunds the stat's points
 *   /rpgstat respec <player>                                    — refund all allocated points
 *   /rpgstat reload | /rpgstat list
 *
 * add/remove save the stat list and resync online players.
 */
public final class StatCommand {

    /**
     * Only the static register method is used, so no instances are ever created.
     */
    private StatCommand() {
    }

    /**
     * All five branches hang off one root, whose permission predicate applies to every one of
     * them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("rpgstat")
                .requires(source -> source.m_6761_(2))

                .then(Commands.m_82127_("list").executes(ctx -> {
                    // The prefix "Stats: " is exactly 7 characters long, and the length check
                    // below relies on that to tell whether any entry was appended.
                    StringBuilder sb = new StringBuilder("Stats: ");
                    for (StatDefinition def : StatRegistry.all()) {
                        // A maxPoints of 0 or less shows no cap; each entry ends with ", ", and
                        // the last one is trimmed afterwards.
                        sb.append(def.id)
                                .append(def.maxPoints > 0 ? " (max " + def.maxPoints + ")" : "")
                                .append(", ");
                    }
                    // For a registry holding only "str" with no cap, the builder holds "Stats:
                    // str, " (12 chars), and dropping the last two gives "Stats: str"; an empty
                    // registry stays at 7 chars and prints "Stats: (none)".
                    String msg = sb.length() > 7 ? sb.substring(0, sb.length() - 2) : "Stats: (none)";
                    ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
                    return 1;
                }))

                .then(Commands.m_82127_("reload").executes(ctx -> {
                    // Reloads the definitions and then resyncs every player, so their points and
                    // modifiers follow the reloaded set; the reported count is read after the
                    // load.
                    StatRegistry.load();
                    resyncAll(ctx.getSource());
                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                            "Reloaded stats.json (" + StatRegistry.all().size() + " stats)"), true);
                    return 1;
                }))

                .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider
                                        .m_82981_(StatRegistry.all().stream().map(d -> d.id), b))
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "id");
                                    // A false result means no stat has that id, so the command
                                    // returns 0 and skips the resync.
                                    if (!StatRegistry.remove(id)) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Unknown stat: " + id));
                                        return 0;
                                    }
                                    // resyncAll recalculates every player's points against the
                                    // reduced registry, then reapplies their modifiers, so nothing
                                    // from the removed stat stays in effect.
                                    resyncAll(ctx.getSource());
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Removed stat '" + id + "'. Spent points were refunded."), true);
                                    return 1;
                                })))

                .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .then(Commands.m_82129_("name", StringArgumentType.string())
                                        .then(Commands.m_82129_("attribute", ResourceLocationArgument.m_106984_())
                                                .suggests((ctx, b) -> SharedSuggestionProvider
                                                        .m_82981_(ForgeRegistries.ATTRIBUTES.getKeys()
                                                                .stream().map(ResourceLocation::toString), b))
                                                .then(Commands.m_82129_("perPoint", DoubleArgumentType.doubleArg())
                                                        .executes(ctx -> {
                                                            // The id uses word() and takes one unquoted token,
                                                            // while name uses string() so a quoted label may
                                                            // contain spaces.
                                                            String id = StringArgumentType.getString(ctx, "id");
                                                            String name = StringArgumentType.getString(ctx, "name");
                                                            ResourceLocation attrId =
                                                                    ResourceLocationArgument.m_107011_(ctx, "attribute");
                                                            // The argument parser only checks syntax, so
                                                            // containsKey confirms the id names a registered
                                                            // attribute; otherwise the command reports an error
                                                            // and returns 0.
                                                            if (!ForgeRegistries.ATTRIBUTES.containsKey(attrId)) {
                                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                                        "Unknown attribute: " + attrId));
                                                                return 0;
                                                            }
                                                            // The attribute is stored in its namespace:path
                                                            // string form, and the speed check below tests that
                                                            // string.
                                                            String attribute = attrId.toString();
                                                            // doubleArg() has no bounds, so negative per-point
                                                            // amounts are accepted.
                                                            double perPoint =
                                                                    DoubleArgumentType.getDouble(ctx, "perPoint");
                                                            // Small non-zero amounts on speed attributes
                                                            // default to MULTIPLY_TOTAL.
                                                            String operation = (perPoint < 0.05 && perPoint != 0.0
                                                                    && attribute.contains("speed"))
                                                                    ? "MULTIPLY_TOTAL" : "ADDITION";
                                                            // For example, 0.02 on an id containing "speed"
                                                            // gives MULTIPLY_TOTAL, 0.5 on the same id gives
                                                            // ADDITION, and -1 on it gives MULTIPLY_TOTAL
                                                            // because -1 is below 0.05 and non-zero; each new
                                                            // definition carries exactly one modifier.
                                                            StatDefinition def = new StatDefinition(id, name,
                                                                    List.of(new StatModifierDef(
                                                                            attribute, perPoint, operation)));
                                                            // Removing first lets add succeed for an id that
                                                            // already exists, so the command acts as a replace;
                                                            // the result is ignored because a missing id is fine
                                                            // here.
                                                            StatRegistry.remove(id); // replace if existing
                                                            // A failed add reports an error and returns 0 before
                                                            // any resync.
                                                            if (!StatRegistry.add(def)) {
                                                                ctx.getSource().m_81352_(
                                                                        Component.m_237113_("Could not save stat '"
                                                                                + id + "'"));
                                                                return 0;
                                                            }
                                                            // Every player's points and modifiers are rebuilt
                                                            // against the registry that now includes the new
                                                            // stat.
                                                            resyncAll(ctx.getSource());
                                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                                    "Added stat '" + id + "' (" + attribute + " "
                                                                            + perPoint + " "
                                                                            + operation + " per point)"), true);
                                                            return 1;
                                                        }))))))

                .then(Commands.m_82127_("respec")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> {
                                    // A one-element array lets the ifPresent lambda pass its
                                    // result out, since a plain local variable it captures cannot
                                    // be reassigned.
                                    ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                                    boolean[] done = {false};
                                    player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(data -> {
                                        // respec reports whether anything was refunded, and
                                        // modifiers are rebuilt only then; sync still runs in both
                                        // cases.
                                        done[0] = data.respec();
                                        if (done[0]) {
                                            StatModifiers.applyAll(player, data);
                                        }
                                        NetworkHandler.sync(player);
                                    });
                                    // This branch also covers a player without the capability,
                                    // because done then stays false and the reply says no points
                                    // are invested.
                                    if (!done[0]) {
                                        ctx.getSource().m_81352_(Component.m_237113_(
                                                player.m_36316_().getName() + " has no points invested"));
                                        return 0;
                                    }
                                    // The player gets a translated message whose argument is the
                                    // free-point total read again after the respec, falling back
                                    // to 0 if the capability is absent.
                                    player.m_213846_(
                                            Component.m_237110_("message.elvorix.respec_done",
                                                    player.getCapability(PlayerLevelProvider.PLAYER_LEVEL)
                                                            .map(d -> d.getPoints()).orElse(0)));
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "Respec done for " + player.m_36316_().getName()), true);
                                    return 1;
                                }))));
    }

    /**
     * Runs after any registry change for each server player reachable from the command source.
     */
    private static void resyncAll(CommandSourceStack source) {
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(data -> {
                // Points are recalculated before applyAll so that the modifiers are built from the
                // corrected allocation.
                data.recalcPoints();
                StatModifiers.applyAll(player, data);
            });
            // sync sits outside ifPresent, so it runs for every player in the loop, including one
            // without the capability.
            NetworkHandler.sync(player);
        }
    }
}
