/*
 * Owns the mod's SimpleChannel, registers its three packet types, and builds the full state sync.
 * sync reads the player's PlayerLevelData capability and asks MobScaler for the area values at the
 * player's position. It then packs one display entry per registered stat, with bonus text
 * formatted here, into an S2CSyncLevelData. sendXpPopup sends only an amount. register must run
 * before either send method is used.
 */
package com.elvorix.network;

import com.elvorix.mob.MobScaler;
import com.elvorix.player.PlayerLevelData;
import com.elvorix.player.PlayerLevelProvider;
import com.elvorix.stats.StatDefinition;
import com.elvorix.stats.StatModifierDef;
import com.elvorix.stats.StatRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** Sets up the RPG Leveling network channel and provides a sync helper. */
public final class NetworkHandler {

    /**
     * The client and server must report the same string; the equals checks reject a peer with any
     * other value, so a change to the wire format of any packet needs a new value here.
     */
    private static final String PROTOCOL = "2";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("elvorix", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals);

    private NetworkHandler() {}

    public static void register() {
        // Ids come from registration order: S2CSyncLevelData is 0, C2SSpendPoint 1 and S2CXpPopup
        // 2. Both sides must register in this same order, and reordering changes the ids.
        int id = 0;
        CHANNEL.registerMessage(id++, S2CSyncLevelData.class,
                S2CSyncLevelData::encode, S2CSyncLevelData::decode, S2CSyncLevelData::handle);
        CHANNEL.registerMessage(id++, C2SSpendPoint.class,
                C2SSpendPoint::encode, C2SSpendPoint::decode, C2SSpendPoint::handle);
        CHANNEL.registerMessage(id++, S2CXpPopup.class,
                S2CXpPopup::encode, S2CXpPopup::decode, S2CXpPopup::handle);
    }

    /** Sends the player's current leveling state (with computed stat info) to their client. */
    public static void sync(ServerPlayer player) {
        // Without the capability, nothing is sent.
        player.getCapability(PlayerLevelProvider.PLAYER_LEVEL).ifPresent(cap -> {
            PlayerLevelData data = (PlayerLevelData) cap;

            ServerLevel level = player.m_284548_();
            int dimensionMin = MobScaler.dimensionMin(level);
            int biomeMin = MobScaler.biomeMinAt(level, player.m_20185_(), player.m_20186_(), player.m_20189_());
            int structureMin = MobScaler.structureMinAt(level, player.m_20185_(), player.m_20186_(), player.m_20189_());
            // The reported zone level is never below the player's own level. For example, an area
            // level of 3 for a level-7 player gives 7.
            int zoneLevel = Math.max(MobScaler.areaLevelAt(
                    level, player.m_20185_(), player.m_20186_(), player.m_20189_()), data.getLevel());

            List<S2CSyncLevelData.Entry> entries = new ArrayList<>();
            // Entries follow StatRegistry.all() order; stored stats whose ids are not in the
            // registry are not sent.
            for (StatDefinition def : StatRegistry.all()) {
                int value = data.getStat(def.id);
                // nextCost comes from costForNext. With COST_INCREASE_EVERY at 5 and a stat value
                // of 7, that is 1 + 7/5 = 2.
                entries.add(new S2CSyncLevelData.Entry(
                        def.id, def.name, value, bonusText(def, value),
                        data.costForNext(value), def.maxPoints));
            }
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CSyncLevelData(
                    data.getLevel(), data.getXp(),
                    PlayerLevelData.xpForNextLevel(data.getLevel()),
                    data.getPoints(), zoneLevel, dimensionMin, biomeMin, structureMin, entries));
        });
    }

    /** Sends an XP-gain popup to the player's client. */
    public static void sendXpPopup(ServerPlayer player, double amount) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CXpPopup(amount));
    }

    /** Human-readable summary of a stat's accumulated bonus, e.g. {@code "+2.0 armor, +10% movement_speed"}. */
    private static String bonusText(StatDefinition def, int value) {
        List<String> parts = new ArrayList<>();
        for (StatModifierDef mod : def.modifiers) {
            // The total bonus scales linearly with points. For example, 0.5 per point at 4 points
            // gives 2.0.
            double total = mod.perPoint * value;
            String attrName = shortAttributeName(mod.attribute);
            // A null, blank or case-insensitive "ADDITION" operation is shown as a flat number.
            // Every other string, including unrecognized ones, is shown as a percentage. For
            // example, 0.05 per point at 3 points gives "+15%".
            if ("ADDITION".equalsIgnoreCase(mod.operation == null ? "" : mod.operation.trim())
                    || (mod.operation == null) || mod.operation.isBlank()) {
                // Additive modifier: show the flat number.
                parts.add(String.format(Locale.ROOT, "+%.1f %s", total, attrName));
            } else {
                // Multiplicative: show as a percentage change.
                parts.add(String.format(Locale.ROOT, "+%.0f%% %s", total * 100.0, attrName));
            }
        }
        // A stat with no modifiers yields an empty string.
        return String.join(", ", parts);
    }

    /** Strips the namespace and everything up to the last dot from an attribute id for compact display. */
    private static String shortAttributeName(String attribute) {
        // For example, "minecraft:generic.armor" becomes "armor" after both cuts. An id with
        // neither a colon nor a dot is returned unchanged.
        String name = attribute;
        int colon = name.indexOf(':');
        if (colon >= 0) {
            name = name.substring(colon + 1);
        }
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            name = name.substring(dot + 1);
        }
        return name;
    }
}
