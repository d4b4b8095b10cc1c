/*
 * Declares the three entity lists under the "lists" section of one Forge config spec.
 * ScalingRules.reload reads them, splitting the blacklist into exact ids and ":*" wildcards and
 * turning the two "=" lists into lowercase-keyed maps of multipliers and boss levels.
 */
package com.elvorix.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Entity lists: blacklist plus per-mob multipliers and per-boss levels.
 * Entries are written as "namespace:entity" (list) or "namespace:entity=value" (map).
 */
public final class ListsConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BLACKLIST;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MOB_MULTIPLIERS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> BOSS_LEVELS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Entity lists").push("lists");

        // The validator only checks for a colon. ScalingRules matches exact entries against the id
        // without lowercasing, so an upper-case or misspelt id passes validation and simply never
        // matches.
        BLACKLIST = b.comment("Mobs that will never be scaled.",
                "Entries: 'namespace:entity' or 'namespace:*' for a whole mod")
                .defineListAllowEmpty("blacklist", List.of(
                        "minecraft:villager",
                        "minecraft:wandering_trader",
                        "minecraft:iron_golem",
                        "minecraft:bat"
                ), o -> o instanceof String s && s.contains(":"));

        MOB_MULTIPLIERS = b.comment("Per-mob scaling intensity: 'namespace:entity=multiplier'")
                .defineListAllowEmpty("mobMultipliers", List.of(
                        "minecraft:creeper=0.6",
                        "minecraft:enderman=1.25"
                ), o -> o instanceof String s && s.contains("="));

        // Values must parse as integers in ScalingRules; an entry such as "minecraft:wither=80.5"
        // passes this validator but is skipped there.
        BOSS_LEVELS = b.comment("Bosses with a fixed level: 'namespace:entity=level'")
                .defineListAllowEmpty("bossLevels", List.of(
                        "minecraft:ender_dragon=100",
                        "minecraft:wither=80",
                        "minecraft:warden=90",
                        "minecraft:elder_guardian=40"
                ), o -> o instanceof String s && s.contains("="));

        b.pop();
        SPEC = b.build();
    }

    private ListsConfig() {}
}
