/*
 * Carries a stat id and an action code from client to server, where the handler applies a spend,
 * refund or respec to the sender's PlayerLevelData. The three factories build the action kinds,
 * and encode and decode must keep the same field order: stat id, then action. The handler runs on
 * the main thread through enqueueWork. It rebuilds attribute modifiers only when the data changed,
 * but resyncs the client after every request, so a rejected one still leaves the client showing
 * server state.
 */
package com.elvorix.network;

import com.elvorix.config.PlayerConfig;
import com.elvorix.player.PlayerLevelData;
import com.elvorix.player.PlayerLevelProvider;
import com.elvorix.player.StatModifiers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server stat actions: spend a point, refund a point, or full respec.
 */
public class C2SSpendPoint {

    /**
     * Action codes travel as plain ints; any value other than these three falls to the default
     * case and changes nothing.
     */
    public static final int ACTION_SPEND = 0;
    public static final int ACTION_REFUND = 1;
    public static final int ACTION_RESPEC = 2;

    private final String statId;
    private final int action;

    public C2SSpendPoint(String statId, int action) {
        this.statId = statId;
        this.action = action;
    }

    public static C2SSpendPoint spend(String statId) {
        return new C2SSpendPoint(statId, ACTION_SPEND);
    }

    public static C2SSpendPoint refund(String statId) {
        return new C2SSpendPoint(statId, ACTION_REFUND);
    }

    public static C2SSpendPoint respec() {
        // Respec ignores the stat id, so an empty one is sent.
        return new C2SSpendPoint("", ACTION_RESPEC);
    }

    public static void encode(C2SSpendPoint msg, FriendlyByteBuf buf) {
        // Write order here must match the read order in decode.
        buf.m_130070_(msg.statId);
        buf.m_130130_(msg.action);
    }

    public static C2SSpendPoint decode(FriendlyByteBuf buf) {
        return new C2SSpendPoint(buf.m_130277_(), buf.m_130242_());
    }

    public static void handle(C2SSpendPoint msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // A null sender drops the request, with no sync sent.
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(cap -> {
                PlayerLevelData data = (PlayerLevelData) cap;
                boolean changed = false;
                switch (msg.action) {
                    case ACTION_SPEND -> changed = data.spendPoint(msg.statId);
                    case ACTION_REFUND -> {
                        // With ALLOW_REFUND off, changed stays false and no refund happens, though
                        // the client is still resynced below.
                        if (PlayerConfig.ALLOW_REFUND.get()) {
                            changed = data.refundPoint(msg.statId);
                        }
                    }
                    case ACTION_RESPEC -> {
                        int cost = PlayerConfig.RESPEC_EMERALD_COST.get();
                        // A cost of zero or less makes respec free. Example: with cost 5, if the
                        // inventory's m_18947_ result for Items.f_42616_ is 3, the player gets the
                        // cost message and the switch exits before any data changes.
                        if (cost > 0 && player.m_150109_().m_18947_(Items.f_42616_) < cost) {
                            player.m_213846_(Component.m_237110_("message.elvorix.respec_cost", cost));
                            break;
                        }
                        // Items are removed only after data.respec() returns true, so a player
                        // with no allocated stats is never charged. The message shows the points
                        // after respec recalculated them.
                        if (data.respec()) {
                            if (cost > 0) {
                                player.m_150109_().m_36022_(
                                        s -> s.m_150930_(Items.f_42616_), cost, player.f_36095_.m_39730_());
                            }
                            player.m_213846_(Component.m_237110_("message.elvorix.respec_done",
                                    data.getPoints()));
                            changed = true;
                        }
                    }
                    default -> { /* unknown action */ }
                }
                if (changed) {
                    StatModifiers.applyAll(player, data);
                }
                NetworkHandler.sync(player);
            });
        });
        // Marked handled as soon as the work is queued, before it actually runs.
        ctx.get().setPacketHandled(true);
    }
}
