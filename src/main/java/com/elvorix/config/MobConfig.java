/*
 * Defines the mob-scaling spec in two sections, "mobs" and "rarity", each field holding a typed,
 * bounded value read at runtime through its get(). Booleans gate scaling, the level fields bound
 * and spread mob levels, the per-level doubles set stat growth, and the rarity block sets chances,
 * multipliers, affix counts and the affix pool. ScalingRules also parses NAME_COLOR_TIERS into a
 * sorted tier map. No value can be read until SPEC is registered and loaded.
 */
package com.elvorix.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Mob-scaling settings: level assignment, multipliers, rarity (Elite/Legendary),
 * and the per-level color coding of the [Lv.X] prefix.
 */
public final class MobConfig {

    /**
     * Built once in the static block from every definition below. It must be registered and loaded
     * before any field's get() succeeds, because Forge throws IllegalStateException for values
     * read too early.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.BooleanValue SCALE_PASSIVE_MOBS;
    public static final ForgeConfigSpec.BooleanValue IGNORE_SPAWNERS;
    public static final ForgeConfigSpec.BooleanValue IGNORE_SPAWN_EGGS;
    public static final ForgeConfigSpec.BooleanValue SHOW_LEVEL_IN_NAME;
    public static final ForgeConfigSpec.IntValue MAX_MOB_LEVEL;
    public static final ForgeConfigSpec.IntValue LEVEL_VARIANCE;
    public static final ForgeConfigSpec.IntValue PLAYER_SEARCH_RADIUS;
    public static final ForgeConfigSpec.IntValue BLOCKS_PER_AREA_LEVEL;

    public static final ForgeConfigSpec.DoubleValue GLOBAL_INTENSITY;
    public static final ForgeConfigSpec.DoubleValue HEALTH_PER_LEVEL;
    public static final ForgeConfigSpec.DoubleValue DAMAGE_PER_LEVEL;
    public static final ForgeConfigSpec.DoubleValue ARMOR_PER_LEVEL;
    public static final ForgeConfigSpec.DoubleValue KNOCKBACK_RESIST_PER_LEVEL;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> NAME_COLOR_TIERS;

    // Rare mobs
    public static final ForgeConfigSpec.DoubleValue ELITE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue LEGENDARY_CHANCE;
    public static final ForgeConfigSpec.DoubleValue ELITE_STAT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue LEGENDARY_STAT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue ELITE_XP_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue LEGENDARY_XP_MULTIPLIER;
    public static final ForgeConfigSpec.IntValue ELITE_AFFIX_COUNT;
    public static final ForgeConfigSpec.IntValue LEGENDARY_AFFIX_COUNT;
    public static final ForgeConfigSpec.BooleanValue LEGENDARY_GLOWING;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> AFFIX_POOL;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // push opens the "mobs" section, and every define up to the matching pop lands under it,
        // so moving a define across that pop changes its path in the config file.
        b.comment("Mob scaling settings").push("mobs");
        ENABLED = b.define("enabled", true);
        SCALE_PASSIVE_MOBS = b.comment("Scale passive (non-hostile) mobs too")
                .define("scalePassiveMobs", false);
        IGNORE_SPAWNERS = b.comment("Do not scale mobs spawned by mob spawners (anti mob-farm).",
                        "They keep vanilla stats and give XP as level-1 mobs")
                .define("ignoreSpawners", false);
        IGNORE_SPAWN_EGGS = b.comment("Do not scale mobs spawned with spawn eggs (incl. dispensers)")
                .define("ignoreSpawnEggs", false);
        SHOW_LEVEL_IN_NAME = b.comment("Show [Lv.X] in mob name")
                .define("showLevelInName", true);
        MAX_MOB_LEVEL = b.defineInRange("maxMobLevel", 100, 1, 10000);
        LEVEL_VARIANCE = b.comment("Random +- variance applied to mob level")
                .defineInRange("levelVariance", 2, 0, 100);
        PLAYER_SEARCH_RADIUS = b.comment("Radius to look for the nearest player when picking mob level")
                .defineInRange("playerSearchRadius", 128, 8, 1024);
        // The range starts at 0 so that the disabling value stays legal.
        BLOCKS_PER_AREA_LEVEL = b.comment("Every N blocks from world spawn adds +1 area level. 0 disables")
                .defineInRange("blocksPerAreaLevel", 500, 0, 100000);

        GLOBAL_INTENSITY = b.comment("Global scaling intensity multiplier")
                .defineInRange("globalIntensity", 1.0, 0.0, 100.0);
        // Health and damage are described as multiplicative and armor and knockback as flat, and
        // the bounds differ to match: knockback per level is capped at 1.0.
        HEALTH_PER_LEVEL = b.comment("Multiplicative health bonus per level (0.10 = +10%)")
                .defineInRange("healthPerLevel", 0.10, 0.0, 10.0);
        DAMAGE_PER_LEVEL = b.comment("Multiplicative damage bonus per level (0.05 = +5%)")
                .defineInRange("damagePerLevel", 0.05, 0.0, 10.0);
        ARMOR_PER_LEVEL = b.comment("Flat armor per level")
                .defineInRange("armorPerLevel", 0.25, 0.0, 100.0);
        KNOCKBACK_RESIST_PER_LEVEL = b.comment("Flat knockback resistance per level")
                .defineInRange("knockbackResistPerLevel", 0.002, 0.0, 1.0);

        // ScalingRules sorts the tiers by maxLevel, so list order does not matter. A repeated
        // maxLevel keeps the later entry, and an unknown color name or a non-integer level drops
        // that entry. With the defaults, level 25 takes the 30=yellow tier and level 100000 falls
        // past every tier to the last one, light_purple.
        NAME_COLOR_TIERS = b.comment("Color of the [Lv.X] prefix by level: 'maxLevel=color'.",
                        "The first tier whose maxLevel >= mob level is used.",
                        "Valid colors: any vanilla ChatFormatting name (green, dark_green, yellow, gold, red, dark_red, light_purple, ...)")
                .defineListAllowEmpty("nameColorTiers", List.of(
                        "10=green",
                        "20=dark_green",
                        "30=yellow",
                        "45=gold",
                        "60=red",
                        "80=dark_red",
                        "99999=light_purple"
                ), o -> o instanceof String s && s.contains("="));
        b.pop();

        // Opens the second section, "rarity". The pop above must come first, or these keys would
        // nest inside "mobs".
        b.comment("Rare mobs (Elite / Legendary), Mine and Slash style").push("rarity");
        // Each chance is bounded to 0..1 on its own; nothing in this spec ties the two together or
        // checks their sum.
        ELITE_CHANCE = b.comment("Chance for a scaled mob to spawn as Elite (0.05 = 5%)")
                .defineInRange("eliteChance", 0.05, 0.0, 1.0);
        LEGENDARY_CHANCE = b.comment("Chance for a scaled mob to spawn as Legendary (0.01 = 1%)")
                .defineInRange("legendaryChance", 0.01, 0.0, 1.0);
        // The stat and XP multipliers cannot be set below 1.0, so by these values a rare mob is
        // never weaker or worth less than a normal one.
        ELITE_STAT_MULTIPLIER = b.comment("Extra stat multiplier for Elite mobs")
                .defineInRange("eliteStatMultiplier", 1.5, 1.0, 100.0);
        LEGENDARY_STAT_MULTIPLIER = b.comment("Extra stat multiplier for Legendary mobs")
                .defineInRange("legendaryStatMultiplier", 2.5, 1.0, 100.0);
        ELITE_XP_MULTIPLIER = b.comment("Kill XP multiplier for Elite mobs")
                .defineInRange("eliteXpMultiplier", 2.0, 1.0, 100.0);
        LEGENDARY_XP_MULTIPLIER = b.comment("Kill XP multiplier for Legendary mobs")
                .defineInRange("legendaryXpMultiplier", 4.0, 1.0, 100.0);
        ELITE_AFFIX_COUNT = b.comment("Random affixes given to Elite mobs")
                .defineInRange("eliteAffixCount", 1, 0, 5);
        LEGENDARY_AFFIX_COUNT = b.comment("Random affixes given to Legendary mobs")
                .defineInRange("legendaryAffixCount", 2, 0, 5);
        LEGENDARY_GLOWING = b.comment("Legendary mobs glow (outline aura)")
                .define("legendaryGlowing", true);
        // The validator only requires a String, so any name is accepted. The five defaults are the
        // names the comment documents.
        AFFIX_POOL = b.comment("Affix pool for rare mobs.",
                        "Available: speedy (fast), vampiric (heals when dealing damage),",
                        "fiery (ignites targets), tanky (extra armor), thorny (reflects 20% damage)")
                .defineListAllowEmpty("affixPool",
                        List.of("speedy", "vampiric", "fiery", "tanky", "thorny"), o -> o instanceof String);
        b.pop();

        SPEC = b.build();
    }

    private MobConfig() {}
}
