/*
 * Mod entry point that registers three synced data attachments (player stats, mob tier, bleed
 * meter), one sword item and the game-bus event handlers. The constructor puts deferred registers
 * and listeners on the mod bus, then registers gameplay handler objects on the NeoForge game bus.
 * Other classes read or change player progression through stats(), then call sync() to push the
 * owner's copy to their client.
 */
package com.elvorix;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ToolMaterial;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

@Mod(ElvoRix.MODID)
public class ElvoRix {

    public static final String MODID = "elvorix";

    // ---- data attachments --------------------------------------------------
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, MODID);

    /**
     * copyOnDeath carries level, XP and points over to the respawned player, and the holder ==
     * player predicate limits delivery to the owner's client.
     */
    public static final Supplier<AttachmentType<PlayerStats>> PLAYER_STATS =
            ATTACHMENTS.register("player_stats", () ->
                    AttachmentType.serializable(PlayerStats::new)
                            .copyOnDeath()
                            // Synced only to the player themselves, using the VAR_INT codec.
                            .sync((holder, player) -> holder == player, PlayerStats.SYNC_CODEC)
                            .build());

    /** Per-mob tier data. */
    public static final Supplier<AttachmentType<MobTier>> MOB_TIER =
            ATTACHMENTS.register("mob_tier", () ->
                    AttachmentType.serializable(() -> new MobTier())
                            .sync(MobTier.SYNC_CODEC)
                            .build());

    // ---- bleed -------------------------------------------------------------
    // lastTick is sent as two VAR_INTs: high 32 bits, then low 32 bits.
    private static final StreamCodec<RegistryFriendlyByteBuf, BleedMeter> BLEED_CODEC =
            new StreamCodec<>() {
                @Override
                public BleedMeter decode(RegistryFriendlyByteBuf buf) {
                    // Fields are read in the order encode writes them: points, then the high and
                    // low halves of lastTick.
                    int points = ByteBufCodecs.VAR_INT.decode(buf);
                    long hi = ByteBufCodecs.VAR_INT.decode(buf);
                    // The mask is needed because a negative int widens to a long with every high
                    // bit set. For lastTick 4294967295 the low half arrives as -1, and without the
                    // mask the OR would give -1. For 5000000000 the halves are 1 and 705032704,
                    // and (1 << 32) | 705032704 rebuilds the value.
                    long lo = ByteBufCodecs.VAR_INT.decode(buf) & 0xFFFFFFFFL;
                    return new BleedMeter(points, (hi << 32) | lo);
                }
                @Override
                public void encode(RegistryFriendlyByteBuf buf, BleedMeter meter) {
                    ByteBufCodecs.VAR_INT.encode(buf, meter.points);
                    // The unsigned shift and cast keep the top 32 bits; the next line's cast keeps
                    // the low 32, which may be negative as an int.
                    ByteBufCodecs.VAR_INT.encode(buf, (int) (meter.lastTick >>> 32));
                    ByteBufCodecs.VAR_INT.encode(buf, (int) meter.lastTick);
                }
            };

    /** Bleed meter of a mob, synced to the client. */
    public static final Supplier<AttachmentType<BleedMeter>> BLEED =
            ATTACHMENTS.register("bleed", () ->
                    AttachmentType.serializable(() -> new BleedMeter())
                            .sync(BLEED_CODEC)
                            .build());

    // ---- items -------------------------------------------------------------
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);

    public static final DeferredItem<Item> SETZER =
            ITEMS.registerItem("setzer", Item::new,
                    p -> p.sword(ToolMaterial.IRON, 3.0F, -1.8666667F));

    public ElvoRix(IEventBus modBus) {
        // register items and add ours to the vanilla Combat creative tab.
        ITEMS.register(modBus);
        // The listener fires for every creative tab being built, so the key check keeps SETZER out
        // of all tabs but Combat.
        modBus.addListener(BuildCreativeModeTabContentsEvent.class, event -> {
            if (event.getTabKey() == CreativeModeTabs.COMBAT) {
                event.accept(SETZER);
            }
        });
        NeoForge.EVENT_BUS.register(new BleedEvents());
        // Bleed lines in item tooltips.
        NeoForge.EVENT_BUS.register(new BleedWeapons.Tooltips());

        // Registering ATTACHMENTS on the mod bus is what lets the PLAYER_STATS, MOB_TIER and BLEED
        // suppliers resolve to registered attachment types.
        ATTACHMENTS.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, StatsNetwork::register);

        // register gameplay hooks on the game (NeoForge) bus
        NeoForge.EVENT_BUS.register(new StatEvents());
        NeoForge.EVENT_BUS.register(new StatCommands());
        NeoForge.EVENT_BUS.register(new WorldEvents());
        NeoForge.EVENT_BUS.register(new Bosses.TickHandler());
    }

    /** Convenience: a player's stats attachment. */
    public static PlayerStats stats(Player player) {
        // getData returns the existing attachment or creates a fresh PlayerStats(holder) through
        // the serializable factory, so a player always has stats to read.
        return player.getData(PLAYER_STATS);
    }

    /** Push the player's current stats to their own client. */
    public static void sync(ServerPlayer player) {
        // Sends the attachment through SYNC_CODEC to the clients the holder == player predicate
        // allows, so only this player's client updates. StatCommands calls it after each spend or
        // reset.
        player.syncData(PLAYER_STATS);
    }
}
