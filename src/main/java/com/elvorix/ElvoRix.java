package com.elvorix;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(ElvoRix.MODID)
public class ElvoRix {

    public static final String MODID = "elvorix";

    // ---- data attachments --------------------------------------------------
    public static final net.neoforged.neoforge.registries.DeferredRegister<net.neoforged.neoforge.attachment.AttachmentType<?>> ATTACHMENTS =
            net.neoforged.neoforge.registries.DeferredRegister.create(
                    net.neoforged.neoforge.registries.NeoForgeRegistries.Keys.ATTACHMENT_TYPES, MODID);

    /**
     * copyOnDeath keeps progression across respawn. The sync predicate sends the data only when
     * the receiving player is the holder, so other clients never get it.
     */
    public static final java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<PlayerStats>> PLAYER_STATS =
            ATTACHMENTS.register("player_stats", () ->
                    net.neoforged.neoforge.attachment.AttachmentType.serializable(PlayerStats::new)
                            .copyOnDeath()
                            // Synced only to the player themselves, using the VAR_INT codec.
                            .sync((holder, player) -> holder == player, PlayerStats.SYNC_CODEC)
                            .build());

    /** Per-mob tier data. */
    public static final java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<MobTier>> MOB_TIER =
            ATTACHMENTS.register("mob_tier", () ->
                    net.neoforged.neoforge.attachment.AttachmentType.serializable(() -> new MobTier())
                            .sync(MobTier.SYNC_CODEC)
                            .build());

    // ---- bleed -------------------------------------------------------------
    // lastTick is sent as two VAR_INTs: high 32 bits, then low 32 bits.
    private static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, BleedMeter> BLEED_CODEC =
            new net.minecraft.network.codec.StreamCodec<>() {
                @Override
                public BleedMeter decode(net.minecraft.network.RegistryFriendlyByteBuf buf) {
                    int points = net.minecraft.network.codec.ByteBufCodecs.VAR_INT.decode(buf);
                    // The high half keeps its sign, so negative tick values round-trip.
                    long hi = net.minecraft.network.codec.ByteBufCodecs.VAR_INT.decode(buf);
                    // VAR_INT decodes a signed int. Without the mask, a negative low half would
                    // sign-extend and overwrite the high 32 bits. For example, lastTick
                    // 0x1_FFFFFFFF arrives as hi 1 and lo -1, and the mask turns lo back into
                    // 0xFFFFFFFF.
                    long lo = net.minecraft.network.codec.ByteBufCodecs.VAR_INT.decode(buf) & 0xFFFFFFFFL;
                    return new BleedMeter(points, (hi << 32) | lo);
                }
                @Override
                public void encode(net.minecraft.network.RegistryFriendlyByteBuf buf, BleedMeter meter) {
                    net.minecraft.network.codec.ByteBufCodecs.VAR_INT.encode(buf, meter.points);
                    // The unsigned shift followed by the cast yields exactly the upper 32 bits.
                    net.minecraft.network.codec.ByteBufCodecs.VAR_INT.encode(buf, (int) (meter.lastTick >>> 32));
                    // The narrowing cast keeps only the lower 32 bits, which decode() re-masks.
                    net.minecraft.network.codec.ByteBufCodecs.VAR_INT.encode(buf, (int) meter.lastTick);
                }
            };

    /** Bleed meter on the player, synced to the client. */
    public static final java.util.function.Supplier<net.neoforged.neoforge.attachment.AttachmentType<BleedMeter>> BLEED =
            ATTACHMENTS.register("bleed", () ->
                    net.neoforged.neoforge.attachment.AttachmentType.serializable(() -> new BleedMeter())
                            .sync(BLEED_CODEC)
                            .build());

    // ---- items -------------------------------------------------------------
    public static final net.neoforged.neoforge.registries.DeferredRegister.Items ITEMS =
            net.neoforged.neoforge.registries.DeferredRegister.createItems(MODID);

    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> SETZER =
            ITEMS.registerItem("setzer", net.minecraft.world.item.Item::new,
                    p -> p.sword(net.minecraft.world.item.ToolMaterial.IRON, 3.0F, -1.8666667F));

    /**
     * DeferredRegisters must be attached to the mod bus here, during construction, before the
     * registry events fire.
     */
    public ElvoRix(IEventBus modBus) {
        // register items and add ours to the vanilla Combat creative tab.
        ITEMS.register(modBus);
        modBus.addListener(net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent.class, event -> {
            // Compared by reference against the vanilla tab key constant.
            if (event.getTabKey() == net.minecraft.world.item.CreativeModeTabs.COMBAT) {
                event.accept(SETZER);
            }
        });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(new BleedEvents());
        // Bleed lines in item tooltips.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.register(
                new BleedWeapons.Tooltips());

        // Without this, PLAYER_STATS, MOB_TIER and BLEED are never registered and getData would
        // fail.
        ATTACHMENTS.register(modBus);
        modBus.addListener(
                net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent.class,
                StatsNetwork::register);

        // register gameplay hooks on the game (NeoForge) bus
        NeoForge.EVENT_BUS.register(new StatEvents());
        NeoForge.EVENT_BUS.register(new StatCommands());
        NeoForge.EVENT_BUS.register(new WorldEvents());
        NeoForge.EVENT_BUS.register(new Bosses.TickHandler());
    }

    /** Convenience: a player's stats attachment. */
    public static PlayerStats stats(net.minecraft.world.entity.player.Player player) {
        // If the player has no stats yet, getData creates a fresh level-1 record through
        // PlayerStats::new.
        return player.getData(PLAYER_STATS);
    }

    /** Push the player's current stats to their own client. */
    public static void sync(net.minecraft.server.level.ServerPlayer player) {
        player.syncData(PLAYER_STATS);
    }
}
