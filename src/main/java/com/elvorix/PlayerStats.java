package com.elvorix;

import java.util.Arrays;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * A player's RPG progression: level, XP, unspent points and the 5 stat
 * totals. Persisted as individual primitives in the player's saved data.
 */
public class PlayerStats implements ValueIOSerializable {

    /** The entity this data is attached to; {@code null} for client-side copies decoded from sync. */
    private final IAttachmentHolder holder;

    private int level = 1;
    private int xp = 0;
    private int unspentPoints = 0;
    /**
     * Indexed by Stat.ordinal(). Save keys use Stat.id(), so reordering the enum keeps saves
     * intact, but server and client must share one enum order for the sync codec.
     */
    private final int[] stats = new int[Stat.values().length];

    /**
     * Last-known health as hundredths of a HP, or {@code -1} if unknown.
     * Refreshed from the entity on save.
     */
    private int savedHealthX100 = -1;

    /** True once the player has been given their first spawn at the origin. */
    private boolean spawnedAtOrigin = false;

    /** Set once the Adventurer's Guide has been handed out. */
    private boolean receivedGuide = false;

    /**
     * Holder is null for copies built by SYNC_CODEC. serialize() then writes the stored
     * savedHealthX100 and does not read live health.
     */
    public PlayerStats(IAttachmentHolder holder) {
        this.holder = holder;
    }

    // ---- queries ------------------------------------------------------

    public int level() {
        return level;
    }

    public int xp() {
        return xp;
    }

    public int unspentPoints() {
        return unspentPoints;
    }

    /** Points spent in {@code stat}. */
    public int get(Stat stat) {
        return stats[stat.ordinal()];
    }

    /** Saved last-known health (hundredths of a HP), or {@code -1} if none. */
    public int savedHealthX100() {
        return savedHealthX100;
    }

    public boolean hasSpawnedAtOrigin() {
        return spawnedAtOrigin;
    }

    public void markSpawnedAtOrigin() {
        this.spawnedAtOrigin = true;
    }

    public boolean hasReceivedGuide() {
        return receivedGuide;
    }

    public void markReceivedGuide() {
        this.receivedGuide = true;
    }

    /** Total points the player has spent across all stats. */
    public int totalSpent() {
        int sum = 0;
        for (int s : stats) sum += s;
        return sum;
    }

    // ---- mutations --------------------------------------------------------

    /**
     * Grants XP, rolling over into as many levels as the amount covers.
     * Each level gained grants 2 unspent points.
     *
     * @return how many levels were gained (0 if none) so the caller can
     *     announce it.
     */
    public int addXp(int amount) {
        // Zero or negative amounts are ignored and change nothing.
        if (amount <= 0) return 0;
        xp += amount;
        int gained = 0;
        // The threshold is re-read after each level-up, so one large grant can cross several
        // levels. Each crossing adds 2 points. xpToNextLevel must stay positive for every level or
        // this loop never ends.
        while (xp >= StatMath.xpToNextLevel(level)) {
            // Subtract before incrementing so the cost is that of the level just completed. The
            // leftover carries into the next level.
            xp -= StatMath.xpToNextLevel(level);
            level++;
            unspentPoints += StatMath.POINTS_PER_LEVEL;
            gained++;
        }
        return gained;
    }

    /**
     * Spends up to {@code amount} unspent points in {@code stat}. Clamped to
     * what the player actually has.
     *
     * @return how many points were actually spent (0 if none available).
     */
    public int spend(Stat stat, int amount) {
        // Clamped to [0, unspentPoints]. For example, asking for 5 with 3 unspent spends 3, and a
        // negative request spends 0.
        int spendable = Math.max(0, Math.min(amount, unspentPoints));
        stats[stat.ordinal()] += spendable;
        unspentPoints -= spendable;
        return spendable;
    }

    /** Refunds every spent point as unspent so stats can be re-planned. */
    public int resetStats() {
        // Taken before the array is cleared. Points move back to unspent, so the total (spent +
        // unspent) is unchanged.
        int refunded = totalSpent();
        unspentPoints += refunded;
        Arrays.fill(stats, 0);
        return refunded;
    }

    // ---- persistence ---------------------------------------------------
    //
    // Individual scalar keys, not a nested compound.

    @Override
    public void serialize(ValueOutput output) {
        output.putInt("level", level);
        output.putInt("xp", xp);
        output.putInt("points", unspentPoints);
        for (var stat : Stat.values()) {
            output.putInt(stat.id(), stats[stat.ordinal()]);
        }
        // Snapshot current health so the player keeps their HP across logout.
        int hpX100 = savedHealthX100;
        // Only a living entity gives a fresh value. A null holder or a dead player keeps the last
        // stored value, so a save at death does not record 0 HP. For example, 17.5 HP is stored as
        // 1750.
        if (holder instanceof LivingEntity living && living.isAlive()) {
            hpX100 = Math.round(living.getHealth() * 100.0f);
        }
        output.putInt("health_x100", hpX100);
        // Booleans are stored as 0/1 ints, and deserialize() treats only exactly 1 as true.
        output.putInt("spawned_at_origin", spawnedAtOrigin ? 1 : 0);
        output.putInt("received_guide", receivedGuide ? 1 : 0);
    }

    @Override
    public void deserialize(ValueInput input) {
        // Missing keys fall back to defaults. Level is raised to at least 1 and the counts to at
        // least 0. Health is not clamped, because -1 means unknown.
        level = Math.max(1, input.getIntOr("level", 1));
        xp = Math.max(0, input.getIntOr("xp", 0));
        unspentPoints = Math.max(0, input.getIntOr("points", 0));
        for (var stat : Stat.values()) {
            stats[stat.ordinal()] = Math.max(0, input.getIntOr(stat.id(), 0));
        }
        savedHealthX100 = input.getIntOr("health_x100", -1);
        spawnedAtOrigin = input.getIntOr("spawned_at_origin", 0) == 1;
        receivedGuide = input.getIntOr("received_guide", 0) == 1;
    }

    // ---- sync codec ------------------------------------------------------
    //
    // Sends level, XP, unspent points and the stat totals to the client as
    // VAR_INTs.
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerStats> SYNC_CODEC =
            new StreamCodec<>() {
                @Override
                public PlayerStats decode(RegistryFriendlyByteBuf buf) {
                    // Fields not in the stream keep their constructor defaults: health -1 and both
                    // flags false.
                    PlayerStats s = new PlayerStats(null);
                    s.level = ByteBufCodecs.VAR_INT.decode(buf);
                    s.xp = ByteBufCodecs.VAR_INT.decode(buf);
                    s.unspentPoints = ByteBufCodecs.VAR_INT.decode(buf);
                    // The read order must match encode(): level, xp, points, then stats in ordinal
                    // order. The count comes from Stat.values() on both sides.
                    for (int i = 0; i < s.stats.length; i++) {
                        s.stats[i] = ByteBufCodecs.VAR_INT.decode(buf);
                    }
                    // savedHealthX100, spawnedAtOrigin and receivedGuide are not synced.
                    return s;
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, PlayerStats s) {
                    ByteBufCodecs.VAR_INT.encode(buf, s.level);
                    ByteBufCodecs.VAR_INT.encode(buf, s.xp);
                    ByteBufCodecs.VAR_INT.encode(buf, s.unspentPoints);
                    for (int v : s.stats) ByteBufCodecs.VAR_INT.encode(buf, v);
                }
            };
}
