/*
 * Defines the player-side spec in two sections. "player" holds the level cap, point grants, XP
 * curve and kill XP, stat cost growth, and refund and respec rules; "hud" holds overlay visibility
 * and placement. Values are read through each field's get() once SPEC is loaded, and ScalingRules
 * also parses XP_LEVEL_OVERRIDES into a level-to-XP map.
 */
package com.elvorix.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Player-leveling settings: max level, points, XP curve, kill XP, HUD.
 */
public final class PlayerConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue MAX_LEVEL;
    public static final ForgeConfigSpec.IntValue POINTS_PER_LEVEL;
    public static final ForgeConfigSpec.DoubleValue XP_BASE;
    public static final ForgeConfigSpec.DoubleValue XP_GROWTH;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> XP_LEVEL_OVERRIDES;
    public static final ForgeConfigSpec.DoubleValue XP_KILL_BASE;
    public static final ForgeConfigSpec.DoubleValue XP_PER_MOB_LEVEL;
    public static final ForgeConfigSpec.DoubleValue XP_SHARE_THRESHOLD;
    public static final ForgeConfigSpec.IntValue COST_INCREASE_EVERY;
    public static final ForgeConfigSpec.BooleanValue ALLOW_REFUND;
    public static final ForgeConfigSpec.IntValue RESPEC_EMERALD_COST;

    public static final ForgeConfigSpec.BooleanValue SHOW_HUD;
    public static final ForgeConfigSpec.BooleanValue SHOW_XP_POPUP;
    public static final ForgeConfigSpec.ConfigValue<String> HUD_CORNER;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Player leveling settings").push("player");
        MAX_LEVEL = b.comment("Maximum player level")
                .defineInRange("maxLevel", 100, 1, 10000);
        POINTS_PER_LEVEL = b.comment("Skill points granted per level")
                .defineInRange("pointsPerLevel", 2, 0, 100);
        // Under the formula in its comment, the defaults give 50 * 4^1.5 = 400 XP at level 4. The
        // xpGrowth value below has no comment of its own and ranges from 0.1 to 10.
        XP_BASE = b.comment("XP curve: xpBase * level ^ xpGrowth")
                .defineInRange("xpBase", 50.0, 1.0, 1_000_000.0);
        XP_GROWTH = b.defineInRange("xpGrowth", 1.5, 0.1, 10.0);
        // ScalingRules parses each key as an integer level and each value as a double, and skips
        // any entry where either parse fails. A level with no entry yields null from
        // xpOverrideForLevel.
        XP_LEVEL_OVERRIDES = b.comment("Optional per-level XP overrides on top of the formula: 'level=xp'.",
                        "Example: [\"1=100\", \"2=250\", \"50=100000\"]. Empty list = formula only")
                .defineListAllowEmpty("xpLevelOverrides", List.of(), o -> o instanceof String s && s.contains("="));
        XP_KILL_BASE = b.comment("Base XP for a kill")
                .defineInRange("xpKillBase", 5.0, 0.0, 1_000_000.0);
        XP_PER_MOB_LEVEL = b.comment("Extra XP per mob level")
                .defineInRange("xpPerMobLevel", 2.5, 0.0, 1_000_000.0);
        // The value is a fraction of max HP: with the default 0.2, a 40 HP mob needs 8 damage from
        // the player.
        XP_SHARE_THRESHOLD = b.comment("Share of the mob's max HP a player must deal to receive kill XP,",
                        "even if the mob was finished off by someone/something else. 0.2 = 20%")
                .defineInRange("xpShareThreshold", 0.2, 0.0, 1.0);
        COST_INCREASE_EVERY = b.comment("Every N points invested in one stat, the next point costs +1 more.",
                        "Example with 10: points 1-10 cost 1, points 11-20 cost 2, 21-30 cost 3...",
                        "0 disables (every point always costs 1)")
                .defineInRange("statCostIncreaseEvery", 10, 0, 1000);
        ALLOW_REFUND = b.comment("Allow taking single points back from a stat with the '-' button")
                .define("allowRefund", true);
        // The upper bound 9 * 4 * 64 evaluates to 2304.
        RESPEC_EMERALD_COST = b.comment("Emeralds consumed from the inventory when pressing the Respec button. 0 = free")
                .defineInRange("respecEmeraldCost", 0, 0, 9 * 4 * 64);
        b.pop();

        b.comment("HUD settings").push("hud");
        SHOW_HUD = b.comment("Show level + XP bar HUD overlay").define("showHud", true);
        SHOW_XP_POPUP = b.comment("Show floating '+N XP' text above the hotbar on kills").define("showXpPopup", true);
        // defineInList accepts only the four listed corner names, and any other value in the file
        // is rejected as invalid.
        HUD_CORNER = b.comment("Screen corner for the HUD")
                .defineInList("hudCorner", "top_left", List.of("top_left", "top_right", "bottom_left", "bottom_right"));
        HUD_OFFSET_X = b.defineInRange("hudOffsetX", 4, 0, 10000);
        HUD_OFFSET_Y = b.defineInRange("hudOffsetY", 4, 0, 10000);
        b.pop();

        SPEC = b.build();
    }

    private PlayerConfig() {}
}
