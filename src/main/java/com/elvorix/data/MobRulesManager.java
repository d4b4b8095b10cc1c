/*
 * Merges mob-balance rules from every JSON file a reload supplies into one fresh Rules object,
 * then publishes it by swapping a volatile static reference. Files are processed in sorted id
 * order, and each string key is split into an exact id, a whole namespace or an entity tag. The
 * static queries read that one snapshot: isBlacklisted for exclusion, bossLevel for a fixed level,
 * and multiplier for a scaling factor.
 */
package com.elvorix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.EntityType;

import org.slf4j.Logger;

/**
 * Серверная мердж-загрузка правил моб-баланса из дата-паков: все json в
 * {@code data/<any_pack>/elvorix/mob_rules/*.json} объединяются вместе
 * (каждый датапак просто добавляет правила). Поддерживаемые секции:
 *
 * <pre>
 * {
 *   "blacklist":   [ "betteranimalsplus:fairy", "#minecraft:trapdoors", "somemod:*" ],
 *   "boss_levels": { "crabmod:crab": 15, "#alexsmobs:guardians": 8 },
 *   "multipliers": { "#minecraft:skeletons": 0.8, "ban:zombie": 1.5 }
 * }
 * </pre>
 * Ключи с {@code #} — это теги сущностей, без {@code #} — id сущности,
 * {@code namespace:*} в чёрном списке — весь namespace.
 */
public final class MobRulesManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Replaced wholesale on each reload and never mutated after publication, so volatile is enough
     * for readers on other threads to see a fully built set.
     */
    private static volatile Rules RULES = new Rules();

    public MobRulesManager() { super(GSON, "elvorix/mob_rules"); }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
            ProfilerFiller profiler) {
        // A new Rules per reload means entries dropped from datapacks disappear instead of
        // lingering from the previous load.
        Rules rules = new Rules();
        // Sorting by id makes merge order deterministic: exact keys from later files overwrite
        // earlier ones, while tag lists keep file order.
        new TreeMap<>(files).forEach((fileId, json) -> {
            try {
                // A root that is not an object throws here and is caught below, so that file
                // contributes nothing.
                JsonObject obj = json.getAsJsonObject();
                if (obj.has("blacklist")) {
                    for (JsonElement el : obj.getAsJsonArray("blacklist")) {
                        String s = el.getAsString().trim();
                        // The tag prefix is tested before the wildcard, so "#foo:*" is treated as
                        // a tag rather than a namespace.
                        if (s.startsWith("#")) {
                            rules.blacklistTags.add(entityTag(s));
                        } else if (s.endsWith(":*")) {
                            // Drops the two-character ":*" suffix, e.g. "somemod:*" becomes
                            // "somemod", matching the namespace part of a full id.
                            rules.blacklistNamespaces.add(s.substring(0, s.length() - 2));
                        } else {
                            rules.blacklistExact.add(s);
                        }
                    }
                }
                if (obj.has("boss_levels")) {
                    for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject("boss_levels").entrySet()) {
                        String key = entry.getKey().trim();
                        // A non-numeric value throws and aborts the rest of this file, but rules
                        // already added from it stay.
                        int levelValue = entry.getValue().getAsInt();
                        if (key.startsWith("#")) {
                            // bossLevel returns the first matching tag, so when tags overlap the
                            // entry from the earliest file in sorted order wins.
                            rules.bossTags.add(Map.entry(entityTag(key), levelValue));
                        } else {
                            rules.bossExact.put(key, levelValue);
                        }
                    }
                }
                if (obj.has("multipliers")) {
                    for (Map.Entry<String, JsonElement> entry : obj.getAsJsonObject("multipliers").entrySet()) {
                        String key = entry.getKey().trim();
                        double mult = entry.getValue().getAsDouble();
                        if (key.startsWith("#")) {
                            rules.multiplierTags.add(Map.entry(entityTag(key), mult));
                        } else {
                            rules.multiplierExact.put(key, mult);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are isolated per file, so one broken datapack file does not stop the
                // others from loading.
                LOGGER.error("elvorix: ошибка в mob_rules json '{}'", fileId, e);
            }
        });
        // Published only after all files are merged, so queries never see a half-built rule set.
        RULES = rules;
        LOGGER.info("elvorix: загружено {} файл(ов) mob_rules из датапаков", files.size());
    }

    private static TagKey<EntityType<?>> entityTag(String s) {
        // Strips the leading "#", so "#minecraft:skeletons" becomes the tag id
        // "minecraft:skeletons"; an invalid id throws into the per-file catch.
        return TagKey.m_203882_(Registries.f_256939_, new ResourceLocation(s.substring(1)));
    }

    /** Моб в чёрном списке: по точному id, по namespace или по тегу. */
    public static boolean isBlacklisted(EntityType<?> type, ResourceLocation id) {
        // Reads the volatile field once so the whole check uses a single consistent snapshot even
        // if a reload swaps RULES meanwhile.
        Rules rules = RULES;
        // Cheap set lookups run before the loop over tags, which only runs if neither the exact id
        // nor its namespace is listed.
        if (rules.blacklistExact.contains(id.toString())
                || rules.blacklistNamespaces.contains(id.m_135827_())) {
            return true;
        }
        for (TagKey<EntityType<?>> tag : rules.blacklistTags) {
            if (type.m_204039_(tag)) return true;
        }
        return false;
    }

    /** Уровень босса из датапаков, {@code null} — правила нет. Точное имя бьёт тег. */
    public static Integer bossLevel(EntityType<?> type, ResourceLocation id) {
        Rules rules = RULES;
        Integer exact = rules.bossExact.get(id.toString());
        if (exact != null) return exact;
        for (Map.Entry<TagKey<EntityType<?>>, Integer> entry : rules.bossTags) {
            if (type.m_204039_(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /** Множитель для моба: точное имя задаёт базу, все подходящие теги на неё перемножаются. */
    public static double multiplier(EntityType<?> type, ResourceLocation id) {
        Rules rules = RULES;
        // Exact value or 1.0 is the base, then every matching tag multiplies in: exact 1.5 with
        // tags 0.8 and 0.5 gives 1.5 × 0.8 × 0.5 = 0.6.
        double mult = rules.multiplierExact.getOrDefault(id.toString(), 1.0);
        for (Map.Entry<TagKey<EntityType<?>>, Double> entry : rules.multiplierTags) {
            if (type.m_204039_(entry.getKey())) mult *= entry.getValue();
        }
        return mult;
    }

    /**
     * Only filled inside apply before being assigned to RULES, which is why plain HashSet, HashMap
     * and ArrayList are used without synchronization.
     */
    private static final class Rules {
        final Set<String> blacklistExact = new HashSet<>();
        final Set<String> blacklistNamespaces = new HashSet<>();
        final List<TagKey<EntityType<?>>> blacklistTags = new ArrayList<>();

        final Map<String, Integer> bossExact = new HashMap<>();
        final List<Map.Entry<TagKey<EntityType<?>>, Integer>> bossTags = new ArrayList<>();

        final Map<String, Double> multiplierExact = new HashMap<>();
        final List<Map.Entry<TagKey<EntityType<?>>, Double>> multiplierTags = new ArrayList<>();
    }
}
