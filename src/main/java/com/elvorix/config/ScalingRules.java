/*
 * Turns the string lists of the four config classes into hash sets, lowercase-keyed maps and a
 * sorted color map, and answers lookups with fixed defaults for missing ids. reload fills a fresh
 * object and publishes it through the volatile INSTANCE only after every list was read, so readers
 * see either the old rules or the new ones. Malformed entries are skipped one at a time rather
 * than failing the whole load.
 */
package com.elvorix.config;

import com.elvorix.mob.AreaLevelCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

/**
 * Parsed, lookup-optimized view of all lists/maps from the Forge config.
 * Rebuilt on reload and swapped in atomically.
 */
public final class ScalingRules {

    /**
     * Starts as an empty, unloaded instance, so get() has something to return before any load.
     * volatile makes the swap in reload visible to other threads.
     */
    private static volatile ScalingRules INSTANCE = new ScalingRules();

    // id blacklist: exact "ns:path" or namespace wildcard "ns:*"
    private final Set<String> blacklistExact = new HashSet<>();
    private final Set<String> blacklistNamespaces = new HashSet<>();

    // id -> multiplier / level, per entity, dimension, biome or structure
    private final Map<String, Double> multipliers = new HashMap<>();
    private final Map<String, Integer> bossLevels = new HashMap<>();
    private final Map<String, Integer> dimensionMinLevels = new HashMap<>();
    private final Map<String, Double> dimensionXpMultipliers = new HashMap<>();
    private final Map<String, Double> dimensionIntensity = new HashMap<>();
    private final Map<String, Integer> biomeMinLevels = new HashMap<>();
    private final Map<String, Integer> structureMinLevels = new HashMap<>();

    // sorted tiers: maxLevel -> color
    private final TreeMap<Integer, ChatFormatting> colorTiers = new TreeMap<>();
    private final Map<Integer, Double> xpOverrides = new HashMap<>();

    private boolean loaded = false;

    /**
     * When loading fails, reload leaves INSTANCE unchanged. This method then returns the empty
     * rules (no blacklist, all defaults) and tries again on the next call.
     */
    public static ScalingRules get() {
        ScalingRules r = INSTANCE;
        if (!r.loaded) {
            reload();
            r = INSTANCE;
        }
        return r;
    }

    /** Rebuilds all caches from the current config values. */
    public static void reload() {
        // Both caught exceptions abandon the half-built object: INSTANCE keeps its previous value
        // and AreaLevelCache is not cleared.
        try {
            ScalingRules rules = new ScalingRules();

            for (String entry : ListsConfig.BLACKLIST.get()) {
                String e = entry.trim();
                // "minecraft:*" stores "minecraft" as a wildcard, and anything else is kept as an
                // exact id. Entries are trimmed but not lowercased.
                if (e.endsWith(":*")) {
                    rules.blacklistNamespaces.add(e.substring(0, e.length() - 2));
                } else {
                    rules.blacklistExact.add(e);
                }
            }

            parseDoubleMap(ListsConfig.MOB_MULTIPLIERS.get(), rules.multipliers);
            parseIntMap(ListsConfig.BOSS_LEVELS.get(), rules.bossLevels);
            parseIntMap(WorldConfig.DIMENSION_MIN_LEVELS.get(), rules.dimensionMinLevels);
            parseDoubleMap(WorldConfig.DIMENSION_XP_MULTIPLIERS.get(), rules.dimensionXpMultipliers);
            parseDoubleMap(WorldConfig.DIMENSION_INTENSITY.get(), rules.dimensionIntensity);
            parseIntMap(WorldConfig.BIOME_MIN_LEVELS.get(), rules.biomeMinLevels);
            parseIntMap(WorldConfig.STRUCTURE_MIN_LEVELS.get(), rules.structureMinLevels);

            for (String entry : PlayerConfig.XP_LEVEL_OVERRIDES.get()) {
                // The limit of 2 keeps any further "=" inside the value, so "5=1=2" fails the
                // double parse and is skipped.
                String[] parts = entry.split("=", 2);
                if (parts.length != 2) continue;
                try {
                    rules.xpOverrides.put(Integer.parseInt(parts[0].trim()),
                            Double.parseDouble(parts[1].trim()));
                } catch (NumberFormatException ignored) {}
            }

            for (String entry : MobConfig.NAME_COLOR_TIERS.get()) {
                String[] parts = entry.split("=", 2);
                if (parts.length != 2) continue;
                // The name is lowercased before m_126657_, and a null result drops the tier.
                ChatFormatting color = ChatFormatting.m_126657_(parts[1].trim().toLowerCase(Locale.ROOT));
                try {
                    int max = Integer.parseInt(parts[0].trim());
                    if (color != null) rules.colorTiers.put(max, color);
                } catch (NumberFormatException ignored) {}
            }

            // loaded is set before publishing, so get() never treats the new instance as unloaded.
            // AreaLevelCache is cleared only after the swap.
            rules.loaded = true;
            INSTANCE = rules;
            AreaLevelCache.clear();
        } catch (IllegalStateException ignored) {
            // config not bound yet (too early); will rebuild on first use
        } catch (NullPointerException ignored) {
            // config partially unavailable
        }
    }

    /**
     * Keys are trimmed and lowercased and values are parsed as int: "Minecraft:Wither=80" becomes
     * "minecraft:wither" -> 80. A repeated key keeps the last entry.
     */
    private static void parseIntMap(Iterable<? extends String> entries, Map<String, Integer> target) {
        for (String entry : entries) {
            String[] parts = entry.split("=", 2);
            if (parts.length != 2) continue;
            try {
                target.put(parts[0].trim().toLowerCase(Locale.ROOT), Integer.parseInt(parts[1].trim()));
            } catch (NumberFormatException ignored) {}
        }
    }

    private static void parseDoubleMap(Iterable<? extends String> entries, Map<String, Double> target) {
        for (String entry : entries) {
            String[] parts = entry.split("=", 2);
            if (parts.length != 2) continue;
            try {
                target.put(parts[0].trim().toLowerCase(Locale.ROOT), Double.parseDouble(parts[1].trim()));
            } catch (NumberFormatException ignored) {}
        }
    }

    // ---- lookups ----

    private static <T> T lookup(Map<String, T> map, ResourceLocation id) {
        // Tries the lowercased full id first, then the lowercased m_135815_ of the id, so a key
        // written in either form matches. Returns null when neither is present.
        T value = map.get(id.toString().toLowerCase(Locale.ROOT));
        if (value == null) value = map.get(id.m_135815_().toLowerCase(Locale.ROOT));
        return value;
    }

    public boolean isBlacklisted(ResourceLocation id) {
        // Exact entries are compared with id.toString() as written, and wildcard entries with
        // m_135827_ of the id.
        return blacklistExact.contains(id.toString()) || blacklistNamespaces.contains(id.m_135827_());
    }

    public double multiplierFor(ResourceLocation id) {
        Double v = lookup(multipliers, id);
        return v != null ? v : 1.0;
    }

    /**
     * Unlike the other lookups there is no default here: null means no fixed level is configured.
     */
    public Integer bossLevel(ResourceLocation id) {
        return lookup(bossLevels, id);
    }

    public int dimensionMinLevel(ResourceLocation dimensionId) {
        Integer v = lookup(dimensionMinLevels, dimensionId);
        return v != null ? v : 1;
    }

    public double dimensionXpMultiplier(ResourceLocation dimensionId) {
        Double v = lookup(dimensionXpMultipliers, dimensionId);
        return v != null ? v : 1.0;
    }

    public double dimensionIntensity(ResourceLocation dimensionId) {
        Double v = lookup(dimensionIntensity, dimensionId);
        return v != null ? v : 1.0;
    }

    public int biomeMinLevel(ResourceLocation biomeId) {
        Integer v = lookup(biomeMinLevels, biomeId);
        return v != null ? v : 1;
    }

    public int structureMinLevel(ResourceLocation structureId) {
        Integer v = lookup(structureMinLevels, structureId);
        return v != null ? v : 0;
    }

    public Double xpOverrideForLevel(int level) {
        return xpOverrides.get(level);
    }

    public ChatFormatting colorForLevel(int level) {
        // ceilingEntry picks the smallest maxLevel at or above the level, so with tiers 10, 20 and
        // 30, level 15 gets the 20 tier. Above every tier the highest tier is used, and with no
        // tiers the result is GREEN.
        Map.Entry<Integer, ChatFormatting> tier = colorTiers.ceilingEntry(level);
        if (tier != null) return tier.getValue();
        return colorTiers.isEmpty() ? ChatFormatting.GREEN : colorTiers.lastEntry().getValue();
    }
}
