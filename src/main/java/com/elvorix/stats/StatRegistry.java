/*
 * Keeps the stat definitions in a volatile list that all() and byId(String) read without locking,
 * while load, save, add and remove are synchronized and replace the whole list with a new copy
 * instead of changing it in place. load reads a JSON array from the config directory, drops
 * unusable entries, and writes the defaults when no file exists. add and remove save to disk after
 * each change. Before any load, the list holds the defaults.
 */
package com.elvorix.stats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;
import org.slf4j.Logger;

/**
 * The configurable set of stats, persisted to config/elvorix/stats.json.
 * The built-in stats are the defaults written when no file exists.
 */
public final class StatRegistry {
    private StatRegistry() {}

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Starts on the defaults so lookups work before load. Writers swap in a finished list, so a
     * reader holding the old reference never sees a half-made change.
     */
    private static volatile List<StatDefinition> stats = defaults();

    public static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("elvorix").resolve("stats.json");
    }

    /** Load from disk, or write the defaults if none exist yet. */
    public static synchronized void load() {
        Path path = file();
        try {
            // With no file, the defaults are restored in memory and written out, so memory and
            // disk then agree.
            if (!Files.exists(path)) {
                stats = defaults();
                save();
                return;
            }
            StatDefinition[] loaded = GSON.fromJson(Files.readString(path), StatDefinition[].class);
            List<StatDefinition> result = new ArrayList<>();
            if (loaded != null) {
                for (StatDefinition def : loaded) {
                    // Entries with no id or no modifiers list are dropped, and one with a blank
                    // name is shown under its id.
                    if (def == null || def.id == null || def.id.isBlank() || def.modifiers == null) continue;
                    if (def.name == null || def.name.isBlank()) def.name = def.id;
                    // Checked against the new list, so the first of two "strength" entries is kept
                    // and the later one is skipped.
                    if (byId(result, def.id) == null) result.add(def);
                }
            }
            // A file whose JSON is null or an empty array leaves no stats at all.
            stats = result;
        } catch (Exception e) {
            // Corrupt config: keep the in-memory stats as-is.
            LOGGER.error("elvorix: could not read stats config '{}'", path, e);
        }
    }

    public static synchronized void save() {
        try {
            Path path = file();
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(stats));
        } catch (Exception e) {
            // No config written; the in-memory stats still work this session.
        }
    }

    public static List<StatDefinition> all() {
        // The copy keeps callers from changing the list, but the definitions in it are the same
        // shared objects.
        return List.copyOf(stats);
    }

    public static StatDefinition byId(String id) {
        return byId(stats, id);
    }

    private static StatDefinition byId(List<StatDefinition> list, String id) {
        // Ids are compared with equals, so "Strength" does not find "strength".
        for (StatDefinition def : list) if (def.id.equals(id)) return def;
        return null;
    }

    public static synchronized boolean add(StatDefinition def) {
        // A duplicate id returns false and nothing is saved.
        if (byId(def.id) != null) return false;
        List<StatDefinition> copy = new ArrayList<>(stats);
        copy.add(def);
        stats = copy;
        save();
        return true;
    }

    public static synchronized boolean remove(String id) {
        List<StatDefinition> copy = new ArrayList<>(stats);
        // Every entry with that id is removed, and the file is only rewritten when something was
        // removed.
        boolean removed = copy.removeIf(def -> def.id.equals(id));
        if (removed) {
            stats = copy;
            save();
        }
        return removed;
    }

    private static List<StatDefinition> defaults() {
        // Each default uses the three-argument constructor, so maxPoints is 0, and its modifiers
        // list is an immutable List.of.
        return new ArrayList<>(Arrays.asList(
                new StatDefinition("strength", "Strength",
                        List.of(new StatModifierDef("minecraft:generic.attack_damage", 0.5, "ADDITION"))),
                new StatDefinition("vitality", "Vitality",
                        List.of(new StatModifierDef("minecraft:generic.max_health", 1.0, "ADDITION"))),
                new StatDefinition("defense", "Defense",
                        List.of(new StatModifierDef("minecraft:generic.armor", 0.5, "ADDITION"),
                                new StatModifierDef("minecraft:generic.armor_toughness", 0.25, "ADDITION"))),
                new StatDefinition("agility", "Agility",
                        List.of(new StatModifierDef("minecraft:generic.movement_speed", 0.01, "MULTIPLY_TOTAL"),
                                new StatModifierDef("minecraft:generic.attack_speed", 0.01, "MULTIPLY_TOTAL"))),
                new StatDefinition("luck", "Luck",
                        List.of(new StatModifierDef("minecraft:generic.luck", 0.1, "ADDITION")))));
    }
}
