/*
 * Carries a full snapshot of a player's leveling state from server to client: level, xp, xp
 * needed, unspent points, the zone level and area minimums, and one Entry per stat. encode writes
 * the fields in a fixed order and decode reads them back in that same order, with the entries
 * prefixed by their count. handle passes every field to ClientLevelData.update on the client's
 * main thread.
 */
package com.elvorix.network;

import com.elvorix.client.ClientLevelData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: full leveling state, including precomputed stat display
 * info (names, accumulated bonus and cost).
 */
public class S2CSyncLevelData {

    /** One stat's display info. {@code value} is mutable. */
    public static class Entry {
        public final String id;
        public final String name;
        public int value;
        public final String bonus;
        /**
         * nextCost is the server-computed price of the next point at the current value. A
         * maxPoints of zero or less means the stat has no cap, matching the check in spendPoint.
         */
        public final int nextCost;
        public final int maxPoints;

        public Entry(String id, String name, int value, String bonus, int nextCost, int maxPoints) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.bonus = bonus;
            this.nextCost = nextCost;
            this.maxPoints = maxPoints;
        }
    }

    private final int level;
    /**
     * xp is the progress within the current level, measured against xpNeeded for that level.
     */
    private final double xp;
    private final double xpNeeded;
    private final int points;
    /** Area level at the player's position, at least the player's own level. */
    private final int zoneLevel;
    /**
     * These three values are sampled by MobScaler at the player's position when the packet is
     * built.
     */
    private final int dimensionMin;
    private final int biomeMin;
    private final int structureMin;
    /**
     * The list is stored as passed, without copying.
     */
    private final List<Entry> entries;

    public S2CSyncLevelData(int level, double xp, double xpNeeded, int points,
                            int zoneLevel, int dimensionMin, int biomeMin, int structureMin,
                            List<Entry> entries) {
        this.level = level;
        this.xp = xp;
        this.xpNeeded = xpNeeded;
        this.points = points;
        this.zoneLevel = zoneLevel;
        this.dimensionMin = dimensionMin;
        this.biomeMin = biomeMin;
        this.structureMin = structureMin;
        this.entries = entries;
    }

    public static void encode(S2CSyncLevelData msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.level);
        buf.writeDouble(msg.xp);
        buf.writeDouble(msg.xpNeeded);
        buf.m_130130_(msg.points);
        buf.m_130130_(msg.zoneLevel);
        buf.m_130130_(msg.dimensionMin);
        buf.m_130130_(msg.biomeMin);
        buf.m_130130_(msg.structureMin);
        // The count goes first so decode knows how many entries to read.
        buf.m_130130_(msg.entries.size());
        for (Entry entry : msg.entries) {
            // Per-entry order: id, name, value, bonus, nextCost, maxPoints.
            buf.m_130070_(entry.id);
            buf.m_130070_(entry.name);
            buf.m_130130_(entry.value);
            buf.m_130070_(entry.bonus);
            buf.m_130130_(entry.nextCost);
            buf.m_130130_(entry.maxPoints);
        }
    }

    public static S2CSyncLevelData decode(FriendlyByteBuf buf) {
        int level = buf.m_130242_();
        double xp = buf.readDouble();
        double xpNeeded = buf.readDouble();
        int points = buf.m_130242_();
        int zoneLevel = buf.m_130242_();
        int dimensionMin = buf.m_130242_();
        int biomeMin = buf.m_130242_();
        int structureMin = buf.m_130242_();
        int size = buf.m_130242_();
        List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the reads happen in constructor parameter
            // order, which matches the write order in encode.
            entries.add(new Entry(buf.m_130277_(), buf.m_130277_(), buf.m_130242_(),
                    buf.m_130277_(), buf.m_130242_(), buf.m_130242_()));
        }
        return new S2CSyncLevelData(level, xp, xpNeeded, points,
                zoneLevel, dimensionMin, biomeMin, structureMin, entries);
    }

    public static void handle(S2CSyncLevelData msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientLevelData.update(msg.level, msg.xp, msg.xpNeeded,
                msg.points, msg.zoneLevel, msg.dimensionMin, msg.biomeMin, msg.structureMin, msg.entries));
        // Marked handled right after queuing, before the update runs.
        ctx.get().setPacketHandled(true);
    }
}
