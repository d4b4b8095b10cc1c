/*
 * Defines a client-to-server payload that carries a stat index and a point amount, plus its wire
 * codec and the server handler that applies it. The codec shifts the stat by one so the reset
 * value -1 travels as zero, and it sends negative amounts as zero. On receipt, the handler either
 * resets the stats or spends points on one stat, then reapplies the attribute modifiers and calls
 * ElvoRix.sync, in that order.
 */
package com.elvorix;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client↔server channel for spending stat points. */
public final class StatsNetwork {
    private StatsNetwork() {
    }

    /**
     * Reset target for {@link SpendStatPayload#stat()}.
     */
    public static final int RESET = -1;

    /**
     * stat = -1 requests a stat reset; otherwise spends {@code amount} points on that stat.
     */
    public record SpendStatPayload(int stat, int amount) implements CustomPacketPayload {
        public static final Type<SpendStatPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("elvorix", "spend_stat"));

        // stat -1 = reset: values are shifted by +1 on the wire so they stay
        // non-negative.
        public static final StreamCodec<RegistryFriendlyByteBuf, SpendStatPayload> CODEC =
                new StreamCodec<>() {
                    @Override
                    public SpendStatPayload decode(RegistryFriendlyByteBuf buf) {
                        // Undoes the +1 shift: a wire value of 0 decodes to -1 (RESET), and a wire
                        // value of 3 decodes to stat index 2.
                        int stat = ByteBufCodecs.VAR_INT.decode(buf) - 1;
                        int amount = ByteBufCodecs.VAR_INT.decode(buf);
                        return new SpendStatPayload(stat, amount);
                    }

                    @Override
                    public void encode(RegistryFriendlyByteBuf buf, SpendStatPayload p) {
                        ByteBufCodecs.VAR_INT.encode(buf, p.stat() + 1);
                        // Negative amounts are written as 0, so this encoder never puts a negative
                        // count on the wire.
                        ByteBufCodecs.VAR_INT.encode(buf, Math.max(0, p.amount()));
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Only the client-to-server direction is registered, under protocol version "1".
        event.registrar("1").playToServer(SpendStatPayload.TYPE, SpendStatPayload.CODEC,
                StatsNetwork::handleSpend);
    }

    private static void handleSpend(SpendStatPayload payload, IPayloadContext context) {
        Safe.run("StatsNetwork.handleSpend", () -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerStats stats = ElvoRix.stats(player);

            Stat[] all = Stat.values();
            if (payload.stat() == RESET) {
                stats.resetStats();
            } else {
                // An out-of-range index returns early, so the modifiers and sync below are skipped
                // as well.
                if (payload.stat() < 0 || payload.stat() >= all.length) return;
                // Caps the amount at 1000 per packet; a request for 5000 spends 1000.
                stats.spend(all[payload.stat()], Math.min(payload.amount(), 1000));
            }

            // Runs before sync so the agility and vitality modifiers, and the max-health clamp,
            // already reflect the changed stats.
            StatEvents.applyModifiers(player);
            ElvoRix.sync(player);
        });
    }
}
