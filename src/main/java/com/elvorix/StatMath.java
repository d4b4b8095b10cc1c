package com.elvorix;

import java.util.Locale;

/**
 * Pure formulas for leveling and stat scaling. No game dependencies.
 */
public final class StatMath {
    private StatMath() {
    }

    public static final int POINTS_PER_LEVEL = 2;
    public static final float MAX_DAMAGE_REDUCTION = 0.8f; // 80% cap
    public static final float MOB_BASE_DODGE_CHANCE = 0.5f; // 50% base dodge
    public static final float CRIT_MULTIPLIER = 1.5f;
    public static final float MAX_DODGE_CHANCE = 0.8f; // 80% cap

    /**
     * XP required to advance from {@code level} to level+1: 50, 75, 100, 125, ...
     */
    public static int xpToNextLevel(int level) {
        // Levels below 1 are treated as 1.
        int l = Math.max(1, level);
        // Level 5 needs 50 + 25 × 4 = 150.
        return 50 + 25 * (l - 1);
    }

    public static int xpForKill(float maxHealth, boolean hostileEnemy) {
        // Never less than 1. A 1-health passive mob gives 0.5, which rounds to 1.
        return Math.max(1, Math.round(hostileEnemy ? maxHealth : maxHealth * 0.5f));
    }

    // ---- Strength ---------------------------------------------------------

    /**
     * Flat bonus damage.
     */
    public static float strengthBonusDamage(int strength) {
        // Strength 10 adds 1 damage.
        return 0.1f * strength;
    }

    // ---- Agility ----------------------------------------------------------

    /**
     * Added to ATTACK_SPEED (ADD_MULTIPLIED_BASE on a base of 4.0).
     */
    public static double agilityAttackSpeed(int agility) {
        return 0.01 * agility;
    }

    /**
     * Added to MOVEMENT_SPEED (ADD_MULTIPLIED_BASE on a base of 0.1).
     */
    public static double agilityMoveSpeed(int agility) {
        // Agility 20 gives 0.1 × 0.1 = +0.01 movement speed.
        return 0.005 * agility;
    }

    // ---- Vitality ---------------------------------------------------------

    /**
     * Added to MAX_HEALTH (ADD_VALUE; base 20). 10 → 30 max health.
     */
    public static double vitalityMaxHealth(int vitality) {
        return 1.0 * vitality;
    }

    /**
     * Multiplier applied to every healing event.
     */
    public static float vitalityHealMultiplier(int vitality) {
        return 1f + 0.01f * vitality;
    }

    /**
     * Fraction of incoming damage removed (capped at 80%).
     */
    public static float vitalityDamageReduction(int vitality) {
        // The cap is reached at vitality 160.
        return Math.min(MAX_DAMAGE_REDUCTION, 0.005f * vitality);
    }

    // ---- Dexterity --------------------------------------------------------

    /**
     * Bonus use-ticks per game tick on a bow charge. 100 → +1.0 (double speed).
     */
    public static float dexterityDrawSpeed(int dexterity) {
        return 0.01f * dexterity;
    }

    /**
     * Probability a melee swing connects — hitChance(dex, MOB_BASE_DODGE).
     */
    public static float dexterityHitChance(int dexterity) {
        return hitChance(dexterity, MOB_BASE_DODGE_CHANCE);
    }

    /**
     * Probability a melee swing connects against a target with {@code targetDodge}.
     */
    public static float hitChance(int dexterity, float targetDodge) {
        // Dexterity 10 against a dodge of 0.5 leaves 0.3, so the hit chance is 70%.
        return Math.min(1.0f, 1.0f - Math.max(0.0f, targetDodge - 0.02f * dexterity));
    }

    /**
     * Flat bonus damage for the player's attacks.
     */
    public static float dexterityBonusDamage(int dexterity) {
        // Integer division happens before the conversion to float, so 4 gives 0 and 9 gives 1.
        return dexterity / 5; // Gets 1 bonus damage per 5 Dexterity points
    }

    // ---- Luck -------------------------------------------------------------

    /**
     * Chance a hit is critical. 100 → 100%. Crits do 1.5x damage.
     */
    public static float luckCritChance(int luck) {
        // Capped from luck 100 upward.
        return Math.min(1.0f, 0.01f * luck);
    }

    /**
     * Chance an incoming hit is fully dodged. 100 → 50% (capped at 80%).
     */
    public static float luckDodgeChance(int luck) {
        // The cap is reached at luck 160.
        return Math.min(MAX_DODGE_CHANCE, 0.005f * luck);
    }

    /**
     * Chance any player kill duplicates its drops. 100 → 25% chance.
     */
    public static float luckDoubleLootChance(int luck) {
        return Math.min(1.0f, 0.0025f * luck);
    }

    /**
     * A 0-1 probability rendered as a percent, trimming trailing zeros
     * (0.1 → "10%", 0.125 → "12.5%", 0.1275 → "12.75%").
     */
    public static String pct(float probability) {
        float percent = probability * 100f;
        // Near-whole values take this path, so 0.1 becomes "10%". Otherwise 0.125 formats as
        // "12.50%", and the regexes strip trailing zeros and then a dangling dot.
        if (Math.abs(percent - Math.round(percent)) < 0.001f) return Math.round(percent) + "%";
        return String.format(Locale.ROOT, "%.2f%%", percent)
                .replaceAll("0+%$", "%").replaceAll("\\.%$", "%");
    }
}
