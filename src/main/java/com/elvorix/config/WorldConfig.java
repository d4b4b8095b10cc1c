/*
 * Declares five "id=value" lists under the "world" section. ScalingRules parses each into a
 * lowercase-keyed map and falls back to a default when an id is absent: 1 for dimension and biome
 * minimum levels, 1.0 for dimension XP multipliers and intensity, and 0 for structure minimums.
 */
package com.elvorix.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * World / area-level settings per dimension, biome and structure.
 */
public final class WorldConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_MIN_LEVELS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_XP_MULTIPLIERS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_INTENSITY;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BIOME_MIN_LEVELS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_MIN_LEVELS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("World / area level settings").push("world");

        // Level values must be integers for ScalingRules to keep them. The overworld entry equals
        // the fallback of 1, so removing it leaves dimensionMinLevel unchanged.
        DIMENSION_MIN_LEVELS = b.comment("Minimum (area) level per dimension: 'namespace:dimension=level'")
                .defineListAllowEmpty("dimensionMinLevels", List.of(
                        "minecraft:overworld=1",
                        "minecraft:the_nether=30",
                        "minecraft:the_end=60"
                ), o -> o instanceof String s && s.contains("="));

        DIMENSION_XP_MULTIPLIERS = b.comment("Kill XP multiplier per dimension: 'namespace:dimension=multiplier'")
                .defineListAllowEmpty("dimensionXpMultipliers", List.of(
                        "minecraft:the_nether=1.5",
                        "minecraft:the_end=2.0"
                ), o -> o instanceof String s && s.contains("="));

        // Values are parsed as doubles, and any unlisted dimension gets 1.0, so by default only
        // the End differs from the neutral value.
        DIMENSION_INTENSITY = b.comment("Extra mob scaling intensity per dimension: 'namespace:dimension=multiplier'.",
                        "Multiplies with globalIntensity and per-mob multipliers.")
                .defineListAllowEmpty("dimensionIntensity", List.of(
                        "minecraft:the_end=1.25"
                ), o -> o instanceof String s && s.contains("="));

        BIOME_MIN_LEVELS = b.comment("Minimum area level per biome: 'namespace:biome=level'")
                .defineListAllowEmpty("biomeMinLevels", List.of(
                        "minecraft:deep_dark=70",
                        "minecraft:soul_sand_valley=40"
                ), o -> o instanceof String s && s.contains("="));

        // An unlisted structure yields 0 from structureMinLevel, not the 1 that biomes and
        // dimensions fall back to.
        STRUCTURE_MIN_LEVELS = b.comment("Minimum area level inside a structure: 'namespace:structure=level'")
                .defineListAllowEmpty("structureMinLevels", List.of(
                        "minecraft:ancient_city=70",
                        "minecraft:bastion_remnant=45",
                        "minecraft:end_city=70"
                ), o -> o instanceof String s && s.contains("="));

        b.pop();
        SPEC = b.build();
    }

    private WorldConfig() {}
}
