package com.elvorix.player;

import com.elvorix.config.PlayerConfig;
import com.elvorix.config.ScalingRules;
import com.elvorix.stats.StatDefinition;
import com.elvorix.stats.StatRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.AutoRegisterCapability;
import net.minecraftforge.common.util.INBTSerializable;

/**
 * Per-player leveling data stored via capability: level, xp, unspent points,
 * and allocated points per stat id.
 *
 * <p>Key design: the unspent points are a <b>derived value</b> — recalculated
 * as {@code earnedPoints() - spentPoints()} after every mutation, where the
 * spent points follow from the stat map.
 *
 * <p>Leveling up and spending points are independent: the player allocates
 * points when they want to. The points-per-level rate is read from the config
 * and applies on the next {@link #recalcPoints()}.
 */
@AutoRegisterCapability
public class PlayerLevelData implements INBTSerializable<CompoundTag> {

    private int level = 1;
    private double xp = 0;
    /**
     * This field caches earnedPoints() minus spentPoints(). Every recalcPoints() overwrites it,
     * and it is not saved to NBT.
     */
    private int points = 0;
    private final Map<String, Integer> stats = new LinkedHashMap<>();

    public int getLevel() {
        return level;
    }

    /** Sets the player's level directly. Clears xp and recalculates points. */
    public void setLevel(int value) {
        // The level is clamped to the range 1 to MAX_LEVEL.
        this.level = Math.max(1, Math.min(value, PlayerConfig.MAX_LEVEL.get()));
        this.xp = 0;
        recalcPoints();
    }

    public double getXp() {
        return xp;
    }

    public int getPoints() {
        return points;
    }

    /** Directly adds points (never below zero). */
    public void addPoints(int amount) {
        // Points added here last only until the next recalcPoints().
        this.points = Math.max(0, this.points + amount);
    }

    /** Total points earned from levels under the current config. */
    public int earnedPoints() {
        // For example, level 5 at 3 points per level gives 12 points. Level 1 earns nothing.
        return (level - 1) * PlayerConfig.POINTS_PER_LEVEL.get();
    }

    /** Cost of the next increment of a stat currently at {@code currentValue}. */
    public int costForNext(int currentValue) {
        // Cost rises by one every `every` points. With every=5, values 0–4 cost 1 and values 5–9
        // cost 2. A value of zero or less keeps every step at cost 1.
        int every = PlayerConfig.COST_INCREASE_EVERY.get();
        if (every <= 0) {
            return 1;
        }
        return 1 + (currentValue / every);
    }

    /** Total cost to raise a stat from 0 to {@code value}. */
    private int totalCost(int value) {
        int sum = 0;
        // For example, with every=5, totalCost(7) is 5×1 + 2×2 = 9.
        for (int i = 0; i < value; i++) {
            sum += costForNext(i);
        }
        return sum;
    }

    /** Points currently paid for stats. Stats removed from the registry stop costing. */
    private int spentPoints() {
        int sum = 0;
        for (Map.Entry<String, Integer> entry : stats.entrySet()) {
            // Ids no longer in the registry stay in the map and are still saved, but they add no
            // cost.
            if (StatRegistry.byId(entry.getKey()) != null) {
                sum += totalCost(Math.max(0, entry.getValue()));
            }
        }
        return sum;
    }

    /** Recomputes the unspent-point bank from earned points minus what stats cost. */
    public void recalcPoints() {
        // The result is floored at zero. If the config lowers the rate below what is already
        // spent, the bank is 0 but no stats are taken away.
        this.points = Math.max(0, earnedPoints() - spentPoints());
    }

    public int getStat(String statId) {
        return Math.max(0, stats.getOrDefault(statId, 0));
    }

    /** Spends one point on a stat. Returns true if the point was spent. */
    public boolean spendPoint(String statId) {
        StatDefinition def = StatRegistry.byId(statId);
        if (def == null) {
            return false;
        }
        int value = getStat(statId);
        // A maxPoints of zero or less means the stat has no cap.
        if (def.maxPoints > 0 && value >= def.maxPoints) {
            return false;
        }
        int cost = costForNext(value);
        if (points < cost) {
            return false;
        }
        stats.put(statId, value + 1);
        recalcPoints();
        return true;
    }

    /** Refunds one point from a stat. Returns true if a point was refunded. */
    public boolean refundPoint(String statId) {
        int value = getStat(statId);
        // This method does not check the config. The caller enforces ALLOW_REFUND.
        if (value <= 0) {
            return false;
        }
        if (value == 1) {
            // The entry is removed instead of stored as 0, so the map only ever holds positive
            // values.
            stats.remove(statId);
        } else {
            stats.put(statId, value - 1);
        }
        recalcPoints();
        return true;
    }

    /** Clears all stat investments, refunding 100% of the spent points. */
    public boolean respec() {
        boolean any = false;
        for (Integer value : stats.values()) {
            if (value != null && value > 0) {
                any = true;
                break;
            }
        }
        if (!any) {
            return false;
        }
        stats.clear();
        recalcPoints();
        return true;
    }

    /**
     * Adds xp and processes multi-level ups. Returns true if the player gained levels.
     * Level-ups do not grant points directly: the rate is read live from
     * config by {@link #earnedPoints()}, so raising it retroactively grants
     * points for every already-earned level.
     */
    public boolean addXp(double amount) {
        if (amount <= 0) {
            return false;
        }
        xp += amount;

        boolean leveled = false;
        int max = PlayerConfig.MAX_LEVEL.get();
        // One large gain can cross several levels. The loop stops at MAX_LEVEL.
        while (level < max && xp >= xpForNextLevel(level)) {
            xp -= xpForNextLevel(level);
            level++;
            leveled = true;
        }
        if (leveled) {
            recalcPoints(); // reflects the (possibly new) points-per-level rate
        }
        if (level >= max) {
            // At max level, xp is capped at one level's requirement so it cannot grow without
            // bound.
            xp = Math.min(xp, xpForNextLevel(level));
        }
        return leveled;
    }

    /**
     * XP needed to advance from {@code level}. A per-level override from the
     * scaling rules wins over the global formula.
     */
    public static double xpForNextLevel(int level) {
        Double override = ScalingRules.get().xpOverrideForLevel(level);
        if (override != null) {
            // Overrides are at least 1.
            return Math.max(1, override);
        }
        // For example, base 100 and growth 1.5 at level 4 give 100 × 8 = 800.
        return PlayerConfig.XP_BASE.get() * Math.pow(level, PlayerConfig.XP_GROWTH.get());
    }

    public void copyFrom(PlayerLevelData other) {
        this.level = other.level;
        this.xp = other.xp;
        this.stats.clear();
        // Points are not copied. They are derived again from the copied level and stats.
        this.stats.putAll(other.stats);
        recalcPoints();
    }

    public void reset() {
        level = 1;
        xp = 0;
        // Setting 0 directly is consistent with the derived value: level 1 with no stats earns and
        // spends nothing.
        points = 0;
        stats.clear();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // Points are deliberately not written. deserializeNBT rebuilds them.
        tag.m_128405_("Level", level);
        tag.m_128347_("Xp", xp);
        CompoundTag statsTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : stats.entrySet()) {
            statsTag.m_128405_(entry.getKey(), entry.getValue());
        }
        tag.m_128365_("Stats", statsTag);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // Points are not read; they are recalculated from level and stats.
        level = Math.max(1, tag.m_128451_("Level"));
        // Negative stored values are clamped to zero, here and for stats.
        xp = Math.max(0, tag.m_128459_("Xp"));
        stats.clear();
        CompoundTag statsTag = tag.m_128469_("Stats");
        for (String key : statsTag.m_128431_()) {
            stats.put(key, Math.max(0, statsTag.m_128451_(key)));
        }
        recalcPoints();
    }
}
