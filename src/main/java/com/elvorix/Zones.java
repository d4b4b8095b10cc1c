/*
 * Turns a position into a zone tier, counted as 250-block rings around the world origin, and turns
 * a tier into stat bonuses, XP scaling and a display colour. All bonuses grow linearly with tier,
 * and speed and dodge are capped.
 */
package com.elvorix;

import net.minecraft.ChatFormatting;

public final class Zones {

    private Zones() {}

    public static final double ZONE_SIZE = 250;

    public static final double HEALTH_PER_TIER = 0.25;
    public static final double DAMAGE_PER_TIER = 0.15;
    public static final double SPEED_PER_TIER = 0.04;
    public static final double MAX_SPEED_BONUS = 0.60;
    public static final float DODGE_PER_TIER = 0.02f;
    public static final float MAX_MOB_DODGE = 0.85f;
    public static final double XP_PER_TIER = 0.25;

    /**
     * Tier bands: 0 or below is green, 1–3 yellow, 4–9 gold, 10–19 red, and 20 or more dark
     * purple.
     */
    public static ChatFormatting color(int tier) {
        if (tier <= 0) return ChatFormatting.GREEN;
        if (tier <= 3) return ChatFormatting.YELLOW;
        if (tier <= 9) return ChatFormatting.GOLD;
        if (tier <= 19) return ChatFormatting.RED;
        return ChatFormatting.DARK_PURPLE;
    }

    /**
     * Only horizontal distance counts. For example, at x 300, z 400 the distance is 500, so the
     * tier is floor(500 / 250) = 2.
     */
    public static int tierAt(double x, double z) {
        return (int) Math.floor(Math.sqrt(x * x + z * z) / ZONE_SIZE);
    }

    public static double healthBonus(int tier) {
        return HEALTH_PER_TIER * tier;
    }

    public static float damageMultiplier(int tier) {
        return (float) (1.0 + DAMAGE_PER_TIER * tier);
    }

    public static double speedBonus(int tier) {
        // The cap is reached at tier 15, since 0.04 × 15 = 0.60.
        return Math.min(MAX_SPEED_BONUS, SPEED_PER_TIER * tier);
    }

    public static float mobDodgeChance(int tier) {
        return Math.min(MAX_MOB_DODGE, StatMath.MOB_BASE_DODGE_CHANCE + DODGE_PER_TIER * tier);
    }

    public static int scaleXp(int base, int tier) {
        // For example, a base of 10 in tier 2 gives round(10 × 1.5) = 15.
        return (int) Math.round(base * (1.0 + XP_PER_TIER * tier));
    }
}
